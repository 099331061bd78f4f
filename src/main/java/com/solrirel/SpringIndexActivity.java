/*
 * Shows a promotional list screen: init binds the views and starts this object as a background
 * Runnable, run fetches a JSON document into the shared jsonObj field and posts message 1, and the
 * Handler flattens that JSON on the UI thread into list, which is handed to Spring_Adapter. The
 * list starts with one banner map, then for each group a header map followed by row maps that each
 * carry up to two entries. addLayout and addLayout_item build a view-based layout of the same
 * group JSON instead, placing tiles in a RelativeLayout two per row by chaining view ids.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrirel.adapter.Spring_Adapter;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpringIndexActivity extends Activity implements View.OnClickListener,Runnable{

	 ListView listView;
	 TextView textView;
	 ImageView back;
	 
	 DisplayImageOptions options;
	 private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(2);
	 
	 /**
	  * Flat row model for the adapter, filled only in handleMessage and never cleared, so every
	  * message 1 appends rows after the existing ones.
	  */
	 private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	 /**
	  * Written by run on the worker thread and read by the Handler; a null result still reaches
	  * handleMessage and triggers the error toast.
	  */
	 JSONObject jsonObj;
	 
	 Handler handler;
	 
	 	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.spring_index);
			init();
			handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Only what 1 is handled, and run sends it at most once per fetch.
					switch(msg.what){
					case 1:
						try {
							if(jsonObj!=null){
								String succ=jsonObj.getString("succ");
								// When succ is anything other than "true", nothing is added and no
								// adapter is set, and the user sees no message.
								if(succ.equals("true")){
										JSONObject jsonObj2=jsonObj.getJSONObject("data");
										// The banner becomes the first map of a fresh list; its
										// height and width stay strings.
										JSONObject banner=jsonObj2.getJSONObject("banner");
										String pic=banner.getString("pic");
										String url=banner.getString("url");
										String height=banner.getString("height");
										String width=banner.getString("width");
										String name=banner.getString("name");
										
										HashMap<String, Object> banner_map=new HashMap<String, Object>();
										banner_map.put("pic", pic);
										banner_map.put("url", url);
										banner_map.put("height", height);
										banner_map.put("width", width);
										banner_map.put("name", name);
										
										list.add(banner_map);
										
									// Each group adds one header map holding only tag_pic, taken
									// from tag_title, and then its row maps.
									JSONArray itemData=jsonObj2.getJSONArray("items");
									for(int i=0;i<itemData.length();i++){
										JSONObject brand_item=itemData.getJSONObject(i);
										String tag_pic=brand_item.getString("tag_title");
										
										HashMap<String, Object> tag_map=new HashMap<String, Object>();
				
										tag_map.put("tag_pic", tag_pic);
										list.add(tag_map);
										JSONArray data_array=brand_item.getJSONArray("data");
										
										// 每行两个条目
										for(int j=0;j<data_array.length();j+=2){
											// j steps by 2 so each map holds entries j and j+1;
											// for example 5 entries give rows at j = 0, 2 and 4,
											// and the last row has only first-slot keys.
											JSONObject data_item=data_array.getJSONObject(j);
											HashMap<String, Object> map=new HashMap<String, Object>();
											// An entry with id is a product needing item_name,
											// item_pic, price and tb_price; one without id is a
											// tag tile needing item_pic, tag and tag_name, and any
											// missing key throws JSONException.
											if(data_item.has("id")){
												String id=data_item.getString("id");
												String item_name=data_item.getString("item_name");
												String item_pic=data_item.getString("item_pic");
												String price_v=data_item.getString("price");
												String tb_price=data_item.getString("tb_price");
												
												map.put("item_name", item_name);
												map.put("item_pic", item_pic);
												map.put("price_v", price_v);
												map.put("tb_price", tb_price);
												map.put("id", id);
											}else{
												String item_pic=data_item.getString("item_pic");
												String tag=data_item.getString("tag");
												String tag_name=data_item.getString("tag_name");
												
												map.put("item_pic", item_pic);
												map.put("tag_name", tag_name);
												map.put("tag", tag);
												
											}
											
											// The second slot reads the same fields but stores
											// them with a 2 suffix, so one map describes both
											// halves of the row.
											if((j+1)<data_array.length()){
												JSONObject data_item2=data_array.getJSONObject(j+1);
												if(data_item2.has("id")){
													String id2=data_item2.getString("id");
													String item_name2=data_item2.getString("item_name");
													String item_pic2=data_item2.getString("item_pic");
													String price_v2=data_item2.getString("price");
													String tb_price2=data_item2.getString("tb_price");
													
													map.put("item_name2", item_name2);
													map.put("item_pic2", item_pic2);
													map.put("price_v2", price_v2);
													map.put("tb_price2", tb_price2);
													map.put("id2", id2);
												}else{
													Log.i("sun", ">>>>>>>>>>>>>");
													String item_pic2=data_item2.getString("item_pic");
													String tag2=data_item2.getString("tag");
													String tag_name2=data_item2.getString("tag_name");
													map.put("item_pic2", item_pic2);
													map.put("tag2", tag2);
													map.put("tag_name2", tag_name2);
													
												}
											}
											
											list.add(map);
										
										}
									}
										// The adapter is set once after all groups parse; a
										// JSONException anywhere jumps to the empty catch, leaving
										// the list partly filled and no adapter set.
										listView.setAdapter(new Spring_Adapter(SpringIndexActivity.this, list));
										
									}
								
							}else{
								 // Reached when jsonObj is null, that is when the fetch in run
								 // returned no object.
								 Toast.makeText(SpringIndexActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
						}
						break;
					}
				}
			};
			
		}
	 	@Override
		protected void onResume() {
			super.onResume();
		}
	    void init(){
	    	textView=(TextView)findViewById(R.id.name);
	    	// The title is read from the static HomeActivity.huodongTitle, so that value must be
	    	// set before this activity is created.
	    	textView.setText(HomeActivity.huodongTitle);
	    	listView=(ListView)findViewById(R.id.listView);
	    	listView.setDivider(null);
			// Shared by every displayImage call in this class: disc caching on and RGB_565
			// bitmaps.
			options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	    	back=(ImageView)findViewById(R.id.back);
	    	back.setOnClickListener(this);
	    	// Starts run on a new thread; run reports back only through handler.
	    	new Thread(this).start();
  
	    }
	    @Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
		}
	    
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.back:
					finish();
					break;
			}
		}
		
		/**
		 * Builds one group block: a header image, then one tile per data entry via addLayout_item
		 * inside the block's tag_relative. Blocks get ids 1000 + i, and each block after the first
		 * is placed 10 px below block i - 1, so the blocks must be siblings in one RelativeLayout.
		 */
		public void addLayout(JSONObject brand_item,int i){
			  View convertView=LayoutInflater.from(this).inflate(R.layout.spring_list, null);	  
			  convertView.setId(i+1000);
			  RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
			  if(i!=0){
				 lp.topMargin=10; 
				 lp.addRule(RelativeLayout.BELOW, (i+1000-1));
				 
			  }
			  convertView.setLayoutParams(lp);
			  ImageView image_tag=(ImageView)convertView.findViewById(R.id.image_tag);
			  // The header scales with the screen, e.g. Config.WIDTH 720 gives 720*260/640 = 292
			  // px wide (integer division) and Config.HEIGHT 1280 gives 1280*38/960 = 50 px high.
			  RelativeLayout.LayoutParams lp_logo=new RelativeLayout.LayoutParams(Config.WIDTH*260/640, Config.HEIGHT*38/960);
			  image_tag.setLayoutParams(lp_logo);
			  RelativeLayout tag_relative=(RelativeLayout)convertView.findViewById(R.id.tag_relative);
			  
			  try {
				 
				  final String tag_name=brand_item.getString("tag_name");
				  String tag_pic=brand_item.getString("tag_title");
				  ImageLoader.getInstance().displayImage(tag_pic, image_tag,options);
				  
				  JSONArray data_array=brand_item.getJSONArray("data");
				  
				  // The header's click target uses the tag of the first data entry; if that entry
				  // has no tag, getString throws and the catch skips all tiles as well.
				  final String tag=data_array.getJSONObject(0).getString("tag");
				  
				  
				  
				  for(int j=0;j<data_array.length();j++){
					  JSONObject data_item=data_array.getJSONObject(j);
					  addLayout_item(data_item,j,tag_relative,tag_name);
				  }
				  
				  image_tag.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(SpringIndexActivity.this,HuodongActivity.class)
						.putExtra("url", "http://app.example/appview/taglist?id="+tag)
						.putExtra("name", tag_name));
					}
				});
				  
				  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Inflates one tile for entry j and adds it to tag_relative. Product entries (with id)
		 * show name, price, tb_price and the difference, and open ItemDetail with the id; other
		 * entries show only a picture and open HuodongActivity for their tag, titled with the
		 * group's tag_name.
		 */
		public void addLayout_item(JSONObject item_v,final int j,RelativeLayout tag_relative,final String tag_name){
			try {
				if(item_v.has("id")){
					final  View convertView=LayoutInflater.from(SpringIndexActivity.this).inflate(R.layout.spring_item, null);
				    // Tile ids are 2000 + j and placement chains off tile j - 1: j=0 has no rule,
				    // j=1 sits right of tile 0, even j >= 2 goes below tile j - 1 at the left
				    // edge, and odd j >= 3 sits right of and bottom-aligned to tile j - 1, giving
				    // two tiles per row.
				    convertView.setId(j+2000);
				    RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				    	if(j!=0){
				    		if(j<2){
				    			lp.leftMargin=10;
				    			lp.addRule(RelativeLayout.RIGHT_OF, (j+2000-1));
				    			
				    		}else{
				    			if(j%2==0){
				    				lp.topMargin=10;
				    				lp.addRule(RelativeLayout.BELOW, (j+2000-1));
				    			}else{
				    				lp.leftMargin=10;
				    				lp.addRule(RelativeLayout.ALIGN_BOTTOM, (j+2000-1));
				    				lp.addRule(RelativeLayout.RIGHT_OF, (j+2000-1));
				    			}
				    		}
				    	}
				     convertView.setLayoutParams(lp);
				      
				     Log.i("sun", "_____"+convertView.getHeight()); 
				    		 
				     ImageView pic=(ImageView)convertView.findViewById(R.id.pic);
					 TextView title=(TextView)convertView.findViewById(R.id.title);
					 TextView price=(TextView)convertView.findViewById(R.id.price);
					 TextView tmall_pirce=(TextView)convertView.findViewById(R.id.tmall_pirce);
					 TextView earn=(TextView)convertView.findViewById(R.id.earn);
					 
					 String id=item_v.getString("id");
					 String item_name=item_v.getString("item_name");
					 String item_pic=item_v.getString("item_pic");
					 String price_v=item_v.getString("price");
					 String tb_price=item_v.getString("tb_price");
					 
					 title.setText(item_name);
					 price.setText(price_v);
					 tmall_pirce.setText("天猫价：￥"+tb_price);
					 String p_1=""+tb_price;
					 String p_2=""+price_v;
					 
					 // The difference is tb_price minus price in BigDecimal, e.g. "59.9" - "39.9"
					 // = 20.0, shown as ￥20.0 after float conversion; a non-numeric price throws
					 // NumberFormatException, caught below, so that tile is never added.
					 BigDecimal p1=new BigDecimal(p_1);
					 BigDecimal p2=new BigDecimal(p_2);
					 float e=(float)p1.subtract(p2).doubleValue();
					 earn.setText("￥"+e);

					 
					 ImageLoader.getInstance().displayImage(item_pic, pic, options);
				     
					 final String id1=id;
					     pic.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(SpringIndexActivity.this,ItemDetail.class)
							.putExtra("id", id1));
						}
					});
					    
					     
					     				
				    	// Added last, so any exception above leaves tag_relative without this
				    	// tile.
				    	tag_relative.addView(convertView);
					
				}else{
					
					  final  View convertView=LayoutInflater.from(SpringIndexActivity.this).inflate(R.layout.spring_item_end, null);
				      // Uses the same id and placement scheme as product tiles, so both kinds can
				      // share a row.
				      convertView.setId(j+2000);
				      RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				    	if(j!=0){
				    		if(j<2){
				    			lp.leftMargin=10;
				    			lp.addRule(RelativeLayout.RIGHT_OF, (j+2000-1));
				    			
				    		}else{
				    			if(j%2==0){
				    				lp.topMargin=10;
				    				lp.addRule(RelativeLayout.BELOW, (j+2000-1));
				    			}else{
				    				lp.leftMargin=10;
				    				lp.addRule(RelativeLayout.ALIGN_BOTTOM, (j+2000-1));
				    				lp.addRule(RelativeLayout.RIGHT_OF, (j+2000-1));
				    			}
				    		}
				    	}
				     convertView.setLayoutParams(lp);
				      
				     Log.i("sun", "_____"+convertView.getHeight()); 
					 
					 ImageView pic=(ImageView)convertView.findViewById(R.id.pic);
					 
					 String item_pic=item_v.getString("item_pic");
					 // Captured final for the click handler, which opens the tag list titled with
					 // the group's tag_name rather than anything from this entry.
					 final String tag=item_v.getString("tag");
					 
					 ImageLoader.getInstance().displayImage(item_pic, pic, options);
					 pic.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(SpringIndexActivity.this,HuodongActivity.class)
							.putExtra("url", "http://app.example/appview/taglist?id="+tag)
							.putExtra("name", tag_name));
						}
					});
					 
					tag_relative.addView(convertView);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void run() {
			try {
				List <NameValuePair> params = new ArrayList<NameValuePair>(); 
				// Runs off the UI thread; an exception from the fetch skips sendEmptyMessage, so
				// the screen stays empty and shows no toast.
				jsonObj=Config.getMethod(SpringIndexActivity.this,"http://app.example/app/android/api/index",params);
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
}
