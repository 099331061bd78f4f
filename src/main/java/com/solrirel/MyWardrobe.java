/*
 * Fetches the user's own brands and a set of recommended brands, groups them into rows of up to
 * three maps and shows the rows with BrandAdapter. A background thread stores the reply in jsonObj
 * and posts message 1, and handler builds the rows on the main thread. Both the back image and the
 * back key return result code 30 and finish.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.solrirel.adapter.BrandAdapter;
import com.solrirel.tool.Config;
import com.solrirel.tool.ExitApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWardrobe extends Activity implements Runnable {

	JSONObject jsonObj;
	ListView listView;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Each entry is one display row of up to three brand maps, with the user's rows first and then
	 * the recommended rows.
	 */
	ArrayList<ArrayList<HashMap<String, Object>>> data_brand_all;
	ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yigui);
		ExitApplication.getInstance().addActivity(this);

		listView = (ListView) findViewById(R.id.list);

		data_brand_all = new ArrayList<ArrayList<HashMap<String, Object>>>();

		new Thread(this).start();

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The caller is given result code 30 by both this button and the back key.
				Intent data = new Intent(MyWardrobe.this, UserActivity.class);
				setResult(30, data);
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		DianJinStatisticsPlatform.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		DianJinStatisticsPlatform.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before finish so it reaches the caller. The key still goes on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent(this, UserActivity.class);
			setResult(30, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void run() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			jsonObj = Config.getMethod(this,
					"http://shop.example/client/android/api/getUserBrand", params);
			// On an exception no message is posted, so the list stays without an adapter.
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				
				
				list.clear();
				data_brand_all.clear();
				
				
				if (jsonObj != null) {
					try {
						JSONObject jsonObj2 = jsonObj.getJSONObject("data");
						JSONArray jsonArray = jsonObj2.getJSONArray("my_brand");
						// Collects every parsed own brand; each row is copied out of it as a
						// slice.
						ArrayList<HashMap<String, Object>> data_brand = new ArrayList<HashMap<String, Object>>();
						ArrayList<HashMap<String, Object>> add_data;
						List<HashMap<String, Object>> new_data;
						JSONObject jsonObj_brand = null;
						int i = 0;
						// brands are grouped into rows of three
						for (i = 0; i < jsonArray.length(); i++) {

							jsonObj_brand = jsonArray.getJSONObject(i);
							String name = jsonObj_brand.getString("name");
							String album_id = jsonObj_brand.getString("album_id");
							String clogo = jsonObj_brand.getString("clogo");

							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("name", name);
							// "yg" is "1" for the user's own brands and "0" for recommended ones.
							map.put("yg", "1");
							map.put("album_id", album_id);
							map.put("logo", clogo);
							data_brand.add(map);

							// A row closes at i = 2, 5, 8, and so on, or at the last item. Example
							// with 7 brands: rows are [0..2], [3..5], then at i = 6 the remainder
							// 7 % 3 = 1 gives subList(6, 7), a one-item row.
							if (i % 3 == 2 && i != 0
									    || jsonArray.length() == i + 1) {
								if (jsonArray.length() == i + 1
										&& jsonArray.length() % 3 != 0) {
									// With 6 brands the last item is also i = 5; since 6 % 3 == 0,
									// that case takes the else branch and slices subList(3, 6).
									int ge=jsonArray.length() / 3;
									new_data = data_brand.subList(ge * 3,
											data_brand.size());
								} else {
									int i1=i-2;
									new_data = data_brand.subList(i1,
											data_brand.size());
								}

								// Rows are copied out of the subList views because data_brand is
								// cleared and reused for the recommendations below.
								add_data = new ArrayList<HashMap<String, Object>>();
								for (int k = 0; k < new_data.size(); k++) {
									HashMap<String, Object> map_new = new_data
											.get(k);
									add_data.add(map_new);

								}
								data_brand_all.add(add_data);
							}

						}

						JSONArray jsonArray_Recommend = jsonObj2
								.getJSONArray("recommend_brand");
						// Clearing is harmless to rows already added, since each one is an
						// independent copy.
						data_brand.clear();
						// Exactly six recommendations are read. With fewer than six, getJSONObject
						// throws, and only the rows completed before that point stay in
						// data_brand_all.
						for ( i = 0; i < 6; i++) {

							jsonObj_brand = jsonArray_Recommend.getJSONObject(i);
							String name = jsonObj_brand.getString("name");
							String clogo = jsonObj_brand.getString("clogo");
							String album_id = jsonObj_brand.getString("album_id");

							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("name", name);
							map.put("album_id", album_id);
							map.put("logo", clogo);
							map.put("yg", "0");
							data_brand.add(map);

							// With six items this closes two rows, at i = 2 and i = 5.
							if (i % 3 == 2 && i != 0) {
								new_data = data_brand.subList(i - 2,
										data_brand.size());

								add_data = new ArrayList<HashMap<String, Object>>();
								for (int k = 0; k < new_data.size(); k++) {
									HashMap<String, Object> map_new = new_data
											.get(k);
									add_data.add(map_new);

								}
								data_brand_all.add(add_data);
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// With no rows at all, the adapter is never set and the list stays blank.
					if (data_brand_all.size() != 0) {

						BrandAdapter brandAdapter = new BrandAdapter(MyWardrobe.this,
								data_brand_all);
						listView.setAdapter(brandAdapter);

					}
				}
				break;

			default:
				break;
			}
		};
	};
}
