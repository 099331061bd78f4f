/*
 * Activity group that embeds HomeActivity in the sliding menu's body and FenLeiActivity in a side
 * panel. It opens or closes that panel when a broadcast with action "type" arrives or when the
 * hideMenu and showMenu view callbacks fire.
 */
package com.solrirel;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solrirel.tool.Config;
import com.solrirel.tool.SlidingMenuView;

public class SlideMenuActivity extends ActivityGroup {
	int position=1;
	SlidingMenuView slidingMenuView;
	ViewGroup tabcontent;
	FrameLayout fenlei;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.slide_menu);		
		// Defaults to 1 when the extra is missing and is passed on to HomeActivity.
		position=this.getIntent().getIntExtra("position", 1);
		
		slidingMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu_view);
		slidingMenuView.setHider();
		
		tabcontent=(ViewGroup) slidingMenuView.findViewById(R.id.sliding_body);
		fenlei=(FrameLayout) slidingMenuView.findViewById(R.id.fenlei);
		showDefaultTab();
		
		// Registered once in onCreate, the receiver listens only for action "type".
		AppBroadCastReceiver mBroadCastReceiver = new AppBroadCastReceiver();
		IntentFilter filter = new IntentFilter("type");
		registerReceiver(mBroadCastReceiver, filter);
		
	}
	public class AppBroadCastReceiver extends BroadcastReceiver{   
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // INDEX_MORE is set on every received broadcast, before the action is checked;
            // show=true scrolls left, while false or absent scrolls right.
            Config.INDEX_MORE=true;            
            if(action.equals("type")){    
            	Boolean show=intent.getBooleanExtra("show", false); 
            	Log.i("sun", "show"+show);
            	if(show){
            		slidingMenuView.scrollLeft();
            	}else{
            		slidingMenuView.scrollRight();
            	}
            	
            }
        }  
	}
	public void hideMenu(View v){
		slidingMenuView.scrollRight();
	}
	public void showMenu(View v){
		slidingMenuView.scrollLeft();
	}
	
	void showDefaultTab()
	{
		Intent intent=new Intent(this,HomeActivity.class);
		
		intent.putExtra("position", position);
		// Each embedded activity is started under its class name as the id in the local activity
		// manager, and its decor view replaces the container's children.
		View v=this.getLocalActivityManager().startActivity(HomeActivity.class.getName(), intent).getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(v);
		Intent fenlei_intent=new Intent(this,FenLeiActivity.class);
		View fenlei_v=this.getLocalActivityManager().startActivity(FenLeiActivity.class.getName(), fenlei_intent).getDecorView();
		// The panel width is eight tenths of Config.WIDTH, dividing first: 1080 gives 108*8=864,
		// and 1085 gives 864 as well.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(Config.WIDTH/10*8,LinearLayout.LayoutParams.MATCH_PARENT);
		fenlei_v.setLayoutParams(lp);
		fenlei.removeAllViews();
		fenlei.addView(fenlei_v);
	}
	
}
