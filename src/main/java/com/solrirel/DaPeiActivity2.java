/*
 * Shows a web page in a WebView with a browser toolbar and turns the page's navigations into app
 * actions. onCreate loads either the pushed url or the intent's url. The WebViewClient then routes
 * every navigation: itugo links open app screens or share, Weibo and QQ login pages start native
 * login flows, and other links open a fresh instance of this activity unless scheme rules from
 * preferences block or redirect them. Both login paths end in the same reload, which appends the
 * stored token to app-host urls. The fields load, load_end and time_end together decide when links
 * may load in place.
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

public class DaPeiActivity2 extends Activity implements View.OnClickListener{
	WebView wv;
	TextView name;
	/**
	 * Login token read from the user_info preferences. The default "1" means no user is logged in.
	 */
	String token;
	String title;
	Handler handler;
	ImageView share_top;
	RelativeLayout bottom;
	ImageView back,goback,go,fresh,stop;
	/**
	 * Count of pages in flight, raised in onPageStarted and lowered in onPageFinished.
	 */
	int i=0;
	SharedPreferences userInfo;
	/**
	 * Server reply to the Weibo login. The AuthListener thread writes it before posting message
	 * 15, which reads it on the main thread.
	 */
	JSONObject jsonObj_sina;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong);
		share_top=(ImageView) findViewById(R.id.share_top);
		share_top.setOnClickListener(this);
		
		// A "true" extra lets links load inside this WebView during the loading window. Any other
		// value, or a missing extra, becomes "false".
		load=getIntent().getStringExtra("load");
		if (load==null)
			load="false";
			
		// The share button stays as the layout sets it unless the caller passes share=1.
		int share=getIntent().getIntExtra("share",0);
		if (share==1) {
			share_top.setVisibility(View.VISIBLE);
		}
			
		//微博授权
		mWeiboAuth = new WeiboAuth(DaPeiActivity2.this,"YOUR_WEIBO_APP_KEY","http://app.example/mobile/site", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Created on the main thread, so messages posted from the login thread are handled on the
		// UI thread.
		handler=new Handler(){
			public void handleMessage(Message mg){
				switch (mg.what) {
				// Message 15 stores the Weibo reply's private_key as the token and screen_name as
				// the name, then goes on to message 16. A reply without those keys throws and is
				// only logged, so no reload happens.
				case 15:
					try {
						if (jsonObj_sina!=null){
						    JSONObject data_sina=jsonObj_sina.getJSONObject("data");
						    String private_key=data_sina.getString("private_key");
						    String screen_name=data_sina.getString("screen_name");
						    SharedPreferences userInfo=getSharedPreferences("user_info", MODE_PRIVATE);
						    userInfo.edit().putString("token", private_key).commit();
						    userInfo.edit().putString("name", screen_name).commit();
						    handler.sendEmptyMessage(16);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Reads the field userInfo, which onCreate sets before any message can arrive.
				// Example: with token "abc", an app-host url "/page?id=5" becomes
				// "/page?id=5&_token=abc", and "/page" becomes "/page?_token=abc".
				case 16:
					token=userInfo.getString("token","1");
					if (token!=null && !token.equals("1")) {
						Toast.makeText(DaPeiActivity2.this, "登录成功", Toast.LENGTH_SHORT).show();
						
						String url=getIntent().getStringExtra("url");
						if(url!=null){
							// the token goes only to the app's own hosts
							if (!Config.isAppHost(Uri.parse(url).getHost())) {
								wv.loadUrl(url);
							} else if (url.indexOf("?")>-1) {
								wv.loadUrl(url+"&_token="+token);
							} else {
								wv.loadUrl(url+"?_token="+token);
							}
						}else{
							// Without an intent url the pushed url is used. If both are null,
							// nothing reloads.
							url=PushMessageReceiver.url;
							if(url!=null){
								if (!Config.isAppHost(Uri.parse(url).getHost())) {
									wv.loadUrl(url);
								} else if (url.indexOf("?")>-1) {
									wv.loadUrl(url+"&_token="+token);
								} else {
									wv.loadUrl(url+"?_token="+token);
								}
							}
						}
					}else {
						Toast.makeText(DaPeiActivity2.this, "登录失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};

		bottom=(RelativeLayout) findViewById(R.id.bottom);
		bottom.setVisibility(View.GONE);
		userInfo=getSharedPreferences("user_info", MODE_PRIVATE);
		token=userInfo.getString("token","1");
		name=(TextView) findViewById(R.id.name);
		wv=(WebView) findViewById(R.id.wv);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setJavaScriptEnabled(true);//设置WebView属性，能够执行Javascript脚本  
		wv.setWebViewClient(new HelloWebViewClient());
		wv.setWebChromeClient(new MyWebChromeClient());
		// Returns false so the touch still reaches the WebView. The first touch after time_end is
		// set closes the in-place loading window.
		wv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (time_end){
					load="false";
					load_end=true;
				}
				return false;
			}
		});
		
		// Ten-second timer that only sets time_end. If the sleep is interrupted, time_end stays
		// false.
		new Thread(){
			public void run() {
				try {
					Thread.sleep(10000);
					time_end=true;
				} catch (Exception e) {
				}
			};
		}.start();
		
		
        // This local userInfo hides the field and reads the rule preferences, not the user data.
        SharedPreferences userInfo=getSharedPreferences("rule", MODE_PRIVATE);
        String white=userInfo.getString("rule_white","0");
        String end=userInfo.getString("rule_end","0");
        String redirect=userInfo.getString("rule_redirect","0");
		// Each rule is a JSON array of url schemes. The default "0" is not an array, so parsing
		// throws. Because all three share one try, a failure on the first leaves all three null,
		// and the rule checks in shouldOverrideUrlLoading are skipped.
		try {
			rule_white=new JSONArray(white);
			rule_end=new JSONArray(end);
			rule_redirect=new JSONArray(redirect);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

        // Root of external storage, which search() scans for the redirect page.
        String SDCardRoot=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
        file=new File(SDCardRoot);

		// TAOBAO is a one-shot flag: it forces the fixed title and the pushed url, then is cleared
		// so later openings use the intent extras.
		if (PushMessageReceiver.TAOBAO) {
			name.setText("活动");
			title="活动";
			if (PushMessageReceiver.url!=null)
				Config.loadUrl(this, wv, PushMessageReceiver.url);
			PushMessageReceiver.TAOBAO=false;
		} else {
			name.setText(getIntent().getStringExtra("name"));
			title=getIntent().getStringExtra("name");
			String url=getIntent().getStringExtra("url");
			if (url!=null)
				Config.loadUrl(this, wv, url);
		}

		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		goback=(ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(this);
		go=(ImageView) findViewById(R.id.go);
		go.setOnClickListener(this);
		fresh=(ImageView) findViewById(R.id.fresh);
		fresh.setOnClickListener(this);
		stop=(ImageView) findViewById(R.id.stop);
		stop.setOnClickListener(this);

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
		switch (arg0.getId()) {
		// Clears session cookies and the WebView cache before closing. When isAppRunning is false,
		// MainActivity is started first and the flag is set.
		case R.id.back:
			//清除会话Cookie
			CookieSyncManager.createInstance(this);  //Create a singleton CookieSyncManager within a context
			CookieSyncManager.getInstance().startSync(); // sync the javascript Cookie with CookieJar
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie(); // remove session only cookies from memory 
			wv.clearCache(true);
			if (!PushMessageReceiver.isAppRunning){
				Intent intent=new Intent(this,MainActivity.class);
				startActivity(intent);
				PushMessageReceiver.isAppRunning=true;
			}
			this.finish();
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
		// Shares the title and the intent url, using an empty string when the url extra is
		// missing.
		case R.id.share_top:
			String share_url=getIntent().getStringExtra("url");
			Config.share(title, "", share_url==null?"":share_url, this);
			break;
		}
	}
	/**
	 * load_end becomes true only together with load being reset to "false", on the first touch
	 * after the timer thread sets time_end.
	 */
	boolean load_end=false,time_end=false;
	String load="false";
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same cleanup as the back button, except that the WebView cache is kept.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			//清除会话Cookie
			CookieSyncManager.createInstance(this);  //Create a singleton CookieSyncManager within a context
			CookieSyncManager.getInstance().startSync(); // sync the javascript Cookie with CookieJar
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie(); // remove session only cookies from memory 
			if (!PushMessageReceiver.isAppRunning){
				Intent intent=new Intent(this,MainActivity.class);
				startActivity(intent);
				PushMessageReceiver.isAppRunning=true;
			}
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class HelloWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri=Uri.parse(url);
			String scheme=uri.getScheme();
    		// itugo links never load. The host letter picks the action and the query carries its
    		// arguments. Unknown hosts do nothing.
    		if (scheme.equals("itugo")) {
    			String host=uri.getHost();
    			// s shares to the target named by type (wx_c, wx, sina or qzone) with the content,
    			// picture and link. Other types are ignored.
    			if (host.equals("s")) {
    				String type=uri.getQueryParameter("type");
    				String pic=uri.getQueryParameter("pic");
    				String url_click=uri.getQueryParameter("url");
    				String content=uri.getQueryParameter("content");
    				if (type.equals("wx_c")) {
    					MobclickAgent.onEvent(DaPeiActivity2.this, "huodong_share_wxpyq");
    					Config.share_wx_circle(content, pic, url_click,DaPeiActivity2.this);
    				}else if (type.equals("wx")) {
    					Config.share_wx(content, pic, url_click,DaPeiActivity2.this);
    				}else if (type.equals("sina")) {
    					Config.share_sina(content, pic, url_click,DaPeiActivity2.this);
    				}else if (type.equals("qzone")) {
    					Config.share_qzone(content, pic, url_click,DaPeiActivity2.this);
    				}
    			} else if (host.equals("g")) {
    				// g opens SearchActivity for a tag, passing type and tid as extras.
    				String type=uri.getQueryParameter("type");
    				String tag=uri.getQueryParameter("tag");
    				String tid=uri.getQueryParameter("tid");
    				startActivity(new Intent(DaPeiActivity2.this,SearchActivity.class).putExtra("from", "tag").putExtra("tag", tag).putExtra("type", type).putExtra("id", tid));
    			} else if (host.equals("z")) {
    				// z leaves the item id in PushMessageReceiver with BUY set, for MainActivity
    				// to pick up.
    				String tid=uri.getQueryParameter("tid");
    				PushMessageReceiver.BUY=true;
    				PushMessageReceiver.id=tid;
    				Intent hudong=new Intent(DaPeiActivity2.this,MainActivity.class);
    				startActivity(hudong);
    			} else if (host.equals("p")) {
    				// p passes the aid parameter on to NewBrand.
    				String tid=uri.getQueryParameter("aid");
    				startActivity(new Intent(DaPeiActivity2.this,NewBrand.class).putExtra("aid", tid));
    			} else if (host.equals("h")) {
    				// h opens a new instance of this activity with the given title and url.
    				String title=uri.getQueryParameter("title");
    				String url1=uri.getQueryParameter("url");
    				Intent taobao=new Intent(DaPeiActivity2.this,DaPeiActivity2.class);
    				taobao.putExtra("name", title);
    				taobao.putExtra("url", url1);
    				startActivity(taobao);
    			} else if (host.equals("i")) {
    				startActivity(new Intent(DaPeiActivity2.this,MainActivity.class));
    			} else if (host.equals("u")) {
    				// u sets Config.U before opening MainActivity.
    				Config.U=true;
    				Intent me=new Intent(DaPeiActivity2.this,MainActivity.class);
    				startActivity(me);
    			} else if (host.equals("d")){
    				Intent profile=new Intent(DaPeiActivity2.this, ProfileActivity.class);
    				profile.putExtra("id", uri.getQueryParameter("id"));
    				startActivity(profile);
    			}
			} else if (url.indexOf("https://api.weibo.com/")>-1) {
				// Weibo pages start the native SSO login instead. Its result comes back through
				// onActivityResult and then reaches AuthListener.
				mSsoHandler = new SsoHandler(DaPeiActivity2.this, mWeiboAuth);
				mSsoHandler.authorize(new AuthListener());
			} else if (url.indexOf("https://graph.qq.com/")>-1) {
				// QQ login pages are handed to WebActivity with request code 200. A LOGGED_IN
				// result triggers the token reload in onActivityResult.
				Intent qqUrl=new Intent(DaPeiActivity2.this,WebActivity.class);
				qqUrl.putExtra("url", "http://app.example/?r=app/site/tencentlogin&_source=android");
				qqUrl.putExtra("from", 3);
				startActivityForResult(qqUrl, 200);
			} else {
				// url_show becomes true when a rule matches. Each rule branch returns, so the
				// later checks run only while it is false.
				boolean url_show=false;//代表无需屏蔽
				Uri uri1=Uri.parse(url);
				
				scheme=uri1.getScheme();
				
				//协议在终止规则中时不加载
				if (!url_show) {
					if (rule_end!=null) {
						for (int i = 0; i < rule_end.length(); i++) {
							try {
								// Example: with rule_end ["tel"], a tel: link returns true and
								// nothing loads.
								if (scheme.equals(rule_end.getString(i))) {
									url_show=true;
									return true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				//如果一直没触发可以进行跳转
				if (!url_show) {
					if (rule_redirect!=null) {
						for (int i = 0; i < rule_redirect.length(); i++) {
							try {
								if (scheme.equals(rule_redirect.getString(i))) {
									url_show=true;
									// When a file whose name contains rule.html exists in the
									// storage root, the link is shown through the local rule page
									// with the original url as its query. Otherwise the WebView
									// loads the link itself.
									if(search(file)){
										view.loadUrl("file:///mnt/sdcard/rule.html?url="+url);
										return true;
									}else {
										return super.shouldOverrideUrlLoading(view, url);
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				if (!url_show) {
					// While load is "true" and the loading window is still open, links load in
					// this WebView.
					if (load.equals("true")) {
						if(!load_end)
							return super.shouldOverrideUrlLoading(view, url);
					}
					else if (url.indexOf("_itugo_android=1")>-1){
						// Links marked _itugo_android=1 always load in this WebView.
						return super.shouldOverrideUrlLoading(view, url);
					} else if(url.indexOf("_itugo_p")>-1){
						   // _itugo_p links open in a new instance with load "true", so that
						   // instance keeps following links in place until its own window closes.
						   Intent taobao=new Intent(DaPeiActivity2.this,DaPeiActivity2.class);
		    			   taobao.putExtra("name", title);
		    			   taobao.putExtra("url", url);
		    			   taobao.putExtra("load", "true");
		    			   startActivity(taobao);
					} else{
		    			   // Every other link opens in a new instance of this activity, and the
		    			   // current page stays as it is.
		    			   Intent taobao=new Intent(DaPeiActivity2.this,DaPeiActivity2.class);
		    			   taobao.putExtra("name", title);
		    			   taobao.putExtra("url", url);
		    			   startActivity(taobao);
					}
				}
			}
			// Returning true cancels the load in this WebView on every path that has not already
			// returned.
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			i--;
			super.onPageFinished(view, url);
			// Each toolbar arrow shows as enabled only when the history allows that direction.
			if (wv.canGoBack()) {  
				goback.setImageResource(R.drawable.web_toolbarback);
	        } else {
	        	goback.setImageResource(R.drawable.web_back_unable);
	        }  
			if (wv.canGoForward()) { 
				go.setImageResource(R.drawable.web_toolbarforward);
	        } else {
	        	go.setImageResource(R.drawable.web_forward_unable);
	        }
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			i++;
			super.onPageStarted(view, url, favicon);
		}
	}
	final class MyWebChromeClient extends WebChromeClient{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			try {
				// The page sends commands through alert(). The message must be JSON with data.url,
				// which Config.pathParse handles. Other messages are logged and ignored.
				JSONObject jb=new JSONObject(message);
				JSONObject data=jb.getJSONObject("data");
				String url_get=data.getString("url");
				Config.pathParse(url_get,DaPeiActivity2.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Confirming and returning true ends the alert without showing a dialog.
			result.confirm();
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}
		
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, JsPromptResult result) {
			result.confirm();
			return super.onJsPrompt(view, url, message, message, result);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	   /**
     * 微博认证授权回调类。 1. SSO授权时，需要在{@link #onActivityResult} 中调用
     * {@link SsoHandler#authorizeCallBack} 后，
     * 该回调才会被执行。 2. 非SSO授权时，当授权结束后，该回调就会被执行。
     */
    class AuthListener implements WeiboAuthListener {
         
        @Override
        public void onComplete(Bundle values) {
        	// The Weibo credentials are sent to the app server off the main thread. On any failure
        	// the exception is dropped and message 15 is never sent.
        	String uid=values.getString("uid");
        	String remind_in=values.getString("remind_in");
        	String expires_in=values.getString("expires_in");
            String access_token=values.getString("access_token");
            
            new Thread(){
				@Override
				public void run() {
					try {
					   List<NameValuePair> params = new ArrayList<NameValuePair>();
					   params.add(new BasicNameValuePair("uid", uid));
					   params.add(new BasicNameValuePair("remind_in", remind_in));
					   params.add(new BasicNameValuePair("expires_in", expires_in));
					   params.add(new BasicNameValuePair("access_token", access_token));
					   jsonObj_sina=Config.getMethod(DaPeiActivity2.this, "http://app.example/client/android/api/authsina",params);
					   handler.sendEmptyMessage(15);
					} catch (Exception e) {
					}
				}
			}.start();
        }
 
        @Override
        public void onCancel() {
            Toast.makeText(DaPeiActivity2.this, 
                    "授权取消", Toast.LENGTH_LONG).show();
        }
 
        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(DaPeiActivity2.this, 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        } 
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Switches on the result code, not the request code, so any child activity that returns
    	// LOGGED_IN triggers the reload.
    	switch (resultCode) {
		case WebActivity.LOGGED_IN:
			token=userInfo.getString("token","1");
			if (token!=null && !token.equals("1")) {
				Toast.makeText(DaPeiActivity2.this, "登录成功", Toast.LENGTH_SHORT).show();
				
				String url=getIntent().getStringExtra("url");
				if(url!=null){
					if (!Config.isAppHost(Uri.parse(url).getHost())) {
						wv.loadUrl(url);
					} else if (url.indexOf("?")>-1) {
						wv.loadUrl(url+"&_token="+token);
					} else {
						wv.loadUrl(url+"?_token="+token);
					}
				}else{
					url=PushMessageReceiver.url;
					if(url!=null){
						if (!Config.isAppHost(Uri.parse(url).getHost())) {
							wv.loadUrl(url);
						} else if (url.indexOf("?")>-1) {
							wv.loadUrl(url+"&_token="+token);
						} else {
							wv.loadUrl(url+"?_token="+token);
						}
					}
				}
			}else {
				Toast.makeText(DaPeiActivity2.this, "登录失败", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
        // Runs for every result so the SSO login can deliver its callback to AuthListener.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private   WeiboAuth         mWeiboAuth;
    private SsoHandler  mSsoHandler;
    JSONArray rule_white,rule_end,rule_redirect;
    File file;
    /**
     * Scans only the top level of the given folder and returns true when any entry's name contains
     * rule.html. A missing or unreadable folder lists as null and returns false.
     */
    public boolean search(File file1) 
    { 
        File[] the_Files = file1.listFiles(); 
        if (the_Files == null) {
            return false;
        }
	    for (File tempF : the_Files) { //遍历文件夹里的文件 
         try 
         { 
          String tempName=tempF.getName();
          if(tempName.indexOf("rule.html")>-1){
           return true; 
          }
          }
         catch (Exception e) { 
          e.printStackTrace();
        } 
      } 
	  return false; 
    }
}
