/*
 * Runs the app's main screen, a bottom bar of four equal tabs whose screens are child activities
 * started through the activity group's local manager and placed into one shared frame. onCreate
 * sets up image loading, sizes the tabs from the screen width and calls init_go, which uses push
 * flags to choose the first screen or to leave for a standalone one. Background threads put server
 * replies into fields and post message codes to the handler, which turns them into notice popups
 * (5) and a promo banner on the home screen (6). The static views, container and mainContext are
 * shared with other screens. Pressing back twice within two seconds saves the mywatch setting and
 * ends the process.
 */
package com.solrirel;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.solrirel.data.UserData;
import com.solrirel.tool.Config;
import com.solrirel.tool.ExitApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主程序
 * 
 */
public class MainActivity extends ActivityGroup implements OnClickListener {
	/**
	 * Static so other code can restyle the bar; onClick looks these up again before using them,
	 * except in the user tab branch.
	 */
	public static ImageView index, guang, buy, me;
	/**
	 * Each cell is set to a quarter of the screen width in onCreate.
	 */
	public static RelativeLayout index_relative, guang_relative, buy_relative,
			me_relative;
	/**
	 * Background threads fill these and then post a message code: jsonObj_note before 5 and
	 * jsonObj_pr before 6; case 3 reads jsonObj_rule and stops when it is null.
	 */
	JSONObject jsonObj, jsonObj_note, jsonObj_pr, jsonObj_rule;
	/**
	 * Ids from userData, joined into one comma-separated parameter for the like upload.
	 */
	ArrayList<String> picId = new ArrayList<String>();
	DisplayImageOptions options;
	/**
	 * A stored value of "1" is the default when no token exists and is treated as logged out;
	 * notice_v is sent as nid to the notice request.
	 */
	String token, notice_v;//notice消息id，用来区别是否是新消息
	/**
	 * Time of the back press that last showed the exit toast; 0 means the first press always shows
	 * it.
	 */
	long exitTime = 0;
	/** When the home tab was last tapped; a second tap within two seconds scrolls the feed up. */
	long indexTime = 0;
	RelativeLayout bottom;
	RelativeLayout danteng;
	int i = 0;
	ArrayList<AlertDialog.Builder> alert_list = new ArrayList<AlertDialog.Builder>();
	/**
	 * Notice popups after the first, waiting their turn; each cancel tap shows and removes the
	 * head of the list.
	 */
	ArrayList<PopupWindow> pop_list = new ArrayList<PopupWindow>();
	/**
	 * Frame that holds the decor view of whichever tab activity is current; every switch empties
	 * it first, so it holds one screen at a time.
	 */
	public static FrameLayout container = null;
	/**
	 * show_s becomes true when the user screen is opened and false on the buy tab.
	 */
	public static boolean show_me = false, show_s = false;
	Button notice;
	UserData userData;
	JSONArray rule_white, rule_end, rule_redirect;
	/**
	 * Set in onCreate; the notice handler casts it back to ActivityGroup to swap the buy tab in.
	 */
	public static Context mainContext;
	private static final String TAG = "MainActivity";

	/**
	 * Preferences file and key holding the mywatch setting as text, read as "false" when absent.
	 */
	private static final String SETTING = "setting";
	private static final String SETTING_FIELD_MYWATCH = "mywatch";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs before anything else, so ExitApplication holds the stored setting before any child
		// screen starts.
		getMywatchStatus();
		// RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory at the cost of
		// transparency.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3) so they yield to the UI thread, and
		// LIFO loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		sp.getString("aid", "140648");
		danteng = (RelativeLayout) findViewById(R.id.danteng);
		// Only a warning; startup continues and the requests below simply fail without a network.
		if (!Config.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
		}
		// Assigned before init_go and before any handler message can arrive, because the notice
		// handler casts it.
		mainContext = this;
		ExitApplication.getInstance().addActivity(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);// umeng自动更新
		index = (ImageView) findViewById(R.id.index);
		guang = (ImageView) findViewById(R.id.guang);
		buy = (ImageView) findViewById(R.id.buy);
		me = (ImageView) findViewById(R.id.me);
		userData = new UserData(this);
		SharedPreferences user_Info = getSharedPreferences("user_info",
				MODE_PRIVATE);
		token = user_Info.getString("token", "1");
		notice_v = user_Info.getString("notice", "1");
		index_relative = (RelativeLayout) findViewById(R.id.index_relative);
		guang_relative = (RelativeLayout) findViewById(R.id.guang_relative);
		buy_relative = (RelativeLayout) findViewById(R.id.buy_relative);
		me_relative = (RelativeLayout) findViewById(R.id.me_relative);
		index_relative.setOnClickListener(this);
		guang_relative.setOnClickListener(this);
		buy_relative.setOnClickListener(this);
		me_relative.setOnClickListener(this);
		// Config.WIDTH is used again in message 6 for the banner size; for example a 1080-pixel
		// screen gives each tab 1080 / 4 = 270 pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Config.WIDTH = dm.widthPixels;
		Config.HEIGHT = dm.heightPixels;
		ViewGroup.LayoutParams lp0 = index_relative.getLayoutParams();
		lp0.width = (dm.widthPixels) / 4;
		index_relative.setLayoutParams(lp0);
		ViewGroup.LayoutParams lp = guang_relative.getLayoutParams();
		lp.width = (dm.widthPixels) / 4;
		guang_relative.setLayoutParams(lp);
		ViewGroup.LayoutParams lp3 = buy_relative.getLayoutParams();
		lp3.width = (dm.widthPixels) / 4;
		buy_relative.setLayoutParams(lp3);
		ViewGroup.LayoutParams lp4 = me_relative.getLayoutParams();
		lp4.width = (dm.widthPixels) / 4;
		me_relative.setLayoutParams(lp4);
		// The badge is hidden when the user tab is opened.
		Config.NOTICE_ME = (Button) findViewById(R.id.notice_me);
		container = (FrameLayout) findViewById(R.id.containerBody);
		// Cleared before init_go so the first screen is the only child of the frame.
		container.removeAllViews();
		init_go();
		/***** 新消息提示 *****/
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("nid", notice_v));
					jsonObj_note = Config.getMethod(MainActivity.this,
							"http://shop.example/client/android/api/getnotice", params);
					handler.sendEmptyMessage(5);
				} catch (Exception e) {

				}
			}
		}.start();
		// Logged-out users skip the like upload below; the notice request above has already
		// started.
		if (token == null || token.equals("1")) {
			return;
		}
		// Only when local likes exist: ["12","34"] is built as "12,34," and deleteCharAt removes
		// the trailing comma, giving "12,34".
		picId = userData.getList();
		if (picId.size() != 0) {
			StringBuilder sbuilder = new StringBuilder();
			for (int i = 0; i < picId.size(); i++) {
				sbuilder.append(picId.get(i) + ",");
			}
			sbuilder.deleteCharAt(sbuilder.length() - 1);
			new Thread() { public void run() {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("picids", sbuilder.toString()));
				jsonObj = Config.getMethod(MainActivity.this,
						"http://shop.example/client/android/api/dealuserlike", params);
				// Local likes are deleted only when a non-null reply came back, so a failed upload
				// keeps the ids for the next start.
				if (jsonObj != null) userData.del();
			} catch (Exception e) {
				e.printStackTrace();
			}
			} }.start();
		}
	}

	/**
	 * Checks the flags in a fixed order and takes the first match: PushMessageReceiver.U, BRAND,
	 * TAOBAO, SEARCH, then BUY or Config.BUY, then Config.U, then the default home screen. The
	 * BRAND, TAOBAO and SEARCH branches finish this group and open a standalone screen with extras
	 * copied from the current intent.
	 */
	public void init_go() {
		// Reads the token from preferences again so a login made after onCreate counts.
		if (PushMessageReceiver.U) {
			SharedPreferences user_Info = getSharedPreferences("user_info",
					MODE_PRIVATE);
			String token = user_Info.getString("token", "1");
			if (token == null||token.equals("1")) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("from", "main");
				startActivity(intent);
			} else {
				Config.USER_SHOW = true;
				startActivity(new Intent(this, UserActivity.class).putExtra(
						"from", "main"));
			}

		} else if (PushMessageReceiver.BRAND) {
			finish();
			startActivity(new Intent(this, NewBrand.class));
		} else if (PushMessageReceiver.TAOBAO) {
			finish();
			// getIntent returns the intent that onNewIntent stored with setIntent, so these extras
			// come from the latest push.
			startActivity(new Intent(this, HuodongActivity.class).putExtra(
					"name", getIntent().getStringExtra("name")).putExtra("url",
					getIntent().getStringExtra("url")));
		} else if (PushMessageReceiver.SEARCH) {
			finish();
			startActivity(new Intent(this, SearchActivity.class).putExtra(
					"from", getIntent().getStringExtra("from")).putExtra("tag",
					getIntent().getStringExtra("tag")).putExtra("type",
					getIntent().getStringExtra("type")).putExtra("id",
					getIntent().getStringExtra("id")));
		} else if (PushMessageReceiver.BUY || Config.BUY) {
			MobclickAgent.onEvent(this, "zdm");
			index.setBackgroundResource(R.drawable.home_select);
			guang.setBackgroundResource(R.drawable.guang_3);
			buy.setBackgroundResource(R.drawable.buy_3);
			me.setBackgroundResource(R.drawable.me_3);
			container.removeAllViews();
			// Opens the slide screen at position 3 with the buy tab icon left unselected;
			// Config.BUY is reset afterwards so a later init_go falls through to the default
			// screen.
			container.addView(getLocalActivityManager()
					.startActivity(
							"slide",
							new Intent(this, SlideMenuActivity.class)
									.putExtra("position", 3).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
			Config.BUY = false;
		} else if (Config.U) {
			show_s = true;
			MobclickAgent.onEvent(this, "user");
			startActivity(new Intent(this, UserActivity.class).putExtra("from",
					"main"));
		} else {
			MobclickAgent.onEvent(this, "index");
			index.setBackgroundResource(R.drawable.home_select);
			guang.setBackgroundResource(R.drawable.guang_3);
			buy.setBackgroundResource(R.drawable.buy_3);
			me.setBackgroundResource(R.drawable.me_3);
			container.removeAllViews();
			// Same "slide" id as the buy branch but without a position extra.
			container.addView(getLocalActivityManager().startActivity("slide",
					new Intent(this, SlideMenuActivity.class)).getDecorView());
		}
	}

	/***
	 * 从推送而来的Intent要setIntent，否则getIntent拿的还是之前的启动的那个Intent
	 ***/
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is adopted and acted on only while Config.INDEX_SHOW is set, and the flag
		// is cleared so later intents do not run init_go again.
		if (Config.INDEX_SHOW) {
			setIntent(intent);
			init_go();
			Config.INDEX_SHOW = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The promo request is made only once HomeActivity has set spring_show, because message 6
		// writes into HomeActivity's views.
		if (HomeActivity.spring_show != null) {
			new Thread() {
				public void run() {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						jsonObj_pr = Config.getMethod(MainActivity.this,
								"http://shop.example/client/android/api/getpromoinfo",
								params);
						handler.sendEmptyMessage(6);
					} catch (Exception e) {

					}
				}
			}.start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View arg0) {
		// Each tab sets its own icon to the selected image and the others to unselected ones,
		// empties the frame and embeds its activity under a fixed id ("index", "guang", "buy",
		// "user").
		switch (arg0.getId()) {
		case R.id.index_relative:
			MobclickAgent.onEvent(this, "home");
			index = (ImageView) findViewById(R.id.index);
			guang = (ImageView) findViewById(R.id.guang);
			buy = (ImageView) findViewById(R.id.buy);
			me = (ImageView) findViewById(R.id.me);
			index.setBackgroundResource(R.drawable.home_select);
			guang.setBackgroundResource(R.drawable.guang_3);
			buy.setBackgroundResource(R.drawable.buy_3);
			me.setBackgroundResource(R.drawable.me_3);
			container = (FrameLayout) findViewById(R.id.containerBody);
			container.removeAllViews();
			container.addView(getLocalActivityManager()
					.startActivity(
							"index",
							new Intent(MainActivity.this, IndexActivity.class))
					.getDecorView());
			// A second tap within 2000 ms broadcasts BROAD_INDEX: taps at 10000 and 11500 differ
			// by 1500 and broadcast, while a tap at 14000 after that differs by 2500 and does not.
			if (System.currentTimeMillis() - indexTime < 2000) {
				Intent intent = new Intent();
				intent.setAction(Config.BROAD_INDEX);
				sendBroadcast(intent);
			}
			// Updated on every tap, so each tap is compared only with the one before it.
			indexTime = System.currentTimeMillis();
			break;
		case R.id.guang_relative:
			MobclickAgent.onEvent(this, "guang");
			Config.GUANG_SHOW = false;
			index = (ImageView) findViewById(R.id.index);
			guang = (ImageView) findViewById(R.id.guang);
			buy = (ImageView) findViewById(R.id.buy);
			me = (ImageView) findViewById(R.id.me);
			index.setBackgroundResource(R.drawable.home_3);
			guang.setBackgroundResource(R.drawable.guang_select_3);
			buy.setBackgroundResource(R.drawable.buy_3);
			me.setBackgroundResource(R.drawable.me_3);
			container = (FrameLayout) findViewById(R.id.containerBody);
			container.removeAllViews();
			container.addView(getLocalActivityManager()
					.startActivity("guang",
							new Intent(MainActivity.this, GuangActivity.class))
					.getDecorView());
			break;
		case R.id.buy_relative:
			MobclickAgent.onEvent(this, "zdm");
			show_s = false;
			index = (ImageView) findViewById(R.id.index);
			guang = (ImageView) findViewById(R.id.guang);
			buy = (ImageView) findViewById(R.id.buy);
			me = (ImageView) findViewById(R.id.me);
			index.setBackgroundResource(R.drawable.home_3);
			guang.setBackgroundResource(R.drawable.guang_3);
			buy.setBackgroundResource(R.drawable.buy_select_3);
			me.setBackgroundResource(R.drawable.me_3);
			container = (FrameLayout) findViewById(R.id.containerBody);
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("buy",
					new Intent(MainActivity.this, BuyActivity.class))
					.getDecorView());
			break;
		case R.id.me_relative:
			show_s = true;
			MobclickAgent.onEvent(this, "user");
			// Reads the token fresh on each tap; when logged out it opens login and returns before
			// touching the bar, so the previous tab stays selected.
			SharedPreferences user_Info2 = getSharedPreferences("user_info",
					MODE_PRIVATE);
			String token = user_Info2.getString("token", "1");
			if (token == null||token.equals("1")) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("from", "main");
				startActivity(intent);
				return;
			}
			// Uses the icon fields as they are instead of finding the views again.
			index.setBackgroundResource(R.drawable.home_3);
			guang.setBackgroundResource(R.drawable.guang_3);
			buy.setBackgroundResource(R.drawable.buy_3);
			me.setBackgroundResource(R.drawable.me_select_3);
			Config.NOTICE_ME.setVisibility(View.INVISIBLE);
			container = (FrameLayout) findViewById(R.id.containerBody);
			container.removeAllViews();
			Config.USER_SHOW = false;
			container.addView(getLocalActivityManager()
					.startActivity("user",
							new Intent(MainActivity.this, UserActivity.class))
					.getDecorView());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, a press at 5000 shows the toast and stores 5000; a press at 6200 is
			// 1200 ms later, not over 2000, so the app exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"再按一次退出程序", Toast.LENGTH_SHORT);
				toast.show();
				exitTime = System.currentTimeMillis();
			} else {
				// Saved first because System.exit ends the process and no code after it runs.
				saveMywatchStatus();
				ExitApplication.getInstance().exit();
				System.exit(0);
			}
		}
		// the back key is the app's own; every other key goes on to the screens and the system
		return keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(keyEvent);
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may change views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Splits the rule reply into the white list and the black end and redirect lists and
			// stores each as JSON text in the "rule" preferences; a missing key throws, is logged,
			// and stops the remaining writes.
			case 3:
				try {
					if (jsonObj_rule == null) {
						break;
					}
					JSONObject data_json = jsonObj_rule.getJSONObject("data");
					rule_white = data_json.getJSONArray("white");
					JSONObject black = data_json.getJSONObject("black");
					rule_end = black.getJSONArray("end");
					rule_redirect = black.getJSONArray("redirect");
					SharedPreferences sp = getSharedPreferences("rule",
							MODE_PRIVATE);
					sp.edit()
							.putString("rule_white", rule_white.toString())
							.commit();
					sp.edit().putString("rule_end", rule_end.toString())
							.commit();
					sp.edit()
							.putString("rule_redirect", rule_redirect.toString())
							.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					if (jsonObj_note == null) {
						break;
					}
					JSONObject jsonObj = jsonObj_note.getJSONObject("data");
					JSONArray array = jsonObj.getJSONArray("notice");
					// big_id is saved before the notice list is checked, so the next start sends
					// it as nid even when this reply has no notices.
					String big_id = jsonObj.getString("big_id");
					SharedPreferences sp = getSharedPreferences("user_info",
							MODE_PRIVATE);
					sp.edit().putString("notice", big_id).commit();
					if (array.length() == 0) {
						break;
					}
					// Each notice gets its own full-screen popup; the first (i == 0) is shown at
					// once and the rest are queued in pop_list in server order.
					for (int i = 0; i < array.length(); i++) {
						final String title = array.getJSONObject(i).getString(
								"title");
						final String text = array.getJSONObject(i).getString(
								"text");
						final String btn_txt = array.getJSONObject(i)
								.getString("btn_txt");
						final String type = array.getJSONObject(i).getString(
								"type");
						final String action = array.getJSONObject(i).getString(
								"action");

						View popupWindow_view = getLayoutInflater().inflate(
								R.layout.pop_show, null, false);
						final PopupWindow popupWindow = new PopupWindow(
								popupWindow_view, ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT, true);
						popupWindow.setBackgroundDrawable(new BitmapDrawable());// 产生背景，点击区域之外会消失
						Button title_button = (Button) popupWindow_view
								.findViewById(R.id.title);
						TextView content = (TextView) popupWindow_view
								.findViewById(R.id.content);
						Button ok = (Button) popupWindow_view
								.findViewById(R.id.ok);
						Button cancle = (Button) popupWindow_view
								.findViewById(R.id.cancle);
						title_button.setText(title);
						content.setText(text);
						ok.setText(btn_txt);
						ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The action is URL-decoded and parsed as a URI to choose where
								// the button leads.
								String action_u = null;
								try {
									action_u = URLDecoder.decode(action,
											"UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								Uri uri = Uri.parse(action_u);
								String scheme = uri.getScheme();
								scheme = scheme == null ? "" : scheme;
								if (scheme.equals("itugo")) {
									String host = uri.getHost();
									if (host.equals("g")) {// g?type=&tag=&tid=
										String type = uri
												.getQueryParameter("type");
										String tag = uri
												.getQueryParameter("tag");
										String tid = uri.getQueryParameter("tid");
										startActivity(new Intent(
												MainActivity.this,
												SearchActivity.class).putExtra(
												"from", "tag")
												.putExtra("tag", tag)
												.putExtra("type", type)
												.putExtra("id", tid));
									} else if (host.equals("d")) {// d?id=
										String id = uri.getQueryParameter("id");
										startActivity(new Intent(
												MainActivity.this,
												ProfileActivity.class)
												.putExtra("id", id));
									} else if (host.equals("z")) {// z?tid=
										String tid = uri.getQueryParameter("tid");
										// Unlike the other hosts, z stays inside this group,
										// selecting the buy icon and embedding BuyActivity with
										// the tid passed as "ids".
										index.setBackgroundResource(R.drawable.home_3);
										guang.setBackgroundResource(R.drawable.guang_3);
										buy.setBackgroundResource(R.drawable.buy_select_3);
										me.setBackgroundResource(R.drawable.me_3);
										container.removeAllViews();
										container
												.addView(((ActivityGroup) mainContext)
														.getLocalActivityManager()
														.startActivity(
																"buy",
																new Intent(
																		MainActivity.this,
																		BuyActivity.class)
																		.putExtra(
																				"ids",
																				tid))
														.getDecorView());
									} else if (host.equals("p")) {// p?aid=
										String tid = uri.getQueryParameter("aid");
										startActivity(new Intent(
												MainActivity.this,
												NewBrand.class).putExtra("aid",
												tid));
									}
								} else {
									// Any other scheme uses the notice type: "1" hands the URI to
									// an external viewer, anything else opens it in
									// HuodongActivity titled with the notice title.
									if (type.equals("1")) {
										// 浏览器
										Uri uri1 = Uri.parse(action_u);
										startActivity(new Intent(
												Intent.ACTION_VIEW, uri1));
									} else {
										// 内置浏览器
										Intent taobao = new Intent(
												MainActivity.this,
												HuodongActivity.class);
										taobao.putExtra("name", title);
										taobao.putExtra("url", action_u);
										startActivity(taobao);
									}
								}
								// The popup closes after navigation; only the cancel button shows
								// the next queued popup.
								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
							}
						});
						cancle.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
								// Notices appear one at a time: the head of the queue is shown at
								// the same bottom anchor and then removed.
								if (pop_list.size() != 0) {
									pop_list.get(0).showAtLocation(
											(View) findViewById(R.id.index),
											Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
									pop_list.remove(0);
								}
							}
						});
						// Here i is the loop index over the notices.
						if (i == 0) {
							popupWindow.showAtLocation(
									(View) findViewById(R.id.index), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
									0, 0);// 需要指定Gravity
						} else {
							pop_list.add(popupWindow);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 6:
				try {
					// Any failure in this block, including a null reply or missing key, is caught
					// and silently ignored, leaving the banner unchanged.
					JSONObject data_json = jsonObj_pr.getJSONObject("data");
					JSONObject o2oInfo = data_json.getJSONObject("o2oInfo");
					final String is_show = o2oInfo.getString("o2o_show");// 是否显示,1显示，0不显示
					final String promo_url = o2oInfo.getString("promo_url2");// 点击跳转
					final String promo_pic = o2oInfo.getString("o2o_pic");
					final String icon = o2oInfo.getString("o2o_icon2");
					final String title = o2oInfo.getString("o2o_title");
					// The banner is the full screen width with a 640:500 ratio; for a 720-pixel
					// width, 720 * 500 / 640 = 562 after integer division, with 10-pixel side
					// margins.
					RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
							Config.WIDTH, Config.WIDTH * 500 / 640);
					mLayoutParams.leftMargin = 10;
					mLayoutParams.rightMargin = 10;
					mLayoutParams.addRule(RelativeLayout.ABOVE, R.id.spring_show_s);
					HomeActivity.photoIcon.setLayoutParams(mLayoutParams);
					HomeActivity.photoIcon
							.setBackgroundResource(R.drawable.bg_show_spring_03_03);
					HomeActivity.huodongTitle = title;
					ImageLoader.getInstance().displayImage(promo_pic,
							HomeActivity.photoIcon, options);
					ImageLoader.getInstance().displayImage(icon,
							HomeActivity.spring_show_s, options);
					ImageLoader.getInstance().displayImage(icon,
							HomeActivity.spring_show, options);
					// "0" hides the spring icon; any other value shows it.
					if (is_show.equals("0")) {
						HomeActivity.spring_show.setVisibility(View.GONE);
					} else {
						HomeActivity.spring_show.setVisibility(View.VISIBLE);
						// When show_count is 1 the "show" broadcast is sent once and the count
						// moves to 2, so later resumes do not send it again.
						if (HomeActivity.show_count == 1) {
							Intent intent = new Intent();
							intent.setAction("dismiss");
							intent.putExtra("state", "show");
							sendBroadcast(intent, Config.BROAD_PERMISSION);
							HomeActivity.show_count = 2;
						}
					}
					// Tapping the banner broadcasts "unshow" with the show flag and target URL;
					// receivers need Config.BROAD_PERMISSION.
					HomeActivity.photoIcon
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setAction("dismiss");
									intent.putExtra("state", "unshow");
									intent.putExtra("is_show", is_show);
									intent.putExtra("promo_url", promo_url);
									sendBroadcast(intent, Config.BROAD_PERMISSION);
								}
							});
				} catch (Exception e) {

				}
				break;
			}
		};
	};

	/**
	 * Loads the saved mywatch setting into ExitApplication.
	 */
	private void getMywatchStatus() {
		// A missing value is read as the string "false".
		SharedPreferences sp = getSharedPreferences(SETTING,
				MODE_PRIVATE);
		String mywatch = sp.getString(SETTING_FIELD_MYWATCH, "false");
		ExitApplication.getInstance().setMywatch(mywatch);
		Log.i(TAG, "getMywatchStatus: " + mywatch);
	}

	/**
	 * Persists the current mywatch setting.
	 */
	private void saveMywatchStatus() {
		SharedPreferences sharedPreferences = this.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String mywatch = ExitApplication.getInstance().getMywatch();
		Log.i(TAG, "saveMywatchStatus: " + mywatch);
		editor.putString(SETTING_FIELD_MYWATCH, mywatch);
		// commit writes synchronously, so the value is on disk before the System.exit that follows
		// the call in dispatchKeyEvent.
		editor.commit();
	}

}
