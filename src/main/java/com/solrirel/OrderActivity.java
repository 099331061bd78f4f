/*
 * Shows one page in the shared huodong layout, with the share and tool-bar controls hidden. The
 * title, url and back button come from extras. Page links with the itugo scheme are handed to
 * Config.pathParse instead of being loaded.
 */
package com.solrirel;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solrirel.tool.Config;

/**
 * A mall web page: the user's orders (a tab of the mall) or an order's payment page. Extras: url,
 * name (title), back_b (false hides back, as a tab). itugo:// links open the app's screens.
 */
public class OrderActivity extends Activity {
	WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong);
		((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("name"));
		findViewById(R.id.share_top).setVisibility(View.GONE);
		findViewById(R.id.bottom).setVisibility(View.GONE);
		View back = findViewById(R.id.back);
		// back_b defaults to true, so only callers that pass false, like a tab, lose the back
		// button.
		back.setVisibility(getIntent().getBooleanExtra("back_b", true) ? View.VISIBLE : View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if ("itugo".equals(Uri.parse(url).getScheme())) {
					Config.pathParse(url, OrderActivity.this);
					return true;
				}
				return false;
			}
		});
		// The url extra is passed to Config.loadUrl unchecked, unlike HuodongActivity, which skips
		// loading when it is null.
		Config.loadUrl(this, wv, getIntent().getStringExtra("url"));
	}
}
