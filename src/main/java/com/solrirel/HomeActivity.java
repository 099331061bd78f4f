/*
 * Runs a home screen whose swipeable pager shows up to five child activities. Each child is
 * started on demand through the local activity manager, and its decor view is kept in
 * viewList_add. A row of tab labels and underline cursors sits above the pager. A shared mywatch
 * flag decides whether the first tab is hidden. While it is "false", pager index n maps to tab
 * index n+1 in the adapter, the page listener and the tab click listener alike. The broadcasts
 * "mywatch", "position" and "dismiss" change that flag, rebuild the pager and drive a promo popup,
 * while a background request plus a handler message lay out the promo image.
 */
package com.solrirel;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrirel.tool.Config;
import com.solrirel.tool.ExitApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class HomeActivity extends ActivityGroup implements OnClickListener {
	private static final String TAG = "HomeActivity";
	Button xiu;
	/**
	 * Public and static, so these refer to the widgets of whichever instance last ran InitOther or
	 * InitText.
	 */
	public static ImageView type;
	public static ImageView me;
	public static ImageView photoIcon;
	public static ImageView spring_show;
	public static ImageView spring_show_s;
	/**
	 * Static and shared across instances; the type icon and the meng overlay both flip it and send
	 * it in a "type" broadcast.
	 */
	public static boolean show = false;
	public static TextView meng;
	public static int show_count = 1;
	public static String huodongTitle = "";
	/**
	 * Written by the background thread in InitText and read by the handler on message 6; stays
	 * null if the request throws.
	 */
	JSONObject jsonObj_pr;
	private ImageView cursor;
	HorizontalScrollView croll;
	public static ViewPager viewPager;// 页卡内容
	LinearLayout linearLayout1;
	/**
	 * Tab titles; the array length fixes the number of tabs and the number of slots in
	 * viewList_add.
	 */
	String[] sb; // 为左右滑动添加item的更改而更改
	/**
	 * Holds a tab index after onCreate and after a "position" broadcast, but the last selected
	 * pager index after onPageSelected; the page listener compares against it to pick a scroll
	 * direction.
	 */
	int position = 0;
	MyViewPagerAdapter viewAdapter;
	/**
	 * viewList and imageList run in parallel by tab index, and viewList_add caches each tab's page
	 * view, null until instantiateItem builds it.
	 */
	ArrayList<TextView> viewList = new ArrayList<TextView>();
	ArrayList<ImageView> imageList = new ArrayList<ImageView>();
	ArrayList<View> viewList_add = new ArrayList<View>();
	/**
	 * Decor view of the tab 1 activity, started in InitText so the adapter can return it without
	 * starting anything.
	 */
	View myGuang;
	private int bmpW;// 横线图片宽度
	private int offset = 0;// 图片移动的偏移量
	private int currIndex = 0;// 页卡编号
	
	PopupWindow popupWindow;
	PopupWindow popupWindow_ad;
	View view_search;
	EditText edit_search; // 搜索
	View view_ad;
	RelativeLayout top_relative;
	DisplayImageOptions options;// 图片缓存策略
	public static ImageView search;

	/**
	 * "false" hides tab 0 and shifts every pager index up by one; any other value shows all five
	 * tabs.
	 */
	String mywatch = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_guang);
		//关注状态
		mywatch = ExitApplication.getInstance().getMywatch();
		Log.i(TAG, "mywatch: "+mywatch);
		InitOther();
		InitText();
	}

	/**
	 * 初始化其他
	 */
	void InitOther() {
		// 广播 接收者
		appBroadCastReceiver = new AppBroadCastReceiver();
		// One receiver serves all three actions; only "dismiss" is restricted to senders holding
		// Config.BROAD_PERMISSION.
		IntentFilter sendIntent = new IntentFilter("mywatch");
		registerReceiver(appBroadCastReceiver, sendIntent);

		IntentFilter sendIntent2 = new IntentFilter("position");
		registerReceiver(appBroadCastReceiver, sendIntent2);

		IntentFilter sendIntent3 = new IntentFilter("dismiss");
		registerReceiver(appBroadCastReceiver, sendIntent3, Config.BROAD_PERMISSION, null);

		xiu = (Button) findViewById(R.id.xiu);
		xiu.setOnClickListener(this);
		
		search = (ImageView) findViewById(R.id.search);
		type = (ImageView) findViewById(R.id.type);
		me = (ImageView) findViewById(R.id.me);
		type.setOnClickListener(this);
		search.setOnClickListener(this);
		me.setOnClickListener(this);

		croll = (HorizontalScrollView) findViewById(R.id.croll2);

		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);

		viewPager = (ViewPager) findViewById(R.id.vPager);
		// The adapter and page listener are attached to the pager only when a "mywatch" broadcast
		// arrives, so the pager stays empty until then.
		viewAdapter = new MyViewPagerAdapter();
		change = new MyOnPageChangeListener();
		
		LayoutInflater li = LayoutInflater.from(HomeActivity.this);
		view_ad = li.inflate(R.layout.show_spring, null);
		// Full-screen focusable popup for the promo image; any touch on its root view closes it.
		popupWindow_ad = new PopupWindow(view_ad, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popupWindow_ad.setBackgroundDrawable(new BitmapDrawable());
		
		photoIcon = (ImageView) view_ad.findViewById(R.id.photoIcon);
		spring_show_s = (ImageView) view_ad.findViewById(R.id.spring_show_s);
		spring_show_s.setOnClickListener(this);

		view_ad.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow_ad != null && popupWindow_ad.isShowing()) {
					popupWindow_ad.dismiss();
				}
				// Returning false leaves the touch unconsumed after the popup is closed.
				return false;
			}
		});
		
		
		// A second full-screen popup for search; its top bar is animated in each time it opens.
		view_search = li.inflate(R.layout.search_show, null);
		popupWindow = new PopupWindow(view_search, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		top_relative = (RelativeLayout) view_search.findViewById(R.id.top);
		Button cancle = (Button) view_search.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		view_search.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		edit_search = (EditText) view_search.findViewById(R.id.edit);
		edit_search.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On Enter, non-empty text opens SearchActivity with from="search" and tag set to
				// the text. The popup is then closed and the field cleared whether or not a search
				// started. Returning false leaves the key event unconsumed.
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					if (edit_search.getText().toString().length()!=0) {
						Intent search = new Intent(HomeActivity.this, SearchActivity.class);
						search.putExtra("from", "search");
						search.putExtra("tag", edit_search.getText().toString());
						startActivity(search);
					} 
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					edit_search.setText("");
					break;
				}
				return false;
			}
		});

		// This replaces the listener pointing at the activity set above, so taps on search never
		// reach onClick(View).
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(HomeActivity.this, "home_search");
				// Builds a new popup only if the field was nulled; otherwise the one made above is
				// reused.
				if (popupWindow == null) {
					popupWindow = new PopupWindow(view_search,
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT, true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
				}
				// Slides the top bar from x = Config.WIDTH to 0 over 200 ms, so it enters from the
				// right edge.
				TranslateAnimation alphaAnimation_top = new TranslateAnimation(Config.WIDTH, 0, 0, 0);
				alphaAnimation_top.setDuration(200);
				top_relative.setAnimation(alphaAnimation_top);
				alphaAnimation_top.startNow();
				popupWindow.showAtLocation((View) findViewById(R.id.me),
						Gravity.CENTER, 0, 0);
				edit_search.requestFocus();
				// The keyboard request waits 200 ms on a one-shot Timer, the length of the slide,
				// after focus has been moved to the field.
				Timer timer = new Timer();   
		        timer.schedule(new TimerTask() {
					@Override
					public void run() {
		                InputMethodManager inputManager =
		                	(InputMethodManager)edit_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		                inputManager.showSoftInput(edit_search, 0);
					}
		        }, 200);   
			}
		});
	}

	AppBroadCastReceiver appBroadCastReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the single receiver that covers all three filters.
		unregisterReceiver(appBroadCastReceiver);
	}

	/**
	 * 初始化文本
	 */
	void InitText() {
		// Disc-cached, RGB_565 images; used for the promo picture in the handler.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		spring_show = (ImageView) findViewById(R.id.spring_show);
		spring_show.setOnClickListener(this);
		// The request runs off the main thread, and message 6 hands the result to the handler. If
		// it throws, the exception is swallowed, no message is sent and the promo never appears.
		new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					jsonObj_pr = Config
							.getMethod(
									HomeActivity.this,
									"http://app.example/client/android/api/getpromoinfo",
									params);
					handler.sendEmptyMessage(6);
				} catch (Exception e) {

				}
			}
		}.start();
		meng = (TextView) findViewById(R.id.meng);
		// Alpha 100 of 255 makes the overlay translucent. Tapping it does what the type icon does,
		// then hides the overlay.
		meng.getBackground().setAlpha(100);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		meng.setLayoutParams(lp);
		meng.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show = !show;
				Intent intent = new Intent();
				intent.setAction("type");
				intent.putExtra("show", show);
				sendBroadcast(intent);
				meng.setVisibility(View.GONE);
			}
		});
		
		// Defaults to tab 1 when the intent carries no "position".
		position = getIntent().getIntExtra("position",1);

		sb = new String[] { "我关注的", "热门推荐", "搭配日记", "值得买", "微博精选" };

		LayoutInflater inflater = getLayoutInflater();
		viewList.clear();
		linearLayout1.removeAllViews();
		// Each tab gets a label, a cursor and a click listener built from its tab index.
		// viewList_add gets a null slot per tab so instantiateItem can index it by tab.
		for (int i = 0; i < sb.length; i++) {
			View text_view = inflater.inflate(R.layout.item_guang, null);
			TextView text1 = (TextView) text_view.findViewById(R.id.text1);
			ImageView cursor=(ImageView) text_view.findViewById(R.id.cursor);
			imageList.add(cursor);
			text1.setText(sb[i]);
			text1.setOnClickListener(new MyOnClickListener(i));
			// The loop below repaints every tab from position, so this red only lasts until then.
			if (i == 0) {
				text1.setTextColor(Color.RED);
			}
			linearLayout1.addView(text_view);
			viewList.add(text1);
			viewList_add.add(null);
		}
		for (int i = 0; i < viewList.size(); i++) {
			if (i == position) {
				viewList.get(i).setTextColor(Color.RED);
				imageList.get(i).setVisibility(View.VISIBLE);
			} else {
				viewList.get(i).setTextColor(Color.BLACK);
				imageList.get(i).setVisibility(View.GONE);
			}
		}
		
		// Hides both label and cursor, the cursor in case position was 0.
		if (mywatch.equals("false")) {
			viewList.get(0).setVisibility(View.GONE);
			imageList.get(0).setVisibility(View.GONE);
		}
		// Starting the tab 1 activity now gives instantiateItem a ready view for case 1.
		myGuang = getLocalActivityManager()
				.startActivity(
						"guang",
						new Intent(HomeActivity.this, GuangIndexActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
	}

	MyOnPageChangeListener change;

	public class MyOnPageChangeListener implements OnPageChangeListener {

		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Turns the pager index into a tab index, highlights that tab and scrolls the tab strip.
		 * For example, with mywatch "false", page 2 becomes tab 3.
		 */
		public void onPageSelected(int arg0) {

			Log.i(TAG, "onPageSelected arg0: " + arg0);
			int current_p = arg0;
			if (mywatch.equals("false")) {
				arg0++;
			}
			Log.i(TAG, "onPageSelected arg0: " + arg0);

			for (int i = 0; i < viewList.size(); i++) {
				if (i == arg0) {
					viewList.get(i).setTextColor(Color.RED);
					imageList.get(i).setVisibility(View.VISIBLE);
				} else {
					viewList.get(i).setTextColor(Color.BLACK);
					imageList.get(i).setVisibility(View.GONE);
				}
			}
			// Moving forward scrolls to (Config.WIDTH / 4 − 20) × tab and moving back to one step
			// less. With a width of 720 each step is 160 px, so forward to tab 3 gives 480 and
			// back to tab 3 gives 320.
			if (current_p > position) {
				croll.scrollTo((Config.WIDTH / 4 - 20) * arg0, 0);
			} else {
				croll.scrollTo((Config.WIDTH / 4 - 20) * (arg0 - 1), 0);
			}
			// Stores the pager index, not the tab index, for the next comparison.
			position = current_p;
		}
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager index for this tab, fixed when the listener is built from the flag at that moment.
		 * With tab 0 hidden, tab i maps to i − 1. This is why the receiver rebuilds every listener
		 * after the flag changes.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			Log.i(TAG, "i: "+i);
			if (mywatch.equals("false")) {
				index = i - 1;
			}else {
				index = i;
			}
			Log.i(TAG, "index: "+index);
		}
		
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(HomeActivity.this, "guang_tag");
			// Selecting the page fires onPageSelected, which repaints the tabs and scrolls the
			// strip.
			viewPager.setCurrentItem(index);
			Log.i(TAG, "index: "+index);
		}
	};

	/**
	 * Maps pager indexes to tab indexes and serves page views from the viewList_add cache.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Shifts to a tab index when tab 0 is hidden. The view leaves the container but stays
			// cached for the next instantiateItem.
			if (position < viewList_add.size()) {
				if (mywatch.equals("false")) {
					position++;
				}
			}
			try {
				 container.removeView(viewList_add.get(position));
			} catch (Exception e) {
				e.printStackTrace();
				mywatch = "false";
				ExitApplication.getInstance().setMywatch(mywatch);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.i(TAG, "instantiateItem position before: "+position);
			if (mywatch.equals("false")) {
				position++;
			}
			Log.i(TAG, "instantiateItem position after: "+position);
			
			View view = null;
			
			// The first visit to a tab starts its child activity under a fixed id and caches the
			// decor view; later visits re-add the cached view at child index 0.
			if (viewList_add.get(position)==null) {
				Log.i(TAG, "viewList_add.get(position) == null");
				switch (position) {
				case 0:
					view = getLocalActivityManager().startActivity("mywatch", new Intent(HomeActivity.this, MyWatchActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					break;
				case 1:
					view = myGuang;
					break;
				case 2:
					// Tab 2 reuses HuodongActivity, configured by extras with a name, a URL, the
					// top bar hidden and the dapei bottom bar on.
					view = getLocalActivityManager().startActivity("dapei", new Intent(HomeActivity.this, HuodongActivity.class).putExtra("name", "搭配日记").putExtra("top_show", false).putExtra("bottom_show_dapei", "true").putExtra("url", "http://m.app.example/pic/appdapeilist").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					break;
				case 3:
					view = getLocalActivityManager().startActivity("buy", new Intent(HomeActivity.this, BuyActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					break;
				case 4:
					view = getLocalActivityManager().startActivity("weibo", new Intent(HomeActivity.this, WeiboRecActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					break;
				
				default:
					break;
				}
				// Removing and then adding at the same index keeps viewList_add at five entries,
				// with the new view in this tab's slot.
				viewList_add.remove(position);
				viewList_add.add(position, view);
				container.addView(viewList_add.get(position));
			}else {
				Log.i(TAG, "viewList_add.get(position) != null");
				container.addView(viewList_add.get(position),0);
				view = viewList_add.get(position);
			}
			
			return view;
		}

		@Override
		public int getCount() {
			// Four pages while tab 0 is hidden, five otherwise.
			return mywatch.equals("false") ? sb.length-1:sb.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the views themselves, since instantiateItem returns the view it added.
			return arg0 == arg1;
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me:
			SharedPreferences sp_token = getSharedPreferences(
					"user_info", MODE_PRIVATE);
			// The default "1" stands for no stored token. Any other non-null value counts as
			// logged in and opens UserActivity after clearing Config.USER_SHOW; otherwise
			// LoginActivity opens with from="main".
			String token = sp_token.getString("token", "1");

			if (token != null && !token.equals("1")) {
				Config.USER_SHOW = false;
				startActivity(new Intent(this, UserActivity.class));
			} else {
				Intent login = new Intent(this, LoginActivity.class);
				login.putExtra("from", "main");
				startActivity(login);
			}
			break;
		case R.id.xiu:
			startActivity(new Intent(this, XiuMainActivity.class));
			break;
		case R.id.type:
			// Flips show and sends it under action "type", the same as a tap on the meng overlay.
			show = !show ? true : false;
			Intent intent = new Intent();
			intent.setAction("type");
			intent.putExtra("show", show);
			sendBroadcast(intent);
			break;

		case R.id.spring_show:
			// Recreates the popup only if it was nulled, then shows it centred over the window.
			if (popupWindow_ad == null) {
				popupWindow_ad = new PopupWindow(view_ad, LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, true);
				popupWindow_ad.setBackgroundDrawable(new BitmapDrawable());
			} 
			popupWindow_ad.showAtLocation((View) findViewById(R.id.me), Gravity.CENTER,
					0, 0);
			break;
		case R.id.spring_show_s:
			if (popupWindow_ad != null && popupWindow_ad.isShowing()) {
				popupWindow_ad.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 广播 接受者
	 */
	public class AppBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// "mywatch" carries a new flag. Tab 0 is shown or hidden, every tab listener is
			// rebuilt, and the shared adapter and page listener are attached. The current page
			// becomes position − 1 when hidden, so tab 1 becomes page 0.
			if (action.equals("mywatch")) {
				mywatch = intent.getStringExtra("mywatch");
				if (mywatch.equals("false")) {
					viewList.get(0).setVisibility(View.GONE);
					imageList.get(0).setVisibility(View.GONE);
				} else {
					// Showing the label leaves the tab 0 cursor as it was; the highlight loop
					// elsewhere decides it.
					viewList.get(0).setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < viewList.size(); i++) {
					viewList.get(i).setOnClickListener(new MyOnClickListener(i));
				}
				viewPager.setAdapter(viewAdapter);
				viewPager.setOnPageChangeListener(change);
				if (mywatch.equals("false")) {// 未登录关注为false,login为true
					viewPager.setCurrentItem(position-1);
				} else {
					viewPager.setCurrentItem(position);
				}
			} else if (action.equals("position")) {
				// "position" sets the flag from login state, where "login" shows tab 0. It then
				// resets to tab 1, refills the cache with nulls and installs a fresh adapter, so
				// every page is built again.
				String state = intent.getStringExtra("state");
				if (state.equals("login")) {
					mywatch = "true";
				} else {
					mywatch = "false";
				}
				

				// Clearing before the refill below leaves exactly sb.length null slots.
				viewList_add.clear();
				position = 1;
				for (int i = 0; i < viewList.size(); i++) {
					if (i == position) {
						viewList.get(i).setTextColor(Color.RED);
						imageList.get(i).setVisibility(View.VISIBLE);
					} else {
						viewList.get(i).setTextColor(Color.BLACK);
						imageList.get(i).setVisibility(View.GONE);
					}
					viewList.get(i).setOnClickListener(new MyOnClickListener(i));
				}

				for (int i = 0; i < sb.length; i++) {
					viewList_add.add(null);
				}
				if (mywatch.equals("false")) {
					viewList.get(0).setVisibility(View.GONE);
					imageList.get(0).setVisibility(View.GONE);
				} else {
					viewList.get(0).setVisibility(View.VISIBLE);
				}

				viewPager.setAdapter(new MyViewPagerAdapter());
				if (mywatch.equals("false")) {// 未登录关注为false,login为true
					viewPager.setCurrentItem(position-1);
				} else {
					viewPager.setCurrentItem(position);
				}
			}else if (action.equals("dismiss")) {
				String state = intent.getStringExtra("state");
				// A "show" state opens the promo popup. Any other state acts like a tap on the
				// promo image, using the is_show and promo_url extras, and then closes the popup.
				if (state.equals("show")) {
					if (popupWindow_ad == null) {
						popupWindow_ad = new PopupWindow(view_ad, LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT, true);
						popupWindow_ad.setBackgroundDrawable(new BitmapDrawable());
					}
					popupWindow_ad.showAtLocation((View) findViewById(R.id.me), Gravity.CENTER,
							0, 0);
				}else {
					String is_show = intent.getStringExtra("is_show");
					String promo_url = intent.getStringExtra("promo_url");
					if (is_show.equals("1")) {
						startActivity(new Intent(HomeActivity.this, HuodongActivity.class).putExtra("url", promo_url).putExtra("name", huodongTitle));
					} else {
						startActivity(new Intent(HomeActivity.this, XiuMainActivity.class));
					}
					if (popupWindow_ad != null && popupWindow_ad.isShowing()) {
						popupWindow_ad.dismiss();
					}
				}
			}
			
			// Runs after every action, "dismiss" included, so the current flag is always written
			// back.
			ExitApplication.getInstance().setMywatch(mywatch);;
			Log.i(TAG, "setMywatch: "+mywatch);
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				try {
					// Reads data.o2oInfo. A null jsonObj_pr or a missing key ends in the empty
					// catch and leaves the promo unset.
					JSONObject jsonObj_o2o = jsonObj_pr.getJSONObject("data")
							.getJSONObject("o2oInfo");
					final String is_show = jsonObj_o2o.getString("is_show2");
					final String promo_url = jsonObj_o2o.getString("promo_url2");
					final String promo_pic = jsonObj_o2o.getString("promo_pic2");

					// The image spans Config.WIDTH at a 640:500 ratio, sitting above the close
					// button with 10 px side margins. At width 720 the height is 720 × 500 / 640 =
					// 562 after integer division.
					RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(Config.WIDTH, Config.WIDTH*500/640);
					mLayoutParams.addRule(RelativeLayout.ABOVE, R.id.spring_show_s);
					mLayoutParams.leftMargin = 10;
					mLayoutParams.rightMargin = 10;
					photoIcon.setLayoutParams(mLayoutParams);
					photoIcon.setScaleType(ScaleType.FIT_XY);
					photoIcon.setBackgroundResource(R.drawable.bg_show_spring_03_03);
					ImageLoader.getInstance().displayImage(promo_pic,
							photoIcon, options);
					// "0" hides the promo icon. Any other value shows it and opens the popup at
					// once.
					if (is_show.equals("0")) {
						spring_show.setVisibility(View.GONE);
					} else {
						spring_show.setVisibility(View.VISIBLE);
						if (popupWindow_ad == null) {
							popupWindow_ad = new PopupWindow(view_ad, LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT, true);
							popupWindow_ad.setBackgroundDrawable(new BitmapDrawable());
						}
						Log.i("dev", ".........");
						popupWindow_ad.showAtLocation((View) findViewById(R.id.me), Gravity.CENTER,
								0, 0);
					}
					photoIcon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only "1" opens promo_url in HuodongActivity titled with
							// huodongTitle; any other shown value opens XiuMainActivity instead.
							if (is_show.equals("1")) {
								startActivity(new Intent(HomeActivity.this, HuodongActivity.class).putExtra("url", promo_url).putExtra("name", huodongTitle));
							} else {
								startActivity(new Intent(HomeActivity.this, XiuMainActivity.class));
							}
							if (popupWindow_ad != null && popupWindow_ad.isShowing()) {
								popupWindow_ad.dismiss();
							}
						}
					});
				} catch (Exception e) {
				}
				break;
			}
		}
	};
}
