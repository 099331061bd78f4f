/*
 * Hosts a picture wall, GuangPictureWallActivity, inside its own frame and lets the user change
 * column count, price range and sort order above it. Search inputs come from PushMessageReceiver's
 * static fields when its SEARCH flag is set, otherwise from this activity's intent extras. Every
 * change updates the matching field and restarts the embedded activity under the id Module1 with
 * the full set of extras, so the wall reflects the current column, sort, min, max, from, tag, type
 * and id. Both filter menus share one popup view and one list, refilled each time a menu opens.
 */
package com.solrirel;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.solrirel.tool.Config;
import com.solrirel.tool.ExitApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SearchActivity extends ActivityGroup implements View.OnClickListener {
	ImageView back;
	Button column;
	PopupWindow popupWindow;
	TextView s_left, s_right;
	/**
	 * Public static; the price menu drops down under left and the sort menu under right.
	 */
	public static RelativeLayout left, right;

	JSONObject jsonObj;
	JSONObject jsonObj2;
	
	ArrayList<HashMap<String, Object>> list;
	SimpleAdapter simpleAdapter;

	ListView listView;

	/**
	 * Price bounds kept as strings; max is empty for the first and last price choices, whose
	 * labels give no upper figure.
	 */
	String min;
	String max;
	String sort;
	TextView name;

	private FrameLayout container = null;
	String from = "";
	String tag = "";
	String type = "";
	String id = "";
	/**
	 * Column count for the wall, toggled between 2 and 3.
	 */
	int column_ = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Screen width in pixels and the loading GIF view are shared through Config fields.
		Config.WIDTH = dm.widthPixels;

		column = (Button) findViewById(R.id.column);
		column.setOnClickListener(this);
		
		Config.GF1 = (GifView) findViewById(R.id.gif1);

		Config.GF1.setGifImage(R.drawable.loading2);

		Config.GF1.setGifImageType(GifView.GifImageType.WAIT_FINISH);
		
		ExitApplication.getInstance().addActivity(this);
		
		name = (TextView) findViewById(R.id.name);

		// Defaults; on the push path sort stays new and the price range stays open, since only the
		// intent path reads a sort extra.
		sort = "new";
		min = "0";
		max = "";

		if (PushMessageReceiver.SEARCH) {

			from = PushMessageReceiver.from;
			tag = PushMessageReceiver.tag;
			type = PushMessageReceiver.type;
			id = PushMessageReceiver.id;
			// Cleared after reading so a later ordinary launch takes its inputs from the intent,
			// not from stale push values.
			PushMessageReceiver.SEARCH = false;

		} else {
			from = getIntent().getStringExtra("from");
			tag = getIntent().getStringExtra("tag");
			type = getIntent().getStringExtra("type");
			id = getIntent().getStringExtra("id");
			sort = getIntent().getStringExtra("sort");
		}
		
		// A missing tag becomes empty, and an empty tag shows the fixed title instead of a tag
		// name.
		if(tag == null) tag = "";

		if (tag.equals("")) {
			name.setText("爱图购精选");
		} else {
			name.setText(tag);
		}
		// Missing or empty sort falls back to new, as when RecommendActivity opens this screen
		// without a sort extra.
		if(sort == null) sort = "new";
		if (sort.equals(""))
			sort = "new";

		s_left = (TextView) findViewById(R.id.s_left);
		s_right = (TextView) findViewById(R.id.s_right);

		simpleAdapter = new SimpleAdapter(SearchActivity.this, list,
				R.layout.user_item, new String[] { "name" },
				new int[] { R.id.name });

		// Backs whichever filter menu is open; each menu clears and refills it before showing.
		list = new ArrayList<HashMap<String, Object>>();
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		left = (RelativeLayout) findViewById(R.id.left_search);
		left.setOnClickListener(this);
		right = (RelativeLayout) findViewById(R.id.right_search);
		right.setOnClickListener(this);

		container = (FrameLayout) findViewById(R.id.containerBody);
		// Removing old views keeps one wall decor view in the frame; FLAG_ACTIVITY_CLEAR_TOP has
		// the local activity manager recreate Module1 so it reads the new extras. Every later
		// change repeats this pattern.
		container.removeAllViews();
		container.addView(getLocalActivityManager().startActivity("Module1", new Intent(SearchActivity.this,
					GuangPictureWallActivity.class).putExtra("sort", sort).putExtra("min", min).putExtra("column", column_).putExtra("max", max).putExtra("from", from).putExtra("tag", tag).putExtra("type", type).putExtra("id", id).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		
		// Inflated once and reused by both menus; a touch on it dismisses the open popup, and
		// returning false lets the touch continue to the list.
		popupWindow_view = getLayoutInflater().inflate(
				R.layout.userlist, null, false);
		listView = (ListView) popupWindow_view.findViewById(R.id.list);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				return false;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	View popupWindow_view;

	String leftName[] = { "全部", "0-200", "200-800", "800以上" };
	String rightName[] = { "最潮", "最热", "最新" };

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.back:
			// When the receiver found the app not running, MainActivity is started before this
			// screen finishes; the flag is set back to true so later back presses only finish.
			if (!PushMessageReceiver.isAppRunning) {
				startActivity(new Intent(
						this,
						com.solrirel.MainActivity.class));
				PushMessageReceiver.isAppRunning = true;
			}
			finish();

			break;
		case R.id.column:
			// Toggles between 2 and 3 columns, logs an analytics event and swaps the button image,
			// then rebuilds the wall with the new count.
			if (column_ == 2) {
				column_ = 3;
				MobclickAgent.onEvent(this, "tag_item_3");
				column.setBackgroundResource(R.drawable.column3);
			} else {
				column_ = 2;
				MobclickAgent.onEvent(this, "tag_item_2");
				column.setBackgroundResource(R.drawable.column2);
			}

			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("Module1",
					new Intent(this, GuangPictureWallActivity.class)
							.putExtra("column", column_).putExtra("sort", sort)
							.putExtra("min", min).putExtra("max", max).putExtra("from", from)
							.putExtra("tag", tag).putExtra("type", type).putExtra("id", id).addFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());

			break;
		case R.id.left_search:
			MobclickAgent.onEvent(SearchActivity.this, "price");

			popupWindow = new PopupWindow(popupWindow_view,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			list.clear();
			for (int i = 0; i < leftName.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", leftName[i]);

				list.add(map);
			}


			simpleAdapter = new SimpleAdapter(SearchActivity.this, list,
					R.layout.user_item, new String[] { "name" },
					new int[] { R.id.name });
			listView.setAdapter(simpleAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					s_left.setText(leftName[arg2]);
					// Row index picks the bounds: row 2 gives min 200 and max 800, row 3 gives min
					// 800 with an empty max; sort is left unchanged, so the two filters combine.
					switch (arg2)
					{
					case 0:
						min = "0";
						max = "";
						break;
					case 1:
						min = "0";
						max = "200";
						break;
					case 2:
						min = "200";
						max = "800";
						break;
					case 3:
						min = "800";
						max = "";
						break;
					
					default:
						break;
					
					}
					// Dismissed and nulled before the wall restarts, so the shared touch listener
					// later finds no popup to close.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					container.removeAllViews();
					container.addView(getLocalActivityManager().startActivity(
							"Module1",
							new Intent(SearchActivity.this,
									GuangPictureWallActivity.class)
									.putExtra("column", column_).putExtra("sort", sort).putExtra("min", min).putExtra("max", max)
									.putExtra("from", from)
									.putExtra("tag", tag).putExtra("type", type).putExtra("id", id)
									.addFlags(
											Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
				}
			});
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			// Focusable and outside-touchable, so a touch outside the menu also closes it.
			popupWindow.showAsDropDown(left, 0, 0);
			popupWindow.update();
			break;

		case R.id.right_search:
			MobclickAgent.onEvent(SearchActivity.this, "sequence");
			popupWindow = new PopupWindow(popupWindow_view,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			list.clear();
			for (int i = 0; i < rightName.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", rightName[i]);

				list.add(map);
			}


			simpleAdapter = new SimpleAdapter(SearchActivity.this, list,
					R.layout.user_item, new String[] { "name" },
					new int[] { R.id.name });
			listView.setAdapter(simpleAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					s_right.setText(rightName[arg2]);
					// Rows map 0 to pop, 1 to hot and 2 to new; min and max are kept, so the
					// current price range still applies.
					switch (arg2)
					{
					case 0:
						sort = "pop";
						break;
					case 1:
						sort = "hot";
						break;
					case 2:
						sort = "new";
						break;
					default:
						break;
					
					}
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					
					
					container.removeAllViews();
					container.addView(getLocalActivityManager().startActivity(
							"Module1",
							new Intent(SearchActivity.this,
									GuangPictureWallActivity.class)
									.putExtra("column", column_).putExtra("sort", sort).putExtra("min", min).putExtra("max", max)
									.putExtra("from", from)
									.putExtra("tag", tag).putExtra("type", type).putExtra("id", id)
									.addFlags(
											Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
				}
			});
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(right, 0, 0);
			popupWindow.update();
			break;
		}

	}
}
