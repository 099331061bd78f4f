/*
 * Hosts a three-tab "my likes" screen: tapping a tab label colours it red and the others black,
 * then fills the FrameLayout container with the decor view of a child activity started through the
 * LocalActivityManager, or with placeholder tips. onCreate must call init before touching
 * container, because init is what assigns it. The tip views are public statics, so the hosted
 * MyLikeProduct can show them when its list comes back empty. The product tab is shown first.
 */
package com.solrirel;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrirel.tool.ExitApplication;
import com.umeng.analytics.MobclickAgent;

public class MyLike extends ActivityGroup implements View.OnClickListener,Runnable {
	LinearLayout product_linear,info_linear;
	TextView product,info,dapei;
	private FrameLayout container          =null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylike);
		
		// Registers with the shared ExitApplication instance, as the other screens here do.
		ExitApplication.getInstance().addActivity(this);
		
		init();
		// Clearing first keeps exactly one child decor view in the container.
		container.removeAllViews();
		
	    // The same id "product" is used by the product tab's click handler, so both paths target
	    // one local activity slot. The clear-top flag asks the manager to restart that child
	    // rather than reuse it, which makes it fetch its list again.
	    container.addView(getLocalActivityManager().
	       	    startActivity("product", new Intent(MyLike.this, MyLikeProduct.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		
	}
	
	
	void init(){
		product_linear=(LinearLayout)findViewById(R.id.product_linear);
		info_linear=(LinearLayout)findViewById(R.id.info_linear);
		product_linear.setOnClickListener(this);
		info_linear.setOnClickListener(this);
		
		// These statics stay null until this init runs, so the code that reads them from other
		// screens depends on a MyLike having been created first.
		tip1_mylike=(TextView)findViewById(R.id.tip1);
		tip2_mylike=(TextView)findViewById(R.id.tip2);
		tip_image_mylike=(ImageView)findViewById(R.id.tip_image);
		// The tips start hidden and become visible only for the third tab or for an empty product
		// list.
		tip1_mylike.setVisibility(View.GONE);
		tip2_mylike.setVisibility(View.GONE);
		tip_image_mylike.setVisibility(View.GONE);
		container=(FrameLayout)findViewById(R.id.containerBody);
		product=(TextView)findViewById(R.id.product);
		info=(TextView)findViewById(R.id.info);
		dapei=(TextView)findViewById(R.id.dapei);
		
		product.setOnClickListener(this);
		info.setOnClickListener(this);
		dapei.setOnClickListener(this);
		
		
	}
	
	public static TextView tip1_mylike ;
	public static TextView tip2_mylike ;
	public static ImageView tip_image_mylike ;


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Each branch sets the chosen label to red and the other two to black, so exactly one
		// label is highlighted after any tap.
		switch(v.getId()){
		// This tab starts no child activity: the container is left empty and only the placeholder
		// tips are shown.
		case R.id.dapei:
			product.setTextColor(Color.BLACK);
			info.setTextColor(Color.BLACK);
			dapei.setTextColor(Color.RED);
			
			container.removeAllViews();
			
			tip1_mylike.setVisibility(View.VISIBLE);
			tip2_mylike.setVisibility(View.VISIBLE);
			tip_image_mylike.setVisibility(View.VISIBLE);
			tip1_mylike.setText("    还没有收藏搭配功能哦~");
			tip2_mylike.setText("    小爱马上就会加上的哦！");
			
			break;
		case R.id.product:
		// Both the text label and its surrounding layout share one branch, so either view can be
		// the tap target.
		case R.id.product_linear:
			MobclickAgent.onEvent(this, "user_accs");
			
			// The tips are hidden before the child loads, because a tip left over from the third
			// tab would otherwise stay on screen; the child may show them again itself.
			tip1_mylike.setVisibility(View.GONE);
			tip2_mylike.setVisibility(View.GONE);
			tip_image_mylike.setVisibility(View.GONE);
			product.setTextColor(Color.RED);
			info.setTextColor(Color.BLACK);
			dapei.setTextColor(Color.BLACK);
			container.removeAllViews();
		    container.addView(getLocalActivityManager().
		       	    startActivity("product", new Intent(MyLike.this, MyLikeProduct.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		    
		    
			break;
		case R.id.info:
		case R.id.info_linear:
			MobclickAgent.onEvent(this, "user_weibo");
			
			tip1_mylike.setVisibility(View.GONE);
			tip2_mylike.setVisibility(View.GONE);
			tip_image_mylike.setVisibility(View.GONE);
			product.setTextColor(Color.BLACK);
			info.setTextColor(Color.RED);
			dapei.setTextColor(Color.BLACK);
			container.removeAllViews();
		    // The info tab gets its own slot id "info", separate from the product child.
		    container.addView(getLocalActivityManager().
		       	    startActivity("info", new Intent(MyLike.this, InfoPictureWallActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
			break;
		}
	}


	@Override
	public void run() {

	}
	
}
