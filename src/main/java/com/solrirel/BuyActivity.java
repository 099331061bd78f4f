/*
 * Hosts a WebView that shows a shopping page whose item id comes from a push flag, an intent extra
 * or, on resume, a shared flag. URLs whose host matches an entry in Config.HOST_LINK go through
 * Config.loadUrl, and HelloWebViewClient routes links opened from the page the same way, except
 * links marked _target=blank, which open TaobaoActivity. After each page finishes, injected script
 * passes the page's HTML to InJavaScriptLocalObj, which logs it. Static flags on
 * PushMessageReceiver and Config are cleared once used, so a later create or resume does not
 * reload the same item.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

public class BuyActivity extends Activity {
	WebView wv;
	/**
	 * Cleared when a _target=blank link is opened from this page; static so other classes can read
	 * it.
	 */
	public static boolean caodan = true;
	String token;
	int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_buy);
		// Falls back to "1" when no token is stored.
		token = this.getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("token", "1");
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setSupportZoom(false);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv.setWebViewClient(new HelloWebViewClient());
		// The bridge object is registered only on API 17 and later, so on older versions the
		// script injected in onPageFinished finds no local_obj.
		if (Build.VERSION.SDK_INT >= 17)
			wv.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		String ids = this.getIntent().getStringExtra("ids");
		// A push-triggered open takes priority over the ids extra. The flag is cleared afterwards
		// so that a later create uses the extra instead.
		if (PushMessageReceiver.BUY) {
			if (PushMessageReceiver.id != null) {
				String url = "http://shop.example/mobile/bestbuy?_isApp=android&_vtid="
						+ PushMessageReceiver.id;
				Uri uri = Uri.parse(url);
				String host = uri.getHost();
				boolean add = false;
				// This is a substring match: the host is accepted if any HOST_LINK entry appears
				// anywhere in it.
				for (int i = 0; i < Config.HOST_LINK.length; i++) {
					if (host.indexOf(Config.HOST_LINK[i]) > -1)
						add = true;
				}
				if (add)
					Config.loadUrl(BuyActivity.this, wv, url);
				else
					wv.loadUrl(url);
			} else
				Config.loadUrl(this, wv, "http://shop.example/mobile/bestbuy?_isApp=android");
			PushMessageReceiver.BUY = false;
		} else {
			if (ids != null) {
				String url = "http://shop.example/mobile/bestbuy?_isApp=android&_vtid=" + ids;
				Config.loadUrl(this, wv, url);
			} else
				Config.loadUrl(this, wv, "http://shop.example/mobile/bestbuy?_isApp=android");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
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
		// Config.BUY asks for a reload with the id in IndexRefreshActivity.ids, where "0" means no
		// item. The flag is cleared so the reload happens only once.
		if (Config.BUY) {
			if (!IndexRefreshActivity.ids.equals("0"))
				wv.loadUrl("http://shop.example/mobile/bestbuy?_isApp=android&_vtid="
						+ IndexRefreshActivity.ids);
			Config.BUY = false;
		}
		super.onResume();
		DianJinStatisticsPlatform.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back ends the whole process rather than just this screen, and the event is consumed.
			this.finish();
			System.exit(0);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.indexOf("_target=blank") > -1) {// 草单跳转淘宝
				caodan = false;
				MobclickAgent.onEvent(BuyActivity.this, "zdm_gg");
				Intent taobao = new Intent(BuyActivity.this,
						TaobaoActivity.class);
				taobao.putExtra("url", url);
				taobao.putExtra("from", "zdm");
				taobao.putExtra("name", "商品详情");
				startActivity(taobao);
				return true;
			} else {
				Uri uri = Uri.parse(url);
				String host = uri.getHost();
				// A URL with no host returns false, so the WebView loads it itself.
				if (host != null) {
					boolean add = false;
					for (int i = 0; i < Config.HOST_LINK.length; i++) {
						if (host.indexOf(Config.HOST_LINK[i]) > -1)
							add = true;
					}
					// Listed hosts are loaded through Config.loadUrl, and returning true cancels
					// the default navigation.
					if (add) {
						Config.loadUrl(BuyActivity.this, view, url);
						return true;
					} else
						return super.shouldOverrideUrlLoading(view, url);
				} else
					return false;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hands the full HTML of the page to the local_obj bridge, which writes it to the log
			// under the tag HTML.
			view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			Log.d("HTML", html);
		}
	}
}
