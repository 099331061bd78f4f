/*
 * Reads a JSON file from external storage on a worker thread and turns it into a grid of
 * subcategory entries. initData fills list_fenlei with one list of maps per category, giving each
 * map a title, tag, icon, type and show flag. It then posts message 2 to a handler on the main
 * thread, which binds the list at Config.POSITION to the GridView through FenleiPhotoAdapter. The
 * "tags" intent extra defaults to "clothes", and onNewIntent swaps in the new intent before
 * rebuilding.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.GridView;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.solrirel.adapter.FenleiPhotoAdapter;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FenLeiTypeActivity extends Activity {

	String tags;
	/**
	 * Indexed by Config.P to stamp "type" on every entry; an index past the end throws inside the
	 * parse try block, leaving only the categories already added.
	 */
	String[] typeList = new String[] { "clothes", "shoes", "bags", "accessary" };
	/**
	 * Outer list holds one entry per element of "cates"; each inner list holds one map per
	 * "subcategory", in JSON order.
	 */
	ArrayList<ArrayList<HashMap<String, Object>>> list_fenlei = new ArrayList<ArrayList<HashMap<String, Object>>>();
	GridView gridView;
	String SDCardRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fenlei_photo);
		// Ends with a separator so Config.FILE_PATH can be appended directly.
		SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		gridView = (GridView) findViewById(R.id.photoGridView);
		// File reading and parsing stay off the main thread; the handler carries the result back
		// to the UI.
		new Thread() {
			public void run() {
				initData();
			};
		}.start();
	}

	public void initData() {
		// The tag is later joined with Config.POSITION for the adapter, e.g. "shoes" and 2 give
		// "shoes2".
		tags = getIntent().getStringExtra("tags");
		if (tags == null) {
			tags = "clothes";
		}
		// Cleared first so a rebuild from onNewIntent replaces the old categories instead of
		// appending to them.
		list_fenlei.clear();
		String sunResult = null;
		try {
			StringBuffer sb = new StringBuffer();
			File saveResult = new File(SDCardRoot + Config.FILE_PATH + File.separator + Config.NAME_STYLE);
			InputStream fileInput = new FileInputStream(saveResult);
			BufferedReader bufferreader = new BufferedReader(new InputStreamReader(fileInput));
			String line;
			// readLine drops line breaks, so lines are joined with no separator.
			while ((line = bufferreader.readLine()) != null) {
				sb.append(line);
			}
			fileInput.close();
			sunResult = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing or unreadable file leaves sunResult null; parsing then fails silently
		try {
			JSONObject result_fenlei = new JSONObject(sunResult);
			if (result_fenlei != null) {
				JSONArray jsonObj2 = result_fenlei.getJSONArray("data");
				// Walks data[Config.P].cates; a missing key or index throws and skips the rest of
				// the parse.
				JSONArray jsonArray = jsonObj2.getJSONObject(Config.P).getJSONArray("cates");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject guangShow = jsonArray.getJSONObject(i);
					JSONArray guangArray = guangShow.getJSONArray("subcates");
					ArrayList<HashMap<String, Object>> listSub = new ArrayList<HashMap<String, Object>>();
					for (int j = 0; j < guangArray.length(); j++) {
						JSONObject guangSub = guangArray.getJSONObject(j);
						HashMap<String, Object> mapSub = new HashMap<String, Object>();
						mapSub.put("title", guangSub.getString("title"));
						mapSub.put("tag", guangSub.getString("tag"));
						mapSub.put("icon", guangSub.getString("icon"));
						mapSub.put("type", typeList[Config.P]);
						// Within each category only the subcategory at index Config.P_GRID is
						// flagged "1". With P_GRID 0, the first entry of every category is
						// flagged.
						if (j == Config.P_GRID) {
							mapSub.put("show", "1");
						} else {
							mapSub.put("show", "0");
						}
						listSub.add(mapSub);
					}
					list_fenlei.add(listSub);
				}
			}
		} catch (Exception e) {

		}
		// Sent even when reading or parsing failed, so the handler must cope with an empty list.
		handler.sendEmptyMessage(2);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Binds only when Config.POSITION names an existing category. With three
				// categories, POSITION 3 is skipped and the grid keeps its old adapter.
				if (list_fenlei.size() != 0) {
					if (Config.POSITION < list_fenlei.size()) {
						gridView.setAdapter(new FenleiPhotoAdapter(FenLeiTypeActivity.this, list_fenlei.get(Config.POSITION), gridView, tags + Config.POSITION));
					}
				}
				break;
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// The two analytics pause calls mirror the resume calls in onResume.
		DianJinStatisticsPlatform.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		DianJinStatisticsPlatform.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// setIntent comes first so initData reads the new "tags"; here initData runs on the
		// calling thread rather than a worker.
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
