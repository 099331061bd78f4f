/*
 * Shows a two-column image grid under a banner carousel, filled page by page from a server feed.
 * run() fetches one page on a background thread and stores the reply in the shared jsonObj field.
 * It then signals the main-thread handler with message 1 for the first page or 3 for later pages.
 * The handler parses the reply, fills the banner and the grid adapter, and sets load_more. A
 * ticker thread posts message 20 every 4 seconds to advance the banner. Banner clicks open one of
 * four screens, chosen by each entry's "page" value.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.huewu.pla.lib.MultiColumnListView;
import com.solrirel.adapter.GuangCaoAdapter;
import com.solrirel.adapter.Image_Guang_Adapter;
import com.solrirel.tool.Config;
import com.solrirel.tool.ImageWrapper;
import com.solrirel.tool.JiuyanGallery_Viewpage;
import com.solrirel.tool.PageIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuangIndexActivity extends Activity implements Runnable {
	MultiColumnListView mListView = null;
	/**
	 * Next page number to request. Page 1 is the initial load, which also builds the banner.
	 */
	int page = 1;
	/**
	 * Written by the fetch thread and read by the handler on the main thread; null after a failed
	 * request.
	 */
	JSONObject jsonObj;
	ArrayList<ImageWrapper> data = new ArrayList<ImageWrapper>();
	GuangCaoAdapter cao;
	/**
	 * Passed to the grid adapter's constructor; this class never adds to it.
	 */
	ArrayList<String> id_list = new ArrayList<String>();
	/**
	 * Gates onLoadMore, so no further page is requested once a page comes back shorter than
	 * page_count.
	 */
	boolean load_more = false;
	JiuyanGallery_Viewpage gallery_banner;
	PageIndicatorView mPageView_banner;
	/**
	 * Number of banner entries, used as the modulus that maps a carousel position to an entry. It
	 * is 0 until message 1 has been handled.
	 */
	int all_position;
	/**
	 * Index of the banner entry that the next tick selects.
	 */
	int cu_position = 0;
	/**
	 * Banner entries as maps keyed sort, type, page, pic_url, tag, url, ids and name.
	 */
	ArrayList<HashMap<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init();
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
	}

	protected void onPause() {
		super.onPause();
		DianJinStatisticsPlatform.onPause(GuangIndexActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DianJinStatisticsPlatform.onResume(GuangIndexActivity.this);
	}

	/**
	 * Read by the ticker thread; volatile so the loop sees the value set in onDestroy on the main
	 * thread and stops.
	 */
	volatile boolean destroyed;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds the banner header and the grid, starts the first fetch and hooks load-more.
	 */
	void init() {
		setContentView(R.layout.act_sample_2);
		list = new ArrayList<HashMap<String, Object>>();
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.guang_index_title, null);
		mPageView_banner = (PageIndicatorView) convertView
				.findViewById(R.id.mPageView_banner);
		mPageView_banner.setImageId(R.drawable.lunbo_03);
		gallery_banner = (JiuyanGallery_Viewpage) convertView
				.findViewById(R.id.banner);
		gallery_banner.setmPager(HomeActivity.viewPager);
		gallery_banner.setFadingEdgeLength(0);
		gallery_banner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(final AdapterView<?> arg0,
							final View arg1, final int arg2, final long arg3) {
						// Keeps the ticker in step with manual swipes. For example, with 4
						// entries, selecting position 9 sets cu_position to 1.
						cu_position = arg2 % all_position;
						mPageView_banner.setCurrentPage(cu_position);
					}

					@Override
					public void onNothingSelected(final AdapterView<?> arg0) {
					}
				});
		gallery_banner
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						MobclickAgent.onEvent(GuangIndexActivity.this,
								"home_banner");
						// The target screen depends on "page". hd opens HuodongActivity with name
						// and url. zdm opens MainActivity with ids. ppz opens NewBrand with url
						// passed as aid. Any other value opens SearchActivity with tag, type, ids
						// and sort.
						String page = (String) list.get(arg2 % all_position)
								.get("page");
						if (page.equals("hd")) {
							Intent taobao = new Intent(GuangIndexActivity.this,
									HuodongActivity.class);
							taobao.putExtra("name",
									(String) list.get(arg2 % all_position)
											.get("name"));
							taobao.putExtra("url",
									(String) list.get(arg2 % all_position)
											.get("url"));
							startActivity(taobao);
						} else if (page.equals("zdm")) {
							// Sets the shared Config.BUY flag before MainActivity is opened.
							Config.BUY = true;
							Intent taobao = new Intent(GuangIndexActivity.this,
									MainActivity.class);
							taobao.putExtra("ids",
									(String) list.get(arg2 % all_position)
											.get("ids"));
							startActivity(taobao);
						} else if (page.equals("ppz")) {
							Intent taobao = new Intent(GuangIndexActivity.this,
									NewBrand.class);
							taobao.putExtra("aid",
									(String) list.get(arg2 % all_position)
											.get("url"));
							startActivity(taobao);
						} else {
							startActivity(new Intent(GuangIndexActivity.this,
									SearchActivity.class)
									.putExtra("from", "tag")
									.putExtra(
											"tag",
											(String) list.get(arg2 % all_position)
													.get("tag"))
									.putExtra(
											"type",
											(String) list.get(arg2 % all_position)
													.get("type"))
									.putExtra(
											"id",
											(String) list.get(arg2 % all_position)
													.get("ids"))
									.putExtra(
											"sort",
											(String) list.get(arg2 % all_position)
													.get("sort")));
						}
					}
				});
		mListView = (MultiColumnListView) findViewById(R.id.list);
		mListView.setPageCount(20);
		// Adds the banner as a header above the grid; false makes it not selectable.
		mListView.addHeaderView(convertView, null, false);

		cao = new GuangCaoAdapter(this, 2, id_list);
		mListView.setAdapter(cao);

		// The first fetch runs with page 1, so its reply is handled by message 1 and builds both
		// the banner and the grid.
		new Thread(this).start();
		mListView
				.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// 联网操作
						MobclickAgent.onEvent(GuangIndexActivity.this,
								"guang_page");
						// page is advanced before the thread starts, so run() requests the
						// following page.
						if (load_more) {
							page++;
							new Thread(GuangIndexActivity.this).start();
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

	/** 继承接口实现的抽象方法 **/
	@Override
	public void run() {
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The only parameter sent is the page number as a decimal string.
			params.add(new BasicNameValuePair("page", page + ""));
			jsonObj = Config.getMethod(this,
					"http://shop.example/client/android/api/hotrec", params);
			// Page 1 replaces the grid and builds the banner, while later pages are appended. A
			// failed request leaves jsonObj null.
			if (page == 1)
				handler.sendEmptyMessage(1);
			else
				handler.sendEmptyMessage(3);
		} catch (Exception e) {
			jsonObj = null;
			// Uses the same message as on success, so the handler learns of the failure from the
			// null jsonObj.
			handler.sendEmptyMessage(page == 1 ? 1 : 3);
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The grid data is cleared before parsing, so a failed first load leaves it empty.
				data.clear();
				try {
					if (jsonObj != null) {
						// mywatch is sent out as a broadcast with action "mywatch" to any
						// registered receiver.
						String mywatch = jsonObj.getJSONObject("data")
								.getString("mywatch");
						Log.i("GuangIndex",mywatch); 
						Intent intent = new Intent();  
						intent.setAction("mywatch");
						intent.putExtra("mywatch", mywatch);  
						sendBroadcast(intent); 
						JSONObject jsonObj2 = jsonObj.getJSONObject("data")
								.getJSONObject("guang");
						JSONArray bannerArray = jsonObj.getJSONObject("data")
								.getJSONArray("banner");

						for (int i = 0; i < bannerArray.length(); i++) {
							JSONObject guangShow = bannerArray
									.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							try {
								// The value under key "sotr" is stored as sort. sort, type, tag,
								// url and ids default to an empty string when missing. page,
								// pic_url and name are required: a missing one throws
								// JSONException, which ends the whole parse before the grid is
								// filled.
								map.put("sort", guangShow.getString("sotr"));
							} catch (Exception e) {
								map.put("sort", "");
								e.printStackTrace();
							}
							try {
								map.put("type", guangShow.getString("type"));
							} catch (Exception e) {
								map.put("type", "");
								e.printStackTrace();
							}
							map.put("page", guangShow.getString("page"));
							map.put("pic_url",
									guangShow.getString("pic_url"));
							try {
								map.put("tag", guangShow.getString("tag"));
							} catch (Exception e) {
								map.put("tag", "");
								e.printStackTrace();
							}
							try {
								map.put("url", guangShow.getString("url"));
							} catch (Exception e) {
								map.put("url", "");
								e.printStackTrace();
							}
							try {
								map.put("ids",
										guangShow.getString("_t_pic_id"));
							} catch (Exception e) {
								map.put("ids", "");
								e.printStackTrace();
							}
							map.put("name", guangShow.getString("name"));
							list.add(map);
						}
						Image_Guang_Adapter imageAdapter = new Image_Guang_Adapter(
								GuangIndexActivity.this, list);
						gallery_banner.setAdapter(imageAdapter);
						// Set after the adapter so that the indicator and the click and selection
						// modulus all use the final entry count.
						all_position = list.size();
						mPageView_banner.setTotalPage(all_position);
						// Drives the banner auto-advance by posting message 20 every 4 seconds,
						// until the screen is destroyed.
						new Thread() {
							@Override
							public void run() {
								while (!destroyed) {
									try {
										Thread.sleep(4000);
									} catch (Exception e) {
										e.printStackTrace();
									}
									handler.sendEmptyMessage(20);
								}
							}
						}.start();

						JSONArray jsonArray = jsonObj2.getJSONArray("data");
						String page_count = jsonObj2.getString("page_count");
						// For example, with page_count 20, a reply of 20 items enables more
						// loading, while 12 items disables it.
						if (Integer.parseInt(page_count) == jsonArray.length())
							load_more = true;
						else
							load_more = false;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject guangShow = jsonArray.getJSONObject(i);
							ImageWrapper iw = new ImageWrapper();
							iw.setId(guangShow.getString("id"));
							iw.setTitle(guangShow.getString("title"));
							iw.setAlbum_id(guangShow.getString("album_id"));
							iw.setPic_url_x(guangShow.getString("pic_url_x"));
							iw.setPic_url_d(guangShow.getString("pic_url_d"));
							iw.setBrand_name(guangShow.getString("brand_name"));
							iw.setPrice(guangShow.getString("price"));
							iw.setWidth(guangShow.getString("width"));
							iw.setHeight(guangShow.getString("height"));
							iw.setNew_width(guangShow.getString("new_width"));
							iw.setNew_height(guangShow.getString("new_height"));

							data.add(iw);
						}
						// Hands the rebuilt first page to the grid adapter.
						cao.setList(data);
					}
				} catch (JSONException e) {
				}
				break;
			case 3:
				// A fresh list per page, so addData receives only this page's items.
				ArrayList<ImageWrapper> data_more = new ArrayList<ImageWrapper>();
				try {
					if (jsonObj != null) {
						JSONObject jsonObj2 = jsonObj.getJSONObject("data")
								.getJSONObject("guang");

						JSONArray jsonArray = jsonObj2.getJSONArray("data");
						String page_count = jsonObj2.getString("page_count");
						if (Integer.parseInt(page_count) == jsonArray.length())
							load_more = true;
						else
							load_more = false;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject guangShow = jsonArray.getJSONObject(i);
							ImageWrapper iw = new ImageWrapper();
							iw.setId(guangShow.getString("id"));
							iw.setTitle(guangShow.getString("title"));
							iw.setAlbum_id(guangShow.getString("album_id"));

							iw.setPic_url_x(guangShow.getString("pic_url_x"));
							iw.setPic_url_d(guangShow.getString("pic_url_d"));

							iw.setBrand_name(guangShow.getString("brand_name"));
							iw.setPrice(guangShow.getString("price"));
							iw.setWidth(guangShow.getString("width"));
							iw.setHeight(guangShow.getString("height"));
							iw.setNew_width(guangShow.getString("new_width"));
							iw.setNew_height(guangShow.getString("new_height"));

							data_more.add(iw);
						}
						// Appends rather than replaces, keeping earlier pages in the grid. The
						// load-more state is completed when parsing succeeds or the request failed.
						cao.addData(data_more);
						mListView.invalidate();
						mListView.requestLayout();
						// Ends the load-more state so the list can ask for another page.
						mListView.onLoadMoreComplete();
					} else {
						// a failed page is asked again at the next scroll to the end
						page--;
						mListView.onLoadMoreComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 20:
				// Selects the entry and then advances with wraparound; with 3 entries the ticks
				// select 0, 1, 2, 0.
				gallery_banner.setSelection(cu_position);
				cu_position++;
				if (cu_position == all_position) {
					cu_position = 0;
				}
				break;
			}
		};
	};
}
