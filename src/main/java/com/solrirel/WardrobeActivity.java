/*
 * Loads the signed-in user's wardrobe from the shop API on a background thread and shows it as
 * rows in a list. onCreate shows a progress dialog and starts run(), which stores the parsed JSON
 * response in jsonObj and posts message 1. The handler then runs on the UI thread, turns the
 * "my_brand" and "recommend_brand" arrays into row maps and hands them to PublicAdapter. The
 * lifecycle methods only report pause and resume to two analytics agents.
 */
package com.solrirel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.ListView;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.solrirel.adapter.PublicAdapter;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WardrobeActivity extends Activity implements Runnable{

	/**
	 * Rows for PublicAdapter, rebuilt on each message 1: one row per "my_brand" entry, then up to
	 * two rows of recommended brands.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Written by the worker thread in run() and read by the handler only after message 1 is
	 * posted, so the handler always sees the finished response.
	 */
	JSONObject jsonObj;
	ListView listView;

	String token;
	ProgressDialog progressDialog;
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what){
			case 1:
				// The dialog is closed before parsing, so it goes away even when the response is
				// null or malformed.
				progressDialog.cancel();
				list.clear();
				if(jsonObj!=null){
					try {
						JSONObject o = jsonObj.getJSONObject("data");
						// a malformed entry stops reading the remaining my_brand entries
						try
						{
						// Each "my_brand" entry becomes one row showing up to three of its
						// "detail" pictures, stored under unsuffixed keys for picture 0 and
						// suffixes 2 and 3 for pictures 1 and 2.
						JSONArray photoss = o.getJSONArray("my_brand");
						for(int i = 0; i < photoss.length(); i++){
							JSONObject p = photoss.getJSONObject(i);
							JSONArray photos = p.getJSONArray("detail");
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("name", p.getString("name"));
							map.put("album_id", p.getString("album_id"));
							
							// Pictures 0 and 1 are required: if "detail" has fewer than two
							// entries, getJSONObject throws and the outer catch ends the whole
							// "my_brand" loop.
							map.put("icon", photos.getJSONObject(0).getString("pic_url_x"));
							map.put("url", photos.getJSONObject(0).getString("pic_url_d"));
							
							map.put("icon2", photos.getJSONObject(1).getString("pic_url_x"));
							map.put("url2", photos.getJSONObject(1).getString("pic_url_d"));
							// Picture 2 is optional: with only two detail entries, every key
							// ending in 3 (icon3, url3, id3 and so on) is set to "" and the row is
							// still added.
							try {
								map.put("icon3", photos.getJSONObject(2).getString("pic_url_x"));
							}catch(Exception ee){
								map.put("icon3", "");
								ee.printStackTrace();
							}
							try {
								map.put("url3", photos.getJSONObject(2).getString("pic_url_d"));
							}catch(Exception ee){
								map.put("url3", "");
								ee.printStackTrace();
							}
						
							map.put("id", photos.getJSONObject(0).getString("id"));
							map.put("id2", photos.getJSONObject(1).getString("id"));	
							try {
								map.put("id3", photos.getJSONObject(2).getString("id"));
							}catch(Exception ee){
								map.put("id3", "");
								ee.printStackTrace();
							}
						
							map.put("width", photos.getJSONObject(0).getString("width"));
							map.put("width2", photos.getJSONObject(1).getString("width"));
							try {
								map.put("width3", photos.getJSONObject(2).getString("width"));
							}catch(Exception ee){
								map.put("width3", "");
								ee.printStackTrace();
							}
							map.put("height", photos.getJSONObject(0).getString("height"));
							map.put("height2", photos.getJSONObject(1).getString("height"));
							try {
								map.put("height3", photos.getJSONObject(2).getString("height"));
								}catch(Exception ee){
									map.put("height3", "");
									ee.printStackTrace();
								}
							
							map.put("title", photos.getJSONObject(0).getString("title"));
							map.put("title2", photos.getJSONObject(1).getString("title"));
							try {
								map.put("title3", photos.getJSONObject(2).getString("title"));
							}catch(Exception ee){
								map.put("title3", "");
								ee.printStackTrace();
							}
							
							map.put("price", photos.getJSONObject(0).getString("price"));
							map.put("price2", photos.getJSONObject(1).getString("price"));
							try {
								map.put("price3", photos.getJSONObject(2).getString("price"));
							}catch(Exception ee){
								map.put("price3", "");
								ee.printStackTrace();
							}
							
							map.put("brand_name", photos.getJSONObject(0).getString("brand_name"));
							map.put("brand_name2", photos.getJSONObject(1).getString("brand_name"));
							try {
								map.put("brand_name3", photos.getJSONObject(2).getString("brand_name"));
							}catch(Exception ee){
								map.put("brand_name3", "");
								ee.printStackTrace();
							}
							list.add(map);
						}
						}catch(Exception e){
							e.printStackTrace();
						}
						
						// Recommended brands fill two fixed rows: entries 0–2 go into a three-slot
						// row and entries 3–6 into a four-slot row, with "logo" stored as the
						// icon. At least seven entries are needed for both rows.
						JSONArray brands= o.getJSONArray("recommend_brand");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("album_id", brands.getJSONObject(0).getString("album_id"));
						map.put("album_id2", brands.getJSONObject(1).getString("album_id"));
						map.put("album_id3", brands.getJSONObject(2).getString("album_id"));
						map.put("name", brands.getJSONObject(0).getString("name"));
						map.put("name2", brands.getJSONObject(1).getString("name"));
						map.put("name3", brands.getJSONObject(2).getString("name"));
						map.put("icon", brands.getJSONObject(0).getString("logo"));
						map.put("icon2",brands.getJSONObject(1).getString("logo"));
						map.put("icon3", brands.getJSONObject(2).getString("logo"));
						// This row is added only if entries 0–2 all parse. With, say, five
						// entries, this row is kept, but reading entry 5 throws and the second row
						// is never added.
						list.add(map);
						
						HashMap<String, Object> map2 = new HashMap<String, Object>();
						map2.put("album_id", brands.getJSONObject(3).getString("album_id"));
						map2.put("album_id2", brands.getJSONObject(4).getString("album_id"));
						map2.put("album_id3", brands.getJSONObject(5).getString("album_id"));
						map2.put("album_id4", brands.getJSONObject(6).getString("album_id"));
						
						map2.put("name", brands.getJSONObject(3).getString("name"));
						map2.put("name2", brands.getJSONObject(4).getString("name"));
						map2.put("name3", brands.getJSONObject(5).getString("name"));
						map2.put("name4", brands.getJSONObject(6).getString("name"));
						map2.put("icon", brands.getJSONObject(3).getString("logo"));
						map2.put("icon2",brands.getJSONObject(4).getString("logo"));
						map2.put("icon3",brands.getJSONObject(5).getString("logo"));
						map2.put("icon4", brands.getJSONObject(6).getString("logo"));
						list.add(map2);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The adapter is set whenever at least one row parsed, so a partial response
					// still shows what was read.
					if(list.size()!=0){
					listView.setAdapter(new PublicAdapter(WardrobeActivity.this, list));
					}

				}
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yigui);
		
		listView=(ListView) findViewById(R.id.list);
		
		// Reads the token from the "user_info" preferences; if no token was stored, it defaults to
		// the string "1".
		SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		token=sp.getString("token", 1+"");

		// The dialog uses the parent activity as its context, so this screen expects to be
		// embedded in another activity.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setTitle(null);
		progressDialog.setMessage("载入中......");
		progressDialog.show();
		// run() executes on this new thread, so the network call stays off the UI thread.
		new Thread(WardrobeActivity.this).start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The pause and resume calls are paired so that the analytics agents can measure time
		// spent on this screen.
		MobclickAgent.onPause(this);
		DianJinStatisticsPlatform.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		DianJinStatisticsPlatform.onResume(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void run() {
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The request sends no parameters. If getMethod throws, no message is posted and the
			// handler never runs.
			jsonObj = Config.getMethod(WardrobeActivity.this, "http://shop.example/client/android/api/getUserBrand", params);
			handler.sendEmptyMessage(1);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
