/*
 * Shows a multi-column, pull-to-refresh list of images that is loaded page by page from a remote
 * search endpoint, using query values taken from the launching intent. init builds the views and
 * starts a worker thread that runs run(). run fetches one page into the shared jsonObj field and
 * posts message 1 for page 1 or message 3 for later pages. The handler parses that result on the
 * UI thread and then either replaces or extends the adapter's items. The fields page, fresh and
 * load_more are shared by the list listeners, the worker thread and the handler. Tapping an item
 * opens ProfileActivity with that item's fields.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solrirel.adapter.CaoAdapter;
import com.solrirel.tool.Config;
import com.solrirel.tool.ImageWrapper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRefreshActivity extends Activity implements Runnable {

	private MultiColumnPullToRefreshListView mPulltoRefreshListView = null;

	ArrayList<ImageWrapper> data = new ArrayList<ImageWrapper>();
	int page = 1;
	/**
	 * Set by a pull-down so that the next page-1 result calls cao.fresh and closes the refresh
	 * header; the handler clears it again.
	 */
	boolean fresh = false;
	CaoAdapter cao;
	int column;
	JSONObject jsonObj;
	int sumHeight = 0;
	/**
	 * True while the last page held a full page_count of items; when false, scrolling to the end
	 * shows the end-of-list footer instead of fetching.
	 */
	boolean load_more = true;
	private boolean show = true;
	View footer;
	String token;

	ProgressBar ptr_id_spinner;
	TextView tip;
	
	ArrayList<String> id_list = new ArrayList<String>();
	
	String from,sort,min,max,type,tag,id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init();
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the flag says the app is not running, MainActivity is started and the flag is
			// set before the parent activity that hosts this one is finished; the key event is
			// still passed on to the superclass.
			if (PushMessageReceiver.isAppRunning == false) {
				startActivity(new Intent(getParent(), MainActivity.class));
				PushMessageReceiver.isAppRunning = true;
			}
			getParent().finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 页面统计
		DianJinStatisticsPlatform.onPause(this); // 点金统计
	}

	// 点金统计
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 页面统计
		DianJinStatisticsPlatform.onResume(this); // 点金统计
	}
	
	void init()
	{
		
		footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		tip = (TextView) footer.findViewById(R.id.tip);
		ptr_id_spinner = (ProgressBar) footer.findViewById(R.id.ptr_id_spinner);
		
		SharedPreferences preferences;
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		// The token is read with "1" as its fallback.
		token = preferences.getString("token", "1");
		
		// The column extra, 2 by default, picks the layout and is also passed to the adapter.
		column = getIntent().getIntExtra("column", 2);
		if(column==2)
			setContentView(R.layout.act_pull_to_refresh_sample_2);
		else
			setContentView(R.layout.act_pull_to_refresh_sample);

		// STEP 1. Find and set MultiColumnPullToRefreshListView
		mPulltoRefreshListView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
		cao = new CaoAdapter(this,column,id_list);
		mPulltoRefreshListView.setAdapter(cao);
		
		// Absent extras fall back to defaults: from becomes "tag", min becomes "0", and type, max,
		// tag and id become empty. sort has no fallback and may stay null.
		from = getIntent().getStringExtra("from");
		if(from==null)
			from="tag";
		type = getIntent().getStringExtra("type");
		if(type==null)
			type="";
		sort = getIntent().getStringExtra("sort");
		min = getIntent().getStringExtra("min");
		if(min==null)
			min="0";
		max = getIntent().getStringExtra("max");
		if(max==null)
			max="";
		tag = getIntent().getStringExtra("tag");
		if(tag==null)
			tag="";
		id = getIntent().getStringExtra("id");
		if(id==null)
			id="";
		
		
		// This first fetch runs with page 1, so its result arrives as message 1.
		new Thread(this).start();
		
		// STEP 2. LOAD MORE ACTION
		mPulltoRefreshListView
				.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// With no further pages, only the footer with the end text is shown and
						// nothing is requested.
						if (!load_more) {
							ptr_id_spinner.setVisibility(View.INVISIBLE);
							tip.setText("没有更多了~~~~~~");
							mPulltoRefreshListView.addFooterView(footer);
						} else {
							// page is raised before the thread starts, so run sees a value above 1
							// and posts message 3; case 3 lowers it again if the fetch returned
							// nothing.
							page++;
							mPulltoRefreshListView.addFooterView(footer);
							new Thread(SearchRefreshActivity.this).start();
						}
					}
				});
		
		// STEP 3. PULL DOWN ACTION
		mPulltoRefreshListView
				.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Resetting page to 1 sends the result through case 1, where fresh selects
						// cao.fresh over cao.setList.
						page = 1;
						fresh = true;
						sumHeight = 0;
						new Thread(SearchRefreshActivity.this).start();
					}
				});
		mPulltoRefreshListView
				.setOnItemClickListener(new Detail());
	}
	
	/**
	 * The Handler is created during field initialisation, on the thread that builds the activity,
	 * so handleMessage runs there and can touch views that run() must not.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The shared list is emptied before parsing, so page 1 always replaces the earlier
			// items instead of adding to them.
			data.clear();
			
			Config.GF1.setVisibility(View.GONE);
	    	try {
	    		if(jsonObj==null)
	    		{
	    			// a failed pull-down still closes the refresh header
	    			if(fresh)
	    			{
	    				mPulltoRefreshListView.onRefreshComplete();
	    				fresh = false;
	    			}
	    		}
	    		else
	    		{
	    			JSONObject data_js = jsonObj.getJSONObject("data");
			    	JSONArray jsonArray = data_js.getJSONArray("data");
			    	String page_count = data_js.getString("page_count");
			    	// A full page means more may follow. For example, with page_count "20", 20
			    	// items keep load_more true, while 12 items set it false.
			    	if(Integer.parseInt(page_count)==jsonArray.length())
			    		load_more = true;
			    	else
			    		load_more = false;
			    	
			    	for(int i=0;i<jsonArray.length();i++)
			    	{
			    		JSONObject js = jsonArray.getJSONObject(i);
			    		ImageWrapper wrapper = new ImageWrapper();
				    	
				    	wrapper.setId(js.getString("id"));
				    	wrapper.setTitle(js.getString("title"));
				    	wrapper.setAlbum_id(js.getString("album_id"));
				    	wrapper.setPic_url_x(js.getString("pic_url_x"));
				    	wrapper.setPic_url_d(js.getString("pic_url_d"));
				    	wrapper.setBrand_name(js.getString("brand_name"));
				    	wrapper.setPrice(js.getString("price"));
				    	wrapper.setWidth(js.getString("width"));
				    	wrapper.setHeight(js.getString("height"));
				    	wrapper.setNew_width(js.getString("new_width"));
				    	wrapper.setNew_height(js.getString("new_height"));
				    	data.add(wrapper);
			    	}
			    	
			    	if(fresh)
			    	{
			    		cao.fresh(data);
						mPulltoRefreshListView.onRefreshComplete();
						fresh = false;
			    	}
			    	else
			    	{
			    		cao.setList(data);
			    	}
		    	}
			    	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
	    	break;
		case 3:
			// Later pages go into a separate list that is appended with addData, so the items
			// already shown are kept.
			ArrayList<ImageWrapper> data_more = new ArrayList<ImageWrapper>();
			
			try {
				if(jsonObj==null)
				{
					// a failed page is asked again at the next scroll to the end
					page--;
					// A failed page still ends the load-more state and removes the footer, so the
					// list can trigger loading again.
					mPulltoRefreshListView.onLoadMoreComplete();
					mPulltoRefreshListView.removeFooterView(footer);
				}
				else
				{
					JSONArray jsonArray1 = jsonObj.getJSONObject("data").getJSONArray("data");
					// as for page 1: a short page is the last one
					if(Integer.parseInt(jsonObj.getJSONObject("data").getString("page_count"))==jsonArray1.length())
						load_more = true;
					else
						load_more = false;
					for(int i=0;i<jsonArray1.length();i++)
					{
						JSONObject js1 = jsonArray1.getJSONObject(i);
						
						ImageWrapper wrapper = new ImageWrapper();
						wrapper.setId(js1.getString("id"));
						wrapper.setTitle(js1.getString("title"));
				    	wrapper.setAlbum_id(js1.getString("album_id"));
				    	wrapper.setPic_url_x(js1.getString("pic_url_x"));
				    	wrapper.setPic_url_d(js1.getString("pic_url_d"));
				    	wrapper.setBrand_name(js1.getString("brand_name"));
				    	wrapper.setPrice(js1.getString("price"));
				    	wrapper.setWidth(js1.getString("width"));
				    	wrapper.setHeight(js1.getString("height"));
				    	wrapper.setNew_width(js1.getString("new_width"));
				    	wrapper.setNew_height(js1.getString("new_height"));
						data_more.add(wrapper);
					}
					
					
					cao.addData(data_more);
					mPulltoRefreshListView.onLoadMoreComplete();
					mPulltoRefreshListView.removeFooterView(footer);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		}
	};
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	/**
	 * This flag is static, so all instances share it; clicks are acted on only while it is true.
	 */
	public static boolean dianji_s = true;
	class Detail implements PLA_AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			
			if(dianji_s)
			{
				// Position is shifted by one for the list header; an index outside data (the
				// adapter's list, which load-more pages are appended to) is ignored.
				int i = position-1;
				if(i<data.size())
				{
					try
			    	{
			    		// Each field of the tapped item is copied into the intent as a string
			    		// extra for the detail screen.
			    		Intent intent = new Intent(SearchRefreshActivity.this,ProfileActivity.class);
			    		intent.putExtra("id", data.get(i).getId());
			    		intent.putExtra("url", data.get(i).getPic_url_d());
			    		intent.putExtra("url_x", data.get(i).getPic_url_x());
			    		intent.putExtra("title", data.get(i).getTitle());
			    		intent.putExtra("price", data.get(i).getPrice());
			    		intent.putExtra("height", data.get(i).getHeight());
			    		intent.putExtra("width", data.get(i).getWidth());
			    		intent.putExtra("new_height", data.get(i).getNew_height());
			    		intent.putExtra("new_width", data.get(i).getNew_width());
			    		
			    		intent.putExtra("brand_name", data.get(i).getBrand_name());
			    		intent.putExtra("album_id", data.get(i).getAlbum_id());
			    		
			    		SearchRefreshActivity.this.startActivity(intent);
			    	}catch(Exception e){
			    		e.printStackTrace();
			    	}
					
					// The flag is cleared after the attempt whether or not startActivity threw, so
					// later taps are ignored until something sets it back to true.
					dianji_s = false;
				}
			}
		}
		
	}

	/**
	 * Runs on a worker thread. It builds the query and stores the result of Config.getMethod,
	 * which the handler checks for null, in jsonObj. It then picks the message by page.
	 */
	public void run() {
		try {
			
			List <NameValuePair> params = new ArrayList <NameValuePair>();
			params.add(new BasicNameValuePair("from",from));
        	params.add(new BasicNameValuePair("sort",sort));
        	params.add(new BasicNameValuePair("min",min));
        	params.add(new BasicNameValuePair("max",max));
        	// type is sent only for tag searches, and tag and _t_pic_id only when they are
        	// non-empty.
        	if(from.equals("tag"))
        		params.add(new BasicNameValuePair("type",type));
        	if(!tag.equals(""))
        		params.add(new BasicNameValuePair("tag",tag));
        	if(!id.equals(""))
        		params.add(new BasicNameValuePair("_t_pic_id",id));
        	// page is read again here, after the request was built, to choose between message 1
        	// and message 3.
        	params.add(new BasicNameValuePair("page",page+""));
        	jsonObj = Config.getMethod(SearchRefreshActivity.this, "http://pictures.example/client/android/api/getpiclist", params);
        	if (page == 1)
        		handler.sendEmptyMessage(1);
        	else
    	        handler.sendEmptyMessage(3);
		} catch (Exception e) {
			// If an exception is thrown here, it is only logged and no message is posted.
			e.printStackTrace();
		}
	}
}
