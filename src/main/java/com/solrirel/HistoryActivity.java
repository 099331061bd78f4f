/*
 * Shows the pictures returned by UserData_H in a multi-column list and opens ProfileActivity for a
 * tapped one. init does all the work: it sets two BrandTimeLIne flags, registers the activity with
 * ExitApplication, loads the stored list into the adapter, and installs an empty load-more
 * listener so no further pages are fetched. run is empty, so nothing is loaded off the UI thread.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solrirel.adapter.HistoryAdapter;
import com.solrirel.data.UserData_H;
import com.solrirel.tool.ExitApplication;
import com.solrirel.tool.ImageWrapper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HistoryActivity extends Activity implements Runnable {
	private MultiColumnListView mListView = null;

	HistoryAdapter cao;
	public static boolean dianji_p = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		init();
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DianJinStatisticsPlatform.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DianJinStatisticsPlatform.onResume(this);
	}

	int column;

	void init() {
		BrandTimeLIne.show = true;
		BrandTimeLIne.first_show = false;
		ExitApplication.getInstance().addActivity(this);
		column = getIntent().getIntExtra("column", 3);
		setContentView(R.layout.act_sample);
		mListView = (MultiColumnListView) findViewById(R.id.list);
		cao = new HistoryAdapter(this, column, id_list);
		mListView.setAdapter(cao);

		// The stored list replaces data, and the adapter receives it only when it is non-empty.
		UserData_H userData = new UserData_H(this);
		data = userData.getList();
		if (data.size() != 0) {
			cao.setList(data);
			userData.Close();
		}

		// Reaching the end of the list does nothing, since the whole history is loaded at once.
		mListView
				.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
					}
				});
		mListView.setOnItemClickListener(new Detail());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}

	int page = 1;
	ArrayList<ImageWrapper> data = new ArrayList<ImageWrapper>();
	ArrayList<String> id_list = new ArrayList<String>();
	boolean load_more = false;
	int sumHeight = 0;
	int oldP = 0;

	@Override
	public void run() {
	}

	class Detail implements PLA_AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			MobclickAgent.onEvent(HistoryActivity.this, "user_library_item_event");
			// The list position is shifted down by three before indexing data, so a tap at
			// position 3 opens data item 0.
			position = position-3;
			Intent profile = new Intent(HistoryActivity.this,
					ProfileActivity.class);
			profile.putExtra("id", data.get(position).getId());
			profile.putExtra("url", data.get(position).getPic_url_d());
			profile.putExtra("url_x", data.get(position).getPic_url_x());
			profile.putExtra("new_width", data.get(position).getNew_width());
			profile.putExtra("new_height", data.get(position).getNew_height());
			profile.putExtra("title", data.get(position).getTitle());
			profile.putExtra("price", data.get(position).getPrice());
			profile.putExtra("height", data.get(position).getHeight());
			profile.putExtra("width", data.get(position).getWidth());
			profile.putExtra("brand_name", data.get(position).getBrand_name());
			profile.putExtra("album_id", data.get(position).getAlbum_id());
			startActivity(profile);
		}

	}
}
