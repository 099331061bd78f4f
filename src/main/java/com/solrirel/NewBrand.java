/*
 * Hosts a brand screen: it fills a header and shared static views, then embeds
 * NewBrandPictureWallActivity in the containerBody frame through the local activity manager,
 * passing it the brand id. The brand id comes from a pending push message when PushMessageReceiver
 * flags one, and otherwise from the launching intent. Back and share are handled here, and share
 * builds its text from static brand fields of the embedded activity.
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

public class NewBrand extends ActivityGroup implements View.OnClickListener {

	// Tab页面容器
	private FrameLayout container = null;
	String aid;
	JSONObject jsonObj;
	/**
	 * These are static, so each points at the views of the most recently created NewBrand until
	 * another one replaces them.
	 */
	public static RelativeLayout bottom_p;
	public static TextView count, title, attrac_text;
	ImageView share, back;
	public static ImageView attrac;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_pinpai);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Records the screen width and the loading animation view in Config's static fields.
		Config.WIDTH = dm.widthPixels;
		Config.GF1 = (GifView) findViewById(R.id.gif1);
		Config.GF1.setGifImage(R.drawable.loading2);
		Config.GF1.setGifImageType(GifView.GifImageType.WAIT_FINISH);
		
		MobclickAgent.onEvent(NewBrand.this, "brand_count");
		bottom_p = (RelativeLayout) findViewById(R.id.bottom_p);
		count = (TextView) findViewById(R.id.count);
		title = (TextView) findViewById(R.id.title);


		attrac_text = (TextView) findViewById(R.id.attrac_text);
		attrac = (ImageView) findViewById(R.id.attrac);
		if (PushMessageReceiver.BRAND) {
			aid = PushMessageReceiver.brand_id;
			// Clearing the flag makes the push brand id apply to one launch only; later launches
			// read aid from the intent.
			PushMessageReceiver.BRAND = false;
		} else {
			aid = getIntent().getStringExtra("aid");
		}
		share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		container = (FrameLayout)findViewById(R.id.containerBody);
		// The embedded activity runs under the id brand, and its decor view is added to the frame.
		container.addView(getLocalActivityManager().startActivity("brand", 
				new Intent(this, NewBrandPictureWallActivity.class)
				.putExtra("aid", aid)
				.putExtra("id", getIntent().getStringExtra("id"))
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			// When the screen was opened while the app was not running, back opens MainActivity
			// first and marks the app as running before finishing.
			if (!PushMessageReceiver.isAppRunning) {
				startActivity(new Intent(NewBrand.this, MainActivity.class));
				PushMessageReceiver.isAppRunning = true;
			}
			finish();
			break;
		case R.id.share:
			MobclickAgent.onEvent(NewBrand.this, "brand_share_right");
			Config.share("#示例商城#品牌站《" + NewBrandPictureWallActivity.brand_name + "》", 
					NewBrandPictureWallActivity.brand_logo, 
					"http://shop.example/mobile/album/detail/id/"
					+ aid,
					NewBrand.this);
			break;

		default:
			break;
		}
	}
	
}
