/*
 * Shows the home feed: a pull-to-refresh, multi-column list whose header holds an auto-advancing
 * banner gallery, two promo images with titles and a paged gallery of tag groups. init() builds
 * the views and starts background threads for the first item page and for the banners, and each
 * thread posts a numbered message to handler, which parses the JSON on the main thread. Item pages
 * flow through run() into message 1 (replace everything) or 3 (append a page). Banner loading then
 * starts a chain 5 → 8 → 9/30 → 40/6 → 7 → 10 that fetches the top tip, ad positions and rules and
 * writes a file. State passes between threads through the JSON fields, page and the data lists.
 */
package com.solrirel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.solrirel.adapter.ImageAdapter;
import com.solrirel.adapter.IndexAdapter;
import com.solrirel.adapter.IndexMoreAdapter;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;
import com.solrirel.tool.CustomerHttpClient;
import com.solrirel.tool.GuideGallery;
import com.solrirel.tool.JiuyanGallery;
import com.solrirel.tool.PageIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexRefreshActivity extends Activity implements Runnable,
		View.OnClickListener {
	/**
	 * Public static, so these values outlive any one instance; ids and hot_ids are overwritten by
	 * each full reload in message 1.
	 */
	public static boolean dianji_pinpai = true;
	public static String ids = "";
	public static String sort = "";
	public static String hot_ids = "";
	private MultiColumnPullToRefreshListView mPulltoRefreshListView = null;
	/**
	 * 1-based page number sent to the index endpoint; raised by load-more, reset to 1 by refresh,
	 * and lowered again when a load-more page fails.
	 */
	int page = 1;
	JSONObject jsonObj;
	JSONObject jsonObj_banner;
	JSONObject jsonObj_rule;
	JSONObject jsonObj_ad;
	JSONObject jsonObj_me;
	/**
	 * Rows currently in the list adapter; cleared on a full reload, while appended pages go to the
	 * adapter without being added here.
	 */
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Counts pull-to-refresh gestures.
	 */
	int i = 0;
	Button zhekou;
	Button zhekou_1;
	boolean flag = true;
	IndexAdapter cao;
	GuideGallery gallery;
	View footer;
	/**
	 * True while the last page returned as many items as page_count, so another scroll to the end
	 * may fetch more.
	 */
	boolean load_more = true;
	private AsyncImageLoader asyncImageLoader;
	PageIndicatorView mPageView_banner;
	/**
	 * Banner index the auto-advance thread selects next; the banner's item-selected listener also
	 * writes it, so auto-advance continues from a manual swipe.
	 */
	int cu_position = 0;
	String token;
	/**
	 * Number of banners, set once they load; the auto-advance wraps cu_position to 0 when it
	 * reaches this.
	 */
	int all_position;
	/**
	 * Accumulated upward drag distance in pixels, kept at 0 or more; it decides whether the outer
	 * header is shown or hidden.
	 */
	int sumHeight = 0;
	ImageView search;
	TextView more;
	ImageView image_cao1;
	ImageView image_cao2;
	JiuyanGallery gallery_banner;
	/**
	 * Banner entries parsed in message 5, indexed the same as the banner gallery's positions.
	 */
	ArrayList<HashMap<String, Object>> list;
	/**
	 * Tag groups of four for the tag gallery, one inner list per page.
	 */
	ArrayList<ArrayList<HashMap<String, Object>>> data_tags_all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init() sets the content view and starts the network threads before the theme is set and
		// the superclass call runs.
		init();
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Written on the main thread in onDestroy and read by the banner thread; volatile makes the
	 * write visible so that loop ends after the activity is destroyed.
	 */
	volatile boolean destroyed;

	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	/**
	 * Wires every view and listener, then starts the first item-page load and the banner load; all
	 * later loads start from listeners or from handler messages.
	 */
	void init() {
		list = new ArrayList<HashMap<String, Object>>();
		data_tags_all = new ArrayList<ArrayList<HashMap<String, Object>>>();
		SharedPreferences preferences = getSharedPreferences("user_info",
				MODE_PRIVATE);
		// Falls back to "1" when no token was stored; the token is only sent by message 10.
		token = preferences.getString("token", "1");
		asyncImageLoader = new AsyncImageLoader(2);
		setContentView(R.layout.index_refresh_sample);
		mPulltoRefreshListView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
		mPulltoRefreshListView.setOnItemClickListener(null);
		IndexActivity.top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Positions count the header view too, so this scrolls to an item near the top of
				// the list.
				mPulltoRefreshListView.setSelection(3);
			}
		});
		// Tracks vertical drags to hide the outer header (negative top margin equal to its height)
		// once the total upward drag exceeds 35 px, and to show it again below that. Example:
		// sumHeight 20, finger moves from y=300 to y=280, giving 20+20=40 > 35, so the header
		// hides. Returning false lets the list still scroll.
		mPulltoRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			float starty = 0;
			float endy = 0;

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				float y = arg1.getY();
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					starty = y;
					break;
				case MotionEvent.ACTION_MOVE:
					endy = y;
					if (sumHeight + starty - endy < 0) {
						sumHeight = 0;
					}
					if (BrandTimeLIne.show) {
						if (sumHeight + starty - endy > 35) {
							RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.FILL_PARENT,
									RelativeLayout.LayoutParams.FILL_PARENT);
							mLayoutParams.topMargin = -UserActivity.top
									.getHeight();
							UserActivity.user_r.setLayoutParams(mLayoutParams);
							BrandTimeLIne.show = false;
						}
					} else {
						if (sumHeight + starty - endy < 35) {
							RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.FILL_PARENT,
									RelativeLayout.LayoutParams.FILL_PARENT);
							mLayoutParams.topMargin = 0;
							UserActivity.user_r.setLayoutParams(mLayoutParams);
							BrandTimeLIne.show = true;
						}
					}

					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_UP: {
					// The drag is folded into the total only when the finger lifts; during a move,
					// the running total plus the live offset is what gets compared.
					sumHeight += (starty - endy);

					if (sumHeight < 0) {
						sumHeight = 0;
					}
				}
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				default:
					break;
				}
				return false;
			}

		});
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.index_title, null);
		footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		tip = (TextView) footer.findViewById(R.id.tip);
		mPageView_banner = (PageIndicatorView) convertView
				.findViewById(R.id.mPageView_banner);
		gallery_banner = (JiuyanGallery) convertView.findViewById(R.id.banner);
		gallery_banner.setFadingEdgeLength(0);
		// Every 2 seconds, posts to the main thread a step that selects cu_position and then
		// advances it, jumping back to banner 0 once it reaches all_position; it stops once
		// destroyed is set.
		new Thread() {
			public void run() {
				while (!destroyed) {
					// the gallery is changed on the main thread only
					runOnUiThread(new Runnable() {
						public void run() {
							gallery_banner
									.setSelection(IndexRefreshActivity.this.cu_position);
							cu_position++;
							if (cu_position == all_position) {
								gallery_banner.setSelection(0);
								cu_position = 0;
							}
						}
					});
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};

		}.start();
		gallery_banner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				MobclickAgent.onEvent(IndexRefreshActivity.this, "home_banner_slide");
				cu_position = arg2;
				mPageView_banner.setCurrentPage(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		gallery_banner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MobclickAgent.onEvent(IndexRefreshActivity.this, "home_banner");
				// The "page" value chooses the target: "hd" opens an activity page with name and
				// url, "zdm" opens MainActivity with ids and sets Config.BUY, "ppz" passes url as
				// aid, and anything else opens a tag search with tag and type.
				String page = (String) list.get(arg2).get("page");
				if (page.equals("hd")) {
					Intent taobao = new Intent(IndexRefreshActivity.this,
							HuodongActivity.class);
					taobao.putExtra("name", (String) list.get(arg2).get("name"));
					taobao.putExtra("url", (String) list.get(arg2).get("url"));
					startActivity(taobao);
				} else if (page.equals("zdm")) {
					Config.BUY = true;
					Intent taobao = new Intent(IndexRefreshActivity.this,
							MainActivity.class);
					taobao.putExtra("ids", (String) list.get(arg2).get("ids"));
					startActivity(taobao);
				} else if (page.equals("ppz")) {
					Intent taobao = new Intent(IndexRefreshActivity.this,
							com.solrirel.NewBrand.class);
					taobao.putExtra("aid", (String) list.get(arg2).get("url"));
					startActivity(taobao);
				} else {
					startActivity(new Intent(IndexRefreshActivity.this,
							SearchActivity.class).putExtra("from", "tag")
							.putExtra("tag", (String) list.get(arg2).get("tag"))
							.putExtra("type", (String) list.get(arg2).get("type")));
				}
			}
		});

		zhekou = (Button) convertView.findViewById(R.id.zhekou);
		zhekou_1 = (Button) convertView.findViewById(R.id.zhekou_1);
		// Indicator for the tag gallery, fixed at three pages.
		final PageIndicatorView mPageView = (PageIndicatorView) convertView
				.findViewById(R.id.search_bottom);// 设置显示页码
		mPageView.setTotalPage(3);
		search = (ImageView) convertView.findViewById(R.id.search_add);
		search.setOnClickListener(this);
		more = (TextView) convertView.findViewById(R.id.more_add);
		more.setOnClickListener(this);
		image_cao1 = (ImageView) convertView.findViewById(R.id.image_cao1);
		image_cao1.setOnClickListener(this);
		image_cao2 = (ImageView) convertView.findViewById(R.id.image_cao2);
		image_cao2.setOnClickListener(this);
		gallery = (GuideGallery) convertView.findViewById(R.id.more_image);
		gallery.setFadingEdgeLength(0);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				MobclickAgent.onEvent(IndexRefreshActivity.this, "home_type_slide");
				// Maps any gallery position onto the three indicator pages, e.g. position 7 gives
				// page 1.
				arg2 = arg2 % 3;
				mPageView.setCurrentPage(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// The header is added before setAdapter, the order list views need for header views.
		mPulltoRefreshListView.addHeaderView(convertView, null, true);
		cao = new IndexAdapter(this);
		mPulltoRefreshListView.setAdapter(cao);
		new Thread(this).start();
		// Loads the banners; if the request throws, message 5 is never sent, so the whole tip, ad,
		// rules and file chain never starts.
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					jsonObj_banner = Config.getMethod(
							IndexRefreshActivity.this,
							"http://shop-api.example/client/android/api/getbanner",
							params);
					handler.sendEmptyMessage(5);
				} catch (Exception e) {
				}

			};

		}.start();
		mPulltoRefreshListView
				.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {

					// Adds the footer either way: with a spinner-style tip while the next page
					// loads, or with a "no more" text when the last page was short.
					public void onLoadMore() {
						if (load_more) {
							MobclickAgent.onEvent(IndexRefreshActivity.this, "home_page");
							page++;
							mPulltoRefreshListView.addFooterView(footer);
							new Thread(IndexRefreshActivity.this).start();
						} else {
							tip.setText("没有更多了");
							mPulltoRefreshListView.addFooterView(footer);
						}
					}
				});

		mPulltoRefreshListView
				.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {

					// Resetting page to 1 makes run() post message 1, which clears and rebuilds
					// the list, header content included.
					public void onRefresh() {
						i++;
						page = 1;
						new Thread(IndexRefreshActivity.this).start();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Runs on a worker thread and fetches one page of items. Page 1, or an empty list, leads to a
	 * full rebuild (message 1); any later page is appended (message 3).
	 */
	@Override
	public void run() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", page + ""));
			jsonObj = Config
					.getMethod(this, "http://shop-api.example/client/android/api/index",
							params);
			if (page == 1) {
				handler.sendEmptyMessage(1);
			} else if (data.size() == 0) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			// On failure jsonObj is set to null and the same message is still sent, so the handler
			// skips parsing but still ends the refresh or load-more state.
			jsonObj = null;
			handler.sendEmptyMessage(page == 1 || data.size() == 0 ? 1 : 3);
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread, so every case runs there and may touch views. Cases that need
	 * the network start a thread, which posts the next case when it is done.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The first-init broadcast is sent even when the request failed, before any
				// parsing.
				Intent intent = new Intent();
				intent.setAction(Config.FIRST_INIT);
				sendBroadcast(intent);
				data.clear();
				try {
					if (jsonObj != null) {
						// This local name shadows the field and holds the response's "data"
						// object, which contains hot, sale, tags, data and page_count.
						JSONObject jsonObj = IndexRefreshActivity.this.jsonObj
								.getJSONObject("data");
						JSONObject jsonObj_hot = jsonObj.getJSONObject("hot");
						hot_ids = jsonObj_hot.getString("ids");
						String title = jsonObj_hot.getString("title");
						zhekou_1.setText(title);
						String pic = jsonObj_hot.getString("pic");
						// loadDrawable returns a cached bitmap right away, or null and later calls
						// the callback, which fades the image in; both paths set the same view.
						Bitmap cachedImage_hot4 = asyncImageLoader
								.loadDrawable(pic,
										new AsyncImageLoader.ImageCallback() {
											public void imageLoaded(
													Bitmap imageDrawable,
													String imageUrl) {
												if (imageDrawable != null) {
													Animation mAnimation = AnimationUtils
															.loadAnimation(
																	IndexRefreshActivity.this,
																	R.anim.alpha);
													image_cao1
															.startAnimation(mAnimation);
													image_cao1
															.setImageBitmap(imageDrawable);
												}
											}
										});
						if (cachedImage_hot4 != null) {
							image_cao1.setImageBitmap(cachedImage_hot4);
						}
						JSONObject jsonObj_sale = jsonObj.getJSONObject("sale");
						ids = jsonObj_sale.getString("ids");
						String title2 = jsonObj_sale.getString("title");
						zhekou.setText(title2);
						String pic_sale = jsonObj_sale.getString("pic");
						Bitmap cachedImage_sale = asyncImageLoader
								.loadDrawable(pic_sale,
										new AsyncImageLoader.ImageCallback() {
											public void imageLoaded(
													Bitmap imageDrawable,
													String imageUrl) {
												if (imageDrawable != null) {
													Animation mAnimation = AnimationUtils
															.loadAnimation(
																	IndexRefreshActivity.this,
																	R.anim.alpha);
													image_cao2
															.startAnimation(mAnimation);
													image_cao2
															.setImageBitmap(imageDrawable);
												}
											}
										});
						if (cachedImage_sale != null) {
							image_cao2.setImageBitmap(cachedImage_sale);
						}
						JSONArray jsonArray_tags = jsonObj
								.getJSONArray("tags");
						// A new tag list on each reload, so groups never carry tags over from an
						// earlier response.
						ArrayList<HashMap<String, Object>> data_tags = new ArrayList<HashMap<String,Object>>();
						data_tags_all.clear();
						for (int k = 0; k < jsonArray_tags.length(); k++) {
							JSONObject guangShow = jsonArray_tags
									.getJSONObject(k);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("pic", guangShow.getString("pic"));
							map.put("tag", guangShow.getString("tag"));
							data_tags.add(map);
							// every fourth tag closes a group of four for the gallery
							if (k % 4 == 3 && k != 0) {
								List<HashMap<String, Object>> new_data = data_tags
										.subList(k - 3, data_tags.size());
								ArrayList<HashMap<String, Object>> add_data=new ArrayList<HashMap<String,Object>>();
								for(int i=0;i<new_data.size();i++){
									HashMap<String, Object> map_new = new_data
									.get(i);
									add_data.add(map_new);
								}
								data_tags_all
										.add(add_data);
							}

						}
						IndexMoreAdapter imageAdapter = new IndexMoreAdapter(
								IndexRefreshActivity.this, data_tags_all);
						gallery.setAdapter(imageAdapter);
						JSONArray jsonArray = jsonObj.getJSONArray("data");
						// A full page (page_count equal to the number of items returned) means
						// more may follow; for example, page_count 20 with 15 items turns
						// load_more off.
						if (Integer.parseInt(jsonObj.getString("page_count")) == jsonArray
								.length()) {
							load_more = true;
						} else {
							load_more = false;
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject guangShow = jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Every row starts as not loved; the url_param keys below default to
							// "" when absent, while a missing top-level key throws and ends
							// parsing.
							map.put("love_state", "0");
							map.put("wid", guangShow.getString("wid"));
							map.put("title", guangShow.getString("title"));
							map.put("content", guangShow.getString("content"));
							map.put("url", guangShow.getString("pic"));
							map.put("time", guangShow.getString("relative_time"));
							map.put("reposts_count", guangShow.getString("reposts_count"));
							map.put("comments_count", guangShow.getString("comments_count"));
							map.put("attitudes_count", guangShow.getString("attitudes_count"));
							map.put("imgWidth", guangShow.getString("imgWidth"));
							map.put("imgHeight", guangShow.getString("imgHeight"));
							map.put("url_type", guangShow.getString("url_type"));

							JSONObject param_object = guangShow.getJSONObject("url_param");
							try {
								map.put("type", param_object.getString("type"));
							} catch (Exception e) {
								map.put("type", "");
							}
							 try {
								 map.put("tag", param_object.getString("tag"));
							 } catch (Exception e) {
								map.put("tag", "");
							 }
							 try {
								 map.put("sort", param_object.getString("sort"));
							 } catch (Exception e) {
								map.put("sort", "");
							 }
							 try {
								 map.put("_t_pic_id", param_object.getString("_t_pic_id"));
							 } catch (Exception e) {
								map.put("_t_pic_id", "");
							 }
							 try {
								 map.put("_vtid", param_object.getString("_vtid"));
							 } catch (Exception e) {
								map.put("_vtid", "");
							 }
							 try {
								 map.put("album_id", param_object.getString("album_id"));
							 } catch (Exception e) {
								map.put("album_id", "");
							 }
							data.add(map);
						}
						cao.setList(data);
					}
				} catch (JSONException e) {
					load_more = false;
					e.printStackTrace();
				}

				// Always called, so the pull-to-refresh spinner stops on success, null or error.
				mPulltoRefreshListView.onRefreshComplete();
				break;
			case 3:
				// Rows of one appended page; they go only to the adapter, and the same row format
				// as message 1 is built.
				ArrayList<HashMap<String, Object>> data_more = new ArrayList<HashMap<String, Object>>();
				try {
					if (jsonObj != null) {
						JSONObject jsonObj = IndexRefreshActivity.this.jsonObj
								.getJSONObject("data");
						JSONArray jsonArray = jsonObj.getJSONArray("data");
						if (Integer.parseInt(jsonObj.getString("page_count")) == jsonArray
								.length()) {
							load_more = true;
						} else {
							load_more = false;
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject guangShow = jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("wid", guangShow.getString("wid"));
							map.put("love_state", "0");
							map.put("title", guangShow.getString("title"));
							map.put("content", guangShow.getString("content"));
							map.put("url", guangShow.getString("pic"));
							map.put("time", guangShow.getString("relative_time"));
							map.put("reposts_count", guangShow.getString("reposts_count"));
							map.put("comments_count", guangShow.getString("comments_count"));
							map.put("attitudes_count", guangShow.getString("attitudes_count"));
							map.put("imgWidth", guangShow.getString("imgWidth"));
							map.put("imgHeight", guangShow.getString("imgHeight"));
							map.put("url_type", guangShow.getString("url_type"));

							JSONObject param_object = guangShow.getJSONObject("url_param");
							try {
								map.put("type", param_object.getString("type"));
							} catch (Exception e) {
								map.put("type", "");
							}
							 try {
								 map.put("tag", param_object.getString("tag"));
							 } catch (Exception e) {
								map.put("tag", "");
							 }
							 try {
								 map.put("sort", param_object.getString("sort"));
							 } catch (Exception e) {
								map.put("sort", "");
							 }
							 try {
								 map.put("_t_pic_id", param_object.getString("_t_pic_id"));
							 } catch (Exception e) {
								map.put("_t_pic_id", "");
							 }
							 try {
								 map.put("_vtid", param_object.getString("_vtid"));
							 } catch (Exception e) {
								map.put("_vtid", "");
							 }
							 try {
								 map.put("album_id", param_object.getString("album_id"));
							 } catch (Exception e) {
								map.put("album_id", "");
							 }
							data_more.add(map);
						}
						if (data_more.size() != 0) {
							cao.addData(data_more);
						}
						// load-more is closed and the footer removed only on this success path or
						// on the null path below; a parse error leaves both in place.
						mPulltoRefreshListView.onLoadMoreComplete();
						mPulltoRefreshListView.removeFooterView(footer);
					} else {
						// a failed page is asked again at the next scroll to the end
						page--;
						mPulltoRefreshListView.onLoadMoreComplete();
						mPulltoRefreshListView.removeFooterView(footer);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					if (jsonObj_banner != null) {
						JSONArray jsonArray = jsonObj_banner.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject guangShow = jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							try {
								// page, pic_url and name are required; a missing one throws to the
								// outer catch, which also skips message 8 and so the rest of the
								// chain.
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
							map.put("pic_url", guangShow.getString("pic_url"));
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
								map.put("ids", guangShow.getString("_t_pic_id"));
							} catch (Exception e) {
								map.put("ids", "");
								e.printStackTrace();
							}
							map.put("name", guangShow.getString("name"));
							list.add(map);
						}
						ImageAdapter imageAdapter = new ImageAdapter(
								IndexRefreshActivity.this, list);
						gallery_banner.setAdapter(imageAdapter);
						// Gives the auto-advance thread its wrap point and sizes the banner
						// indicator.
						all_position = list.size();
						mPageView_banner.setTotalPage(list.size());
					}
					// Sent even when the banner response was null, so the chain continues.
					handler.sendEmptyMessage(8);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Fetches the rules on a worker thread; message 7 stores them. Both message 9 and
			// message 40 post this case, so the rules fetch, and message 10 after it, can run once
			// from each path.
			case 6:
				new Thread() {
					public void run() {
						try {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							jsonObj_rule = Config
									.getMethod(
											IndexRefreshActivity.this,
											"http://shop-api.example/client/android/api/rules",
											params);
							handler.sendEmptyMessage(7);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}.start();
				break;
			case 7:
				try {
					if (jsonObj_rule != null) {
						JSONObject data = jsonObj_rule.getJSONObject("data");
						JSONArray rule_white = data.getJSONArray("white");
						JSONArray rule_end = data.getJSONObject("black")
								.getJSONArray("end");
						JSONArray rule_redirect = data.getJSONObject("black")
								.getJSONArray("redirect");

						// Stores the white list, the end list and the redirect list as JSON array
						// strings in the "rule" preferences, each with its own commit.
						SharedPreferences userInfo = IndexRefreshActivity.this
								.getSharedPreferences("rule", MODE_PRIVATE);
						userInfo.edit()
								.putString("rule_white", rule_white.toString())
								.commit();
						userInfo.edit()
								.putString("rule_end", rule_end.toString())
								.commit();
						userInfo.edit()
								.putString("rule_redirect",
										rule_redirect.toString()).commit();

					}
					// Only reached when all three arrays parsed; a JSONException skips the file
					// download.
					handler.sendEmptyMessage(10);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				break;
			case 8:
				// Fetches the top tip, then posts 9 (tip handling, which leads to rules) and 30
				// (ad positions) together.
				new Thread() {
					public void run() {
						try {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							jsonObj_me = Config
									.getMethod(
											IndexRefreshActivity.this,
											"http://shop-api.example/client/android/api/gettoptip",
											params);
							handler.sendEmptyMessage(9);
							handler.sendEmptyMessage(30);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;
			case 9:
				try {
					if (jsonObj_me != null) {
						// The tip is used only when succ is "true" and beforetip is not empty;
						// is_count "true" also shows the notice badge.
						if (jsonObj_me.getString("succ").equals("true")) {
							JSONObject data = jsonObj_me.getJSONObject("data");
							if (data.getString("beforetip").length() != 0) {
								MainActivity.show_me = true;
								String is_count = data.getString("is_count");
								if (is_count.equals("true")) {
									Config.NOTICE_ME.setVisibility(View.VISIBLE);
								}
								Config.beforetip = data.getString("beforetip");
								Config.aftertip = data.getString("aftertip");
								Config.url = data.getString("url");
								Config.title = data.getString("title");
							}
						}
					}

					handler.sendEmptyMessage(6);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 10:
				new Thread() {
					@Override
					public void run() {
						// Sends the stored token as a query parameter on a GET. On HTTP 200 it
						// writes the body as rule.html at the root of external storage, replacing
						// any earlier copy.
						try {
							HttpPost httpPost;
							String httpUrl = "https://shop-api.example/client/android/api/hack";
							httpPost = new HttpPost(httpUrl);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("_token", token));
							String param = URLEncodedUtils.format(params,
									"UTF-8");
							HttpGet getMethod = new HttpGet(httpUrl + "?"
									+ param);
							HttpClient httpclient = CustomerHttpClient
									.getHttpClient();
							HttpResponse httpResponse = httpclient
									.execute(getMethod);
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String strResult = EntityUtils
										.toString(httpResponse.getEntity());
								String SDCardRoot = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath() + File.separator;
								File sunFile = new File(SDCardRoot
										+ "rule.html");
								sunFile.createNewFile();
								FileOutputStream output = new FileOutputStream(
										sunFile);
								output.write((strResult).getBytes());
								output.flush();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;

			case 30:
				// Fetches ad positions on a worker thread and posts 40 when done.
				new Thread() {
					public void run() {
						try {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							jsonObj_ad = Config
									.getMethod(
											IndexRefreshActivity.this,
											"http://shop-api.example/client/android/api/getadpositionId",
											params);
							handler.sendEmptyMessage(40);
						} catch (Exception e) {
							e.printStackTrace();
						}

					};
				}.start();
				break;
			case 40:
				try {
					if (jsonObj_ad != null) {
						if (jsonObj_ad.getString("succ").equals("true")) {
							JSONObject data = jsonObj_ad.getJSONObject("data");
							// An inner try, so a response without the detail-top entry still
							// reaches message 6.
							try {
								JSONObject detailtop = data.getJSONObject("ad-app-detailtop");
								JSONObject detail = detailtop.getJSONObject("detail");
								String img = detail.getString("img");
								String url = detail.getString("url");
							} catch (Exception e) {
							}
						}
					}

					handler.sendEmptyMessage(6);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		;
	};
	private TextView tip;

	/**
	 * Handles the header's clickable views. The search and more views switch the main container to
	 * the browse tab and its tab highlights. The first promo image opens a hot-sorted search for
	 * hot_ids. The second switches to the buy tab.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.search_add:
		case R.id.more_add:
			MobclickAgent.onEvent(IndexRefreshActivity.this, "home_typemore");
			Config.GUANG = true;
			MainActivity.index
					.setBackgroundResource(R.drawable.home_3);
			MainActivity.guang
					.setBackgroundResource(R.drawable.guang_select_3);
			MainActivity.buy
					.setBackgroundResource(R.drawable.buy_3);
			MainActivity.me
					.setBackgroundResource(R.drawable.me_3);
			// The container is emptied before the chosen tab's window is added, so only one tab's
			// view is shown at a time.
			MainActivity.container.removeAllViews();
			MainActivity.container
			.addView(((ActivityGroup) MainActivity.mainContext)
					.getLocalActivityManager()
					.startActivity("guang",
							new Intent(this, GuangActivity.class))
					.getDecorView());
			break;
		case R.id.image_cao1:
			MobclickAgent.onEvent(IndexRefreshActivity.this, "home_hot");
			startActivity(new Intent(this, SearchActivity.class).putExtra(
					"from", "tag").putExtra("sort", "hot").putExtra("id",
					hot_ids));
			break;
		case R.id.image_cao2:
			MobclickAgent.onEvent(IndexRefreshActivity.this, "home_sale");
			// Config.BUY is set before the buy activity starts inside the container.
			Config.BUY = true;
			MainActivity.index
					.setBackgroundResource(R.drawable.home_3);
			MainActivity.guang
					.setBackgroundResource(R.drawable.guang_3);
			MainActivity.buy
					.setBackgroundResource(R.drawable.buy_select_3);
			MainActivity.me
					.setBackgroundResource(R.drawable.me_3);
			MainActivity.container.removeAllViews();
			MainActivity.container
			.addView(((ActivityGroup) MainActivity.mainContext)
					.getLocalActivityManager()
					.startActivity("buy",
							new Intent(this, BuyActivity.class))
					.getDecorView());
			break;
		default:
			break;
		}

	}
}
