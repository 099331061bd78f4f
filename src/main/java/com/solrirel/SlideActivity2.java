/*
 * Activity group that shows the activity_main3 layout, looks up its SlideMenu, and reads title and
 * tag extras from the launching intent, substituting a fixed default for any extra that is absent.
 */
package com.solrirel;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.widget.Button;

import com.solrirel.tool.SlideMenu;

public class SlideActivity2 extends ActivityGroup {
	String title;
	String tag2,tag3,tag4,yifu;
	Button b;
	SlideMenu mSlideMenu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main3);
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
		title=getIntent().getStringExtra("title");
		if(title==null)
			title="小爱精选";
		tag2=getIntent().getStringExtra("tag2");
		if(tag2==null)
			tag2="鞋子";
		tag3=getIntent().getStringExtra("tag3");
		if(tag3==null)
			tag3="包包";
		tag4=getIntent().getStringExtra("tag4");
		if(tag4==null)
			tag4="服饰";
		yifu=getIntent().getStringExtra("yifu");
		if(yifu==null)
			yifu="衣服";
		getLocalActivityManager();
		
		
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	}



	


	
}
