/*
 * Shows one web page under a title bar, with optional share and browser controls (back, forward,
 * reload, stop). The page address comes either from a pending push, through the static fields on
 * PushMessageReceiver, or from the intent extras. The push flag is read once and cleared. Links in
 * the page are checked by the inner client, so app-scheme links go to Config.pathParse and never
 * load in the WebView. Analytics sessions are paused and resumed in step with the activity.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

/**
 * An activity page: its title over a web page loaded with the app's parameters. Links of the app's
 * own scheme (itugo://) open the app's screens. Extras: name (title), url, top_show (false hides the
 * title bar, as a home tab), bottom_show_dapei ("true" shows the page tool bar). A pushed activity
 * (PushMessageReceiver.TAOBAO) takes its url from the push.
 */
public class HuodongActivity extends Activity implements View.OnClickListener {
	/**
	 * The page view; JavaScript is on, and its client routes itugo links back into the app.
	 */
	WebView wv;
	TextView name;
	String title;
	String url;
	/**
	 * Title-bar buttons (back, share) and page tool-bar buttons, all sent to onClick by view id.
	 */
	ImageView back, share_top, goback, go, fresh, stop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong);
		name = (TextView) findViewById(R.id.name);
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new HuodongWebViewClient());
		// The extra defaults to true, so the title bar hides only when a caller passes false
		// explicitly.
		if (!getIntent().getBooleanExtra("top_show", true)) {
			findViewById(R.id.top).setVisibility(View.GONE);
		}
		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
		// Any value other than the exact string "true", including a missing extra, hides the tool
		// bar.
		bottom.setVisibility("true".equals(getIntent().getStringExtra("bottom_show_dapei")) ? View.VISIBLE : View.GONE);
		if (PushMessageReceiver.TAOBAO) {
			title = "活动";
			url = PushMessageReceiver.url;
			// Cleared at once so the next normal opening reads its extras instead of reusing the
			// pushed url.
			PushMessageReceiver.TAOBAO = false;
		} else {
			title = getIntent().getStringExtra("name");
			url = getIntent().getStringExtra("url");
		}
		name.setText(title);
		// With no url nothing is loaded and the page stays blank; share then sends an empty link.
		if (url != null) {
			Config.loadUrl(this, wv, url);
		}
		back = (ImageView) findViewById(R.id.back);
		share_top = (ImageView) findViewById(R.id.share_top);
		goback = (ImageView) findViewById(R.id.goback);
		go = (ImageView) findViewById(R.id.go);
		fresh = (ImageView) findViewById(R.id.fresh);
		stop = (ImageView) findViewById(R.id.stop);
		for (View v : new View[] { back, share_top, goback, go, fresh, stop }) {
			v.setOnClickListener(this);
		}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// When the screen was opened from a push with the app not running, back first starts
			// MainActivity so the user lands inside the app rather than leaving it.
			if (!PushMessageReceiver.isAppRunning) {
				startActivity(new Intent(this, MainActivity.class));
				PushMessageReceiver.isAppRunning = true;
			}
			finish();
			break;
		case R.id.share_top:
			Config.share(title, "", url == null ? "" : url, this);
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
		}
	}

	private class HuodongWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String link) {
			// Only the scheme is compared; any host or path under itugo goes to pathParse.
			// Returning true stops the WebView from trying to load it.
			if ("itugo".equals(Uri.parse(link).getScheme())) {
				Config.pathParse(link, HuodongActivity.this);
				return true;
			}
			// false lets the WebView load ordinary http(s) links itself.
			return false;
		}
	}
}
