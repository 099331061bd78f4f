/*
 * Shows one brand's page: a multi-column list of item pictures under a header with the brand logo,
 * name, story and follower count, plus a follow action. init builds the header, attaches the
 * adapter and starts a worker thread. That thread's run() fetches a page of the brand feed and
 * posts message 1 (first page) or 3 (later pages) to the handler, which parses jsonObj on the main
 * thread and fills the header and adapter. Scrolling to the end raises page and starts run()
 * again, while the follow buttons start a separate thread whose result, in jsonObj_album, arrives
 * as message 4. The worker threads and the handler share jsonObj and page, and several views
 * outside this layout are reached through static fields of Brand.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.MultiColumnListView.OnLoadMoreListener;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solrirel.adapter.CaoAdapter;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.AsyncImageLoader.ImageCallback;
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

public class BrandRefreshActivity extends Activity implements Runnable,OnClickListener{
	private MultiColumnListView mListView = null;
	/**
	 * Read from the "user_info" preferences; the default "1" is treated by onClick as no login and
	 * sends the user to LoginActivity.
	 */
	String token;//保存Token
	/**
	 * Page number sent with each feed request; 1 makes run() post message 1 and a full reload of
	 * header and list, larger values post message 3 and an append.
	 */
	int page=1;
	CaoAdapter cao;
	/**
	 * Picture id from the launching intent, "" when absent; it is sent as _t_pic_id only when
	 * non-empty.
	 */
	String id;
	/**
	 * Follower count as the server's string; message 4 parses it and shows it plus one after a
	 * successful follow.
	 */
	String fans_count;
	public static String brand_logo;
	public static String brand_name;
	TextView remen;
	ImageView pinpai;
	TextView pinpai_intro;
	
	/**
	 * Latest feed response, written by the worker thread in run() and read by the handler; null
	 * after a failed request.
	 */
	JSONObject jsonObj;
	/**
	 * Follow state from the response: "0" means not followed, anything else is shown as followed,
	 * and it stays null until the first page arrives.
	 */
	String watched;//是否关注Brand
	ImageView love_love;//Brand爱心
	TextView love_love_text;//Brand关注文字
	private AsyncImageLoader asyncImageLoader;
	
	RelativeLayout pinpai_love_relative;
	TextView love_love_count;//Brand爱心上tv-->关注人数
	/**
	 * Response of the follow request, read by message 4 for its "succ" field.
	 */
	JSONObject jsonObj_album;
	private final  int  OUT_ANIMATION = R.anim.push_up_out;
	private final  int  IN_ANIMATION = R.anim.push_up_in;
	public static boolean fresh=false;//下拉刷新标识
	public static boolean load_more=false;//向下滑动加载标识
	/**
	 * Net upward drag in pixels summed over finished gestures, never below 0; the touch listener
	 * adds the current drag to it and compares the sum with the bottom-bar thresholds.
	 */
	int sumHeight=0;
	/**
	 * True while the bottom bar is hidden, so the listener checks the show threshold; false while
	 * it is shown.
	 */
	boolean show=true;
	/**
	 * Click gate for list items: a tap opens one profile and clears it, so taps are ignored while
	 * it stays false.
	 */
	public static boolean dianji_pinpai=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init();
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);  
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		DianJinStatisticsPlatform.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the parent activity that hosts this screen; if
		// PushMessageReceiver.isAppRunning is false, MainActivity is started first and the flag is
		// set so it is not started again.
		if(keyCode==event.KEYCODE_BACK){  
            if(PushMessageReceiver.isAppRunning==false){
            	Intent intent =new Intent(getParent(),MainActivity.class); 
            	startActivity(intent);
            	PushMessageReceiver.isAppRunning=true;
            }
			getParent().finish();
        }  
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Token is read again on resume so that a value saved while this screen was hidden is the
		// one the follow buttons check.
		SharedPreferences read = getSharedPreferences("user_info", MODE_PRIVATE);
		token=read.getString("token", "1");
		DianJinStatisticsPlatform.onResume(this);
	}
	/**
	 * Called from onCreate; the header views are looked up from the inflated pinpai_title view,
	 * and the first run() thread starts only after cao exists, since the handler hands all data to
	 * cao.
	 */
	void init(){
		Brand.bottom_p.setOnClickListener(this);
		id=this.getIntent().getStringExtra("id");//_t_pic_id
		if(id==null){
			id="";
		}
		//获取Token
		SharedPreferences read = getSharedPreferences("user_info", MODE_PRIVATE);
		token=read.getString("token", "1");
		//开启异步加载
		asyncImageLoader = new AsyncImageLoader(2);
		setContentView(R.layout.act_sample);
		mListView = (MultiColumnListView)findViewById(R.id.list);
		
		//设置Brand title Item-----Begin
		View convertView = LayoutInflater.from(this).inflate(R.layout.pinpai_title,null);//brand title view
		remen=(TextView) convertView.findViewById(R.id.remen);//热门宝贝标题
		love_love_text =(TextView) convertView.findViewById(R.id.love_love_text);//Brand中"关注"文字
		love_love_count =(TextView) convertView.findViewById(R.id.love_love_count);//Brand中的"关注数"文字		
		pinpai=(ImageView) convertView.findViewById(R.id.pinpai);//显示Brand Title Logo
		love_love=(ImageView) convertView.findViewById(R.id.love_love);//Brand中的爱心
		pinpai_love_relative=(RelativeLayout) convertView.findViewById(R.id.pinpai_love_relative);//brand_love_bar 含有img tv_text
		pinpai_love_relative.setOnClickListener(this);
		
		Brand.bottom_love.setOnClickListener(this);//底部bar "关注"按钮
		Brand.bottom_p.setOnClickListener(this);//底部bar按钮
		
		pinpai_intro=(TextView) convertView.findViewById(R.id.pinpai_intro);//Brand介绍文字
		pinpai_intro.setOnClickListener(this);
		// The header is not selectable and takes list position 0, which is why Detail subtracts
		// one from every position.
		mListView.addHeaderView(convertView,null, false);//将Brand Title item 添加进Brand ListView
        //设置Brand title Item-----End
        
        cao = new CaoAdapter(this, 3, id_list);
        mListView.setAdapter(cao);
        // First load: page is 1, so run() answers with message 1.
        new Thread(this).start();
        
		mListView.setOnLoadMoreListener(new  OnLoadMoreListener(){//向下滑动加载
			public void onLoadMore() {
				// page is raised before the thread starts, so run() requests the next page and
				// reports through message 3; on failure message 3 lowers it again.
				load_more=true;
				page++;
				new Thread(BrandRefreshActivity.this).start();
			}});
		//给List添加点击事件
		mListView.setOnItemClickListener(new  Detail());     
		mListView.setOnTouchListener(new OnTouchListener(){
			float starty=0;
			float endy=0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw screen Y, so starty - endy is positive when the finger moves up.
				float y=event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					starty=y;
					cao.finishFresh();
					break;
				case MotionEvent.ACTION_MOVE:
					endy=y;
					// A downward drag that would push the total below 0 resets the stored total to
					// 0 first.
					if((sumHeight+(starty-endy))<0){
						sumHeight=0;
					}
					// The bottom bar appears once net upward drag passes 150 px and hides again
					// below 100 px; show records which of the two checks applies.
					if(show){
						if((sumHeight+(starty-endy))>150)
						{
							Brand.bottom_p.setVisibility(View.VISIBLE);
							show=false;
						}
					}else{
						if((sumHeight+(starty-endy))<100){
							Brand.bottom_p.setVisibility(View.GONE);
							show=true;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// The finished gesture's drag is added to the total; e.g. a 160 px upward drag
					// from 0 leaves sumHeight 160 with the bar shown, and a later 70 px downward
					// drag gives 160 - 70 = 90 < 100, which hides it.
					sumHeight+=(starty-endy);
					if(sumHeight<0){
						sumHeight=0;
					}
					break;
				}
				// Returning false leaves the event to the list, so scrolling still works.
				return false;
			}});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	class Detail implements PLA_AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(PLA_AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			if(dianji_pinpai)
			{
				// Position counts the header view as 0, so the first picture at position 1 maps to
				// data index 0.
				position-=1;
				
				MobclickAgent.onEvent(BrandRefreshActivity.this, "brand_item");
				// ProfileActivity receives the item's fields as extras, including both the
				// original and the new width and height.
				Intent profile2 = new Intent(BrandRefreshActivity.this,ProfileActivity.class);
				profile2.putExtra("id", data.get(position).getId());
				profile2.putExtra("url", data.get(position).getPic_url_d());
				profile2.putExtra("url_x", data.get(position).getPic_url_x());
				profile2.putExtra("title", data.get(position).getTitle());
				profile2.putExtra("price", data.get(position).getPrice());
				profile2.putExtra("height", data.get(position).getHeight());
				profile2.putExtra("width", data.get(position).getWidth());
				
				profile2.putExtra("new_height",data.get(position).getNew_height());  
				profile2.putExtra("new_width", data.get(position).getNew_width());
				
				profile2.putExtra("brand_name", data.get(position).getBrand_name());
				 
				
				profile2.putExtra("album_id", data.get(position).getAlbum_id());
				startActivity(profile2);
				dianji_pinpai=false;
			}
		}
	}
	/**
	 * The items shown: the adapter keeps this list (setList, fresh), and addData appends the
	 * load-more pages to it.
	 */
	ArrayList<ImageWrapper> data=new ArrayList<ImageWrapper>();
	int i=0;
	/**
	 * Runs on the main thread and applies the worker results: 1 rebuilds header and list from the
	 * first page, 3 appends a later page, 4 applies the follow result.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1://数据第一页
				// data is emptied before parsing; when jsonObj is null it stays empty and the
				// adapter is not updated.
				data.clear();
				Config.GF1.setVisibility(View.GONE);
				try {
					if(jsonObj!=null){
						JSONObject objData=jsonObj.getJSONObject("data");
						
						//获取Brand Logo星系 Begin
						brand_logo=objData.getString("brand_logo");
						// Both paths set the logo: the returned bitmap when it is non-null, and
						// the callback's bitmap when it arrives non-null.
						Bitmap bitmap_cao=asyncImageLoader.loadDrawable(brand_logo, new ImageCallback(){
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if(imageDrawable!=null){
									pinpai.setImageBitmap(imageDrawable);
								}
							}
						});
						if(bitmap_cao!=null){
							pinpai.setImageBitmap(bitmap_cao);
						}
						//获取Brand Logo星系 End
						
						//热门宝贝名称
						brand_name=objData.getString("brand_name");
						remen.setText(brand_name+"的热门宝贝");
						Brand.title.setText(brand_name);
						Brand.name.setText(brand_name);
						//Brand介绍内容
						String story=objData.getString("story");
						pinpai_intro.setText(story);
						//Brand"关注人数"值
						fans_count=objData.getString("fans_count");
						Brand.bottom_love_love_count.setText(fans_count);
						love_love_count.setText(fans_count);
						
						//是否 关注 此Brand
						watched=objData.getString("watched");
						// Any value other than "0" is shown as followed: the heart is hidden and
						// both follow labels turn red.
						if(!watched.equals("0")){
							
							love_love.setVisibility(View.GONE);//若已被关注 去掉爱心图片
							love_love_text.setText("已关注");
							Brand.bottom_love_text.setTextColor(Color.RED);
							Brand.bottom_love_text.setText("已关注");
							Brand.bottom_love_love_count.setTextColor(Color.RED);
						}
						// Each element becomes one ImageWrapper with its fields copied as strings;
						// a missing key throws JSONException and skips the rest of this message.
						JSONArray arr=objData.getJSONArray("data");//获取data
						for(int i=0;i<arr.length();i++){
							JSONObject guangShow=arr.getJSONObject(i);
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
						// fresh chooses cao.fresh and is cleared afterwards; otherwise setList is
						// used.
						if(fresh){
							cao.fresh(data);//刷新
							fresh=false;
						}
						else{
							cao.setList(data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3://向下滑动加载操作
				try{
					// Only the new page is built here; addData appends it to the adapter's list.
					ArrayList<ImageWrapper> data_more=new ArrayList<ImageWrapper>();
					if(jsonObj!=null){
						JSONObject objData=jsonObj.getJSONObject("data");
						JSONArray arr=objData.getJSONArray("data");
						for(int i=0;i<arr.length();i++){
							JSONObject guangShow=arr.getJSONObject(i);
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
							data_more.add(iw);
						}
						cao.addData(data_more);
						mListView.onLoadMoreComplete();
						load_more=false;
					}else{
						// a failed page is asked again at the next scroll to the end
						page--;
						mListView.onLoadMoreComplete();
						load_more=false;
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			case 4://关注Brand
				Config.GF1.setVisibility(View.GONE);
				try {
					// succ must be the string "true"; anything else shows the failure toast.
					if(jsonObj_album.getString("succ").equals("true")){
						watched="1";
						love_love.setVisibility(View.GONE);
						love_love_text.setText("已关注");
						Brand.bottom_love_text.setTextColor(Color.RED);
						Brand.bottom_love_text.setText("已关注");
						
						// fans_count itself is not updated, so the shown count is the loaded value
						// plus one, e.g. "12" shows as 13.
						int countNum=Integer.parseInt(fans_count);
						countNum++;
						love_love_count.setText(countNum+"");
						Brand.bottom_love_love_count.setText(countNum+"");
						Brand.bottom_love_love_count.setTextColor(Color.RED);
						Toast.makeText(BrandRefreshActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
						
						// After the heart is hidden, the label gets new layout params: wrap
						// content, a 20 px left margin, vertically centred.
						RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.leftMargin=20;
						lp.addRule(RelativeLayout.CENTER_VERTICAL);
						love_love_text.setLayoutParams(lp);
						
					}else{
						Toast.makeText(BrandRefreshActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	@Override
	public void run() {
		try{
			List<NameValuePair>   nvps=new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("aid",this.getIntent().getStringExtra("aid")));
			nvps.add(new BasicNameValuePair("page",page+""));
			if(!id.equals("")){
				nvps.add(new BasicNameValuePair("_t_pic_id",id));
			}
			jsonObj = Config.getMethod(this, "http://shop.example/client/android/api/brand" , nvps);
			if(page==1){
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(3);
			}
		}catch(Exception e){
			// On any failure jsonObj is cleared and the same message is still sent, so the handler
			// hides GF1 or lowers page and ends the load-more state.
			jsonObj=null;
			handler.sendEmptyMessage(page==1?1:3);
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pinpai_love_relative://关注Brand按钮
			MobclickAgent.onEvent(this, "brand_follow");
			// The default token "1" means no stored login, so the user is sent to LoginActivity
			// instead.
			if(token.equals("1")){
				startActivity(new Intent(BrandRefreshActivity.this, LoginActivity.class));
			}else{
				// Following is one-way: when watched is not "0", or not loaded yet, the click does
				// nothing.
				if("0".equals(watched)){
					// GF1 stays visible until message 4 hides it.
					Config.GF1.setVisibility(View.VISIBLE);
					new Thread(){
						@Override
						public void run() {
							try{
								List<NameValuePair>   nvps=new ArrayList<NameValuePair>();
								nvps.add(new BasicNameValuePair("aid",BrandRefreshActivity.this.getIntent().getStringExtra("aid")));
								// The result is left in jsonObj_album for message 4 to read on the
								// main thread.
								jsonObj_album = Config.getMethod(BrandRefreshActivity.this, "http://shop.example/client/android/api/watchbrand" , nvps);
								handler.sendEmptyMessage(4);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}.start();
				
				}
			}
			break;
		case R.id.bottom_p://底部bar
		case R.id.bottom_love://底部bar "关注"按钮
			MobclickAgent.onEvent(this, "brand_follow_push");
			if(token.equals("1")){
				startActivity(new Intent(BrandRefreshActivity.this, LoginActivity.class));
			}else{
				if("0".equals(watched)){
					Config.GF1.setVisibility(View.VISIBLE);
					new Thread(){
						@Override
						public void run() {
							try{
								List<NameValuePair>   nvps=new ArrayList<NameValuePair>();
								nvps.add(new BasicNameValuePair("aid",BrandRefreshActivity.this.getIntent().getStringExtra("aid")));
								jsonObj_album = Config.getMethod(BrandRefreshActivity.this, "http://shop.example/client/android/api/watchbrand" , nvps);
								handler.sendEmptyMessage(4);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
			break;
		case R.id.pinpai_intro://关注故事拉伸
			MobclickAgent.onEvent(this,"brand_story");
			// When flag is true the intro is expanded to all its lines; otherwise it is cut back
			// to two lines with an ellipsis at the end.
			if(flag){
				pinpai_intro.setEllipsize(null);
				pinpai_intro.setSingleLine(false);
				flag=false;
			}else{
				pinpai_intro.setEllipsize(TextUtils.TruncateAt.END);
				pinpai_intro.setLines(2);
				flag=true;
			}
			break;
		}
	}
	/**
	 * Intro state for the pinpai_intro toggle; it starts true, so the first tap expands the text.
	 */
	boolean flag=true;
	/**
	 * Passed to CaoAdapter in init; nothing in this class adds to it.
	 */
	ArrayList<String> id_list=new ArrayList<String>();
	
}
