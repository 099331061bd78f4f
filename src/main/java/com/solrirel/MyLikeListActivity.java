/*
 * Shows MeActivity.data in a pull-to-refresh, multi-column list through CaoAdapter, and opens
 * ProfileActivity for a tapped item. Refresh and load-more load nothing: each one only ends its
 * spinner after five seconds. A tap opens a profile only while the static flag dianji_m is true,
 * and the tap clears that flag.
 */
package com.solrirel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solrirel.adapter.CaoAdapter;
import com.solrirel.tool.ExitApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyLikeListActivity extends Activity{
	ProgressDialog progressDialog;
	private MultiColumnPullToRefreshListView mPulltoRefreshListView = null;
	/**
	 * While this is true, one tap may open a profile; the tap sets it to false, so later taps are
	 * ignored until something sets it back to true.
	 */
	public static boolean dianji_m=true;
	/**
	 * Passed to the adapter empty; nothing here adds to it.
	 */
	ArrayList<String> id_list =new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		 init();
		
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
	protected void init() {
		
		  ExitApplication.getInstance().addActivity(this); 
	       // The dialog is built on the parent activity, so this screen is meant to run embedded
	       // inside a host activity group.
	       progressDialog=new ProgressDialog(getParent());
	       progressDialog.setTitle(null);
	       progressDialog.setMessage("载入中......");
	       // The layout must be set before the list is looked up below.
	       setContentView(R.layout.act_pull_to_refresh_sample);
	       mPulltoRefreshListView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
	  
			CaoAdapter cao = new CaoAdapter(this,3,id_list);
			// The adapter is given MeActivity.data, the same list the click handler indexes into,
			// so positions and data stay aligned.
			cao.setList(MeActivity.data);
			mPulltoRefreshListView.setAdapter(cao);
			mPulltoRefreshListView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					// The Handler is created on the UI thread inside the callback. After 5000 ms
					// it only ends the load-more state, and no items are appended.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mPulltoRefreshListView.onLoadMoreComplete();
						}
					}, 5000);
				}
			});
			mPulltoRefreshListView.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mPulltoRefreshListView.onRefreshComplete();
						}
					}, 5000);
				}
			});
			
			mPulltoRefreshListView.setOnItemClickListener(new Detail());
			
			
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	class Detail implements PLA_AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
				long id) {
			
			MobclickAgent.onEvent(MyLikeListActivity.this, "user_like_item");
			// Example: with the header at position 0, a tap on position 1 reads index 0.
			if (dianji_m) {
				// the list's first position is the pull-to-refresh header
				int i =position -1;
				
				Intent profile = new Intent(MyLikeListActivity.this, ProfileActivity.class);
				// The extra keys and their order match those sent by MyLikeProduct, so
				// ProfileActivity receives the same fields from either list.
				profile.putExtra("id", MeActivity.data.get(i).getId());
				profile.putExtra("url", MeActivity.data.get(i).getPic_url_d());
				profile.putExtra("url_x", MeActivity.data.get(i).getPic_url_x());
				profile.putExtra("title", MeActivity.data.get(i).getTitle());
				profile.putExtra("price", MeActivity.data.get(i).getPrice());
				profile.putExtra("height", MeActivity.data.get(i).getHeight());
				profile.putExtra("width", MeActivity.data.get(i).getWidth());
				profile.putExtra("new_height", MeActivity.data.get(i).getNew_height());
				profile.putExtra("new_width", MeActivity.data.get(i).getNew_width());
				profile.putExtra("brand_name", MeActivity.data.get(i).getBrand_name());
				profile.putExtra("album_id", MeActivity.data.get(i).getAlbum_id());
				startActivity(profile);
				
				// The flag is cleared only after startActivity, so the first tap always goes
				// through.
				dianji_m=false;
			}
		}
	}

}
