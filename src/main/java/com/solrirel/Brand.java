/*
 * Shows a brand page as an activity group. It records the screen width and sets up a shared
 * loading GIF in Config, and exposes its bottom-bar views and title through static fields. It then
 * embeds BrandRefreshActivity in the containerBody frame, passing on the brand id and the incoming
 * "id" extra. The brand id comes from PushMessageReceiver when its BRAND flag is set, and
 * otherwise from the "aid" extra. Share builds its text from BrandRefreshActivity's static brand
 * name and logo, so it relies on that embedded page having loaded.
 */
package com.solrirel;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class Brand extends ActivityGroup implements View.OnClickListener {

	/**
	 * These are public static so code outside this instance can reach them without a reference;
	 * every onCreate overwrites them with the newest Brand's views.
	 */
	public static RelativeLayout bottom_p;
	public static TextView bottom_love_text;
	public static ImageView bottom_love;
	public static TextView title, name;
	public static TextView bottom_love_love_count;
	String aid;
	JSONObject jsonObj;
	FrameLayout container = null;
	ImageView back, share;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinpai);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Config.WIDTH = dm.widthPixels;
		Config.GF1 = (GifView) this.findViewById(R.id.gif1);
		Config.GF1.setGifImage(R.drawable.loading2);
		Config.GF1.setGifImageType(GifView.GifImageType.WAIT_FINISH);
		MobclickAgent.onEvent(this, "brand_count");
		bottom_p = (RelativeLayout) findViewById(R.id.bottom_p);
		bottom_love_love_count = (TextView) findViewById(R.id.bottom_love_love_count);
		title = (TextView) findViewById(R.id.title);
		name = (TextView) findViewById(R.id.name);
		bottom_love_text = (TextView) findViewById(R.id.bottom_love_text);
		bottom_love = (ImageView) findViewById(R.id.bottom_love);
		// The flag is cleared after the push id is read, so a Brand opened later in the normal way
		// uses its own "aid" extra instead of the old push id.
		if (PushMessageReceiver.BRAND) {
			aid = PushMessageReceiver.brand_id;
			PushMessageReceiver.BRAND = false;
		} else {
			aid = this.getIntent().getStringExtra("aid");
		}
		share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		container = (FrameLayout) findViewById(R.id.containerBody);
		View view = getLocalActivityManager()
				.startActivity(
						"Module1",
						new Intent(this, BrandRefreshActivity.class)
								.putExtra("aid", aid)
								.putExtra("id",
										this.getIntent().getStringExtra("id"))
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		container.addView(view);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			// When isAppRunning is false, back first starts MainActivity and marks the app
			// running, so finishing this page leaves the user inside the app.
			if (!PushMessageReceiver.isAppRunning) {
				this.startActivity(new Intent(this, MainActivity.class));
				PushMessageReceiver.isAppRunning = true;
			}
			Brand.this.finish();
			break;
		case R.id.share:
			MobclickAgent.onEvent(this, "brand_share_right");
			Config.share(
					"#示例商城#品牌站《" + BrandRefreshActivity.brand_name + "》",
					BrandRefreshActivity.brand_logo,
					"http://shop.example/mobile/album/detail/id/" + aid, this);
			break;
		}
	}
}
