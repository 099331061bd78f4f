/*
 * Builds the home screen: a child activity (IndexPictureWallActivity) is embedded in container, a
 * full-screen search popup launches SearchActivity with the typed tag, and a slide-down promo
 * panel (convertView) holds a banner gallery. Two background threads fetch the banner list (once,
 * in onCreate, message 5) and the promo settings (on every onResume, message 6), and handler
 * applies both on the main thread, filling list_ad and setting is_show and promo_url, which banner
 * clicks read. The dianji and xiu_b flags are shared between onClick and lahuan to decide whether
 * the panel opens or closes. A DATA_SUCCESS broadcast hides the loading GIF and records
 * load_success, which onResume checks; the receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.solrirel;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.solrirel.adapter.ImageAdapter2;
import com.solrirel.tool.Config;
import com.solrirel.tool.GuideGallery;
import com.solrirel.tool.PageIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class IndexActivity extends ActivityGroup implements
		android.view.View.OnClickListener {

	/**
	 * Holds the decor view of the child activity started under the id "Module1".
	 */
	private FrameLayout container = null;
	RelativeLayout flow, top_flow, top_relative_index;
	Button xiu;
	PageIndicatorView mPageView;
	GuideGallery gallery2;
	String promo_url;
	/**
	 * Static, so other classes can read it without an instance; it is assigned when message 6 is
	 * handled.
	 */
	public static String promo_pic;
	String is_show;
	ArrayList<HashMap<String, Object>> list_ad;
	JSONObject jsonObj_ad;
	JSONObject jsonObj_pr;
	/**
	 * Read by lahuan to pick the slide direction. After the open animation from onClick ends it is
	 * false, and after lahuan's close animation ends it is true.
	 */
	boolean dianji = false;
	GifView gf1;
	RelativeLayout all;
	Display disPlay;
	View convertView;
	RelativeLayout dianji_guang;
	public static  ImageView top;
	/**
	 * Holds the "data_sucess" extra from the last DATA_SUCCESS broadcast, or 3 if the extra is
	 * missing; onResume acts only on the value 2.
	 */
	int load_success = 0;
	/**
	 * True means the next click on xiu or dianji_guang runs the open branch of onClick, false
	 * means it calls lahuan; onClick flips it after every click.
	 */
	boolean xiu_b=true;
	TranslateAnimation alphaAnimation2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.index);
		xiu = (Button) findViewById(R.id.xiu);
		xiu.setOnClickListener(this);
		flow = (RelativeLayout) findViewById(R.id.flow);
		top_relative_index=(RelativeLayout) findViewById(R.id.top_relative);
		LayoutInflater li = LayoutInflater.from(this);
		view_search = li.inflate(R.layout.search_show, null);
		// The last argument makes the popup focusable, so edit_search inside it can take keyboard
		// input.
		popupWindow = new PopupWindow(view_search, LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT, true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		 top_relative=(RelativeLayout) view_search.findViewById(R.id.top);
		Button cancle = (Button) view_search.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		// Any touch that reaches the popup's root view closes the popup; returning false leaves
		// the touch unconsumed.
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

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				// 66 is KeyEvent.KEYCODE_ENTER. No key action is checked, so this runs for both
				// the down and the up event. The first pass starts the search and clears the text,
				// so the second pass finds empty text and starts nothing. Empty text still closes
				// the popup.
				case 66:
					if (edit_search.getText().toString().length() != 0) {
						Intent i = new Intent(IndexActivity.this,
								SearchActivity.class);
						i.putExtra("from", "search");
						i.putExtra("tag", edit_search.getText().toString());
						startActivity(i);
					}
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					edit_search.setText("");
					break;
				default:
					break;
				}
				return false;
			}
		});

		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(IndexActivity.this, "home_search");
				if (popupWindow == null) {
					popupWindow = new PopupWindow(view_search,
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
				}
				// Slides the search bar in from the right edge: x moves from Config.WIDTH to 0
				// over 200 ms.
				TranslateAnimation   alphaAnimation_top = new TranslateAnimation(Config.WIDTH, 0,0,0);
				alphaAnimation_top.setDuration(200);
				top_relative.setAnimation(alphaAnimation_top);
				alphaAnimation_top.startNow();
				
				popupWindow.showAtLocation((View) findViewById(R.id.flow),
						Gravity.CENTER, 0, 0);
				edit_search.requestFocus();
				// The keyboard is requested on a Timer thread 200 ms later, which is the length of
				// the slide-in. By then the popup is showing and edit_search has focus.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) edit_search
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(edit_search, 0);
					}
				}, 200);
			}
		});

		gf1 = (GifView) findViewById(R.id.gif1);
		gf1.setGifImage(R.drawable.loading2);
		gf1.setGifImageType(GifView.GifImageType.WAIT_FINISH);
		top=(ImageView) findViewById(R.id.top);
		list_ad = new ArrayList<HashMap<String, Object>>();
		disPlay = this.getWindowManager().getDefaultDisplay();
		all = (RelativeLayout) findViewById(R.id.all);
		 convertView = li.inflate(R.layout.show, null);
		 // An alpha of 125 out of 255 gives a roughly half-transparent black behind the banner.
		 int color = Color.argb(125, 0, 0, 0);
			convertView.setBackgroundColor(color);
		mPageView = (PageIndicatorView) convertView.findViewById(R.id.pageView);

		gallery2 = (GuideGallery) convertView.findViewById(R.id.banner2);
		gallery2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int i,
					long id) {
				MobclickAgent.onEvent(IndexActivity.this, "home_ad");
				// Keeps the page dots in step with the banner index the gallery selects.
				mPageView.setCurrentPage(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		/* 点击事件 */
		gallery2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i,
					long id) {
				MobclickAgent.onEvent(IndexActivity.this, "home_ad_onclick");
				// is_show and promo_url are filled when message 6 is handled.
				if (is_show.equals("1")) {// 如果首页点击不打开内部展示页，则跳转到对应的URL
					startActivity(new Intent(IndexActivity.this,
							HuodongActivity.class).putExtra("url", promo_url)
							.putExtra("name", "秀在中国"));
				} else {// 否则打开秀在中国内部页面
					startActivity(new Intent(IndexActivity.this,
							XiuMainActivity.class));
				}
			}
		});

		top_flow = (RelativeLayout) convertView.findViewById(R.id.top_flow);
		top_flow.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lahuan();
			}
		});

		// Runs the request off the main thread. Message 5 hides the loading animation and fills
		// the promo panel's pictures. An exception is swallowed, so the animation stays until the
		// DATA_SUCCESS broadcast hides it.
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					jsonObj_ad = Config
							.getMethod(
									IndexActivity.this,
									"http://api.example/client/android/api/getbannerall",
									params);
					handler.sendEmptyMessage(5);
				} catch (Exception e) {
				}
			}
		}.start();
		
		

		container = (FrameLayout) findViewById(R.id.containerBody);
		// startActivity returns the child's Window, and its decor view becomes the only child of
		// container. FLAG_ACTIVITY_CLEAR_TOP is set on the intent for the "Module1" child.
		container.addView(getLocalActivityManager()
				.startActivity(
						"Module1",
						new Intent(IndexActivity.this,
								IndexPictureWallActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	
		// 注册广播
		dataBroadCastReceiver = new DataBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter(Config.DATA_SUCCESS);
		registerReceiver(dataBroadCastReceiver, intentFilter);
	}

	/**
	 * Slides top_flow by ImageAdapter2.HEIGHT_AD over 200 ms: up when dianji is false, down when
	 * it is true. With a height of 300, closing translates y from 0 to -300.
	 */
	public void lahuan() {
		TranslateAnimation alphaAnimation = null;
		if (!dianji) {
			alphaAnimation = new TranslateAnimation(0, 0,
					0,-ImageAdapter2.HEIGHT_AD);
		} else {
			alphaAnimation = new TranslateAnimation(0, 0,0,ImageAdapter2.HEIGHT_AD);
		}

		alphaAnimation.setDuration(200);
		// The dark background is reapplied only on the downward (reopening) slide.
		if (dianji) {
			int color = Color.argb(120, 0, 0, 0);
			convertView.setBackgroundColor(color);
		}
		top_flow.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A TranslateAnimation moves only the drawing, not the bounds. Clearing it and
				// then calling layout fixes top_flow at the position it slid to. When closing,
				// convertView is also detached from all.
				top_flow.clearAnimation();
				if (dianji) {
					dianji = false;
					top_flow.layout(0, 0, disPlay.getWidth(),
							disPlay.getHeight());
				} else {
					dianji = true;
					top_flow.layout(0, -ImageAdapter2.HEIGHT_AD, disPlay.getWidth(),
							disPlay.getHeight());
					all.removeView(convertView);
				}
			}
		});
	}

	DataBroadCastReceiver dataBroadCastReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call at the end of onCreate.
		unregisterReceiver(dataBroadCastReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// xiu is made visible again every time the activity resumes.
		xiu.setVisibility(View.VISIBLE);
		/*
		 * 异步请求
		 */
		new Thread() {
			public void run() {
				try {

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					jsonObj_pr = Config
							.getMethod(
									IndexActivity.this,
									"http://api.example/client/android/api/getpromoinfo",
									params);
					handler.sendEmptyMessage(6);

					
				} catch (Exception e) {
				}
			}
		}.start();



		// load_success 2 comes from the broadcast. Here the embedded wall is torn down and started
		// again, so it rebuilds its views.
		if (load_success == 2) {
			container.removeAllViews();
			container.addView(getLocalActivityManager()
					.startActivity(
							"Module1",
							new Intent(IndexActivity.this,
									IndexPictureWallActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		}
	}
	


	/**
	 * Created during construction on the main thread, so both worker threads' messages are handled
	 * on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// For each element of "data", copies its pic_url into a new map appended to list_ad;
			// three elements give three maps. JSON errors are swallowed, so any maps added before
			// the failure stay in list_ad.
			case 5:
				gf1.setVisibility(View.GONE);
				try {
					JSONArray ads = jsonObj_ad.getJSONArray("data");
					for (int i = 0; i < ads.length(); i++) {
						HashMap<String, Object> ad = new HashMap<String, Object>();
						ad.put("pic_url", ads.getJSONObject(i).getString("pic_url"));
						list_ad.add(ad);
					}
					gallery2.setAdapter(new ImageAdapter2(IndexActivity.this, list_ad));
				} catch (Exception e) {
				}
				break;
			case 6:
				try {
					// Reads data.o2oInfo from the promo response, then sets a fresh adapter over
					// the same list_ad, so the banner redraws with the current list.
					JSONObject jsonObj_o2o = jsonObj_pr.getJSONObject("data")
							.getJSONObject("o2oInfo");
					is_show = jsonObj_o2o.getString("is_show");
					promo_url = jsonObj_o2o.getString("promo_url");
					promo_pic = jsonObj_o2o.getString("promo_pic");

					ImageAdapter2 imageAdapter2 = new ImageAdapter2(
							IndexActivity.this, list_ad);
					gallery2.setAdapter(imageAdapter2);

				} catch (Exception e) {

				}
				break;
			}
		}
	};

	PopupWindow popupWindow;

	ImageView search;

	EditText edit_search;

	View view_search;
	RelativeLayout top_relative;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiu:
		case R.id.dianji_guang:
			if(xiu_b){
			MobclickAgent.onEvent(IndexActivity.this, "home_ad");
			// top_flow starts HEIGHT_AD above its normal place. convertView gets a top margin
			// equal to top_relative_index's height, which puts it below the title bar, before it
			// is added to all.
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mLayoutParams.topMargin = -ImageAdapter2.HEIGHT_AD;
			top_flow.setLayoutParams(mLayoutParams);
			RelativeLayout.LayoutParams mLayoutParams2 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mLayoutParams2.topMargin = top_relative_index.getHeight();
			top_flow.setLayoutParams(mLayoutParams);
			convertView.setLayoutParams(mLayoutParams2);
			all.addView(convertView);
			TranslateAnimation alphaAnimation = new TranslateAnimation(0, 0,
					0,ImageAdapter2.HEIGHT_AD);
			alphaAnimation.setDuration(200);
			int color = Color.argb(120, 0, 0, 0);
			convertView.setBackgroundColor(color);
			top_flow.startAnimation(alphaAnimation);
			// Set before the animation ends, so onAnimationEnd below takes its first branch. That
			// branch clears dianji and resets top_flow's margin to 0, leaving the panel open.
			dianji = true;
			alphaAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					top_flow.clearAnimation();
					if (dianji) {
						dianji = false;
						top_flow.layout(0, 0, disPlay.getWidth(),
								disPlay.getHeight()+top_relative_index.getHeight());
						RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
						mLayoutParams.topMargin = 0;
						top_flow.setLayoutParams(mLayoutParams);
					} else {
						dianji = true;
						top_flow.layout(0, -ImageAdapter2.HEIGHT_AD, disPlay.getWidth(),
								disPlay.getHeight());
						flow.removeView(convertView);
					}
				}
			});
			}else{
				
				lahuan();
			}
			// Inverts xiu_b after every click, so clicks alternate between opening and closing.
			xiu_b=!xiu_b?true:false;
			break;
		default:
			break;
		}
	}

	public class DataBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			gf1.setVisibility(View.GONE);
			// 3 is the fallback when the intent has no "data_sucess" extra.
			load_success = intent.getIntExtra("data_sucess", 3);
		}
	}
}
