/*
 * Shows a web page in a WebView and turns navigations out of that page into native screens, logins
 * and shares. The page's name and url come from the Intent, or from static fields on
 * PushMessageReceiver when its TAOBAO flag is set. HelloWebViewClient intercepts every URL. Links
 * with the "itugo" scheme are dispatched by host letter, Weibo and QQ auth URLs start native login
 * flows, and any other URL is checked against scheme lists cached in the "rule" preferences before
 * being opened in DaPeiActivity2. MyWebChromeClient applies the same host dispatch to JSON passed
 * through JavaScript alerts. After a Weibo login (handler messages 15 then 16) or a WebActivity
 * login (onActivityResult), the stored token is appended as _token and the url is reloaded.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaPeiActivity extends Activity implements View.OnClickListener{
	WebView wv;
	Handler handler;
	RelativeLayout bottom;
	ImageView back,go,goback,fresh,stop;
	String token;
	SharedPreferences userInfo;
	String title;
	TextView name;
	/**
	 * Raised in onPageStarted and lowered in onPageFinished, so it counts page loads that have
	 * started but not finished.
	 */
	int i=0;
	/**
	 * Set to true by the touch listener, but only once time_end is true.
	 */
	boolean load_end=false;
	/**
	 * Written by the background thread started in onCreate, about 5 seconds after the activity is
	 * created.
	 */
	boolean time_end=false;
	/**
	 * Arrays of URL schemes read from the "rule" preferences and used by shouldOverrideUrlLoading;
	 * each stays null if its JSON could not be parsed.
	 */
	JSONArray rule_white,rule_end,rule_redirect;
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	/**
	 * Root of external storage; search() looks for rule.html among its direct children.
	 */
	File file;
	/**
	 * Reply of the authsina request, written on AuthListener's worker thread and read when message
	 * 15 is handled.
	 */
	JSONObject jsonObj_sina;
	ImageView share_top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong);
		share_top=(ImageView)findViewById(R.id.share_top);
		share_top.setOnClickListener(this);
		int share=getIntent().getIntExtra("share", 0);
		if(share==1)
			share_top.setVisibility(View.VISIBLE);
		// The SsoHandler created when a Weibo URL is intercepted uses this auth object, which
		// holds the app key, redirect URL and requested scopes.
		mWeiboAuth = new WeiboAuth(DaPeiActivity.this, "YOUR_WEIBO_APP_KEY", "http://app.example/mobile/site",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Created on the UI thread, so message 15, which AuthListener's worker thread posts, is
		// handled here where views can be touched. Message 15 saves data.private_key and
		// data.screen_name to the preferences, and message 16 reloads the page with the token.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 15:
					try{
						if(jsonObj_sina!=null){
							JSONObject dataObj=jsonObj_sina.getJSONObject("data");
							String private_key=dataObj.getString("private_key");
							String screen_name=dataObj.getString("screen_name");
							// This local shadows the field but opens the same "user_info" file,
							// and commit() writes before returning, so message 16 reads the new
							// token through the field.
							SharedPreferences userInfo=getSharedPreferences("user_info", MODE_PRIVATE);
							userInfo.edit().putString("token",private_key).commit();
							userInfo.edit().putString("name",screen_name).commit();
							handler.sendEmptyMessage(16);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case 16:
					// "1" is the default for a missing token, so a stored value of "1" is treated
					// as a failed login.
					token=userInfo.getString("token", "1");
					if(token!=null && !token.equals("1")){
						Toast.makeText(DaPeiActivity.this,"登录成功", Toast.LENGTH_SHORT).show();
						String url=getIntent().getStringExtra("url");
						if(url!=null){
							// the token goes only to the app's own hosts
							if(!Config.isAppHost(Uri.parse(url).getHost())){
								wv.loadUrl(url);
							}else if(url.indexOf("?")>-1){
								wv.loadUrl(url+"&_token="+token);
							}else{
								wv.loadUrl(url+"?_token="+token);
							}
						}else{
							// If the Intent had no url, the push url is used instead; if both are
							// null, nothing is loaded.
							url=PushMessageReceiver.url;
							if(url!=null){
								if(!Config.isAppHost(Uri.parse(url).getHost())){
									wv.loadUrl(url);
								}else if(url.indexOf("?")>-1){
									wv.loadUrl(url+"&_token="+token);
								}else{
									wv.loadUrl(url+"?_token="+token);
								}
							}
						}
					}else{
						Toast.makeText(DaPeiActivity.this,"登录失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
		bottom=(RelativeLayout)findViewById(R.id.bottom);
		bottom.setVisibility(View.GONE);
		userInfo=getSharedPreferences("user_info", MODE_PRIVATE);
		token=userInfo.getString("token", "1");
		name=(TextView) this.findViewById(R.id.name);
		wv=(WebView)this.findViewById(R.id.wv);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new HelloWebViewClient());
		wv.setWebChromeClient(new MyWebChromeClient());
		// Returns false so the WebView still receives and handles every touch.
		wv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(time_end){
					load_end=true;
				}
				return false;
			}
		});
		// The sleep runs off the UI thread. If it is interrupted, the exception is swallowed and
		// time_end stays false.
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
					time_end=true;
				} catch (Exception e) {
				}
			}
		}.start();
		// 获取redirect规则
		SharedPreferences ruleInfo=getSharedPreferences("rule", MODE_PRIVATE);
		// The default "0" is not a JSON array. Parsing stops at the first failure, so a bad or
		// missing rule_white also leaves rule_end and rule_redirect null.
		String white=ruleInfo.getString("rule_white", "0");
		String end=ruleInfo.getString("rule_end", "0");
		String redirect=ruleInfo.getString("rule_redirect", "0");
		try {
			rule_white=new JSONArray(white);
			rule_end=new JSONArray(end);
			rule_redirect=new JSONArray(redirect);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// sdcard根目录，用于搜索rule.html文件
		String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		file=new File(SDCardRoot);
		// Opened from a push: the title is fixed and the flag is cleared, so later launches use
		// the Intent extras instead.
		if(PushMessageReceiver.TAOBAO){
			name.setText("活动");
			title="活动";
			if(PushMessageReceiver.url!=null){
				Config.loadUrl(DaPeiActivity.this,wv,PushMessageReceiver.url);
			}
			PushMessageReceiver.TAOBAO=false;
		}else{
			name.setText(getIntent().getStringExtra("name"));
			title=getIntent().getStringExtra("name");
			String url=getIntent().getStringExtra("url");
			if(url!=null){
				Config.loadUrl(DaPeiActivity.this,wv,url);
			}
		}
		back=(ImageView)this.findViewById(R.id.back);
		back.setOnClickListener(this);
		goback=(ImageView)this.findViewById(R.id.goback);
		goback.setOnClickListener(this);
		go=(ImageView)this.findViewById(R.id.go);
		go.setOnClickListener(this);
		fresh=(ImageView)this.findViewById(R.id.fresh);
		fresh.setOnClickListener(this);
		stop=(ImageView)this.findViewById(R.id.stop);
		stop.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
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
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.back:
			// Syncs cookies, removes session cookies and clears the WebView cache before leaving.
			// If PushMessageReceiver reports the app as not running, MainActivity is started first
			// and the flag is set.
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
			wv.clearCache(true);
			if(!PushMessageReceiver.isAppRunning){
				Intent push = new Intent(this,MainActivity.class);
				startActivity(push);
				PushMessageReceiver.isAppRunning=true;
			}
			finish();
			break;
		case R.id.goback:
			wv.goBack();
			break;
		case R.id.go:
			wv.goForward();
			break;
		case R.id.fresh:
			wv.reload();
			break;
		case R.id.stop:
			wv.stopLoading();
			break;
		case R.id.share_top:
			String share_url=getIntent().getStringExtra("url");
			Config.share(title, "", share_url==null?"":share_url, this);
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit steps as the back button, except that the WebView cache is not cleared.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
			if(!PushMessageReceiver.isAppRunning){
				Intent push = new Intent(this,MainActivity.class);
				startActivity(push);
				PushMessageReceiver.isAppRunning=true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, so any child activity returning LOGGED_IN
		// triggers the token reload, not just the QQ login started with code 200.
		switch(resultCode){
		case WebActivity.LOGGED_IN:
			token=userInfo.getString("token", "1");
			if(token!=null && !token.equals("1")){
				Toast.makeText(DaPeiActivity.this,"登录成功", Toast.LENGTH_SHORT).show();
				String url=getIntent().getStringExtra("url");
				if(url!=null){
					if(!Config.isAppHost(Uri.parse(url).getHost())){
						wv.loadUrl(url);
					}else if(url.indexOf("?")>-1){
						wv.loadUrl(url+"&_token="+token);
					}else{
						wv.loadUrl(url+"?_token="+token);
					}
				}else{
					url=PushMessageReceiver.url;
					if(url!=null){
						if(!Config.isAppHost(Uri.parse(url).getHost())){
							wv.loadUrl(url);
						}else if(url.indexOf("?")>-1){
							wv.loadUrl(url+"&_token="+token);
						}else{
							wv.loadUrl(url+"?_token="+token);
						}
					}
				}
			}else{
				Toast.makeText(DaPeiActivity.this,"登录失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// mSsoHandler exists only after a Weibo URL was intercepted; it gets every result so it
		// can finish its own authorize flow.
		if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri=Uri.parse(url);
			String scheme=uri.getScheme();
			if(scheme.equals("itugo")){
				String obj=uri.getHost();
				// Host letters pick the action: s shares, g opens a tag search, z sets the BUY
				// flag and id on PushMessageReceiver then opens MainActivity, p opens a brand
				// page, h opens another DaPeiActivity, i opens home, u sets Config.U then opens
				// MainActivity, and d opens a profile.
				if(obj.equals("s")){
					String type=uri.getQueryParameter("type");
					String pic=uri.getQueryParameter("pic");
					String url_click=uri.getQueryParameter("url");
					String content=uri.getQueryParameter("content");
					// A type that matches none of the four options leaves the link handled with no
					// action.
					if(type.equals("wx_c")){
						MobclickAgent.onEvent(DaPeiActivity.this, "huodong_share_wxpyq");
						Config.share_wx_circle(content,pic,url_click,DaPeiActivity.this);
					}else if(type.equals("wx")){
						Config.share_wx(content,pic,url_click,DaPeiActivity.this);
					}else if(type.equals("sina")){
						Config.share_sina(content,pic,url_click,DaPeiActivity.this);
					}else if(type.equals("qzone")){
						Config.share_qzone(content, pic, url_click, DaPeiActivity.this);
					}
				}else if(obj.equals("g")){
					String type=uri.getQueryParameter("type");
					String tag=uri.getQueryParameter("tag");
					String tid=uri.getQueryParameter("tid");
					Intent mlfl=new Intent(DaPeiActivity.this,SearchActivity.class)
					.putExtra("from", "tag").putExtra("tag", tag).putExtra("type", type).putExtra("id", tid);
					startActivity(mlfl);
				}else if(obj.equals("z")){
					String tid=uri.getQueryParameter("tid");
					PushMessageReceiver.BUY=true;
					PushMessageReceiver.id=tid;
					Intent hudong = new Intent(DaPeiActivity.this,MainActivity.class);
					startActivity(hudong);
				}else if(obj.equals("p")){
					String tid=uri.getQueryParameter("aid");
					Intent ppzy=new Intent(DaPeiActivity.this,NewBrand.class).putExtra("aid", tid);
					startActivity(ppzy);
				}else if(obj.equals("h")){
					String title=uri.getQueryParameter("title");
					String link=uri.getQueryParameter("url");
					Intent taobao = new Intent(DaPeiActivity.this,DaPeiActivity.class);
					taobao.putExtra("name", title);
					taobao.putExtra("url", link);
					startActivity(taobao);
				}else if(obj.equals("i")){
					Intent home=new Intent(DaPeiActivity.this,MainActivity.class);
					startActivity(home);
				}else if(obj.equals("u")){
					Config.U=true;
					Intent me=new Intent(DaPeiActivity.this,MainActivity.class);
					startActivity(me);
				}else if(obj.equals("d")){
					Intent dapei=new Intent(DaPeiActivity.this,ProfileActivity.class);
					dapei.putExtra("id", uri.getQueryParameter("id"));
					startActivity(dapei);
				}
			}else if(url.indexOf("https://api.weibo.com/")>-1){
				mSsoHandler = new SsoHandler(DaPeiActivity.this, mWeiboAuth);
				mSsoHandler.authorize(new AuthListener());
			}else if(url.indexOf("https://graph.qq.com/")>-1){
				Intent qq=new Intent(DaPeiActivity.this,WebActivity.class);
				qq.putExtra("url", "http://app.example/?r=app/site/tencentlogin&_source=android");
				qq.putExtra("from", 3);
				// Request code 200. The login result comes back through onActivityResult as
				// WebActivity.LOGGED_IN.
				startActivityForResult(qq, 200);
			}else{
				// redirect
				boolean url_show=false;
				Uri ruleUri=Uri.parse(url);
				String ruleScheme=ruleUri.getScheme();
				if(!url_show){
					if(rule_end!=null){
						for(int i=0;i<rule_end.length();i++){
							try {
								// A scheme listed in rule_end is swallowed: returning true cancels
								// the load and nothing is opened.
								if(ruleScheme.equals(rule_end.getString(i))){
									url_show=true;
									return true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				if(!url_show){
					if(rule_redirect!=null){
						for(int i=0;i<rule_redirect.length();i++){
							try {
								if(ruleScheme.equals(rule_redirect.getString(i))){
									url_show=true;
									// A scheme listed in rule_redirect loads the sdcard rule.html
									// with the original url as a query, but only if search() finds
									// such a file. Otherwise the WebView loads the url itself.
									if(search(file)){
										view.loadUrl("file:///mnt/sdcard/rule.html?url="+url);
										return true;
									}else{
										return super.shouldOverrideUrlLoading(view, url);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				if(!url_show){
					// URLs carrying _itugo_android=1 stay in this WebView, and every other URL
					// goes to DaPeiActivity2 under the current title.
					if(url.indexOf("_itugo_android=1")>-1){
						return super.shouldOverrideUrlLoading(view, url);
					}else{
						if(url.indexOf("_itugo_p")>-1){
							// The _itugo_p marker adds the extra load="true" for DaPeiActivity2.
							// Without the marker, the same screen is opened without that extra.
							Intent taobao = new Intent(DaPeiActivity.this,DaPeiActivity2.class);
							taobao.putExtra("name", title);
							taobao.putExtra("url", url);
							taobao.putExtra("load", "true");
							startActivity(taobao);
						}else{
							Intent taobao = new Intent(DaPeiActivity.this,DaPeiActivity2.class);
							taobao.putExtra("name", title);
							taobao.putExtra("url", url);
							startActivity(taobao);
						}
					}
				}
			}
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// After each page load, the back and forward icons are switched to enabled or disabled
			// images to match the WebView history.
			i--;
			super.onPageFinished(view, url);
			if(wv.canGoBack())
				goback.setImageResource(R.drawable.web_toolbarback);
			else
				goback.setImageResource(R.drawable.web_back_unable);
			if(wv.canGoForward())
				go.setImageResource(R.drawable.web_toolbarforward);
			else
				go.setImageResource(R.drawable.web_forward_unable);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			i++;
			super.onPageStarted(view, url, favicon);
		}
	}
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			try {
				JSONObject info=new JSONObject(message);
				String url_get=info.getJSONObject("data").getString("url");
				Uri uri=Uri.parse(url_get);
				String obj=uri.getHost();
				if(obj.equals("g")){
					String type=uri.getQueryParameter("type");
					String tag=uri.getQueryParameter("tag");
					String tid=uri.getQueryParameter("tid");
					Intent mlfl=new Intent(DaPeiActivity.this,SearchActivity.class)
					.putExtra("from", "tag").putExtra("tag", tag).putExtra("type", type).putExtra("id", tid);
					startActivity(mlfl);
				}else if(obj.equals("z")){
					String tid=uri.getQueryParameter("tid");
					PushMessageReceiver.BUY=true;
					PushMessageReceiver.id=tid;
					Intent hudong = new Intent(DaPeiActivity.this,MainActivity.class);
					startActivity(hudong);
				}else if(obj.equals("p")){
					String tid=uri.getQueryParameter("aid");
					Intent ppzy=new Intent(DaPeiActivity.this,NewBrand.class).putExtra("aid", tid);
					startActivity(ppzy);
				}else if(obj.equals("h")){
					String title=uri.getQueryParameter("title");
					String link=uri.getQueryParameter("url");
					Intent taobao = new Intent(DaPeiActivity.this,DaPeiActivity.class);
					taobao.putExtra("name", title);
					taobao.putExtra("url", link);
					startActivity(taobao);
				}else if(obj.equals("i")){
					Intent home=new Intent(DaPeiActivity.this,MainActivity.class);
					startActivity(home);
				}else if(obj.equals("u")){
					Config.U=true;
					Intent me=new Intent(DaPeiActivity.this,MainActivity.class);
					startActivity(me);
				}else if(obj.equals("d")){
					Intent dapei=new Intent(DaPeiActivity.this,ProfileActivity.class);
					dapei.putExtra("id", uri.getQueryParameter("id"));
					startActivity(dapei);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The alert is always confirmed and true is returned, even when the message is not
			// JSON, so the page never shows a dialog.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			// The prompt is confirmed with no value before super is called, so the page gets an
			// answer at once.
			result.confirm();
			return super.onJsPrompt(view, url, message, message, result);
		}
	}
	/**
	 * Receives the Weibo SSO result and sends uid, remind_in, expires_in and access_token to the
	 * authsina endpoint on a new thread, since the UI thread cannot do network work.
	 */
	class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            final String uid = values.getString("uid");
            final String remind_in = values.getString("remind_in");
            final String expires_in = values.getString("expires_in");
            final String access_token = values.getString("access_token");
            new Thread(){
				public void run() {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
					    params.add(new BasicNameValuePair("uid",uid));
					    params.add(new BasicNameValuePair("remind_in",remind_in));
					    params.add(new BasicNameValuePair("expires_in",expires_in));
					    params.add(new BasicNameValuePair("access_token",access_token));
					    // Any exception is swallowed here, so message 15 is sent only when the
					    // request returns without throwing.
					    jsonObj_sina=Config.getMethod(DaPeiActivity.this,"http://app.example/client/android/api/authsina",params);
					    handler.sendEmptyMessage(15);
					} catch (Exception e) {
					}
				}
			}.start();
        }

        @Override
        public void onCancel() {
            Toast.makeText(DaPeiActivity.this, 
                    "授权取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(DaPeiActivity.this, 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
	// 搜索文件是否存在
	public boolean search(File file){
		boolean found=false;
		File[] the_Files = file.listFiles();
		if(the_Files==null){
			return found;
		}
		for(File tempF :the_Files){
			try {
				if(tempF.getName().indexOf("rule.html")>-1){
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return found;
	}
}
