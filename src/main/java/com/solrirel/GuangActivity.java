/*
 * Hosts a tab strip of titles above a ViewPager whose pages are decor views of
 * GuangPictureWallActivity instances started through the LocalActivityManager. InitOther binds
 * views, registers the Config.DATA_PULL receiver and sets sort and the adapter, so it must run
 * before InitText. InitText reads titles, tags, type and position from the intent and builds the
 * tabs and the first two pages. Later pages are started lazily by MyViewPagerAdapter and cached in
 * viewList_add. A broadcast with data 0 makes the next onResume rebuild everything, and the
 * new/hot toggle empties the cache so pages restart with the new sort.
 */
package com.solrirel;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuangActivity extends ActivityGroup implements View.OnClickListener {

	LinearLayout linearLayout1;
	TextView more23;
	ImageView home;
	ImageView guang_new;
	JSONObject jsonObj;
	JSONObject jsonObj2;
	HorizontalScrollView croll;
	String[] sb;
	String[] tagArray;
	String type;
	String token;
	View popupWindow_view;
	int positon_pic = 1;
	private int bmpW;

	// 动画图片偏移量
	private int offset = 0;
	/**
	 * ViewPager
	 */
	private ViewPager viewPager;
	/**
	 * 页面内容集合
	 */
	private List<View> views;
	/**
	 * The one adapter reused by every InitText call; it reports sb.length pages.
	 */
	MyViewPagerAdapter viewAdapter;
	/**
	 * Index of the selected page. It starts from the intent, is updated in onPageSelected, and is
	 * read by the scroll handler and the sort toggle.
	 */
	int position = 0;
	/**
	 * Tab TextViews; the entry at index i controls page i.
	 */
	ArrayList<TextView> viewList = new ArrayList<TextView>();
	/**
	 * Page cache parallel to the pager, where null means the page's activity has not been started
	 * yet. After InitText its size equals sb.length.
	 */
	ArrayList<View> viewList_add = new ArrayList<View>();

	/**
	 * Used only in featured mode, where it is indexed by page, so that mode supports at most five
	 * pages.
	 */
	String[] typeList = new String[] { "", "clothes", "shoes", "bags", "accessary" };
	/**
	 * 2 means idle; the receiver sets 0 to ask onResume for a full rebuild.
	 */
	int data_success = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guang_test);
		InitOther();
		InitText();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The rebuild runs only while Config.GUANG_SHOW is set, and the flag is cleared afterwards
		// so each setting causes one rebuild.
		if (Config.GUANG_SHOW) {
			setIntent(intent);
			InitText();
			Config.GUANG_SHOW = false;
		}
	}

	void InitOther() {
		AppBroadCastReceiver appBroadCastReceiver = new AppBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter(Config.DATA_PULL);
		registerReceiver(appBroadCastReceiver, intentFilter);
		top = (RelativeLayout) findViewById(R.id.top);
		caodan = (RelativeLayout) findViewById(R.id.caodan);
		more23 = (TextView) findViewById(R.id.more23);
		more23.setOnClickListener(this);

		home = (ImageView) findViewById(R.id.home);
		// Both the home and sort buttons start hidden.
		home.setVisibility(View.GONE);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Highlights the home tab in MainActivity and swaps its container for
				// IndexActivity, started under id "index".
				MainActivity.index.setBackgroundResource(R.drawable.home_select);
				MainActivity.guang.setBackgroundResource(R.drawable.guang_3);
				MainActivity.buy.setBackgroundResource(R.drawable.buy_3);
				MainActivity.me.setBackgroundResource(R.drawable.me_3);
				MainActivity.container.removeAllViews();
				MainActivity.container.addView(((ActivityGroup) MainActivity.mainContext).getLocalActivityManager()
						.startActivity("index", new Intent(GuangActivity.this, IndexActivity.class)).getDecorView());
				home.setVisibility(View.GONE);
			}
		});

		guang_new = (ImageView) findViewById(R.id.new_guang);
		guang_new.setVisibility(View.GONE);
		guang_new.setOnClickListener(this);
		croll = (HorizontalScrollView) findViewById(R.id.croll2);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		viewPager = (ViewPager) findViewById(R.id.vPager);

		views = new ArrayList<View>();
		Config.GF1 = (GifView) findViewById(R.id.gif1);
		Config.GF1.setGifImage(R.drawable.loading2);
		Config.GF1.setGifImageType(GifView.GifImageType.WAIT_FINISH);

		// Must be set before InitText, because every page intent carries "sort".
		sort = "new";

		viewAdapter = new MyViewPagerAdapter(views);

	}

	void InitText() {
		Config.SHOW_GUANG = true;
		Config.FROM_GUANG = false;
		// Makes caodan fill its parent with no top margin.
		RelativeLayout.LayoutParams mLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mLayoutParams2.topMargin = 0;
		caodan.setLayoutParams(mLayoutParams2);
		// In non-featured mode, instantiateItem indexes tagArray by page, so it needs at least as
		// many entries as sb.
		sb = getIntent().getStringArrayExtra("title");
		tagArray = getIntent().getStringArrayExtra("tag");
		type = getIntent().getStringExtra("type");
		if (type == null) {
			type = "clothes";
		}
		position = getIntent().getIntExtra("position", 0);

		// With no titles supplied, five built-in titles are used; the first one switches on
		// featured mode below.
		if (sb == null) {
			sb = new String[5];
			sb[0] = "小爱精选";
			sb[1] = "衣服";
			sb[2] = "鞋子";
			sb[3] = "包包";
			sb[4] = "配饰";

			tagArray = new String[5];
			tagArray[0] = "小爱精选";
			tagArray[1] = "衣服";
			tagArray[2] = "鞋子";
			tagArray[3] = "包包";
			tagArray[4] = "配饰";
		}

		LayoutInflater inflater = getLayoutInflater();
		viewList.clear();
		linearLayout1.removeAllViews();
		// One tab per title, and each click listener keeps its own page index.
		for (int i = 0; i < sb.length; i++) {
			View text_view = inflater.inflate(R.layout.item_guang, null);
			TextView text1 = (TextView) text_view.findViewById(R.id.text1);
			text1.setText(sb[i]);
			text1.setOnClickListener(new MyOnClickListener(i));
			if (i == 0) {
				text1.setTextColor(0xffff0000);
			}
			linearLayout1.addView(text_view);
			viewList.add(text1);
		}

		Intent module3;
		View view1 = null, view2 = null;
		views.clear();
		// In featured mode, pages are chosen by type. Page 0 has no type, and page 1 is "clothes".
		// Otherwise all pages share the intent's type and differ by tag. Page n runs as "view" +
		// (n + 1), so starting one page never replaces another's activity.
		if (sb[0].equals("小爱精选")) {
			module3 = new Intent(GuangActivity.this, GuangPictureWallActivity.class).putExtra("sort", sort).putExtra("from", "tag").putExtra("position", 0)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			view1 = getLocalActivityManager().startActivity("view1", module3).getDecorView();

			module3 = new Intent(GuangActivity.this, GuangPictureWallActivity.class).putExtra("sort", sort).putExtra("from", "tag").putExtra("type", "clothes")
					.putExtra("position", 1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			view2 = getLocalActivityManager().startActivity("view2", module3).getDecorView();
		} else {
			module3 = new Intent(GuangActivity.this, GuangPictureWallActivity.class).putExtra("sort", sort).putExtra("from", "tag").putExtra("tag", tagArray[0])
					.putExtra("type", type).putExtra("position", 0).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			view1 = getLocalActivityManager().startActivity("view1", module3).getDecorView();

			module3 = new Intent(GuangActivity.this, GuangPictureWallActivity.class).putExtra("sort", sort).putExtra("from", "tag").putExtra("tag", tagArray[1])
					.putExtra("type", type).putExtra("position", 1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			view2 = getLocalActivityManager().startActivity("view2", module3).getDecorView();
		}

		// The first two pages go into both views and the cache.
		views.add(view1);
		views.add(view2);
		viewList_add.clear();
		viewList_add.add(view1);
		viewList_add.add(view2);
		// Remaining pages are created lazily in instantiateItem
		for (int i = 2; i < sb.length; i++) {
			// Five titles, for example, give the cache [view1, view2, null, null, null].
			viewList_add.add(null);
		}

		viewPager.setAdapter(viewAdapter);
		viewPager.setCurrentItem(position);
		// The listener is attached after setCurrentItem, so the initial jump is not reported to
		// it; the loop below colours the tabs by hand instead.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		for (int i = 0; i < viewList.size(); i++) {
			if (i == position) {
				viewList.get(i).setTextColor(0xffff0000);
			} else {
				viewList.get(i).setTextColor(0xff000000);
			}
		}

	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		// 页卡1-->页卡2 偏移量
		int one = offset * 2 + bmpW;

		// 页卡1 -> 页卡3 偏移量
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

			// 记录或刷新当前对应的位置
			int current_p = arg0;
			for (int i = 0; i < viewList.size(); i++) {
				if (i == arg0) {
					viewList.get(i).setTextColor(0xffff0000);
				} else {
					viewList.get(i).setTextColor(0xff000000);
				}
			}
			// Moving forward scrolls the strip to step × new index, where step is WIDTH/4 − 20.
			// Moving back uses one step less. With WIDTH 480 the step is 100, so going to page 3
			// lands at 300 and going back to page 3 lands at 200.
			if (current_p > position) {
				croll.scrollTo((Config.WIDTH / 4 - 20) * arg0, 0);
			} else {
				croll.scrollTo((Config.WIDTH / 4 - 20) * (arg0 - 1), 0);

			}

			// Updated last, because the comparison above needs the previous page.
			position = current_p;
		}

	}

	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews = new ArrayList<View>();

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in viewList_add, so revisiting the page re-adds it rather than
			// restarting its activity.
			if (position < viewList_add.size()) {
				container.removeView(viewList_add.get(position));// 删除页卡
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			Intent module3;
			View view;
			// A null slot means the page was never started. Its view is written back at the same
			// index so the cache stays aligned with page numbers.
			if (viewList_add.get(position) == null) {
				if (sb[0].equals("小爱精选")) {
					module3 = new Intent(GuangActivity.this, GuangPictureWallActivity.class).putExtra("sort", sort).putExtra("from", "tag")
							.putExtra("type", typeList[position]).putExtra("position", position).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					view = getLocalActivityManager().startActivity("view" + (position + 1), module3).getDecorView();
				} else {
					module3 = new Intent(GuangActivity.this, GuangPictureWallActivity.class).putExtra("sort", sort).putExtra("from", "tag").putExtra("type", type)
							.putExtra("tag", tagArray[position]).putExtra("position", position).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					view = getLocalActivityManager().startActivity("view" + (position + 1), module3).getDecorView();
				}
				viewList_add.remove(position);
				viewList_add.add(position, view);
				container.addView(view, 0);
				// Message 4 realigns the tab strip with the selected page after every page
				// creation.
				handler.sendEmptyMessage(4);
			} else {
				container.addView(viewList_add.get(position), 0);
				handler.sendEmptyMessage(4);
				view = viewList_add.get(position);
			}
			// 返回该view对象，作为key
			return view;
		}

		@Override
		public int getCount() {
			return sb.length;// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself, so the key and the view are the same
			// object.
			return arg0 == arg1;
		}
	}

	private class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(GuangActivity.this, "guang_tag");
			// Only moves the pager; onPageSelected then does the recolouring and scrolling.
			viewPager.setCurrentItem(index);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Config.FROM_GUANG = true;
		// Reset to 2 before rebuilding so one broadcast causes a single rebuild.
		if (data_success == 0) {
			data_success = 2;
			InitText();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Config.FROM_GUANG = false;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.new_guang:
			// show_guang starts false, so the first click selects "hot". Either branch empties the
			// cache and sets a fresh adapter, so every page is started again with the new sort.
			if (show_guang) {
				MobclickAgent.onEvent(GuangActivity.this, "guang_new");
				sort = "new";
				guang_new.setBackgroundResource(R.drawable.new_guang);
				viewList_add.clear();
				for (int i = 0; i < sb.length; i++) {
					viewList_add.add(null);
				}
				viewPager.setAdapter(new MyViewPagerAdapter(views));
				viewPager.setCurrentItem(position);
			} else {
				MobclickAgent.onEvent(GuangActivity.this, "guang_hot");
				sort = "hot";
				guang_new.setBackgroundResource(R.drawable.hot_guang);
				viewList_add.clear();
				for (int i = 0; i < sb.length; i++) {
					viewList_add.add(null);
				}
				viewPager.setAdapter(new MyViewPagerAdapter(views));
				viewPager.setCurrentItem(position);
			}
			show_guang = !show_guang;
			break;
		case R.id.more23:
			MobclickAgent.onEvent(GuangActivity.this, "guang_search");
			Config.INDEX_MORE = false;
			// The activity is started from the parent context.
			startActivity(new Intent(getParent(), FenLeiActivity.class));
			break;

		}
	}

	String sort;
	/**
	 * Both are assigned in InitOther from this activity's layout.
	 */
	public static RelativeLayout top;
	public static RelativeLayout caodan;

	public int purchaseitem_radio_text = R.string.download_fail;
	/**
	 * Toggle state: false means the next click selects "hot".
	 */
	boolean show_guang = false;

	public class AppBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int position = intent.getIntExtra("position", 0);
			// data defaults to 3. Only an exact 0 arms the rebuild, and any other value cancels a
			// pending one.
			int data = intent.getIntExtra("data", 3);
			if (data == 0) {
				data_success = 0;
			} else {
				data_success = 2;
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// Scrolls the strip to step × position, where step is WIDTH/4 − 20; with WIDTH 480
				// and position 2 it lands at x = 200.
				croll.scrollTo((Config.WIDTH / 4 - 20) * position, 0);
				break;
			}
		}

	};

}
