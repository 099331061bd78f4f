/*
 * Runs the login screen, which offers Weibo single sign-on and a QQ login through WebActivity, and
 * sends the user on once a token is saved. The Weibo path goes SsoHandler, then AuthListener,
 * which posts the SDK credentials to the server on a worker thread and stores the reply in
 * jsonObj_sina. It then sends message 15, which saves token, name and avatar URL to the
 * "user_info" preferences and queues message 16 to navigate. The QQ path returns through
 * onActivityResult with WebActivity.LOGGED_IN and runs the same token check. Both paths treat a
 * stored token of "1" or null as not logged in.
 */
package com.solrirel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.solrirel.tool.Config;
import com.solrirel.tool.ExitApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends Activity implements Runnable, View.OnClickListener {
	ImageView back, qq, sina;
	/** 微薄验证对象 **/
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	JSONObject jsonObj_sina;
	Handler handler;
	String token;
	/**
	 * The value 4 never survives: onCreate overwrites it from the "xiu" extra, with 0 as the
	 * default. Only 1 and 2 change where a login leads.
	 */
	int xiu = 4;
	String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ExitApplication.getInstance().addActivity(this);
		xiu = getIntent().getIntExtra("xiu", 0);
		from = getIntent().getStringExtra("from");
		// Defaulting to "other" lets the later from.equals("main") checks run without a null
		// check.
		if (from == null) {
			from = "other";
		}
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		qq = (ImageView) findViewById(R.id.qq_login);
		qq.setOnClickListener(this);

		sina = (ImageView) findViewById(R.id.sina_login);
		sina.setOnClickListener(this);
		// The scope string lists the Weibo permissions asked for. The same auth object is handed
		// to each SsoHandler made in onClick.
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://app.example/mobile/site",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The Handler is created on the UI thread here, so both cases run on that thread even
		// though the worker threads post them.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 15:
					try {
						// If the server call returned null, nothing is saved and no navigation
						// happens. A missing "data" or any missing key throws JSONException, which
						// the catch below logs.
						if (jsonObj_sina != null) {
							JSONObject jsonObj2 = jsonObj_sina
									.getJSONObject("data");
							String private_key = jsonObj2
									.getString("private_key");
							String screen_name = jsonObj2
									.getString("screen_name");
							String url = jsonObj2
									.getString("profile_image_url"); // 用户头像地址
							Config.UID = jsonObj2
									.getString("id");
							SharedPreferences sh = getSharedPreferences(
									"user_info", Context.MODE_PRIVATE);
							// Each commit is its own synchronous write, so all three values are on
							// disk before message 16 reads "token".
							sh.edit().putString("token", private_key).commit();
							sh.edit().putString("name", screen_name).commit();
							sh.edit().putString("url", url).commit();
							// Message 16 is queued behind this one, so navigation runs after the
							// registration thread below has been started.
							handler.sendEmptyMessage(16);
							// Sends the uid together with the device identifiers from Config to
							// the server. The reply is dropped and any error is ignored.
							new Thread() {
								public void run() {
									try {
										List<NameValuePair> parameters = new ArrayList<NameValuePair>();
										parameters.add(new BasicNameValuePair(
												"_source", "android"));
										parameters.add(new BasicNameValuePair(
												"uid", Config.UID));
										parameters.add(new BasicNameValuePair(
												"apns_token", Config._uuid));
										parameters.add(new BasicNameValuePair(
												"baidu_userid", Config.BAIDU_USERID));
										Config.getMethod(
												LoginActivity.this,
												"http://app.example/client/android/api/userinfo",
												parameters);
									} catch (Exception e) {

									}
								};
							}.start();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 16:
					SharedPreferences sh = getSharedPreferences("user_info",
							Context.MODE_PRIVATE);
					// "1" is the default that means no token is stored. In that case the empty
					// branch leaves the screen open.
					token = sh.getString("token", "1");
					if (token == null || token.equals("1")) {// 现在是未登陆状态

					} else {
						if (xiu == 1) {
							Intent inte = new Intent(LoginActivity.this,
									XiuMainActivity.class);
							inte.putExtra("position", 1);
							startActivity(inte);
							finish();
						} else if (xiu == 2) {
							Intent inte = new Intent(LoginActivity.this,
									XiuMainActivity.class);
							inte.putExtra("position", 2);
							startActivity(inte);
							finish();
						} else {
							// For example, with xiu 0 and from "main", the code shows a toast,
							// finishes, clears Config.USER_SHOW and opens UserActivity with from
							// "main". Any other origin just finishes.
							if (from.equals("main")) {
								Toast.makeText(LoginActivity.this, "登陆成功",
										Toast.LENGTH_SHORT).show();
								finish();
								Config.USER_SHOW = false;
								startActivity(new Intent(LoginActivity.this,
										UserActivity.class).putExtra("from",
										"main"));
							} else {
								finish();
								Toast.makeText(LoginActivity.this, "登陆成功",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The two analytics agents are paused here and resumed in onResume, so each foreground
		// session is counted.
		MobclickAgent.onPause(this);
		DianJinStatisticsPlatform.onPause(LoginActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		DianJinStatisticsPlatform.onResume(LoginActivity.this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void run() {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When PushMessageReceiver.U is set, the main tab bar is reset: the home icon is
			// marked selected, the other tabs are dimmed and the container is refilled with
			// SlideMenuActivity. That activity is hosted under the id "slide" in MainActivity's
			// activity group. The flag is then cleared so the reset happens only once.
			if (PushMessageReceiver.U) {
				MainActivity.index.setBackgroundResource(R.drawable.home_select);
				MainActivity.guang.setBackgroundResource(R.drawable.guang_3);
				MainActivity.buy.setBackgroundResource(R.drawable.buy_3);
				MainActivity.me.setBackgroundResource(R.drawable.me_3);
				MainActivity.container.removeAllViews();
				MainActivity.container
						.addView(((ActivityGroup) MainActivity.mainContext)
								.getLocalActivityManager()
								.startActivity("slide", new Intent(this, SlideMenuActivity.class))
								.getDecorView());
				PushMessageReceiver.U = false;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			// Same main-screen reset as the back key, so the on-screen back button and the
			// hardware key behave alike.
			if (PushMessageReceiver.U) {
				MainActivity.index.setBackgroundResource(R.drawable.home_select);
				MainActivity.guang.setBackgroundResource(R.drawable.guang_3);
				MainActivity.buy.setBackgroundResource(R.drawable.buy_3);
				MainActivity.me.setBackgroundResource(R.drawable.me_3);
				MainActivity.container.removeAllViews();
				MainActivity.container
						.addView(((ActivityGroup) MainActivity.mainContext)
								.getLocalActivityManager()
								.startActivity("slide", new Intent(this, SlideMenuActivity.class))
								.getDecorView());
				PushMessageReceiver.U = false;
			}
			finish();
			break;
		case R.id.sina_login:
			// The handler is kept in a field so onActivityResult can pass the SSO result back to
			// it. Without that, AuthListener would never be called.
			mSsoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
			mSsoHandler.authorize(new AuthListener());
			break;
		case R.id.qq_login:
			// QQ login runs as a web page. Request code 200 is not checked on return; only the
			// result code matters.
			Intent intent2 = new Intent(LoginActivity.this, WebActivity.class);
			intent2.putExtra("url", "http://app.example/?r=app/site/tencentlogin&_source=android");
			intent2.putExtra("from", 1);
			startActivityForResult(intent2, 200);
			break;
		default:
			break;
		}
	}

	/**
	 * 微博授权回调，授权完成后将授权信息提交给服务器。
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// These keys come from the SDK's authorize bundle. Missing ones are null and are still
			// sent as parameters.
			final String uid = values.getString("uid");
			final String remind_in = values.getString("remind_in");
			final String expires_in = values.getString("expires_in");
			final String access_token = values.getString("access_token");
			new Thread() {
				public void run() {
					try {
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						parameters.add(new BasicNameValuePair("uid", uid));
						parameters.add(new BasicNameValuePair("remind_in",
								remind_in));
						parameters.add(new BasicNameValuePair("expires_in",
								expires_in));
						parameters.add(new BasicNameValuePair("access_token",
								access_token));
						// The network call runs off the UI thread. The field is assigned before
						// message 15 is sent, so the handler sees the reply.
						jsonObj_sina = Config.getMethod(LoginActivity.this,
								"http://app.example/client/android/api/authsina",
								parameters);
						// If anything above throws, message 15 is never sent and the screen stays
						// open without feedback.
						handler.sendEmptyMessage(15);
					} catch (Exception e) {

					}
				};
			}.start();
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode alone, so any activity that returns WebActivity.LOGGED_IN
		// triggers the token check.
		switch (resultCode) {
		case WebActivity.LOGGED_IN:
			SharedPreferences sh = getSharedPreferences("user_info",
					Context.MODE_PRIVATE);
			token = sh.getString("token", "1");
			if (token == null || token.equals("1")) {// 现在是未登陆状态

			} else {
				if (xiu == 1) {
					Intent inte = new Intent(LoginActivity.this,
							XiuMainActivity.class);
					inte.putExtra("position", 1);
					startActivity(inte);
					finish();
				} else if (xiu == 2) {
					Intent inte = new Intent(LoginActivity.this,
							XiuMainActivity.class);
					inte.putExtra("position", 2);
					startActivity(inte);
					finish();
				} else {
					if (from.equals("main")) {
						finish();
						Config.USER_SHOW = false;
						startActivity(new Intent(LoginActivity.this,
								UserActivity.class).putExtra("from", "main"));
						Toast.makeText(LoginActivity.this, "登陆成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent inte = new Intent(LoginActivity.this,
								MyLike.class);
						// Result code 30 tells the calling activity that the login succeeded. It
						// must be set before finish so the caller receives it.
						setResult(30, inte);
						finish();
						Toast.makeText(LoginActivity.this, "登陆成功",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		default:
			break;
		}
		// Every result is also passed to the Weibo SSO handler, which stays null until the Weibo
		// button has been tapped.
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
