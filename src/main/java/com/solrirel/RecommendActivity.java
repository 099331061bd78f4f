/*
 * Shows a grid of recommended pictures and opens a tag search for a tapped one. onCreate starts a
 * background thread running run(), which fetches the recommendation JSON into jsonObj and posts
 * message 1. The handler then, on the main thread, flattens groups 1 to 4 of the reply into list
 * and binds the grid to it, so jsonObj carries the reply from the worker thread to the handler.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solrirel.adapter.RecommendAdapter;
import com.solrirel.tool.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends Activity implements Runnable {
	private GridView gridView;
	 ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	 String token;
		
		/**
		 * Built during construction on the main thread, so its messages are handled there and may
		 * touch the grid view.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Cleared first so each reply replaces the grid contents rather than adding to
					// them.
					list.clear();
					try {
						// Groups 1 to 4 are appended in order: with group sizes 2, 3, 0 and 1 the
						// list holds 6 items and position 2 is the first item of group 2. Each
						// item keeps pic_id as id, pic_url as icon, plus title and tag.
						JSONObject obj = jsonObj.getJSONObject("data");
						
						JSONArray array = obj.getJSONArray("1");
						for(int i =0; i < array.length(); i++){
						JSONObject show = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();  
						               map.put("id", show.getString("pic_id"));  
						               map.put("title", show.getString("title"));  
						               map.put("icon", show.getString("pic_url"));  
						               map.put("tag", show.getString("tag"));
						               list.add(map);
						}
						
						
						
						JSONArray array_2 = obj.getJSONArray("2");
						for(int i =0; i < array_2.length(); i++){
						JSONObject show = array_2.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();  
						               map.put("id", show.getString("pic_id"));  
						               map.put("title", show.getString("title"));  
						               map.put("icon", show.getString("pic_url"));  
						               map.put("tag", show.getString("tag"));
						               list.add(map);
						}
						
						JSONArray array_3 = obj.getJSONArray("3");
						for(int i =0; i < array_3.length(); i++){
						JSONObject show = array_3.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();  
						               map.put("id", show.getString("pic_id"));  
						               map.put("title", show.getString("title"));  
						               map.put("icon", show.getString("pic_url"));  
						               map.put("tag", show.getString("tag"));
						               list.add(map);
						}
						
						
						JSONArray array_4 = obj.getJSONArray("4");
						for(int i =0; i < array_4.length(); i++){
						JSONObject show = array_4.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();  
						               map.put("id", show.getString("pic_id"));  
						               map.put("title", show.getString("title"));  
						               map.put("icon", show.getString("pic_url"));  
						               map.put("tag", show.getString("tag"));
						               list.add(map);
						}
						
						gridView.setAdapter(new RecommendAdapter(RecommendActivity.this, list, gridView));
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// A tap at position p opens SearchActivity with from=tag and that
								// item's tag and id, the same extras a hot push uses.
								startActivity(new Intent(RecommendActivity.this, SearchActivity.class).putExtra("from", "tag")
										.putExtra("tag", (String) list.get(arg2).get("tag")).putExtra("id", (String) list.get(arg2).get("id")));
								
							}
						});
						
						
						
					} catch (JSONException e) {
						// A missing group or field stops parsing; items added so far stay in list,
						// but the adapter and click listener are not set on this pass.
						e.printStackTrace();
						
					}
					break;
				
				
				default:
					break;
				}
			}

		};
		
		JSONObject jsonObj;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.recommend);
			gridView = (GridView) findViewById(R.id.photoGridView);
			 SharedPreferences share = getSharedPreferences("user_info",
						Context.MODE_PRIVATE);
				// Defaults to 1 when no token is stored in user_info.
				token = share.getString("token", "1");
				
				new Thread(this).start();

		}
		
		@Override
		protected void onPause() {
		  super.onPause();
		 
		}

		@Override
		protected void onResume() {
		  super.onResume();
		}

		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}

		@Override
		public void run() {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Runs on the worker thread with an empty parameter list; any exception skips the
				// message, leaving the grid unfilled.
				jsonObj = Config.getMethod(RecommendActivity.this, "http://shop.example/client/android/api/likerec",params);
				
				handler.sendEmptyMessage(1);

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	
	

}
