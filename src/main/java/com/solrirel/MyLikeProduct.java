/*
 * Loads the user's liked products and shows them in a multi-column list through HistoryAdapter.
 * init sets up the layout and adapter and then starts a background thread. That thread stores the
 * server reply in jsonObj and posts message 1, and handler then parses the reply on the main
 * thread into data. An empty reply switches on the placeholder tips owned by MyLike. A tapped item
 * opens ProfileActivity with that item's fields.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solrirel.adapter.HistoryAdapter;
import com.solrirel.tool.Config;
import com.solrirel.tool.ExitApplication;
import com.solrirel.tool.ImageWrapper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLikeProduct extends Activity implements Runnable{
	private MultiColumnListView mListView = null;
	
	/**
	 * Refilled from scratch on each reply, and indexed directly by the click handler.
	 */
	ArrayList<ImageWrapper> data=new ArrayList<ImageWrapper>();
	ArrayList<String> id_list=new ArrayList<String>();
	
	HistoryAdapter cao;
	/**
	 * When true, the next reply is passed to cao.fresh instead of setList, and the flag is reset
	 * to false after one use.
	 */
	public static boolean fresh=false;
	JSONObject jsonObj;
	/**
	 * Set true when the server's page_count equals the number of items in this reply.
	 */
	boolean load_more=false;
	int sumHeight=0;
	int oldP=0;
	public static boolean dianji_p=true;
	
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
	 void init(){
		 BrandTimeLIne.show=true;
		 BrandTimeLIne.first_show=false;
		 ExitApplication.getInstance().addActivity(this);
			// Falls back to "1" when no token has been stored under user_info.
			token = getSharedPreferences("user_info", MODE_PRIVATE).getString("token", "1");
			setContentView(R.layout.act_sample);
		mListView = (MultiColumnListView) findViewById(R.id.list);
		// The adapter starts with no items; the handler fills it once the reply arrives.
		cao =new HistoryAdapter (MyLikeProduct.this,3,id_list);
		mListView.setAdapter(cao);
		// The fetch runs off the main thread. Its result is delivered through handler, which can
		// only run after init returns, so the adapter and listeners are in place by then.
		new Thread(this).start();
		mListView.setOnItemClickListener(new Detail());
		mListView.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	
	@Override
	public void run() {
		// If the request throws, no message is sent, so the list stays empty and the tips stay
		// hidden.
		try {
			List<NameValuePair> params=new ArrayList<NameValuePair>();
				jsonObj = Config.getMethod(this, "http://shop.example/client/android/api/mylikelist",params);
				handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 String token;
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Clearing first means every reply replaces the list rather than appending to it.
				data.clear();
			
			try {
				if (jsonObj!=null) {
					JSONObject jsonObj2=jsonObj.getJSONObject("data");
					JSONArray jsonArray = jsonObj2.getJSONArray("data");
					String page_count  = jsonObj2.getString("page_count");
					// Example: page_count "20" with 20 items sets load_more true; with 12 items it
					// sets it false.
					if (Integer.parseInt(page_count)==jsonArray.length()) {
						load_more=true;
					}else{
						load_more=false;
					}

					// Writes to the static tip views of MyLike, the host screen.
					if(jsonArray.length()==0){
    					MyLike.tip1_mylike.setVisibility(View.VISIBLE);
    					MyLike.tip2_mylike.setVisibility(View.VISIBLE);
    					MyLike.tip_image_mylike.setVisibility(View.VISIBLE);
    					MyLike.tip1_mylike.setText("  你还没有收藏好看的宝贝~");
    					MyLike.tip2_mylike.setText("快去逛街页逛逛吧！");
    					  				}
    				
    				// A missing key makes getString throw. The catch then skips the adapter update
    				// for the whole batch, leaving data only partly filled.
    				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject guangShow = jsonArray.getJSONObject(i);
					ImageWrapper iw=new ImageWrapper();
					iw.setId(guangShow.getString("id"));
					iw.setTitle(guangShow.getString("title"));
					iw.setAlbum_id(guangShow.getString("album_id"));
					iw.setPic_url_x(guangShow.getString("pic_url_x"));
					iw.setPic_url_d(guangShow.getString("pic_url_d"));
					iw.setBrand_name(guangShow.getString("brand_name"));
					iw.setPrice(guangShow.getString("price"));
					iw.setWidth(guangShow.getString("width"));
					iw.setHeight(guangShow.getString("height"));
					iw.setNew_width(guangShow.getString("new_width"));
					iw.setNew_height(guangShow.getString("new_height"));
					
					data.add(iw);
				}
				if (fresh) {
					cao.fresh(data);
					fresh=false;
				}else
				cao.setList(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
				break;

			default:
				break;
			}
		};
	};
	
	class Detail implements PLA_AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
				long id) {
				MobclickAgent.onEvent(MyLikeProduct.this, "user_like_item_event");
				
				// The offset makes position 3 read index 0, position 4 index 1, and so on.
				int i=position-3;	
				
				Intent profile = new Intent(MyLikeProduct.this, ProfileActivity.class);
				profile.putExtra("id", data.get(i).getId());
				profile.putExtra("url", data.get(i).getPic_url_d());
				profile.putExtra("url_x", data.get(i).getPic_url_x()); 
				profile.putExtra("title", data.get(i).getTitle());
				profile.putExtra("price", data.get(i).getPrice());
				profile.putExtra("height", data.get(i).getHeight());
				profile.putExtra("width", data.get(i).getWidth());
				profile.putExtra("new_height", data.get(i).getNew_height());
				profile.putExtra("new_width", data.get(i).getNew_width());
				profile.putExtra("brand_name", data.get(i).getBrand_name());
				profile.putExtra("album_id", data.get(i).getAlbum_id());
				
				startActivity(profile);
			}
	}


}
