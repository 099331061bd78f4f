/*
 * Shows a paged wall of pictures in a two- or three-column list and opens ProfileActivity for a
 * tapped picture. init reads the filter extras from the intent and starts run on a background
 * thread. run requests one page from the picture-list API into the jsonObj field, then posts
 * message 1 (first page) or 3 (later pages) to handler, which parses the items on the UI thread.
 * Reaching the end of the list bumps page and runs the request again, but only while the last
 * reply held a full page. onStop sends the ids held in id_list to a stats endpoint.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solrirel.adapter.CaoAdapter;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;
import com.solrirel.tool.ImageWrapper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuangPictureWallActivity extends Activity implements Runnable {
	private MultiColumnListView mListView = null;
	int page = 1;
	CaoAdapter cao;
	/**
	 * Set from outside this class; when true, the next first-page result goes through the
	 * adapter's fresh method instead of setList, and the flag is then cleared.
	 */
	public static boolean fresh = false;
	int sumHeight = 0;
	String type, sort, max, min, tag, id, token, from;
	JSONObject jsonObj, jsonObj2;
	boolean show = true;
	private final int OUT_ANIMATION = R.anim.push_up_out;
	private final int IN_ANIMATION = R.anim.push_up_in;

	public static boolean dianji_p = true;
	/**
	 * Index read from the launching intent and echoed back in every DATA_PULL broadcast, so the
	 * receiver can tell which wall answered.
	 */
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		init();
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DianJinStatisticsPlatform.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DianJinStatisticsPlatform.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Report the ids of the pictures shown to the stats endpoint
		if (id_list.size() != 0) {
			// Joins the ids with commas and no trailing comma, so ids 5, 9 and 12 become "5,9,12"
			// and are sent as the name list_app_pics_android_5,9,12.
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < id_list.size(); i++) {
				if (i == id_list.size() - 1) {
					sb.append(id_list.get(i));
				} else {
					sb.append(id_list.get(i) + ",");
				}
			}
			// The request runs on its own thread and any failure is dropped, so stopping neither
			// waits on the network nor fails because of it.
			new Thread() {
				public void run() {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						NameValuePair pair1 = new BasicNameValuePair(
								"callback", "jqury1385014594042");
						params.add(pair1);
						NameValuePair pair2 = new BasicNameValuePair("name",
								"list_app_pics_android_" + sb.toString());
						params.add(pair2);
						Config.getMethod(GuangPictureWallActivity.this,
								"http://stats.example:5000/ds", params);

					} catch (Exception e) {
					}
				};
			}.start();
		}
	}

	private AsyncImageLoader asyncImageLoader;
	int height;
	int column;

	void init() {
		position = getIntent().getIntExtra("position", 0);
		// Integer arithmetic: a Config.WIDTH of 720 gives 720 / 320 = 2, then 2 * 120 = 240.
		height = Config.WIDTH / 320 * 120;
		id = this.getIntent().getStringExtra("id");
		if (id == null) {
			id = "";
		}
		// Falls back to "1" when no token is stored.
		token = getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("token", "1");
		asyncImageLoader = new AsyncImageLoader(2);
		column = getIntent().getIntExtra("column", 3);
		// Only a column extra of 2 picks the two-column layout; any other value, including the
		// default 3, uses act_sample.
		if (column == 2) {
			setContentView(R.layout.act_sample_2);
		} else {
			setContentView(R.layout.act_sample);
		}

		mListView = (MultiColumnListView) findViewById(R.id.list);
		mListView.setPageCount(20);
		// id_list is handed to the adapter, and onStop reports whatever it holds when the activity
		// stops.
		cao = new CaoAdapter(this, column, id_list);
		mListView.setAdapter(cao);
		from = this.getIntent().getStringExtra("from");
		// Missing extras get defaults so run can call equals on from, tag and id; sort has no
		// default and is passed through as read.
		if (from == null) {
			from = "tag";
		}
		type = this.getIntent().getStringExtra("type");
		if (type == null) {
			type = "";
		}
		sort = this.getIntent().getStringExtra("sort");
		min = this.getIntent().getStringExtra("min");
		if (min == null) {
			min = "0";
		}
		max = this.getIntent().getStringExtra("max");
		if (max == null) {
			max = "";
		}
		tag = this.getIntent().getStringExtra("tag");
		if (tag == null) {
			tag = "";
		}
		id = this.getIntent().getStringExtra("id");
		if (id == null) {
			id = "";
		}
		// First request, for page 1; its result comes back through handler message 1.
		new Thread(this).start();
		mListView
				.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						MobclickAgent.onEvent(GuangPictureWallActivity.this,
								"guang_page");
						// load_more stays false until a reply arrives and after any short page, so
						// reaching the end then fetches nothing.
						if (load_more == true) {
							page++;
							new Thread(GuangPictureWallActivity.this).start();
						}
					}
				});
		mListView.setOnItemClickListener(new Detail());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!PushMessageReceiver.isAppRunning) {
				// When the app was not already running, the main screen is started before the
				// hosting parent activity is finished.
				startActivity(new Intent(this.getParent(), MainActivity.class));
				PushMessageReceiver.isAppRunning = true;
			}
			this.getParent().finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	ArrayList<ImageWrapper> data = new ArrayList<ImageWrapper>();
	int i = 0;
	ArrayList<String> id_list = new ArrayList<String>();
	boolean load_more = false;

	@Override
	public void run() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair pair = new BasicNameValuePair("from", from);
			params.add(pair);
			NameValuePair pair1 = new BasicNameValuePair("sort", sort);
			params.add(pair1);
			NameValuePair pair2 = new BasicNameValuePair("min", min);
			params.add(pair2);
			NameValuePair pair3 = new BasicNameValuePair("max", max);
			params.add(pair3);
			// type is sent only for the tag source; tag and _t_pic_id are sent only when
			// non-empty; page is always sent as text.
			if (from.equals("tag")) {
				NameValuePair pair4 = new BasicNameValuePair("type", type);
				params.add(pair4);
			}
			if (!tag.equals("")) {
				NameValuePair pair5 = new BasicNameValuePair("tag", tag);
				params.add(pair5);
			}
			NameValuePair pair6 = new BasicNameValuePair("page", page + "");
			params.add(pair6);
			if (!id.equals("")) {
				NameValuePair pair7 = new BasicNameValuePair("_t_pic_id", id);
				params.add(pair7);
			}
			// The reply is kept in a shared field that the handler reads on the UI thread; the
			// next request overwrites it.
			jsonObj = Config.getMethod(GuangPictureWallActivity.this,
					"http://api.example/client/android/api/getpiclist", params);
			// Page 1 replaces the list (message 1) and later pages append to it (message 3). A
			// failed request leaves jsonObj null for the same message.
			if (page == 1) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			jsonObj = null;
			// On an exception the same message is posted with jsonObj null, so the handler's null
			// branch runs: page 1 broadcasts data 0, and a later page is rolled back.
			handler.sendEmptyMessage(page == 1 ? 1 : 3);
			e.printStackTrace();
		}
	}

	/**
	 * Created along with the activity on the main thread, so handleMessage runs on the UI thread,
	 * where the adapter and list can be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// data is cleared before parsing, so a failed first page leaves it empty.
				data.clear();
				if (Config.GF1 != null) {
					Config.GF1.setVisibility(View.GONE);
				}
				try {
					if (null != jsonObj) {
						JSONObject jsonObj2 = jsonObj.getJSONObject("data");
						JSONArray jsonArray = jsonObj2.getJSONArray("data");
						String page_count = jsonObj2.getString("page_count");
						// Full-page check: a page_count of "20" with 20 items sets load_more to
						// true; 12 items sets it to false, which ends paging.
						if (Integer.parseInt(page_count) == jsonArray.length()) {
							load_more = true;
						} else {
							load_more = false;
						}

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject guangShow = jsonArray.getJSONObject(i);
							ImageWrapper iw = new ImageWrapper();
							iw.setId(guangShow.getString("id"));
							iw.setTitle(guangShow.getString("title"));
							iw.setAlbum_id(guangShow.getString("album_id"));
							iw.setPic_url_x(guangShow.getString("pic_url_x"));
							iw.setPic_url_d(guangShow.getString("pic_url_d"));
							iw.setBrand_name(guangShow
									.getString("brand_name"));
							iw.setPrice(guangShow.getString("price"));
							iw.setWidth(guangShow.getString("width"));
							iw.setHeight(guangShow.getString("height"));
							iw.setNew_width(guangShow.getString("new_width"));
							iw.setNew_height(guangShow
									.getString("new_height"));
							data.add(iw);
						}
						// The broadcast tells the DATA_PULL receiver whether this wall's first
						// page had items (1) or not (0); a null reply or a parse error also sends
						// 0.
						if (data.size() != 0) {
							Intent intent = new Intent();
							intent.setAction(Config.DATA_PULL);
							intent.putExtra("position", position);
							intent.putExtra("data",1);
							sendBroadcast(intent);
						} else {
							Intent intent = new Intent();
							intent.setAction(Config.DATA_PULL);
							intent.putExtra("position", position);
							intent.putExtra("data",0);
							sendBroadcast(intent);
						}
						if (fresh) {
							cao.fresh(data);
							fresh = false;
						} else {
							cao.setList(data);
						}
					} else{
						Intent intent = new Intent();
						intent.setAction(Config.DATA_PULL);
						intent.putExtra("position", position);
						intent.putExtra("data",0);
						sendBroadcast(intent);
					}

				} catch (JSONException e) {
					Intent intent = new Intent();
					intent.setAction(Config.DATA_PULL);
					intent.putExtra("position", position);
					intent.putExtra("data",0);
					sendBroadcast(intent);
					e.printStackTrace();
				}

				break;
			case 3:
				// Later pages go into a new list passed to the adapter's addData; data keeps only
				// the first page, which Detail indexes.
				ArrayList<ImageWrapper> data_more = new ArrayList<ImageWrapper>();
				try {
					if (null != jsonObj) {
						JSONObject jsonObj2 = jsonObj.getJSONObject("data");
						JSONArray jsonArray = jsonObj2.getJSONArray("data");
						String page_count = jsonObj2.getString("page_count");
						if (Integer.parseInt(page_count) == jsonArray.length()) {
							load_more = true;
						} else {
							load_more = false;
						}

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject guangShow = jsonArray.getJSONObject(i);
							ImageWrapper iw = new ImageWrapper();
							iw.setId(guangShow.getString("id"));
							iw.setTitle(guangShow.getString("title"));
							iw.setAlbum_id(guangShow.getString("album_id"));
							iw.setPic_url_x(guangShow.getString("pic_url_x"));
							iw.setPic_url_d(guangShow.getString("pic_url_d"));
							iw.setBrand_name(guangShow
									.getString("brand_name"));
							iw.setPrice(guangShow.getString("price"));
							iw.setWidth(guangShow.getString("width"));
							iw.setHeight(guangShow.getString("height"));
							iw.setNew_width(guangShow.getString("new_width"));
							iw.setNew_height(guangShow
									.getString("new_height"));
							data_more.add(iw);
						}
						cao.addData(data_more);
						mListView.invalidate();
						mListView.requestLayout();
						// Called after the new rows are added, so the list can raise onLoadMore
						// again.
						mListView.onLoadMoreComplete();
					} else {
						// a failed page is asked again at the next scroll to the end
						page--;
						mListView.onLoadMoreComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Copies the tapped item's fields, looked up in data by list position, into extras for
	 * ProfileActivity.
	 */
	class Detail implements PLA_AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			MobclickAgent.onEvent(GuangPictureWallActivity.this, "guang_pic");
			Intent profile = new Intent(GuangPictureWallActivity.this,
					ProfileActivity.class);
			profile.putExtra("id", data.get(position).getId());
			profile.putExtra("url", data.get(position).getPic_url_d());
			profile.putExtra("url_x", data.get(position).getPic_url_x());
			profile.putExtra("title", data.get(position).getTitle());
			profile.putExtra("price", data.get(position).getPrice());
			profile.putExtra("height", data.get(position).getHeight());
			profile.putExtra("width", data.get(position).getWidth());
			profile.putExtra("new_height", data.get(position).getNew_height());
			profile.putExtra("new_width", data.get(position).getNew_width());
			profile.putExtra("brand_name", data.get(position).getBrand_name());
			profile.putExtra("album_id", data.get(position).getAlbum_id());
			 startActivity(profile);
		}

	}

}
