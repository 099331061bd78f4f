/*
 * Shows a two-column feed of the user's followed brands, fetched page by page from a remote feed.
 * Each fetch runs run() on a new background thread, which stores the response in the shared
 * jsonObj field and posts message 1 for the first page or 3 for later pages. The handler then
 * turns each feed entry into a HashMap on the UI thread and hands it to the adapter. The first
 * page replaces the adapter's list and also updates counters and tip views held as statics on
 * UserActivity, while later pages are appended. Paging is driven by the list's load-more callback,
 * which raises page and starts another fetch until a short page clears load_more.
 */
package com.solrirel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huewu.pla.lib.MultiColumnListView;
import com.solrirel.adapter.BrandTimeAdapter;
import com.solrirel.tool.Config;
import com.solrirel.tool.ExitApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandTimeLIne extends Activity implements Runnable {
	private MultiColumnListView mListView = null;
	public static boolean show = true;
	public static boolean first_show = false;
	/**
	 * Set from the response's watch_count on every first-page load; static so other screens can
	 * read it.
	 */
	public static int brand_count = 0;// 品牌数量
	View footer;
	TextView tip;
	BrandTimeAdapter cao;
	JSONObject jsonObj;
	/**
	 * Page number sent with the next request: it starts at 1, is raised by the load-more callback
	 * and is lowered again when a later page fails.
	 */
	int page = 1;
	int count;
	/**
	 * Cleared once a later page returns fewer than 10 entries, after which reaching the end of the
	 * list no longer fetches.
	 */
	boolean load_more = true;
	/**
	 * Holds first-page entries; only message 1 adds to it, while later pages go to the adapter
	 * through addData.
	 */
	ArrayList<HashMap<String, Object>> list;
	int sumHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init();
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	void init() {
		BrandTimeLIne.show = true;
		BrandTimeLIne.first_show = false;
		ExitApplication.getInstance().addActivity(this);
		list = new ArrayList<HashMap<String, Object>>();
		setContentView(R.layout.brand_act_sample);
		mListView = (MultiColumnListView) findViewById(R.id.list);
		cao = new BrandTimeAdapter(this);
		mListView.setAdapter(cao);
		// A page size of 10 matches the threshold in message 3, where a page shorter than 10 is
		// taken as the last one.
		mListView.setPageCount(10);
		// Starts the first fetch with page still 1, so the result arrives as message 1.
		new Thread(this).start();
		footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		tip = (TextView) footer.findViewById(R.id.tip);
		mListView
				.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
					public void onLoadMore() {
						// When more pages may exist, page is raised before the thread starts so
						// run() requests the next one; for example, 1 becomes 2, which is answered
						// with message 3.
						if (load_more) {
							page++;
							new Thread(BrandTimeLIne.this).start();
						} else {
							// Otherwise no request is made, and a toast plus a footer with the
							// same text tell the user the feed has ended.
							Toast.makeText(BrandTimeLIne.this, "没有更多了~~~~~~",
									Toast.LENGTH_LONG).show();
							tip.setText("没有更多了~~~~~~");
							mListView.addFooterView(footer);
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views; it reads the
	 * jsonObj that the background thread wrote just before posting the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// First page: refreshes UserActivity's brand count and tips, then fills list.
			case 1:
				try {
					if (jsonObj != null) {
						String watch_count = jsonObj.getJSONObject("data")
								.getString("watch_count");
						UserActivity.mybrand.setText(watch_count);
						brand_count = Integer.parseInt(watch_count);
						JSONArray jsonObj_array = jsonObj.getJSONObject("data")
								.getJSONArray("feeds");
						// An empty feed shows the tips about having no followed brands instead of
						// entries.
						if (jsonObj_array.length() == 0) {
							UserActivity.tip1.setVisibility(View.VISIBLE);
							UserActivity.tip2.setVisibility(View.VISIBLE);
							UserActivity.tip_image.setVisibility(View.VISIBLE);
							UserActivity.tip1.setText("   你还没有关注品牌哦~");
							UserActivity.tip2.setText("快去挑选你喜欢的品牌吧！");
						}
						for (int i = 0; i < jsonObj_array.length(); i++) {
							JSONObject brand_show = jsonObj_array
									.getJSONObject(i);
							HashMap<String, Object> brand_map = new HashMap<String, Object>();
							// Each optional content field is read in its own try, so a missing key
							// stores an empty string and the rest of the entry still loads.
							try {
								brand_map.put("title",
										brand_show.getJSONObject("content")
												.getString("title"));
							} catch (Exception e) {
								brand_map.put("title", "");
								e.printStackTrace();
							}
							try {
								brand_map.put("small_title",
										brand_show.getJSONObject("content")
												.getString("small_title"));
							} catch (Exception e) {
								brand_map.put("small_title", "");
								e.printStackTrace();
							}
							try {
								brand_map.put("pic",
										brand_show.getJSONObject("content")
												.getString("pic"));
							} catch (Exception e) {
								brand_map.put("pic", "");
								e.printStackTrace();
							}
							try {
								brand_map.put("url",
										brand_show.getJSONObject("content")
												.getString("url"));
							} catch (Exception e) {
								brand_map.put("url", "");
								e.printStackTrace();
							}
							try {
								brand_map.put("brand_name",
										brand_show.getJSONObject("content")
												.getString("brand_name"));
							} catch (Exception e) {
								brand_map.put("brand_name", "");
								e.printStackTrace();
							}
							try {
								brand_map.put("album_id",
										brand_show.getJSONObject("content")
												.getString("album_id"));
							} catch (Exception e) {
								brand_map.put("album_id", "");
								e.printStackTrace();
							}
							try {
								// title_b holds the same content title as title.
								brand_map.put("title_b",
										brand_show.getJSONObject("content")
												.getString("title"));
							} catch (Exception e) {
								brand_map.put("title_b", "");
								e.printStackTrace();
							}
							try {
								brand_map.put("discount",
										brand_show.getJSONObject("content")
												.getString("discount"));
							} catch (Exception e) {
								brand_map.put("discount", "");
								e.printStackTrace();
							}
							// date, type and new_clogo are read without a fallback: a missing one
							// throws JSONException out of the loop, so setList below is skipped
							// and no entry from this response is shown.
							brand_map.put("date", brand_show.getString("date"));
							brand_map.put("type", brand_show.getString("type"));
							// Type 6 entries take album_id and brand_name from the nested
							// content.brand object, replacing the values read above. They also
							// carry a pic_list of id/url maps built from content.new_pic.
							if (brand_show.getString("type").equals("6")) {// 套图
								brand_map.put("album_id", brand_show
										.getJSONObject("content")
										.getJSONObject("brand")
										.getString("album_id"));
								brand_map.put("brand_name", brand_show
										.getJSONObject("content")
										.getJSONObject("brand")
										.getString("name"));
								JSONArray pic_array = brand_show
										.getJSONObject("content").getJSONArray(
												"new_pic");
								ArrayList<HashMap<String, Object>> list_pic = new ArrayList<HashMap<String, Object>>();
								for (int k = 0; k < pic_array.length(); k++) {
									JSONObject pic_show = pic_array
											.getJSONObject(k);
									HashMap<String, Object> pic_map = new HashMap<String, Object>();
									// Each picture must have an id, while its url falls back to an
									// empty string.
									pic_map.put("id", pic_show.getString("id"));
									try {
										pic_map.put("url",
												pic_show.getString("url"));
									} catch (Exception e) {
										pic_map.put("url", "");
										e.printStackTrace();
									}
									list_pic.add(pic_map);
								}
								brand_map.put("pic_list", list_pic);
							}

							brand_map.put("new_clogo",
									brand_show.getString("new_clogo"));
							try {
								brand_map.put("source",
										brand_show.getJSONObject("content")
												.getString("source"));
							} catch (Exception e) {
								brand_map.put("source", "");
								e.printStackTrace();
							}
							list.add(brand_map);
						}
					}
					// Runs even when jsonObj is null, handing the adapter the list as it already
					// stands.
					cao.setList(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// Later pages are parsed the same way as case 1, but into a fresh list that is
			// appended rather than replacing the old one.
			case 3:
				ArrayList<HashMap<String, Object>> list_more = new ArrayList<HashMap<String, Object>>();
				try {
					if (jsonObj != null) {
						JSONArray jsonObj_array = jsonObj.getJSONObject("data")
								.getJSONArray("feeds");
						count = jsonObj_array.length();
						// Fewer than 10 entries, for example 7, marks the last page and stops
						// further fetches.
						if (count < 10)
							load_more = false;
						for (int i = 0; i < jsonObj_array.length(); i++) {
							JSONObject brand_show = jsonObj_array
									.getJSONObject(i);
							HashMap<String, Object> brand_map = new HashMap<String, Object>();
							try {
								brand_map.put("title",
										brand_show.getJSONObject("content")
												.getString("title"));
							} catch (Exception e) {
								brand_map.put("title", "");
								e.printStackTrace();
							}
							try {
								brand_map.put("small_title",
										brand_show.getJSONObject("content")
												.getString("small_title"));
							} catch (Exception e) {
								brand_map.put("small_title", "");
								e.printStackTrace();
							}
							try {
								brand_map.put("pic",
										brand_show.getJSONObject("content")
												.getString("pic"));
							} catch (Exception e) {
								brand_map.put("pic", "");
								e.printStackTrace();
							}
							try {
								brand_map.put("url",
										brand_show.getJSONObject("content")
												.getString("url"));
							} catch (Exception e) {
								brand_map.put("url", "");
								e.printStackTrace();
							}
							try {
								brand_map.put("brand_name",
										brand_show.getJSONObject("content")
												.getString("brand_name"));
							} catch (Exception e) {
								brand_map.put("brand_name", "");
								e.printStackTrace();
							}
							try {
								brand_map.put("album_id",
										brand_show.getJSONObject("content")
												.getString("album_id"));
							} catch (Exception e) {
								brand_map.put("album_id", "");
								e.printStackTrace();
							}
							try {
								brand_map.put("title_b",
										brand_show.getJSONObject("content")
												.getString("title"));
							} catch (Exception e) {
								brand_map.put("title_b", "");
								e.printStackTrace();
							}
							try {
								brand_map.put("discount",
										brand_show.getJSONObject("content")
												.getString("discount"));
							} catch (Exception e) {
								brand_map.put("discount", "");
								e.printStackTrace();
							}
							brand_map.put("date", brand_show.getString("date"));
							brand_map.put("type", brand_show.getString("type"));
							if (brand_show.getString("type").equals("6")) {// 套图
								brand_map.put("album_id", brand_show
										.getJSONObject("content")
										.getJSONObject("brand")
										.getString("album_id"));
								brand_map.put("brand_name", brand_show
										.getJSONObject("content")
										.getJSONObject("brand")
										.getString("name"));
								JSONArray pic_array = brand_show
										.getJSONObject("content").getJSONArray(
												"new_pic");
								ArrayList<HashMap<String, Object>> list_pic = new ArrayList<HashMap<String, Object>>();
								for (int k = 0; k < pic_array.length(); k++) {
									JSONObject pic_show = pic_array
											.getJSONObject(k);
									HashMap<String, Object> pic_map = new HashMap<String, Object>();
									pic_map.put("id", pic_show.getString("id"));
									try {
										pic_map.put("url",
												pic_show.getString("url"));
									} catch (Exception e) {
										pic_map.put("url", "");
										e.printStackTrace();
									}
									list_pic.add(pic_map);
								}
								brand_map.put("pic_list", list_pic);
							}

							brand_map.put("new_clogo",
									brand_show.getString("new_clogo"));
							try {
								brand_map.put("source",
										brand_show.getJSONObject("content")
												.getString("source"));
							} catch (Exception e) {
								brand_map.put("source", "");
								e.printStackTrace();
							}
							list_more.add(brand_map);
						}
					} else {
						// a failed page is asked again at the next scroll to the end
						page--;
					}
					// Reached only when parsing succeeds; a JSONException skips both the append
					// and onLoadMoreComplete.
					cao.addData(list_more);
					mListView.onLoadMoreComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Runs on the thread started by init or by the load-more callback. It reads page at run time,
	 * so the value set just before start() decides which page is requested.
	 */
	public void run() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", page + ""));
			// tid is sent only when PushMessageReceiver.u_id is set.
			if (PushMessageReceiver.u_id != null)
				params.add(new BasicNameValuePair("tid",
						PushMessageReceiver.u_id));
			jsonObj = Config.getMethod(this, "http://shop.example/client/android/api/brandfeed", params);
			// The message number picks the handler branch: 1 rebuilds from the first page and 3
			// appends.
			if (page == 1) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			// A failure clears jsonObj so the handler takes its null path. For page 1, this leaves
			// the current list in place.
			jsonObj = null;
			handler.sendEmptyMessage(page == 1 ? 1 : 3);
			e.printStackTrace();
		}
	}
}
