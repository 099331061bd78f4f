/*
 * Builds a home feed screen: a pull-to-refresh multi-column list whose header holds an
 * auto-advancing banner gallery, a gallery of brand pairs with a page indicator, one promotional
 * image and a stack of category rows, and whose items are paged posts. Worker threads fetch JSON
 * through Config.getMethod into shared fields (jsonObj, jsonObj_banner, jsonObj_rule, jsonObj_me,
 * jsonObj_ad) and post a message code to the handler, which parses the result on the main thread.
 * init() starts two chains at once: run() posts 1, 3 or 70 for page data, and the banner fetch
 * posts 5, which leads on to 8, then 9 and 30, then 6, 7, 10 and 40. Paging state (page,
 * load_more, footer) is shared between the scroll listeners, run() and the handler cases, so they
 * must change together.
 */
package com.solrirel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView.OnLoadMoreListener;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView.OnRefreshListener;
import com.solrirel.adapter.ImageAdapter;
import com.solrirel.adapter.IndexAdapter;
import com.solrirel.adapter.Pinpai_More_Adapter;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.AsyncImageLoader.ImageCallback;
import com.solrirel.tool.Config;
import com.solrirel.tool.CustomerHttpClient;
import com.solrirel.tool.JiuyanGallery;
import com.solrirel.tool.PageIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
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

public class IndexPictureWallActivity extends Activity implements Runnable,
		OnClickListener {
	/**
	 * Hosts the header view built in init, the footer added during paging and the IndexAdapter
	 * cao; every handler case that changes rows finishes by telling this view its refresh or load
	 * ended.
	 */
	private MultiColumnPullToRefreshListView mPulltoRefreshListView = null;
	/**
	 * One-based page number that run() sends to the server; the refresh listener resets it to 1,
	 * onLoadMore adds one before each fetch, and case 3 subtracts one again when that fetch
	 * returned null.
	 */
	int page = 1;
	/**
	 * Recomputed from each page response: true when weiboInfo.count equals the number of items
	 * returned, false otherwise or after a parse error in case 1; onLoadMore only starts a fetch
	 * while it is true.
	 */
	boolean load_more = true;
	int i = 0;
	/**
	 * Shared by every image in the header and pager; each call site sets the bitmap returned at
	 * once when it is non-null and sets it again from the callback, so both an immediate and a
	 * later result reach the view.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(2);
	/**
	 * Feed rows, one map per post with keys such as wid, title, url, url_origin, imgWidth and the
	 * url_param fields; case 1 clears and refills it, case 70 appends to it, and both hand the
	 * whole list to cao.
	 */
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Receives rows three ways: setList(data) after a first page, addData(data_more) after a later
	 * page, and setList(data) again in case 70.
	 */
	IndexAdapter cao;

	/**
	 * Inflated once in init and reused: onLoadMore adds it to the list, case 3 removes it when the
	 * page arrives.
	 */
	View footer;

	JSONObject result_fenlei;
	ImageView dapei;
	ArrayList<HashMap<String, Object>> list;
	/**
	 * brand_gallery shows data_brand_all through Pinpai_More_Adapter; gallery_banner shows list
	 * through ImageAdapter and is advanced by handler code 20.
	 */
	JiuyanGallery brand_gallery, gallery_banner;
	TextView tip;
	String SDCardRoot;
	File file;
	/**
	 * all_position is the banner count and all_position_type the number of brand pairs; both serve
	 * as the modulus that turns a gallery position into a list index, and both stay 0 until cases
	 * 5 and 1 fill them.
	 */
	int all_position, all_position_type;
	/**
	 * Last touch X inside brand_gallery, written by the touch listener and read by the item click
	 * listener to tell the left brand of a pair from the right one.
	 */
	int x;
	PageIndicatorView mPageView, mPageView_banner;
	/**
	 * Next banner index for the auto-advance; the selection listener overwrites it when the user
	 * swipes, so rotation resumes from where the user left off.
	 */
	int cu_position = 0;
	RelativeLayout relative_all;
	ImageView brand_image, brand_image2, brand_go, brand_go2;
	TextView brand_name, brand_name2, brand_intro, brand_intro2, brand_fans,
			brand_fans2;
	ArrayList<ArrayList<HashMap<String, Object>>> data_tags_all;
	/**
	 * Brand pairs built in case 1: each inner list holds two brand maps, or one when the last
	 * brand has no partner.
	 */
	ArrayList<ArrayList<HashMap<String, Object>>> data_brand_all;
	/**
	 * Written on worker threads and read by the handler on the main thread; jsonObj holds the
	 * latest page response and is never cleared, so it keeps the previous result if a later fetch
	 * throws before assigning it.
	 */
	JSONObject jsonObj, jsonObj_ad;
	/**
	 * Chooses in run() between case 70 (append page 1 only) and case 1 (clear and rebuild
	 * everything) for a page-1 response.
	 */
	boolean header_load = false;

	boolean h5 = false;

	JSONObject jsonObj_me, jsonObj_rule;
	JSONObject jsonObj_banner;
	/**
	 * Public statics filled by case 40 from the first ad-app-detailtop entry, so other classes can
	 * read them without a reference to this activity; they stay empty until that case succeeds.
	 */
	public static String img = "";
	public static String url = "";
	public static String name = "";

	/**
	 * Created during field initialisation, so it is bound to the main thread's looper and all UI
	 * work below runs there; worker threads only fill the shared JSON fields and post these codes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// FIRST_INIT is broadcast on every page-1 result, before the null check, so
				// listeners hear of the attempt whether or not data arrived.
				Intent intent = new Intent();
				intent.setAction(Config.FIRST_INIT);
				IndexPictureWallActivity.this.sendBroadcast(intent);

				// Clearing before parsing makes a refresh replace the rows and the brand pairs
				// instead of appending a second copy of them.
				data.clear();
				data_brand_all.clear();
				try {
					if (jsonObj != null) {
						// DATA_SUCCESS carries 1 when a response object arrived and 2 (in the else
						// branch) when the fetch gave null.
						Intent intent2 = new Intent();
						intent2.setAction(Config.DATA_SUCCESS);
						intent2.putExtra("data_sucess", 1);
						IndexPictureWallActivity.this.sendBroadcast(intent2);

						JSONObject jsonObj2 = jsonObj.getJSONObject("data");
						JSONObject jsonObj_dapei = jsonObj2
								.getJSONObject("dapei");
						final String url = jsonObj_dapei.getString("url");
						String img = jsonObj_dapei.getString("img");
						String img_width = jsonObj_dapei.getString("img_width");
						String img_height = jsonObj_dapei
								.getString("img_height");
						final String title = jsonObj_dapei.getString("title");

						// Keeps the image's aspect ratio at full screen width; e.g. Config.WIDTH
						// 720 with a 600x300 image gives 720*300/600 = 360 pixels high,
						// multiplying first so integer division loses less.
						RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
								Config.WIDTH, Config.WIDTH
										* Integer.parseInt(img_height)
										/ Integer.parseInt(img_width));
						mLayoutParams.addRule(RelativeLayout.BELOW,
								R.id.relative_all);
						dapei.setLayoutParams(mLayoutParams);
						// Cached bitmap is applied at once below; the callback covers the case
						// where it is still being fetched.
						Bitmap cachedImage_dapei = asyncImageLoader
								.loadDrawable(img, new ImageCallback() {
									@Override
									public void imageLoaded(Bitmap imageDrawable,
											String imageUrl) {
										if (imageDrawable != null) {
											dapei.setImageBitmap(imageDrawable);
										}
									}
								});
						if (cachedImage_dapei != null) {
							dapei.setImageBitmap(cachedImage_dapei);
						}

						// title and url are captured as finals so the click opens HuodongActivity
						// with the values of this response, not of a later one.
						dapei.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(IndexPictureWallActivity.this, 
										"home_Modular");
								Intent taobao = new Intent(
										IndexPictureWallActivity.this,
										HuodongActivity.class);
								taobao.putExtra("name", title);
								taobao.putExtra("url", url);
								startActivity(taobao);
							}
						});

						// Each entry needs brandName, picUrl, albumID, recommend and watch_count;
						// a missing key throws JSONException and drops to the outer catch, leaving
						// the header half built.
						JSONArray jsonArray_six = jsonObj2
								.getJSONArray("sixhotbrand");
						ArrayList<HashMap<String, Object>> data_brand = new ArrayList<HashMap<String, Object>>();
						if (jsonArray_six.length() > 0) {
							for (int i = 0; i < jsonArray_six.length(); i++) {
								JSONObject jsonObj_brand = jsonArray_six
										.getJSONObject(i);
								String brandName = jsonObj_brand
										.getString("brandName");
								String picUrl = jsonObj_brand
										.getString("picUrl");
								String albumID = jsonObj_brand
										.getString("albumID");
								String recommend = jsonObj_brand
										.getString("recommend");
								String watch_count = jsonObj_brand
										.getString("watch_count");

								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("brandName", brandName);
								map.put("picUrl", picUrl);
								map.put("albumID", albumID);
								map.put("recommend", recommend);
								map.put("watch_count", watch_count);
								data_brand.add(map);

								if ((i % 2 == 1 && i != 0)
										|| (jsonArray_six.length() == i + 1)) {
									// a pair ends at each odd index; an odd count ends with one brand alone
									List<HashMap<String, Object>> new_data = data_brand
											.subList(i - i % 2, data_brand.size());
									// The subList is only a view over data_brand, which keeps
									// growing in later iterations, so it is copied into a new list
									// here; e.g. with five brands the copies are indices 0-1 at
									// i=1, 2-3 at i=3 and 4 alone at i=4.
									ArrayList<HashMap<String, Object>> add_data = new ArrayList<HashMap<String, Object>>();
									for (int k = 0; k < new_data.size(); k++) {
										HashMap<String, Object> map_new = new_data
												.get(k);
										add_data.add(map_new);
									}
									data_brand_all.add(add_data);
								}

							}
						}

						// With no brands the gallery keeps its previous adapter and the indicator
						// is left untouched.
						all_position_type = data_brand_all.size();
						if (all_position_type != 0) {
							Pinpai_More_Adapter imageAdapter = new Pinpai_More_Adapter(
									IndexPictureWallActivity.this,
									data_brand_all);
							brand_gallery.setAdapter(imageAdapter);

							mPageView.setTotalPage(all_position_type);
							mPageView.setCurrentPage(0);
						}

						JSONObject jsonObj_type = jsonObj2
								.getJSONObject("todaynew");
						JSONArray jsonArray_type = jsonObj_type
								.getJSONArray("data");

						// Walks the JSON array backwards and numbers rows from 0; with four
						// entries k=3 becomes row 0, k=2 row 1, k=1 row 2 and k=0 row 3, so the
						// last JSON entry sits directly under the brand indicator.
						for (int k = jsonArray_type.length() - 1; k > -1; k--) {
							addLayout(jsonArray_type.getJSONObject(k),
									jsonArray_type.length() - k - 1);
						}

						JSONArray jsonArray = jsonObj2.getJSONObject(
								"weiboInfo").getJSONArray("data");
						// Equality of the server's count with the returned length is the only
						// paging signal; e.g. count "10" with 10 items keeps paging on, 7 items
						// turns it off.
						if (Integer.parseInt(jsonObj2.getJSONObject(
								"weiboInfo").getString("count")) == jsonArray
								.length()) {
							load_more = true;
						} else {
							load_more = false;
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject guangShow_weibo = jsonArray
									.getJSONObject(i);
							HashMap<String, Object> map_weibo = new HashMap<String, Object>();
							// Every row starts with love_state "0" regardless of the response.
							map_weibo.put("love_state", "0");
							map_weibo
									.put("wid", guangShow_weibo.getString("wid"));
							map_weibo.put("title",
									guangShow_weibo.getString("title"));
							map_weibo.put("content",
									guangShow_weibo.getString("content"));
							map_weibo.put("url",
									guangShow_weibo.getString("pic"));
							map_weibo.put("url_origin",
									guangShow_weibo.getString("url"));
							map_weibo.put("time",
									guangShow_weibo.getString("relative_time"));
							map_weibo.put("reposts_count",
									guangShow_weibo.getString("reposts_count"));
							map_weibo.put("comments_count",
									guangShow_weibo.getString("comments_count"));
							map_weibo.put("attitudes_count",
									guangShow_weibo.getString("attitudes_count"));
							map_weibo.put("imgWidth",
									guangShow_weibo.getString("imgWidth"));
							map_weibo.put("imgHeight",
									guangShow_weibo.getString("imgHeight"));
							map_weibo.put("url_type",
									guangShow_weibo.getString("url_type"));

							// url_param is required: without it getJSONObject throws, the outer
							// catch sets load_more false and the rest of the items are skipped;
							// the inner fields below are optional and fall back to "".
							JSONObject param_object = guangShow_weibo
									.getJSONObject("url_param");

							try {
								map_weibo.put("type",
										param_object.getString("type"));
							} catch (Exception e) {
								map_weibo.put("type", "");
							}
							try {
								map_weibo.put("tag",
										param_object.getString("tag"));
							} catch (Exception e) {
								map_weibo.put("tag", "");
							}
							try {
								map_weibo.put("sort",
										param_object.getString("sort"));
							} catch (Exception e1) {
								map_weibo.put("sort", "");
							}
							try {
								map_weibo.put("_t_pic_id",
										param_object.getString("_t_pic_id"));
							} catch (Exception e2) {
								map_weibo.put("_t_pic_id", "");
							}
							try {
								map_weibo.put("_vtid",
										param_object.getString("_vtid"));
							} catch (Exception e3) {
								map_weibo.put("_vtid", "");
							}
							try {
								map_weibo.put("album_id",
										param_object.getString("album_id"));
							} catch (Exception e3) {
								map_weibo.put("album_id", "");
							}
							data.add(map_weibo);
						}
						// cao receives the same list object that later cases keep modifying.
						cao.setList(data);
					} else {
						Intent intent2 = new Intent();
						intent2.setAction(Config.DATA_SUCCESS);
						intent2.putExtra("data_sucess", 2);
						IndexPictureWallActivity.this.sendBroadcast(intent2);
					}
				} catch (JSONException e) {
					load_more = false;
					e.printStackTrace();
				}
				// Runs after both branches and after a JSONException, so the pull-to-refresh
				// spinner always stops.
				mPulltoRefreshListView.onRefreshComplete();
				break;

			case 3:
				// A separate list so only the new page's rows are passed to addData, leaving
				// earlier rows as they are.
				ArrayList<HashMap<String, Object>> data_more = new ArrayList<HashMap<String, Object>>();
				try {
					if (jsonObj != null) {
						JSONObject jsonObj2 = jsonObj.getJSONObject("data");
						JSONArray jsonArray = jsonObj2.getJSONObject(
								"weiboInfo").getJSONArray("data");
						if (Integer.parseInt(jsonObj2.getJSONObject(
								"weiboInfo").getString("count")) == jsonArray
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
							map.put("url_origin", guangShow.getString("url"));
							map.put("url", guangShow.getString("pic"));
							map.put("time", guangShow.getString("relative_time"));
							map.put("reposts_count",
									guangShow.getString("reposts_count"));
							map.put("comments_count",
									guangShow.getString("comments_count"));
							map.put("attitudes_count",
									guangShow.getString("attitudes_count"));
							map.put("imgWidth", guangShow.getString("imgWidth"));
							map.put("imgHeight",
									guangShow.getString("imgHeight"));
							map.put("url_type", guangShow.getString("url_type"));

							JSONObject param_object = guangShow
									.getJSONObject("url_param");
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
							} catch (Exception e1) {
								map.put("sort", "");
							}
							try {
								map.put("_t_pic_id",
										param_object.getString("_t_pic_id"));
							} catch (Exception e2) {
								map.put("_t_pic_id", "");
							}
							try {
								map.put("_vtid", param_object.getString("_vtid"));
							} catch (Exception e3) {
								map.put("_vtid", "");
							}
							try {
								map.put("album_id",
										param_object.getString("album_id"));
							} catch (Exception e3) {
								map.put("album_id", "");
							}
							data_more.add(map);
						}
						// An empty page adds nothing, but the footer is still removed below.
						if (data_more.size() != 0) {
							cao.addData(data_more);
						}
					} else {
						// Undoes the increment from onLoadMore; e.g. a null result for page 3 puts
						// page back to 2, so the next increment requests 3 again.
						page--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// a page that failed (asked again at the next scroll) or came back broken ends the
				// loading too
				mPulltoRefreshListView.onLoadMoreComplete();
				// Pairs with the addFooterView call in onLoadMore.
				mPulltoRefreshListView.removeFooterView(footer);
				break;
			case 5:
				try {
					// The raw banner JSON is first written to SDCardRoot + Config.FILE_PATH under
					// Config.NAME_BANNER; any write failure is caught on its own so parsing and
					// the later chain still run.
					if (jsonObj_banner != null) {
						try {
							String fenL = jsonObj_banner.toString();
							InputStream inputStream = new ByteArrayInputStream(
									fenL.getBytes());
							File sunFile = new File(SDCardRoot + Config.FILE_PATH + File.separator
									+ Config.NAME_BANNER);
							sunFile.createNewFile();
							FileOutputStream output = new FileOutputStream(
									sunFile);
							// Copies the string's bytes through a 4096-byte buffer; with a
							// ByteArrayInputStream read returns -1 once all bytes are written.
							byte[] buffer = new byte[4096];
							int temp;
							while ((temp = inputStream.read(buffer)) != -1) {
								output.write(buffer, 0, temp);
							}
							output.flush();
							output.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// page, pic_url and name are required per entry; a missing one throws into
						// the outermost catch, which also skips sending code 8 and so stops the
						// whole chain that follows.
						JSONArray jsonObj2 = jsonObj_banner
								.getJSONArray("data");
						for (int i = 0; i < jsonObj2.length(); i++) {
							JSONObject guangShow = jsonObj2.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();

							try {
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
							} catch (Exception e2) {
								map.put("tag", "");
								e2.printStackTrace();
							}

							try {
								map.put("url", guangShow.getString("url"));
							} catch (Exception e2) {
								map.put("url", "");
								e2.printStackTrace();
							}

							try {
								// The picture id is stored under "ids", the key the banner click
								// listener reads for the zdm route and the default search route.
								map.put("ids",
										guangShow.getString("_t_pic_id"));
							} catch (Exception e2) {
								map.put("ids", "");
								e2.printStackTrace();
							}

							map.put("name", guangShow.getString("name"));

							list.add(map);
						}

						ImageAdapter imageAdapter = new ImageAdapter(
								IndexPictureWallActivity.this, list);
						gallery_banner.setAdapter(imageAdapter);
						// Sets the modulus used by both banner listeners and by case 20.
						all_position = list.size();

						mPageView_banner.setTotalPage(list.size());

						// Loops without end, posting code 20 every 4000 ms; each pass through case
						// 5 starts one more such thread.
						new Thread() {
							@Override
							public void run() {
								while (true) {
									try {
										sleep(4000);
									} catch (Exception e) {
										e.printStackTrace();
									}
									handler.sendEmptyMessage(20);
								}
							}

						}.start();
					}
					// Sent whether or not the banner came back, so the tip, rules and ad fetches
					// still run after a failed banner fetch.
					handler.sendEmptyMessage(8);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 6:
				// Fetches the rules JSON off the main thread; code 7 is posted only when getMethod
				// returns without throwing.
				new Thread() {
					@Override
					public void run() {
						try {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							jsonObj_rule = Config
									.getMethod(IndexPictureWallActivity.this,
											"http://api.example/client/android/api/rules",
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
						// All three arrays are required: a missing white, black.end or
						// black.redirect throws before anything is saved and code 10 is not sent.
						JSONObject data_json = jsonObj_rule
								.getJSONObject("data");
						JSONArray rule_white = data_json.getJSONArray("white");
						JSONArray rule_end = data_json.getJSONObject("black")
								.getJSONArray("end");
						JSONArray rule_redirect = data_json
								.getJSONObject("black")
								.getJSONArray("redirect");

						// Stored as JSON strings in the private "rule" preferences, one committed
						// edit per key.
						SharedPreferences userInfo = getSharedPreferences(
								"rule", MODE_PRIVATE);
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
					// Runs also when jsonObj_rule is null, so the next step in the chain is still
					// requested.
					handler.sendEmptyMessage(10);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 8:
				// Posting both 9 and 30 splits the chain: 9 continues to the rules fetch while 30
				// starts the ad fetch in parallel.
				new Thread() {
					@Override
					public void run() {
						try {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							jsonObj_me = Config
									.getMethod(IndexPictureWallActivity.this,
											"http://api.example/client/android/api/gettoptip",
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
					// Acts only on a response whose succ is the string "true" and whose beforetip
					// is non-empty; then it flags MainActivity.show_me, may show Config.NOTICE_ME
					// when is_count is "true", and copies the tip texts, url and title into Config
					// statics.
					if (jsonObj_me != null) {
						if (jsonObj_me.getString("succ").equals("true")) {
							JSONObject data_json = jsonObj_me
									.getJSONObject("data");

							String beforetip = data_json.getString("beforetip");
							if (beforetip.length() != 0) {
								MainActivity.show_me = true;
								String is_count = data_json
										.getString("is_count");
								if (is_count.equals("true")) {
									Config.NOTICE_ME.setVisibility(View.VISIBLE);
								}
								Config.beforetip = data_json
										.getString("beforetip");
								Config.aftertip = data_json
										.getString("aftertip");
								Config.url = data_json.getString("url");
								Config.title = data_json.getString("title");
							}
						}
					}
					// Reached for null or unsuccessful responses too; only a JSONException stops
					// the chain here.
					handler.sendEmptyMessage(6);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 10:
				new Thread() {
					@Override
					public void run() {
						try {
							String httpUrl = "https://api.example/client/android/api/hack";
							HttpPost httpRequest = new HttpPost(httpUrl);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// Falls back to "1" when no token is saved in "user_info".
							String token = getSharedPreferences("user_info", MODE_PRIVATE)
									.getString("token", "1");
							params.add(new BasicNameValuePair("_token", token));
							// The token is sent as a URL-encoded query parameter of a GET request
							// built from the same address.
							String param = URLEncodedUtils.format(params,
									"UTF-8");
							HttpGet getMethod = new HttpGet(httpUrl + "?"
									+ param);
							HttpClient httpclient = CustomerHttpClient
									.getHttpClient();
							HttpResponse httpResponse = httpclient
									.execute(getMethod);
							// Only an HTTP 200 body is saved; it is written to rule.html at the
							// root of external storage, recomputed here as a local that shadows
							// the field with the same value.
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String strResult = EntityUtils
										.toString(httpResponse.getEntity());
								String SDCardRoot = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath() + File.separator;
								File sunFile = new File(
										SDCardRoot + "rule.html");
								sunFile.createNewFile();
								FileOutputStream output = new FileOutputStream(
										sunFile);
								output.write(strResult.getBytes());
								output.flush();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;

			case 20:
				// Shows the current index and steps to the next, wrapping at the banner count;
				// with three banners the sequence is 0, 1, 2, 0, and so on.
				gallery_banner.setSelection(cu_position);
				cu_position++;
				if (cu_position == all_position) {
					cu_position = 0;
				}
				break;

			case 30:
				// Fetches the ad position data off the main thread and posts 40 once getMethod
				// returns.
				new Thread() {
					@Override
					public void run() {
						try {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							jsonObj_ad = Config
									.getMethod(IndexPictureWallActivity.this,
											"http://api.example/client/android/api/getadpositionId",
											params);
							handler.sendEmptyMessage(40);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;

			case 40:
				try {
					if (jsonObj_ad != null) {
						if (jsonObj_ad.getString("succ").equals("true")) {
							JSONObject data_json = jsonObj_ad
									.getJSONObject("data");
							// Separate try blocks let name be set even when the first entry has no
							// detail object, and a missing ad-app-detailtop array leaves all three
							// statics unchanged.
							try {
								JSONArray detailtop = data_json
										.getJSONArray("ad-app-detailtop");

								try {
									name = detailtop.getJSONObject(0)
											.getString("name");
								} catch (Exception e2) {
								}

								try {
									JSONObject detail = detailtop
											.getJSONObject(0).getJSONObject(
													"detail");

									img = detail.getString("img");
									url = detail.getString("url");
								} catch (Exception e) {
									e.printStackTrace();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 70:
				// Used for page 1 when header_load is true: unlike case 1 it neither clears data
				// nor rebuilds the header, so the page's rows are appended to the existing ones
				// and only the list is replaced in cao.
				try {
					if (jsonObj != null) {
						JSONObject jsonObj2 = jsonObj.getJSONObject("data");
						JSONArray jsonArray = jsonObj2.getJSONObject(
								"weiboInfo").getJSONArray("data");
						if (Integer.parseInt(jsonObj2.getJSONObject(
								"weiboInfo").getString("count")) == jsonArray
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
							map.put("url_origin", guangShow.getString("url"));
							map.put("url", guangShow.getString("pic"));
							map.put("time", guangShow.getString("relative_time"));
							map.put("reposts_count",
									guangShow.getString("reposts_count"));
							map.put("comments_count",
									guangShow.getString("comments_count"));
							map.put("attitudes_count",
									guangShow.getString("attitudes_count"));
							map.put("imgWidth", guangShow.getString("imgWidth"));
							map.put("imgHeight",
									guangShow.getString("imgHeight"));
							map.put("url_type", guangShow.getString("url_type"));

							JSONObject param_object = guangShow
									.getJSONObject("url_param");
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
							} catch (Exception e1) {
								map.put("sort", "");
							}
							try {
								map.put("_t_pic_id",
										param_object.getString("_t_pic_id"));
							} catch (Exception e2) {
								map.put("_t_pic_id", "");
							}
							try {
								map.put("_vtid", param_object.getString("_vtid"));
							} catch (Exception e3) {
								map.put("_vtid", "");
							}
							try {
								map.put("album_id",
										param_object.getString("album_id"));
							} catch (Exception e3) {
								map.put("album_id", "");
							}
							data.add(map);
						}
						// An empty result leaves the adapter as it was.
						if (data.size() != 0) {
							cao.setList(data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * init() runs first, so the content view, header, adapter and fetch threads all exist before
	 * setTheme and super.onCreate are called.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init();
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
	}

	AppBroadCastReceiver appBroadCastReceiver;

	/**
	 * Balances the registerReceiver call at the end of init.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(appBroadCastReceiver);
	}

	@Override
	protected void onPause() {
		// Pauses and resumes the analytics session together with the activity.
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Handler messages from the threads started here are processed on the main thread only after
	 * onCreate returns, so the listeners and receiver set later in this method are in place before
	 * any result is handled.
	 */
	void init() {
		SDCardRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator;
		// mkdir creates only the last directory of the path, so the parent of Config.FILE_PATH
		// must already exist.
		file = new File(SDCardRoot + Config.FILE_PATH);
		if (!file.exists()) {
			file.mkdir();
		}

		list = new ArrayList<HashMap<String, Object>>();
		data_tags_all = new ArrayList<ArrayList<HashMap<String, Object>>>();
		data_brand_all = new ArrayList<ArrayList<HashMap<String, Object>>>();

		setContentView(R.layout.index_refresh_sample);

		mPulltoRefreshListView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
		mPulltoRefreshListView.setPageCount(10);
		mPulltoRefreshListView.setHeight(Config.HEIGHT);
		mPulltoRefreshListView.setOnItemClickListener(null);

		// The header view inflated here holds both galleries, both indicators, the promotional
		// image and relative_all, where category rows are added.
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.home_title, null);

		brand_gallery = (JiuyanGallery) convertView
				.findViewById(R.id.brand_gallery);
		brand_gallery.setFadingEdgeLength(0);
		brand_gallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Turns the gallery position into a pair index; e.g. with 3 pairs position
						// 7 lights indicator page 1.
						mPageView.setCurrentPage((arg2) % all_position_type);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		brand_gallery.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the gallery handle the touch as usual while the X position
				// is kept for the click listener.
				x = (int) event.getX();
				return false;
			}
		});

		brand_gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.i("sun", x + "++++" + arg1.getWidth());
				int w = arg1.getWidth();
				String albumID;
				// A tap on the left half of the item opens the first brand of the pair, the right
				// half the second; e.g. width 600 and x 250 pick index 0.
				if (x < w / 2) {
					albumID = (String) data_brand_all.get(arg2
							% all_position_type).get(0).get("albumID");
				} else {
					albumID = (String) data_brand_all.get(arg2
							% all_position_type).get(1).get("albumID");
				}
				MobclickAgent.onEvent(IndexPictureWallActivity.this, 
						"home_brand_pic");
				startActivity(new Intent(IndexPictureWallActivity.this,
						NewBrand.class).putExtra("aid", albumID));
			}
		});

		footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		tip = (TextView) footer.findViewById(R.id.tip);

		mPageView_banner = (PageIndicatorView) convertView
				.findViewById(R.id.mPageView_banner);
		mPageView_banner.setImageId(R.drawable.lunbo_03);

		gallery_banner = (JiuyanGallery) convertView.findViewById(R.id.banner);
		gallery_banner.setFadingEdgeLength(0);
		gallery_banner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Keeps the auto-advance in step with manual swipes and the indicator in
						// step with the selection.
						cu_position = arg2 % all_position;
						mPageView_banner
								.setCurrentPage((arg2) % all_position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		gallery_banner.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MobclickAgent.onEvent(IndexPictureWallActivity.this, 
						"home_banner");
				// Routes by the banner's page value: "hd" opens HuodongActivity with name and url,
				// "zdm" sets Config.BUY and opens MainActivity with ids, "ppz" opens NewBrand with
				// url as the album id, and any other value opens SearchActivity with tag, type,
				// ids and sort.
				String page = (String) list.get(arg2 % all_position).get("page");
				if (page.equals("hd")) {
					Intent taobao = new Intent(IndexPictureWallActivity.this,
							HuodongActivity.class);
					taobao.putExtra("name", (String) list.get(arg2 % all_position).get("name"));
					taobao.putExtra("url", (String) list.get(arg2 % all_position).get("url"));
					startActivity(taobao);
				} else if (page.equals("zdm")) {
					Config.BUY = true;
					Intent taobao = new Intent(IndexPictureWallActivity.this,
							MainActivity.class);
					taobao.putExtra("ids",
							(String) list.get(arg2 % all_position).get("ids"));
					startActivity(taobao);
				} else if (page.equals("ppz")) {
					Intent taobao = new Intent(IndexPictureWallActivity.this,
							NewBrand.class);
					taobao.putExtra("aid",
							(String) list.get(arg2 % all_position).get("url"));
					startActivity(taobao);
				} else {
					startActivity(new Intent(IndexPictureWallActivity.this,
							SearchActivity.class)
							.putExtra("from", "tag")
							.putExtra("tag", (String) list.get(arg2 % all_position).get("tag"))
							.putExtra("type",
									(String) list.get(arg2 % all_position).get("type"))
							.putExtra("id",
									(String) list.get(arg2 % all_position).get("ids"))
							.putExtra("sort",
									(String) list.get(arg2 % all_position).get("sort")));
				}
			}
		});

		dapei = (ImageView) convertView.findViewById(R.id.dapei);

		mPageView = (PageIndicatorView) convertView
				.findViewById(R.id.brand_bottom);
		mPageView.setImageId(R.drawable.red);

		relative_all = (RelativeLayout) convertView
				.findViewById(R.id.relative_all);

		// The whole header is one list header, so it scrolls together with the feed.
		mPulltoRefreshListView.addHeaderView(convertView, null, true);

		cao = new IndexAdapter(this);
		mPulltoRefreshListView.setAdapter(cao);

		// Fetches page 1 on a worker thread; run() then posts code 1 (or 70).
		new Thread(this).start();

		new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					jsonObj_banner = Config.getMethod(
							IndexPictureWallActivity.this,
							"http://api.example/client/android/api/getbanner",
							params);
					handler.sendEmptyMessage(5);
				} catch (Exception e) {
				}
			}
		}.start();

		mPulltoRefreshListView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// When paging is off the footer is still shown, with its tip text changed, instead
				// of starting a fetch.
				if (load_more) {
					MobclickAgent.onEvent(IndexPictureWallActivity.this, 
							"home_page");
					// Incremented before the thread starts, so run() reads the new page number.
					page++;
					mPulltoRefreshListView.addFooterView(footer);
					new Thread(IndexPictureWallActivity.this).start();
				} else {
					tip.setText("没有更多了");
					mPulltoRefreshListView.addFooterView(footer);
				}
			}
		});

		mPulltoRefreshListView
				.setOnRefreshListener(new OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Resetting to 1 makes run() post code 1, which clears and rebuilds the
						// rows and the header.
						page = 1;
						new Thread(IndexPictureWallActivity.this).start();
					}
				});

		// IndexActivity.top must already exist when init runs; a tap on it scrolls the feed back
		// to the first position.
		IndexActivity.top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPulltoRefreshListView.smoothScrollToPosition(0);
			}
		});

		// Registered at the end of init and unregistered in onDestroy; a Config.BROAD_INDEX
		// broadcast scrolls the feed to the top.
		appBroadCastReceiver = new AppBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter(Config.BROAD_INDEX);
		registerReceiver(appBroadCastReceiver, intentFilter);

	}

	public class AppBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mPulltoRefreshListView.smoothScrollToPosition(0);
		}
	}

	/**
	 * Returning false means no options menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}

	@Override
	public void run() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", page + ""));
			jsonObj = Config.getMethod(this,
					"http://api.example/client/android/api/newindex", params);

			// Page 1 goes to 70 when header_load is set and to 1 otherwise; a later page goes to
			// 3, except when no rows exist yet, in which case it goes to 1 so the header is built
			// as well.
			if ((header_load && page == 1)) {
				handler.sendEmptyMessage(70);
			} else if (page == 1) {
				handler.sendEmptyMessage(1);
			} else {
				if (data.size() == 0) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		} catch (Exception e) {
			// A failed fetch is still reported through code 1, which then works with whatever
			// jsonObj holds.
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		}
	}

	/**
	 * Builds one category row and adds it to relative_all with id 1000 + i; any row already
	 * holding that id is removed first, so a refresh replaces rows instead of stacking them. Row 0
	 * sits below the brand indicator and row i below row i-1, giving a vertical stack in index
	 * order.
	 */
	public void addLayout(JSONObject guangShow, int i) {
		relative_all.removeView(relative_all.findViewById(1000 + i));
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.new_index_title_type_item, null);
		convertView.setId(1000 + i);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (i == 0) {
			lp.addRule(RelativeLayout.BELOW, R.id.brand_bottom);
		} else {
			// The row's own id was just set to 1000 + i, so this is the id of the row above it.
			lp.addRule(RelativeLayout.BELOW, convertView.getId() - 1);
		}

		convertView.setLayoutParams(lp);

		final ImageView type_clothes = (ImageView) convertView
				.findViewById(R.id.type_clothes);

		Button clothes_text1 = (Button) convertView
				.findViewById(R.id.clothes_text1);

		Button clothes_text2 = (Button) convertView
				.findViewById(R.id.clothes_text2);
		Button clothes_text3 = (Button) convertView
				.findViewById(R.id.clothes_text3);
		Button clothes_text4 = (Button) convertView
				.findViewById(R.id.clothes_text4);
		final ImageView clothes_image1 = (ImageView) convertView
				.findViewById(R.id.clothes_image1);
		final ImageView clothes_image2 = (ImageView) convertView
				.findViewById(R.id.clothes_image2);
		final ImageView clothes_image3 = (ImageView) convertView
				.findViewById(R.id.clothes_image3);
		final ImageView clothes_image4 = (ImageView) convertView
				.findViewById(R.id.clothes_image4);

		try {
			String entitle = guangShow.getString("entitle");
			final String type = guangShow.getString("type");
			final String tag = guangShow.getString("title");

			// The four fixed titles select the category icon; any other title keeps the layout's
			// default image.
			if (tag.equals("包包")) {
				type_clothes.setImageResource(R.drawable.bags_1_03);
			}
			if (tag.equals("鞋子")) {
				type_clothes.setImageResource(R.drawable.shoes_1_03);
			}
			if (tag.equals("衣服")) {
				type_clothes.setImageResource(R.drawable.clothes_1_03);
			}
			if (tag.equals("配饰")) {
				type_clothes.setImageResource(R.drawable.accessories_1_03);
			}

			// Each of the four titles sets a distinct Config.P from 0 to 3 and logs its own
			// analytics event before FenLeiActivity opens; other titles open it with Config.P
			// unchanged.
			type_clothes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tag.equals("包包")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_bags_title");
						Config.P = 2;
					}
					if (tag.equals("鞋子")) {
						Config.P = 1;
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_shoes_title");
					}
					if (tag.equals("衣服")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_clothes_title");
						Config.P = 0;
					}
					if (tag.equals("配饰")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_accessories_title");
						Config.P = 3;
					}
					startActivity(new Intent(IndexPictureWallActivity.this,
							FenLeiActivity.class));
				}
			});

			ImageView more = (ImageView) convertView.findViewById(R.id.more);

			more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// INDEX_MORE is set before the category index, so FenLeiActivity opened from
					// here can tell this entry point from the icon click above.
					Config.INDEX_MORE = true;
					if (tag.equals("包包")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_bags_more");
						Config.P = 2;
					}
					if (tag.equals("鞋子")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_shoes_more");
						Config.P = 1;
					}
					if (tag.equals("衣服")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_clothes_more");
						Config.P = 0;
					}
					if (tag.equals("配饰")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_accessories_more");
						Config.P = 3;
					}
					startActivity(new Intent(IndexPictureWallActivity.this,
							FenLeiActivity.class));
				}
			});

			// Exactly the first four entries are used; with fewer the JSONException is caught
			// below and the row is still added, with only part of its texts and listeners set.
			final JSONArray jsonArray_pic = guangShow.getJSONArray("tag_data");// 图片数据

			final String tag1 = jsonArray_pic.getJSONObject(0).getString("tag");
			final String tag2 = jsonArray_pic.getJSONObject(1).getString("tag");
			final String tag3 = jsonArray_pic.getJSONObject(2).getString("tag");
			final String tag4 = jsonArray_pic.getJSONObject(3).getString("tag");

			clothes_text1.setText(tag1);
			clothes_text2.setText(tag2);
			clothes_text3.setText(tag3);
			clothes_text4.setText(tag4);

			String url = jsonArray_pic.getJSONObject(0).getString("pic_url");
			String url2 = jsonArray_pic.getJSONObject(1).getString("pic_url");
			String url3 = jsonArray_pic.getJSONObject(2).getString("pic_url");
			String url4 = jsonArray_pic.getJSONObject(3).getString("pic_url");

			final String id_add = jsonArray_pic.getJSONObject(0).getString(
					"pic_id");
			final String id2_add = jsonArray_pic.getJSONObject(1).getString(
					"pic_id");
			final String id3_add = jsonArray_pic.getJSONObject(2).getString(
					"pic_id");
			final String id4_add = jsonArray_pic.getJSONObject(3).getString(
					"pic_id");
			Bitmap cachedImage_baobao = asyncImageLoader.loadDrawable(url,
					new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								clothes_image1.setImageBitmap(imageDrawable);
							}
						}
					});
			if (cachedImage_baobao != null) {
				clothes_image1.setImageBitmap(cachedImage_baobao);
			}
			// Each image carries its own URL as its tag.
			clothes_image1.setTag(url);
			clothes_image1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tag.equals("包包")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_bags");
					}
					if (tag.equals("鞋子")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_shoes");
					}
					if (tag.equals("衣服")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_clothes");
					}
					if (tag.equals("配饰")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_accessary");
					}
					// Every picture opens SearchActivity with from "tag", its own tag and pic_id,
					// and the row's shared type.
					startActivity(new Intent(IndexPictureWallActivity.this,
							SearchActivity.class)
							.putExtra("from", "tag").putExtra("tag", tag1)
							.putExtra("type", type).putExtra("id", id_add));
				}
			});

			Bitmap cachedImage_baobao2 = asyncImageLoader.loadDrawable(url2,
					new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								clothes_image2.setImageBitmap(imageDrawable);
							}
						}
					});
			if (cachedImage_baobao2 != null) {
				clothes_image2.setImageBitmap(cachedImage_baobao2);
			}
			clothes_image2.setTag(url2);
			clothes_image2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(IndexPictureWallActivity.this,
							SearchActivity.class)
							.putExtra("from", "tag").putExtra("tag", tag2)
							.putExtra("type", type).putExtra("id", id2_add));
					if (tag.equals("包包")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_bags");
					}
					if (tag.equals("鞋子")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_shoes");
					}
					if (tag.equals("衣服")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_clothes");
					}
					if (tag.equals("配饰")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_accessary");
					}
				}
			});

			Bitmap cachedImage_baobao3 = asyncImageLoader.loadDrawable(url3,
					new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								clothes_image3.setImageBitmap(imageDrawable);
							}
						}
					});
			if (cachedImage_baobao3 != null) {
				clothes_image3.setImageBitmap(cachedImage_baobao3);
			}
			clothes_image3.setTag(url3);
			clothes_image3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(IndexPictureWallActivity.this,
							SearchActivity.class)
							.putExtra("from", "tag").putExtra("tag", tag3)
							.putExtra("type", type).putExtra("id", id3_add));
					if (tag.equals("包包")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_bags");
					}
					if (tag.equals("鞋子")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_shoes");
					}
					if (tag.equals("衣服")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_clothes");
					}
					if (tag.equals("配饰")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_accessary");
					}
				}
			});

			Bitmap cachedImage_baobao4 = asyncImageLoader.loadDrawable(url4,
					new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								clothes_image4.setImageBitmap(imageDrawable);
							}
						}
					});
			if (cachedImage_baobao4 != null) {
				clothes_image4.setImageBitmap(cachedImage_baobao4);
			}
			clothes_image4.setTag(url4);
			clothes_image4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(IndexPictureWallActivity.this,
							SearchActivity.class)
							.putExtra("from", "tag").putExtra("tag", tag4)
							.putExtra("type", type).putExtra("id", id4_add));
					if (tag.equals("包包")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_bags");
					}
					if (tag.equals("鞋子")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_shoes");
					}
					if (tag.equals("衣服")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_clothes");
					}
					if (tag.equals("配饰")) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_type_accessary");
					}
				}
			});

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Outside the try, so the row is added even when parsing its data failed partway.
		relative_all.addView(convertView);
	}

	@Override
	public void onClick(View arg0) {
		// The switch has no cases, so clicks routed here do nothing.
		switch (arg0.getId()) {
		}
	}

	/**
	 * Returns on the first file in the directory whose name contains Config.NAME_BANNER: true when
	 * its age in milliseconds is at most Config.TIME_BANNER, false otherwise; e.g. a file saved
	 * 5000 ms ago passes only when that limit is 5000 or more. With no matching file it returns
	 * false.
	 */
	public boolean search_banner(File file) {
		boolean z = false;
		File[] the_Files = file.listFiles();
		for (File tempF : the_Files) {
			try {
				if (tempF.getName().indexOf(Config.NAME_BANNER) > -1) {
					long time = tempF.lastModified();
					long cu_time = System.currentTimeMillis();
					long save_time = cu_time - time;
					if (save_time <= Config.TIME_BANNER) {
						z = true || z;
					} else {
						z = false;
					}
					return z;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return z;
	}

	/**
	 * Same check as search_banner, for files named with Config.NAME_WEIBO against
	 * Config.TIME_WEIBO.
	 */
	public boolean search(File file) {
		boolean z = false;
		File[] the_Files = file.listFiles();
		for (File tempF : the_Files) {
			try {
				if (tempF.getName().indexOf(Config.NAME_WEIBO) > -1) {
					long time = tempF.lastModified();
					long cu_time = System.currentTimeMillis();
					long save_time = cu_time - time;
					if (save_time <= Config.TIME_WEIBO) {
						z = true || z;
					} else {
						z = false;
					}
					return z;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return z;
	}

	/**
	 * Maps a pager page to a brand-pair indicator page with the same modulus as the brand gallery
	 * listener.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			mPageView.setCurrentPage((arg0) % all_position_type);
		}
	}

	/**
	 * Endless pager over brand pairs: getCount reports Integer.MAX_VALUE and instantiateItem takes
	 * position modulo the list size, so paging never reaches an end and the pairs repeat in order.
	 * Each page shows the pair's first brand and, when present, its second; otherwise the second
	 * brand's views are hidden.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<ArrayList<HashMap<String, Object>>> list;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<ArrayList<HashMap<String, Object>>> list2) {
			this.list = list2;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object handed back is the page view itself, so it can be removed directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.new_pinpai_item, view,
					false);
			final ImageView brand_image = (ImageView) imageLayout
					.findViewById(R.id.brand_image);
			final ImageView brand_image2 = (ImageView) imageLayout
					.findViewById(R.id.brand_image2);
			ImageView brand_go = (ImageView) imageLayout
					.findViewById(R.id.brand_go);
			ImageView brand_go2 = (ImageView) imageLayout
					.findViewById(R.id.brand_go2);

			TextView brand_name = (TextView) imageLayout
					.findViewById(R.id.brand_name);
			TextView brand_name2 = (TextView) imageLayout
					.findViewById(R.id.brand_name2);
			TextView brand_intro = (TextView) imageLayout
					.findViewById(R.id.brand_intro);
			TextView brand_intro2 = (TextView) imageLayout
					.findViewById(R.id.brand_intro2);
			TextView brand_fans = (TextView) imageLayout
					.findViewById(R.id.brand_fans);
			TextView brand_fans2 = (TextView) imageLayout
					.findViewById(R.id.brand_fans2);

			// E.g. with 3 pairs, position 7 shows pair 1.
			ArrayList<HashMap<String, Object>> data_tags = list.get(position
					% list.size());

			String brandName = (String) data_tags.get(0).get("brandName");
			final String picUrl = (String) data_tags.get(0).get("picUrl");
			final String albumID = (String) data_tags.get(0).get("albumID");
			String recommend = (String) data_tags.get(0).get("recommend");
			String watch_count = (String) data_tags.get(0).get("watch_count");

			brand_name.setText(brandName);
			brand_intro.setText(recommend);
			brand_fans.setText(watch_count + "粉丝");

			Bitmap cachedImage = asyncImageLoader.loadDrawable(picUrl,
					new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								brand_image.setImageBitmap(imageDrawable);
							}
						}
					});
			if (cachedImage != null) {
				brand_image.setImageBitmap(cachedImage);
			}

			// Image, intro and arrow all open the same brand album, each logging the same
			// analytics event.
			brand_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(IndexPictureWallActivity.this, 
							"home_brand_pic");
					startActivity(new Intent(IndexPictureWallActivity.this,
							NewBrand.class).putExtra("aid", albumID));
				}
			});

			brand_intro.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(IndexPictureWallActivity.this, 
							"home_brand_pic");
					startActivity(new Intent(IndexPictureWallActivity.this,
							NewBrand.class).putExtra("aid", albumID));
				}
			});

			brand_go.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(IndexPictureWallActivity.this, 
							"home_brand_pic");
					startActivity(new Intent(IndexPictureWallActivity.this,
							NewBrand.class).putExtra("aid", albumID));
				}
			});

			// A pair built from an odd brand count has one entry; then the second brand's five
			// views are hidden.
			if (data_tags.size() > 1) {
				String brandName2 = (String) data_tags.get(1).get("brandName");
				final String picUrl2 = (String) data_tags.get(1).get("picUrl");
				final String albumID2 = (String) data_tags.get(1)
						.get("albumID");
				String recommend2 = (String) data_tags.get(1).get("recommend");
				String watch_count2 = (String) data_tags.get(1).get(
						"watch_count");

				brand_name2.setText(brandName2);
				brand_intro2.setText(recommend2);
				brand_fans2.setText(watch_count2 + "粉丝");

				Bitmap cachedImage2 = asyncImageLoader.loadDrawable(picUrl2,
						new ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									brand_image2.setImageBitmap(imageDrawable);
								}
							}
						});
				if (cachedImage2 != null) {
					brand_image2.setImageBitmap(cachedImage2);
				}

				brand_image2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_brand_pic");
						startActivity(new Intent(IndexPictureWallActivity.this,
								NewBrand.class).putExtra("aid", albumID2));
					}
				});

				brand_intro2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_brand_pic");
						startActivity(new Intent(IndexPictureWallActivity.this,
								NewBrand.class).putExtra("aid", albumID2));
					}
				});

				brand_go2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(IndexPictureWallActivity.this, 
								"home_brand_pic");
						startActivity(new Intent(IndexPictureWallActivity.this,
								NewBrand.class).putExtra("aid", albumID2));
					}
				});
			} else {
				brand_image2.setVisibility(View.GONE);
				brand_go2.setVisibility(View.GONE);
				brand_name2.setVisibility(View.GONE);
				brand_intro2.setVisibility(View.GONE);
				brand_fans2.setVisibility(View.GONE);
			}
			// The page view is both added to the container and returned as the key that
			// isViewFromObject compares.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returns no state, and restoreState above ignores what it gets, so pager positions
			// are not kept across saves.
			return null;
		}
	}
}
