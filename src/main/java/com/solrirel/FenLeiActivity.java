/*
 * Shows a category screen with four tabs whose sub-category titles come either from a fresh cache
 * file on external storage or from a network request. onCreate calls init to bind views and create
 * the cache directory, then search picks the source. A background thread reads and parses the
 * cache and posts message 2, or run fetches the JSON and posts message 1, whose handler saves the
 * JSON to the cache and parses it on the main thread. Both paths fill the four title lists from
 * data[0..3], bind the list chosen by Config.P and embed FenLeiTypeActivity in tabcontent. A tab
 * click rebuilds that tab's list, updates Config.P, POSITION and P_GRID, and replaces the embedded
 * view.
 */
package com.solrirel;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solrirel.adapter.FenleiAdapter;
import com.solrirel.tool.Config;
import com.solrirel.tool.SlidingMenuView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an ActivityGroup it can run FenLeiTypeActivity inside itself through getLocalActivityManager;
 * it is also the Runnable for the network thread and the click listener for the four tabs.
 */
public class FenLeiActivity extends ActivityGroup implements Runnable,
		View.OnClickListener {
	/**
	 * Tab labels; the selected one is red (0xffff0000) and the others black.
	 */
	TextView clothes,shoes,bag,fushi;
	/**
	 * Container inside the sliding menu view that holds the embedded activity's decor view; it is
	 * reassigned in init each time the activity is created.
	 */
	public static ViewGroup tabcontent;
	/**
	 * Response from Config.getMethod, written by the network thread in run and read by the handler
	 * after message 1; it stays null if nothing came back.
	 */
	JSONObject jsonObj = null;
	ListView list;
	/**
	 * Title lists per tab: listGroup from data[0] (clothes, Config.P 0), listGroup3 from data[1]
	 * (shoes, P 1), listGroup2 from data[2] (bag, P 2), listGroup4 from data[3] (fushi, P 3); each
	 * entry holds a title and a show flag of "1" or "0".
	 */
	ArrayList<HashMap<String, Object>> listGroup = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> listGroup2 = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> listGroup3 = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> listGroup4 = new ArrayList<HashMap<String, Object>>();
	/**
	 * Created on the main thread while the activity is constructed, so its messages run there and
	 * may touch views; message 1 handles a network result, message 2 an already parsed cache.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// A null response skips caching, parsing and tab display entirely.
					if (jsonObj != null) {
						String fenL = jsonObj.toString();
						try {
							InputStream inputStream = new ByteArrayInputStream(
									fenL.getBytes());
							File sunFile = new File(SDCardRoot+Config.FILE_PATH+ File.separator
									+Config.NAME_STYLE);
							// Returns false when the file already exists; the stream below
							// truncates it anyway, so an older cache is overwritten.
							sunFile.createNewFile();
							FileOutputStream output = new FileOutputStream(sunFile);
							byte[] buffer = new byte[1024 * 4];
							int temp = 0;
							// Copies the JSON text in 4 KB chunks; JSONObject.toString emits no
							// raw line breaks, which lets the cache reader in onCreate join lines
							// without separators.
							while ((temp = inputStream.read(buffer)) != -1) {
								output.write(buffer, 0, temp);
							}
							output.flush();
							output.close();
						} catch (Exception e) {
							// A failed write is only logged; parsing below still runs from the
							// in-memory object.
							e.printStackTrace();
						}
						// data must hold at least four objects, each with a cates array; a shorter
						// array throws JSONException at the first missing index, leaving earlier
						// lists filled but setting no adapter and embedding no tab.
						JSONArray jsonObj2 = jsonObj.getJSONArray("data");
						// guoFengClothes
						JSONArray jsonArray = jsonObj2.getJSONObject(0)
								.getJSONArray("cates");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject guangShow = jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title", guangShow.getString("title"));
							// Marks only the entry at Config.POSITION; with POSITION 2 and titles
							// A, B, C the flags are 0, 0, 1, and a POSITION past the end marks
							// none.
							if (i == Config.POSITION)
								map.put("show", "1");
							else
								map.put("show", "0");
							listGroup.add(map);

						}
						// guoFengBag
						JSONArray jsonArray2 = jsonObj2.getJSONObject(2)
						.getJSONArray("cates");
						// Index 2 fills listGroup2, which the bag tab shows when Config.P is 2.
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject guangShow = jsonArray2.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title", guangShow.getString("title"));
							if (i == Config.POSITION)
								map.put("show", "1");
							else
								map.put("show", "0");
							listGroup2.add(map);

						}
						// guoFengShoes
						JSONArray jsonArray3 = jsonObj2.getJSONObject(1)
						.getJSONArray("cates");
						// Index 1 fills listGroup3, which the shoes tab shows when Config.P is 1.
						for (int i = 0; i < jsonArray3.length(); i++) {
							JSONObject guangShow = jsonArray3.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title", guangShow.getString("title"));
							if (i == Config.POSITION)
								map.put("show", "1");
							else
								map.put("show", "0");
							listGroup3.add(map);

						}
						// fushi
						JSONArray jsonArray4 = jsonObj2.getJSONObject(3)
						.getJSONArray("cates");
						for (int i = 0; i < jsonArray4.length(); i++) {
							JSONObject guangShow = jsonArray4.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title", guangShow.getString("title"));
							if (i == Config.POSITION)
								map.put("show", "1");
							else
								map.put("show", "0");
							listGroup4.add(map);

						}
						// Binds the list of the tab that init highlighted; a Config.P outside 0 to
						// 3 leaves the list without an adapter but still embeds the tab view.
						switch (Config.P) {
						case 0:
							FenleiAdapter photo = new FenleiAdapter(
									FenLeiActivity.this, listGroup, "clothes");
							list.setAdapter(photo);
							break;
						case 1:
							FenleiAdapter photo2 = new FenleiAdapter(
									FenLeiActivity.this, listGroup3, "bag");
							list.setAdapter(photo2);
							break;
						case 2:
							FenleiAdapter photo3 = new FenleiAdapter(
									FenLeiActivity.this, listGroup2, "shoes");
							list.setAdapter(photo3);
							break;
						case 3:
							FenleiAdapter photo4 = new FenleiAdapter(
									FenLeiActivity.this, listGroup4, "fushi");
							list.setAdapter(photo4);
							break;
						}
						showDefaultTab();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Cache path: the reader thread filled the lists before sending this message, so only
			// binding and embedding remain.
			case 2:
				switch (Config.P) {
				case 0:
					FenleiAdapter photo = new FenleiAdapter(
							FenLeiActivity.this, listGroup, "clothes");
					list.setAdapter(photo);
					break;
				case 1:
					FenleiAdapter photo2 = new FenleiAdapter(
							FenLeiActivity.this, listGroup3, "bag");
					list.setAdapter(photo2);
					break;
				case 2:
					FenleiAdapter photo3 = new FenleiAdapter(
							FenLeiActivity.this, listGroup2, "shoes");
					list.setAdapter(photo3);
					break;
				case 3:
					FenleiAdapter photo4 = new FenleiAdapter(
							FenLeiActivity.this, listGroup4, "fushi");
					list.setAdapter(photo4);
					break;
				}
				showDefaultTab();
				break;
			}
		}
	};

	SlidingMenuView slidingMenuView;
	/**
	 * External storage root with a trailing separator; Config.FILE_PATH is appended to it for the
	 * cache directory.
	 */
	String SDCardRoot;
	/**
	 * Cache directory, set in init and scanned by search.
	 */
	File file;
	String[] typeList = new String[] { "clothes", "shoes", "bags", "accessary" } ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_fenlei);
		// init must run first, since it sets SDCardRoot and file, which search and both loaders
		// use.
		init();
		// A fresh cache file means no network call; otherwise this activity's run method does the
		// fetch on a new thread.
		boolean isExist = search(file);
		if(isExist){
			new Thread(){
				public void run() {
					try {
						StringBuffer sb = new StringBuffer();
						String line;
						File saveResult = new File(SDCardRoot+Config.FILE_PATH+ File.separator
								+Config.NAME_STYLE);
						InputStream fileInput = new FileInputStream(saveResult);
						BufferedReader bufferreader = new BufferedReader(new InputStreamReader(fileInput));		
						while ((line = bufferreader.readLine()) != null) {
							sb.append(line);
						}		
						fileInput.close();
						// Kept in the sunResult field; if reading failed it stays null, parsing it
						// fails below and that catch logs it.
						sunResult = sb.toString();
					
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Same index-to-list mapping and show flags as message 1, but done off the
						// main thread; the lists reach the UI only through message 2.
						JSONObject result_fenlei = new JSONObject(sunResult);
						JSONArray jsonObj2 = result_fenlei.getJSONArray("data");
						// guoFengClothes
						JSONArray jsonArray = jsonObj2.getJSONObject(0)
								.getJSONArray("cates");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject guangShow = jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title", guangShow.getString("title"));
							if (i == Config.POSITION)
								map.put("show", "1");
							else
								map.put("show", "0");
							listGroup.add(map);

						}
						// guoFengBag
						JSONArray jsonArray2 = jsonObj2.getJSONObject(2)
						.getJSONArray("cates");
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject guangShow = jsonArray2.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title", guangShow.getString("title"));
							if (i == Config.POSITION)
								map.put("show", "1");
							else
								map.put("show", "0");
							listGroup2.add(map);

						}
						// guoFengShoes
						JSONArray jsonArray3 = jsonObj2.getJSONObject(1)
						.getJSONArray("cates");
						for (int i = 0; i < jsonArray3.length(); i++) {
							JSONObject guangShow = jsonArray3.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title", guangShow.getString("title"));
							if (i == Config.POSITION)
								map.put("show", "1");
							else
								map.put("show", "0");
							listGroup3.add(map);

						}
						// fushi
						JSONArray jsonArray4 = jsonObj2.getJSONObject(3)
						.getJSONArray("cates");
						for (int i = 0; i < jsonArray4.length(); i++) {
							JSONObject guangShow = jsonArray4.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title", guangShow.getString("title"));
							if (i == Config.POSITION)
								map.put("show", "1");
							else
								map.put("show", "0");
							listGroup4.add(map);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}		
					// Sent even after a failure, so the handler binds whatever lists were filled,
					// possibly empty ones.
					handler.sendEmptyMessage(2);
				};
			}.start();
		}else{
			new Thread(this).start();
		}
	}

	/**
	 * Binds views, computes the cache directory and colors the tab for the current Config.P; mkdir
	 * creates only the last directory level.
	 */
	void init() {
		slidingMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu_view);
		SDCardRoot=Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		file=new File(SDCardRoot+Config.FILE_PATH);  
		if(!file.exists()){  
		    file.mkdir();        //创建文件夹  
		}  		
		clothes = (TextView) findViewById(R.id.clothes);
		shoes = (TextView) findViewById(R.id.shoes);
		bag = (TextView) findViewById(R.id.bag);
		fushi= (TextView) findViewById(R.id.fushi);
		clothes.setOnClickListener(this);
		shoes.setOnClickListener(this);
		bag.setOnClickListener(this);
		fushi.setOnClickListener(this);
		tabcontent = (ViewGroup) slidingMenuView
				.findViewById(R.id.sliding_body);// 把添加页面添加到Activity里面
		list = (ListView) findViewById(R.id.list);
		// Red marks P 0 clothes, 1 shoes, 2 bag, 3 fushi, the same mapping onClick writes back
		// into Config.P.
		switch (Config.P) {
		case 0:
			clothes.setTextColor(0xffff0000);
			bag.setTextColor(0xff000000);
			shoes.setTextColor(0xff000000);
			fushi.setTextColor(0xff000000);
			break;
		case 1:
			clothes.setTextColor(0xff000000);
			bag.setTextColor(0xff000000);
			shoes.setTextColor(0xffff0000);
			fushi.setTextColor(0xff000000);
			break;
		case 2:
			clothes.setTextColor(0xff000000);
			bag.setTextColor(0xffff0000);
			shoes.setTextColor(0xff000000);
			fushi.setTextColor(0xff000000);
			break;
		case 3:
			clothes.setTextColor(0xff000000);
			bag.setTextColor(0xff000000);
			shoes.setTextColor(0xff000000);
			fushi.setTextColor(0xffff0000);
			break;
		}

	}

	/**
	 * Embeds FenLeiTypeActivity under its class name as id, which differs from the per-tab ids
	 * used in onClick, and makes its decor view the only child of tabcontent.
	 */
	void showDefaultTab() {
		Intent i = new Intent(FenLeiActivity.this, FenLeiTypeActivity.class);
		// The embedded list follows Config.P (FenLeiTypeActivity reads it); "tags" only names it.
		i.putExtra("tags", "clothes");
		View view_fenlei = getLocalActivityManager().startActivity(
				FenLeiTypeActivity.class.getName(), i).getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(view_fenlei);// 将其添加到TabContent里面
	}

	@Override
	public void run() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			jsonObj = Config.getMethod(
					this,
					"http://shop-api.example/client/android/api/gettag",
					params);
				// Posted even when jsonObj is null, which the handler checks; an exception from
				// the request skips the message and leaves the list unbound.
				handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clothes:
			MobclickAgent.onEvent(FenLeiActivity.this, "type_y");
			clothes.setTextColor(0xffff0000);	//设置字体颜色
			bag.setTextColor(0xff000000);
			shoes.setTextColor(0xff000000);
			fushi.setTextColor(0xff000000);
			Config.POSITION=0; Config.P_GRID=-1;
			// Builds new maps instead of changing the old ones, copying titles and marking index 0
			// to match POSITION 0; flags 0, 1, 0 become 1, 0, 0.
			ArrayList<HashMap<String, Object>> listGroup_sub = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < listGroup.size(); i++) {
					HashMap<String, Object> map=listGroup.get(i);
					HashMap<String, Object> map_sub = new HashMap<String, Object>();
					map_sub.put("title", map.get("title"));
					if(i==0){
						map_sub.put("show", "1");
					}else{
						map_sub.put("show", "0");
					}
					listGroup_sub.add(map_sub);
			}
			listGroup=listGroup_sub;
			FenleiAdapter photo = new FenleiAdapter(
					FenLeiActivity.this, listGroup, "clothes");
			list.setAdapter(photo);
			// Set before the embedded activity starts, so anything reading Config.P during its
			// start sees the new tab.
			Config.P=0;
			Intent i = new Intent(FenLeiActivity.this, FenLeiTypeActivity.class);
			i.putExtra("tags", "clothes");
			View v1 = getLocalActivityManager().startActivity("clothes", i).getDecorView();
			tabcontent.removeAllViews();
			tabcontent.addView(v1);// 将其添加到TabContent里面

			break;
		case R.id.shoes:
			MobclickAgent.onEvent(FenLeiActivity.this, "type_x");
			clothes.setTextColor(0xff000000);
			bag.setTextColor(0xff000000);
			shoes.setTextColor(0xffff0000);
			fushi.setTextColor(0xff000000);
			Config.POSITION=0; Config.P_GRID=-1;
			// The shoes tab uses listGroup3 (data[1]) and Config.P 1.
			ArrayList<HashMap<String, Object>> listGroup3_sub = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < listGroup3.size(); j++) {
					HashMap<String, Object> map=listGroup3.get(j);
					HashMap<String, Object> map_sub = new HashMap<String, Object>();
					map_sub.put("title", map.get("title"));
					if(j==0){
						map_sub.put("show", "1");
					}else{
						map_sub.put("show", "0");
					}
					listGroup3_sub.add(map_sub);
			}
			listGroup3=listGroup3_sub;
			FenleiAdapter photo1 = new FenleiAdapter(
					FenLeiActivity.this, listGroup3, "shoes");
			list.setAdapter(photo1);
			Config.P=1;
			Intent i3 = new Intent(FenLeiActivity.this, FenLeiTypeActivity.class);
			i3.putExtra("tags", "shoes");
			View v3 = getLocalActivityManager().startActivity("shoes", i3).getDecorView();
			tabcontent.removeAllViews();
			tabcontent.addView(v3);// 将其添加到TabContent里面

			break;
		case R.id.bag:
			MobclickAgent.onEvent(FenLeiActivity.this, "type_b");
			clothes.setTextColor(0xff000000);
			bag.setTextColor(0xffff0000);
			shoes.setTextColor(0xff000000);
			fushi.setTextColor(0xff000000);
			Config.POSITION=0; Config.P_GRID=-1;
			// The bag tab uses listGroup2 (data[2]) and Config.P 2; its tags extra is "bags" while
			// its activity id is "bag".
			ArrayList<HashMap<String, Object>> listGroup2_sub = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < listGroup2.size(); j++) {
					HashMap<String, Object> map=listGroup2.get(j);
					HashMap<String, Object> map_sub = new HashMap<String, Object>();
					map_sub.put("title", map.get("title"));
					if(j==0){
						map_sub.put("show", "1");
					}else{
						map_sub.put("show", "0");
					}
					listGroup2_sub.add(map_sub);
			}
			listGroup2=listGroup2_sub;
			FenleiAdapter photo2 = new FenleiAdapter(
					FenLeiActivity.this, listGroup2, "bag");
			list.setAdapter(photo2);
			Config.P=2;
			Intent i2 = new Intent(FenLeiActivity.this, FenLeiTypeActivity.class);
			i2.putExtra("tags", "bags");
			View v2 = getLocalActivityManager().startActivity("bag", i2).getDecorView();
			tabcontent.removeAllViews();
			tabcontent.addView(v2);// 将其添加到TabContent里面

			break;
		case R.id.fushi:
			MobclickAgent.onEvent(FenLeiActivity.this, "type_p");
			clothes.setTextColor(0xff000000);
			bag.setTextColor(0xff000000);
			shoes.setTextColor(0xff000000);
			fushi.setTextColor(0xffff0000);
			Config.POSITION=0; Config.P_GRID=-1;
			// The fushi tab uses listGroup4 (data[3]) and Config.P 3.
			ArrayList<HashMap<String, Object>> listGroup4_sub = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < listGroup4.size(); j++) {
					HashMap<String, Object> map=listGroup4.get(j);
					HashMap<String, Object> map_sub = new HashMap<String, Object>();
					map_sub.put("title", map.get("title"));
					if(j==0){
						map_sub.put("show", "1");
					}else{
						map_sub.put("show", "0");
					}
					listGroup4_sub.add(map_sub);
			}
			listGroup4=listGroup4_sub;
			FenleiAdapter photo4 = new FenleiAdapter(
					FenLeiActivity.this, listGroup4, "fushi");
			list.setAdapter(photo4);
			Config.P=3;
			Intent i4 = new Intent(FenLeiActivity.this, FenLeiTypeActivity.class);
			i4.putExtra("tags", "fushi");
			View v4 = getLocalActivityManager().startActivity("fushi", i4).getDecorView();
			tabcontent.removeAllViews();
			tabcontent.addView(v4);// 将其添加到TabContent里面

			break;
		}
	}
	/**
	* 遍历文件目录
	* @param file
	*/
	public boolean search(File file) {
		// Returns true only when the first file whose name contains Config.NAME_STYLE was modified
		// no more than Config.TIME_STYLE milliseconds ago; any later match is not checked.
		boolean z=false;
		File[] the_Files =file.listFiles();
		// listFiles gives null when the path is not a readable directory, which counts as no
		// cache.
		if (the_Files == null) {
			return z;
		}
		for (File tempF : the_Files) {
		try{
			if(tempF.getName().indexOf(Config.NAME_STYLE)>-1){
				long time=tempF.lastModified();
				long cu_time=System.currentTimeMillis();
				// With a file modified at 10,000 ms and a current time of 70,000 ms the age is
				// 60,000, fresh only if TIME_STYLE is at least 60,000; a clock set behind the
				// file's time gives a negative age, which also passes.
				long save_time=cu_time-time;
				if(save_time<=Config.TIME_STYLE){
					z=true;
				}
				return z;
			}					
		} catch (Exception e) {
			// An error on one file is logged and the scan moves on to the next file.
			e.printStackTrace();
		}	
		}	
		return z;
	}
	/**
	 * Cached JSON text, set by the reader thread in onCreate.
	 */
	String sunResult=null;
}
