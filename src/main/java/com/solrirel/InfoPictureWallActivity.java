/*
 * Shows the user's saved information items in a multi-column list of pages of ten. init reads the
 * saved list from UserData_love and passes it to InfoAdapter. When the list is empty, it shows the
 * tip views held as static fields of MyLike instead. onResume and onPause report to
 * DianJinStatisticsPlatform.
 */
package com.solrirel;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.huewu.pla.lib.MultiColumnListView;
import com.solrirel.adapter.InfoAdapter;
import com.solrirel.data.UserData_love;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoPictureWallActivity extends Activity {

	private MultiColumnListView mListView = null;

	InfoAdapter cao;

	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		init();
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onPause() {
		super.onPause();

		DianJinStatisticsPlatform.onPause(InfoPictureWallActivity.this);
	}

	/**
	 * 初始化
	 */
	void init() {
		setContentView(R.layout.brand_act_sample);
		mListView = (MultiColumnListView) findViewById(R.id.list);
		// Sets the page size of the list to 10.
		mListView.setPageCount(10);
		mListView.setOnItemClickListener(null);
		cao = new InfoAdapter(this);
		mListView.setAdapter(cao);

		UserData_love userData = new UserData_love(this);
		data = userData.getList();
		// A non-empty list goes to the adapter. An empty one fills and shows the three MyLike tip
		// views with an empty-collection message.
		if (data.size() != 0) {
			cao.setList(data);
			userData.Close();
		} else {
			MyLike.tip1_mylike.setVisibility(View.VISIBLE);
			MyLike.tip2_mylike.setVisibility(View.VISIBLE);
			MyLike.tip_image_mylike.setVisibility(View.VISIBLE);
			MyLike.tip1_mylike.setText("    你还没有收藏的资讯哦~");
			MyLike.tip2_mylike.setText("      快去首页逛逛吧！");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		DianJinStatisticsPlatform.onResume(InfoPictureWallActivity.this);

		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
}
