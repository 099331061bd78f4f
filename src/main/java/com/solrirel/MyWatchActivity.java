/*
 * Shows a two-column picture wall fetched page by page from a remote JSON API, and opens a detail
 * screen for a tapped picture. The activity is itself the Runnable: each fetch runs run() on a new
 * thread, which stores the reply in jsonObj and posts message 1 for page one or message 3 for
 * later pages. The handler then parses picArr into ImageWrapper rows on the UI thread. The page
 * counter and the load_more flag are shared by the scroll listener, the worker thread and the
 * handler, and the listener only fetches when the last reply was a full page.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solrirel.adapter.CaoAdapter;
import com.solrirel.tool.Config;
import com.solrirel.tool.ImageWrapper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWatchActivity extends Activity implements Runnable{
	MultiColumnListView mListView = null;
	/**
	 * The 1-based page number sent as the page parameter. The scroll listener raises it before
	 * each later fetch, and the handler lowers it again when that fetch fails.
	 */
	int page = 1;
	/**
	 * Rows parsed from the first page; the item click listener reads its extras from this list by
	 * position.
	 */
	ArrayList<ImageWrapper> data = new ArrayList<ImageWrapper>();
	CaoAdapter cao;
	/**
	 * The latest reply. The worker thread writes it in run() and the handler reads it once the
	 * message arrives; it is null after a failed request.
	 */
	JSONObject jsonObj;
	ArrayList<HashMap<String, Object>> list;
	ArrayList<String> id_list = new ArrayList<String>();
	int all_position;
	/**
	 * True only when the last parsed page held exactly perPage pictures. It starts false, so
	 * nothing loads on scroll until a full first page has arrived.
	 */
	boolean load_more = false;
	 int cu_position = 0;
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
	}
	/**
	 * The handler is created on the main thread, so handleMessage runs on the UI thread. Message 1
	 * replaces the list (first page, or a failed first page); message 3 appends a later page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				data.clear();
				try {
					if (jsonObj != null) {
						JSONArray jsonObj2 = jsonObj.getJSONObject("data").getJSONArray("picArr");
						String page_count = jsonObj.getJSONObject("data").getString("perPage");
						// Example: perPage "20" with 20 pictures enables further loads, while 13
						// pictures means scrolling stops fetching.
						if (Integer.parseInt(page_count) == jsonObj2.length()) {
							load_more = true;
						} else {
							load_more = false;
						} for (int i = 0; i < jsonObj2.length(); i ++) {
							JSONObject guangShow = jsonObj2.getJSONObject(i);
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
						// The adapter's rows are replaced only when the reply parsed; a null reply
						// leaves data empty and the adapter untouched.
						cao.setList(data);
					}
				} catch (JSONException e) {
				} 
				break;
			case 3:
				// Later pages go into a fresh list that is appended to the adapter, leaving data
				// as it was.
				ArrayList<ImageWrapper> data_more = new ArrayList<ImageWrapper>();
				try {
					if (jsonObj != null) {
						JSONArray jsonObj2 = jsonObj.getJSONObject("data").getJSONArray("picArr");
						String page_count = jsonObj.getJSONObject("data").getString("perPage");
						if (Integer.parseInt(page_count) == jsonObj2.length()) {
							load_more = true;
						} else {
							load_more = false;
						} for (int i = 0; i < jsonObj2.length(); i++) {
							JSONObject guangShow = jsonObj2.getJSONObject(i);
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
						cao.addData(data_more);
						mListView.invalidate();
						mListView.requestLayout();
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
			}
		};
	};
	void init() {
		setContentView(R.layout.act_sample_2);
		list = new ArrayList<HashMap<String,Object>>();
		mListView = (MultiColumnListView) this.findViewById(R.id.list);

		mListView.setPageCount(20);
		cao = new CaoAdapter(MyWatchActivity.this, 2, id_list);	
		mListView.setAdapter(cao);
		// Fetches page 1 right away; the reply arrives as message 1.
		new Thread(MyWatchActivity.this).start();
		//拉倒底部自动加载更多
		mListView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				MobclickAgent.onEvent(MyWatchActivity.this, "guang_page");
				Log.i("sun", "load_more" + load_more);
				// A partial page leaves load_more false, so scrolling past the last page starts no
				// thread.
				if (load_more) {
					// The page is raised before the thread starts because run() reads it both to
					// build the request and to pick message 3.
					page ++;
					new Thread(MyWatchActivity.this).start();
				}
			}
		});
		
		mListView.setOnItemClickListener(new Detail());
	}
	//详情跳转
	class Detail implements PLA_AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			MobclickAgent.onEvent(MyWatchActivity.this, "guang_pic");
			Intent profile = new Intent(MyWatchActivity.this, ProfileActivity.class);
			// Each extra is read from the ImageWrapper at position in data.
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the activity from showing an options menu.
		return false;
	}
	@Override
	public void run() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", page + ""));
			// This worker thread waits here for Config.getMethod to return; the reply reaches the
			// handler through jsonObj, not inside the message.
			jsonObj = Config.getMethod(
					MyWatchActivity.this,
					"http://shop.example/client/android/api/mywatch"
					, params);
			// The page value decides which handler branch parses the reply: 1 replaces the list
			// and 3 appends to it.
			if (page == 1) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			// A failed request shows no page: the first page shows empty, a later one is asked again
			// at the next scroll to the end.
			jsonObj = null;
			handler.sendEmptyMessage(page == 1 ? 1 : 3);
			e.printStackTrace();
		}	
	}
	
}
