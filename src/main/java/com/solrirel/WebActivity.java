package com.solrirel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * The QQ log-in page. The page ends the log-in by opening itugo://login with the user's token,
 * name and avatar url; they are kept in user_info and the screen answers result code 20.
 * Extras: url (the log-in page), from (the asking screen).
 */
public class WebActivity extends Activity {
	/**
	 * The result code callers test in onActivityResult to know the log-in finished.
	 */
	public static final int LOGGED_IN = 20;
	WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		((TextView) findViewById(R.id.name)).setText("QQ登录");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (!"itugo".equals(uri.getScheme()) || !"login".equals(uri.getHost())) {
					return false;
				}
				SharedPreferences.Editor user = getSharedPreferences("user_info", MODE_PRIVATE).edit();
				user.putString("token", uri.getQueryParameter("token"));
				user.putString("name", uri.getQueryParameter("name"));
				user.putString("url", uri.getQueryParameter("url"));
				// commit writes synchronously, so the token is stored before the caller resumes
				// and reads it.
				user.commit();
				setResult(LOGGED_IN);
				finish();
				return true;
			}
		});
		wv.loadUrl(getIntent().getStringExtra("url"));
	}
}
