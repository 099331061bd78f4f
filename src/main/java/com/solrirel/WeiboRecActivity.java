/*
 * Shows a paged feed of recommended microblog posts in a multi-column list, loading further pages
 * as the user scrolls. init() builds the list and adapter and starts run() on a thread; run()
 * fetches the current page into jsonObj and posts message 1 for the first fill or message 3 for an
 * appended page. The handler parses each "weiboInfo" entry into a map and either sets it as the
 * adapter list (message 1) or appends it (message 3). load_more, computed from each response,
 * decides whether the scroll-to-end listener increments page and fetches again.
 */
package com.solrirel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;

import com.huewu.pla.lib.MultiColumnListView;
import com.solrirel.adapter.IndexAdapter;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboRecActivity extends Activity implements Runnable {

	MultiColumnListView mListView = null;
	IndexAdapter cao;
	JSONObject jsonObj;
	/**
	 * The page number sent to the API, starting at 1. It is incremented before each extra fetch
	 * and decremented again when that fetch returns nothing.
	 */
	int page = 1;
	/**
	 * True while the last response was a full page, meaning more pages may exist; the load-more
	 * listener fetches only while this is true.
	 */
	boolean load_more = true;
	/**
	 * Holds only rows parsed by message 1; rows from later pages go straight to the adapter, so
	 * run() uses its size to tell whether anything was ever shown.
	 */
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	boolean header_load = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init() sets the content view and starts the first fetch before the theme is applied and
		// super.onCreate runs.
		init();

		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 1:
				try {
					if (jsonObj != null)
					{
						JSONObject o = jsonObj.getJSONObject("data");
						JSONArray photos = o.getJSONArray("weiboInfo");
						String page_count = o.getString("count");
						// A page counts as full when the server's "count" equals the number of
						// posts returned. For example, a count of "10" with 10 posts keeps
						// load_more true, while 7 posts sets it false.
						if (Integer.parseInt(page_count) == photos.length())
							load_more = true;
						else
							load_more = false;
						for (int i = 0; i < photos.length(); i++)
						{
							JSONObject p = photos.getJSONObject(i);

							HashMap<String, Object> map_weibo = new HashMap<String, Object>();
							
							// Every post starts with love_state "0"; the response carries no like
							// state for it.
							map_weibo.put("love_state", "0");
							map_weibo.put("wid", p.getString("wid"));
							map_weibo.put("title", p.getString("title"));
							map_weibo.put("content", p.getString("content"));
							map_weibo.put("url", p.getString("pic"));
							map_weibo.put("url_origin", p.getString("url"));
							map_weibo.put("time", p.getString("relative_time"));
							map_weibo.put("reposts_count", p.getString("reposts_count"));
							map_weibo.put("comments_count", p.getString("comments_count"));
							map_weibo.put("attitudes_count", p.getString("attitudes_count"));
							map_weibo.put("imgWidth", p.getString("imgWidth"));
							map_weibo.put("imgHeight", p.getString("imgHeight"));
							
							map_weibo.put("url_type", p.getString("url_type"));
							
							// "url_param" itself is required and a missing one ends parsing in the
							// JSONException catch, but each of the six keys inside it is optional
							// and defaults to "".
							JSONObject param = p.getJSONObject("url_param");
							try
							{
								map_weibo.put("type", param.getString("type"));
							}
							catch (Exception e)
							{
								map_weibo.put("type", "");
							}

							try
							{
								map_weibo.put("tag", param.getString("tag"));
							}
							catch (Exception e)
							{
								map_weibo.put("tag", "");
							}
							
							try
							{
								map_weibo.put("sort", param.getString("sort"));
							}
							catch (Exception e)
							{
								map_weibo.put("sort", "");
							}
							
							try
							{
								map_weibo.put("_t_pic_id", param.getString("_t_pic_id"));
							}
							catch (Exception e)
							{
								map_weibo.put("_t_pic_id", "");
							}
							
							try
							{
								map_weibo.put("_vtid", param.getString("_vtid"));
							}
							catch (Exception e)
							{
								map_weibo.put("_vtid", "");
							}
							try
							{
								map_weibo.put("album_id", param.getString("album_id"));
							}
							catch (Exception e)
							{
								map_weibo.put("album_id", "");
							}
							data.add(map_weibo);
						}

						// The adapter is given the whole accumulated data list, not just this
						// page.
						cao.setList(data);

					}
				} catch (JSONException e) {
					// A malformed first page also stops any further paging.
					load_more = false;
					e.printStackTrace();
				}
				break;

			case 3:
				// Later pages are parsed into a fresh list, so data keeps only the first fill.
				ArrayList<HashMap<String, Object>> data_more = new ArrayList<HashMap<String, Object>>();
				try {
					if (jsonObj != null) {
						JSONObject o = jsonObj.getJSONObject("data");
						JSONArray photos = o.getJSONArray("weiboInfo");
						String page_count = o.getString("count");
						if (Integer.parseInt(page_count) == photos.length())
							load_more = true;
						else
							load_more = false;
						
						for (int i = 0; i < photos.length(); i++) {
							JSONObject p = photos.getJSONObject(i);

							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("wid", p.getString("wid"));
							map.put("love_state", "0");
							map.put("title", p.getString("title"));
							map.put("content", p.getString("content"));
							map.put("url_origin", p.getString("url"));
							map.put("url", p.getString("pic"));
							
							map.put("time", p.getString("relative_time"));
							map.put("reposts_count", p.getString("reposts_count"));
							map.put("comments_count", p.getString("comments_count"));
							map.put("attitudes_count", p.getString("attitudes_count"));
							map.put("imgWidth", p.getString("imgWidth"));
							map.put("imgHeight", p.getString("imgHeight"));
							
							map.put("url_type", p.getString("url_type"));
							
							JSONObject param = p.getJSONObject("url_param");
							try
							{
								map.put("type", param.getString("type"));
							}
							catch (Exception e)
							{
								map.put("type", "");
							}

							try
							{
								map.put("tag", param.getString("tag"));
							}
							catch (Exception e)
							{
								map.put("tag", "");
							}
							
							try
							{
								map.put("sort", param.getString("sort"));
							}
							catch (Exception e)
							{
								map.put("sort", "");
							}
							
							try
							{
								map.put("_t_pic_id", param.getString("_t_pic_id"));
							}
							catch (Exception e)
							{
								map.put("_t_pic_id", "");
							}
							
							try
							{
								map.put("_vtid", param.getString("_vtid"));
							}
							catch (Exception e)
							{
								map.put("_vtid", "");
							}
							try
							{
								map.put("album_id", param.getString("album_id"));
							}
							catch (Exception e)
							{
								map.put("album_id", "");
							}
							data_more.add(map);
						}
						// An empty page adds nothing, but the list still ends its loading state on
						// the next line.
						if (data_more.size() != 0)
							cao.addData(data_more);
						// Only reached after a successful parse. A malformed response leaves the
						// list's load-more state unfinished.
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

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	void init() {
		setContentView(R.layout.brand_act_sample);
		mListView = (MultiColumnListView) findViewById(R.id.list);
		// The list is given 10 as its page count, the same size a full page is expected to hold.
		mListView.setPageCount(10);
		mListView.setOnItemClickListener(null);
		cao = new IndexAdapter(WeiboRecActivity.this);
		mListView.setAdapter(cao);
		// The first fetch starts before the load-more listener is attached, using page 1.
		new Thread(WeiboRecActivity.this).start();
		
		mListView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// When the last page was short or failed to parse, scrolling to the end does
				// nothing, so page stays where it is.
				if (load_more)
				{
					MobclickAgent.onEvent(WeiboRecActivity.this, "home_page");
					page++;
					new Thread(WeiboRecActivity.this).start();
				}
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

	@Override
	public void run() {

		Log.i("sun", "page" + page);
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", page + ""));
			jsonObj = Config.getMethod(WeiboRecActivity.this,
					"http://shop.example/client/android/api/weiborec", params);
			
			// When header_load is set and page is 1, message 70 is sent instead, and this class's
			// handler has no case for it.
			if (header_load && page == 1)
			{
				handler.sendEmptyMessage(70);
			}
			else
			{
				if (page == 1)
				{
					handler.sendEmptyMessage(1);
				}
				else
				{
					// A later page is treated as a first fill (message 1) when no rows were ever
					// stored in data, so the adapter gets a full list instead of an append to
					// nothing.
					if (data.size() == 0)
						handler.sendEmptyMessage(1);
					else
						handler.sendEmptyMessage(3);
				}
			}
		} catch (Exception e) {
			// No page came: a first page shows nothing, a later one ends the loading.
			jsonObj = null;
			handler.sendEmptyMessage(page == 1 || data.size() == 0 ? 1 : 3);
			e.printStackTrace();
		}
	}

}
