/*
 * Shows the user's "me" screen with three tabs (mylove, guizi, info), each tab's content being a
 * child activity whose decor view is swapped into the containerBody FrameLayout through the
 * LocalActivityManager. A "token" string in the "user_info" SharedPreferences, where "1" means
 * none, decides between the logged-in path and the anonymous path. On the logged-in path, a worker
 * thread fetches the like list into jsonObj and posts message 1. On the anonymous path, locally
 * saved picture ids from UserData go out as "picids" and the reply arrives as message 2. Weibo SSO
 * runs through AuthListener and messages 15 and 16, while the QQ web login and other results come
 * back through onActivityResult.
 */
package com.solrirel;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.solrirel.data.UserData;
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

/**
 * Runnable is implemented so new Thread(this) can run the logged-in fetch in run(), and
 * OnClickListener serves every button bound in onCreate.
 */
public class MeActivity extends ActivityGroup implements View.OnClickListener ,Runnable{
		Button mylove, guizi;
		ImageView set,del_me;
		ImageView sina, qq,join_me;
		/**
		 * Public static, so it can be reached without a reference to this activity; every
		 * completed login or tab choice hides it.
		 */
		public static ImageView weibo_tip;
		TextView tip;
		TextView tip_login,tip_join;
		RelativeLayout login;
		RelativeLayout join;
		
		/**
		 * Each object is written by a worker thread just before that thread posts its handler
		 * message: jsonObj for message 1, jsonObj_un for message 2 and jsonObj_sina for message
		 * 15.
		 */
		JSONObject jsonObj,jsonObj_un, jsonObj_sina;
		
		private FrameLayout container = null;
		Button info;
		/**
		 * Public static, so it outlives this instance; handler cases 1 and 2 clear it before
		 * refilling it and before starting the list child activity.
		 */
		public static ArrayList<ImageWrapper> data = new ArrayList<ImageWrapper>();
		
		UserData userData;
		String picIds;
		/**
		 * Holds the stored token, or "1" when none is saved; every login check tests for not null
		 * and not "1".
		 */
		String token;
		/**
		 * The token as read in onCreate or in result 30; onResume re-evaluates the login state
		 * only while this is still "1".
		 */
		String old_token;
		/**
		 * True while the like tab is loaded for a logged-in user, false once the wardrobe tab is
		 * chosen; case 1 swaps the container only when it is true, so a late like reply cannot
		 * replace the wardrobe view.
		 */
		boolean LIKE=false;
		JSONObject jsonObj_like;
		/**
		 * Built as a field initializer while the activity is constructed on the main thread, so
		 * handleMessage runs on the UI thread and may touch views that the worker threads must
		 * not.
		 */
		private Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {				
				switch (msg.what) {
				case 1:
					// Clearing first makes the list hold only this reply; if parsing throws
					// partway, the entries added before the failure stay in it.
					data.clear();
					try {
								if (jsonObj != null){
									JSONObject jsonObj2 = jsonObj.getJSONObject("data");
									// With org.json, a JSON null read through getString comes back
									// as the text "null", which is why the checks below compare
									// against that string.
									String count = jsonObj2.getString("page_count");
									JSONArray jsonArray = jsonObj2.getJSONArray("data");
									// A missing key in any item throws JSONException, which ends
									// the loop and skips the container change below.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject guangShow = jsonArray.getJSONObject(i);
										ImageWrapper iw = new ImageWrapper();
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
									if(LIKE){
										// With no page count or no items, the login prompts are
										// hidden and RecommendActivity is shown instead of the
										// like list. Both use the id "Module1" with
										// FLAG_ACTIVITY_CLEAR_TOP, so the child is rebuilt rather
										// than reused.
										if(count.equals("null")||data.size()==0){
										sina.setVisibility(View.GONE);
										qq.setVisibility(View.GONE);
										tip.setVisibility(View.GONE);
										container = (FrameLayout)findViewById(R.id.containerBody);
										container.removeAllViews();
										container.addView(getLocalActivityManager().startActivity("Module1",
											    new Intent(MeActivity.this,RecommendActivity.class)
											  .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
											  .getDecorView());
									}else{
										container = (FrameLayout)findViewById(R.id.containerBody);
										container.removeAllViews();
										container.addView(getLocalActivityManager().startActivity("Module1",
											    new Intent(MeActivity.this,MyLikeListActivity.class)
											  .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
											  .getDecorView());
									}
										
										
									}
									
									
								}
					} catch (JSONException e) {
					
					    e.printStackTrace();
					}
					
					break;
					
				// Anonymous reply. Unlike case 1, it replaces the container only when page_count
				// is not "null", so an empty reply leaves the current view in place; it also
				// catches every Exception rather than only JSONException.
				case 2:
					data.clear();
					try {
								if (jsonObj_un != null){
									JSONObject jsonObj2 = jsonObj_un.getJSONObject("data");
									String count = jsonObj2.getString("page_count");
									if(!count.equals("null")){
										data.clear();
										JSONArray jsonArray = jsonObj2.getJSONArray("data");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject guangShow = jsonArray.getJSONObject(i);
											ImageWrapper iw = new ImageWrapper();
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
										container = (FrameLayout)findViewById(R.id.containerBody);
										container.removeAllViews();
										container.addView(getLocalActivityManager().startActivity("Module1",
											    new Intent(MeActivity.this,MyLikeListActivity.class)
											  .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
											  .getDecorView());
									}
									
									
										
										
									}
									
									
								}
					 catch (Exception e) {
					
					    e.printStackTrace();
					}
					
					break;
					
				// Stores the server's private_key as the token and screen_name as the name,
				// committing each one separately, then queues message 16 to refresh the screen.
				case 15:
					try {
							if (jsonObj_sina != null){
								JSONObject jsonObj2 = jsonObj_sina.getJSONObject("data");
								String private_key = jsonObj2.getString("private_key");
								String screen_name = jsonObj2.getString("screen_name");
								SharedPreferences userpref = getSharedPreferences("user_info", MODE_PRIVATE);
								userpref.edit().putString("token", private_key).commit();
								userpref.edit().putString("name", screen_name).commit();
								handler.sendEmptyMessage(16);
							}
					 } catch (Exception e) {  
					        e.printStackTrace();  
					 } 

					
					break;
				// Selects the like tab and re-reads the token just saved. If the token is valid,
				// it hides the login prompts and starts run() on a new thread, whose reply comes
				// back as message 1.
				case 16:
					weibo_tip.setVisibility(View.GONE);
					mylove.setBackgroundResource(R.drawable.bar2_select_me);
					guizi.setBackgroundResource(R.drawable.bar1_me);
					info.setBackgroundResource(R.drawable.bar3_me);
					mylove.setTextColor(Color.WHITE);
					guizi.setTextColor(Color.RED);
					info.setTextColor(Color.RED);
					SharedPreferences userpref = getSharedPreferences("user_info", MODE_PRIVATE);
					token = userpref.getString("token", "1");
					
					if(token!=null&&!token.equals("1")){
						sina.setVisibility(View.GONE);
						qq.setVisibility(View.GONE);
						tip.setVisibility(View.GONE);
					if(MainActivity.show_me){
						login.setVisibility(View.GONE);
						join.setVisibility(View.VISIBLE);
					}
					LIKE=true;
					Thread mThread = new Thread(MeActivity.this);
					mThread.start();	
				} 
					
					
					
					
					break;	
					
					
				default:
					break;
				}
				
			}
			
		};
		
		
		

		/**
		 * Kept in a field so onActivityResult can forward SSO results to the handler created by
		 * the last sina click.
		 */
		private SsoHandler mSsoHandler;

		/**
		 * WeiboAuthListener 的实现类，用于接收授权结果的回调。
		 */
		class AuthListener implements WeiboAuthListener {

			/**
			 * Copies four values from the authorization bundle and sends them to the server on a
			 * background thread, because the network call cannot run on the main thread. Any
			 * exception is swallowed and message 15 is then never sent, so the screen stays as it
			 * was.
			 */
			@Override
			public void onComplete(Bundle values) {
				final String uid = values.getString("uid");
				final String remind_in = values.getString("remind_in");
				final String expires_in = values.getString("expires_in");
				final String access_token = values.getString("access_token");
				new Thread() {

					@Override
					public void run() {
						try {

							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("uid", uid));
							params.add(new BasicNameValuePair("remind_in", remind_in));
							params.add(new BasicNameValuePair("expires_in", expires_in));
							params.add(new BasicNameValuePair("access_token", access_token));
							// The reply's "data" object must hold private_key and screen_name,
							// which case 15 reads.
							jsonObj_sina = Config.getMethod(MeActivity.this, "http://app.example/client/android/api/authsina", params);
						
							handler.sendEmptyMessage(15);
							
						} catch (Exception e) {
						
						}
					}
				}.start();

	
			}

			@Override
			public void onCancel() {
				// Shown when the user backs out of Weibo authorization; nothing else changes.
				Toast.makeText(MeActivity.this, 
						"授权取消", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				// Authorization errors are only shown as a toast, with the exception message
				// appended.
				Toast.makeText(MeActivity.this, 
						"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		

		
	

		/**
		 * Created once in onCreate and handed to each new SsoHandler when sina is clicked.
		 */
		private WeiboAuth mWeiboAuth;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.me);
	        
	        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://app.example/mobile/site",
	                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	        Config.U=false;
	        tip_login = (TextView)findViewById(R.id.tip_login);
	        tip_join = (TextView)findViewById(R.id.tip_join);
	        if(MainActivity.show_me){
	        	tip_login.setText(Config.beforetip);
	        	tip_join.setText(Config.aftertip);
	        }
	        userData = new UserData(this);
	        SharedPreferences userpref = getSharedPreferences("user_info", MODE_PRIVATE);
	        // Reading with a default of "1" means a missing key is treated the same as no login.
	        token = userpref.getString("token", "1");
	        old_token = userpref.getString("token", "1");
	        weibo_tip = (ImageView)findViewById(R.id.weibo_tip);
	        tip=(TextView)findViewById(R.id.tip);
	        login=(RelativeLayout)findViewById(R.id.login);
	        join=(RelativeLayout)findViewById(R.id.join);
			del_me=(ImageView)findViewById(R.id.del_me);
			del_me.setOnClickListener(this);
	        join_me=(ImageView)findViewById(R.id.join_me);
	        join_me.setOnClickListener(this);
	        sina = (ImageView)findViewById(R.id.sina);
	        sina.setOnClickListener(this);
	       
	        qq = (ImageView)findViewById(R.id.qq);
	        qq.setOnClickListener(this);
	        
	      
	        
	        set = (ImageView)findViewById(R.id.set);
	        set.setOnClickListener(this);
	        
	       
	        mylove = (Button)findViewById(R.id.mylove);
	        mylove.setOnClickListener(this);
	        
	       
	        info = (Button)findViewById(R.id.info);
	        info.setOnClickListener(this);
	        
	       
	        guizi = (Button)findViewById(R.id.guizi);
	        guizi.setOnClickListener(this);
	         
	        container = (FrameLayout)findViewById(R.id.containerBody);
	      
	        
	        MobclickAgent.onEvent(MeActivity.this, "user_weibo"); 
	        
	        // Logged in: the like tab is highlighted by background only, since text colours are
	        // left as the layout sets them, and the like list is fetched through run().
	        if(token!=null&&!token.equals("1")){
	        	sina.setVisibility(View.GONE);
				qq.setVisibility(View.GONE);
				tip.setVisibility(View.GONE);
				mylove.setBackgroundResource(R.drawable.bar2_select_me);
				guizi.setBackgroundResource(R.drawable.bar1_me);
				info.setBackgroundResource(R.drawable.bar3_me);
				if(MainActivity.show_me){
				login.setVisibility(View.GONE);
				join.setVisibility(View.VISIBLE);
				}
				LIKE=true;
				Thread mThread = new Thread(this);
				mThread.start();
			} else{
		        	sina.setVisibility(View.VISIBLE);
					qq.setVisibility(View.VISIBLE);
					tip.setVisibility(View.VISIBLE);
					if(MainActivity.show_me){
					login.setVisibility(View.VISIBLE);
					join.setVisibility(View.GONE);
					}
					// Anonymous path: saved ids are joined with commas; for example ["12","34"]
					// builds "12,34," and deleteCharAt trims it to "12,34". The size check
					// matters, since deleteCharAt(-1) on an empty builder would throw.
					ArrayList<String> picId = userData.getList();
					 if(picId.size() != 0){
						  	
						  	StringBuilder sb = new StringBuilder();
						  	
						  	for(int i=0;i<picId.size();i++){
						  		sb.append(picId.get(i)+",");
						  	}
						  	sb.deleteCharAt(sb.length()-1);
						  	// Kept in a field because the anonymous thread reads it when it runs.
						  	picIds = sb.toString();
						  	
						  	new Thread(){

								@Override
								public void run() {
									try{
									 List<NameValuePair> params = new ArrayList<NameValuePair>();
									 params.add(new BasicNameValuePair("picids",picIds));
									 jsonObj_un = Config.getMethod(MeActivity.this, "http://app.example/client/android/api/mylikelist", params);
									 handler.sendEmptyMessage(2);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
				        } .start();
					}
					return;
			}
	        
	        
	        
	        
	    }
	    
	    
	    
	  
	
	    @Override
	    protected void onPause() {
	        super.onPause();  
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();  
	        SharedPreferences userpref = getSharedPreferences("user_info", MODE_PRIVATE);
	        token = userpref.getString("token", "1");
	        if(old_token.equals("1")){
	        if(token!=null&&!token.equals("1")){
	        	sina.setVisibility(View.GONE);
				qq.setVisibility(View.GONE);
				tip.setVisibility(View.GONE);
				mylove.setBackgroundResource(R.drawable.bar2_select_me);
				guizi.setBackgroundResource(R.drawable.bar1_me);
				info.setBackgroundResource(R.drawable.bar3_me);
				if(MainActivity.show_me){
				login.setVisibility(View.GONE);
				join.setVisibility(View.VISIBLE);
				}
				LIKE=true;
				Thread mThread = new Thread(this);
				mThread.start();
			}else{
		        	sina.setVisibility(View.VISIBLE);
					qq.setVisibility(View.VISIBLE);
					tip.setVisibility(View.VISIBLE);
					if(MainActivity.show_me){
					login.setVisibility(View.VISIBLE);
					join.setVisibility(View.GONE);
					}
					// Same comma-joining and empty-list guard as in onCreate, again answered by
					// message 2.
					ArrayList<String> picId = userData.getList();
					 if(picId.size() != 0){
						  	
						  	StringBuilder sb = new StringBuilder();
						  	
						  	for(int i=0;i<picId.size();i++){
						  		sb.append(picId.get(i)+",");
						  	}
						  	sb.deleteCharAt(sb.length()-1);
						  	picIds = sb.toString();
						  	
						  	new Thread(){

								@Override
								public void run() {
									try{
									 List<NameValuePair> params = new ArrayList<NameValuePair>();
									 params.add(new BasicNameValuePair("picids",picIds));
									 jsonObj_un = Config.getMethod(MeActivity.this, "http://app.example/client/android/api/mylikelist", params);
									 handler.sendEmptyMessage(2);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
				        } .start();
					}
					return;
			}
	        }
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
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mylove:
				
				MobclickAgent.onEvent(MeActivity.this, "user_like"); 
				mylove.setBackgroundResource(R.drawable.bar2_select_me);
				guizi.setBackgroundResource(R.drawable.bar1_me);
				info.setBackgroundResource(R.drawable.bar3_me);
				mylove.setTextColor(Color.WHITE);
				guizi.setTextColor(Color.RED);
				info.setTextColor(Color.RED);
				weibo_tip.setVisibility(View.GONE);
				// Cleared right away, so the old tab's view is gone while the like list is being
				// fetched.
				container.removeAllViews();
				
				if(token!=null&&!token.equals("1")){
					if(MainActivity.show_me){	
						login.setVisibility(View.GONE);
					join.setVisibility(View.VISIBLE);
				}
					LIKE=true;
					container.removeAllViews();
					sina.setVisibility(View.GONE);
					qq.setVisibility(View.GONE);
					tip.setVisibility(View.GONE);
					// The anonymous subclass overrides run(), so the Runnable passed to the
					// constructor is never called; the body repeats run() and posts message 1.
					new Thread(MeActivity.this){

						@Override
						public void run() {
							try{
								 List<NameValuePair> params = new ArrayList<NameValuePair>();
						    	 
						    	 jsonObj = Config.getMethod(MeActivity.this, "http://app.example/client/android/api/mylikelist",params);
								 handler.sendEmptyMessage(1);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
			        } .start();
			}else{
				if(MainActivity.show_me){	
				login.setVisibility(View.VISIBLE);
				join.setVisibility(View.GONE);
				}
		        	sina.setVisibility(View.VISIBLE);
					qq.setVisibility(View.VISIBLE);
					tip.setVisibility(View.VISIBLE);
					 // For anonymous users this tab sets its own hint text, since guizi writes a
					 // different one into the same view.
					 tip.setText("登陆后喜欢的宝贝不会丢失,还可以在电脑上查看哦");
					 ArrayList<String> picId = userData.getList();
					 // With no saved ids, no request is made and the container stays empty.
					 if(picId.size() != 0){
						  	
						  	StringBuilder sb = new StringBuilder();
						  	
						  	for(int i=0;i<picId.size();i++){
						  		sb.append(picId.get(i)+",");
						  	}
						  	sb.deleteCharAt(sb.length()-1);
						  	picIds = sb.toString();
						  	
						  	new Thread(){

								@Override
								public void run() {
									try{
									 List<NameValuePair> params = new ArrayList<NameValuePair>();
									 params.add(new BasicNameValuePair("picids",picIds));
									 jsonObj_un = Config.getMethod(MeActivity.this, "http://app.example/client/android/api/mylikelist", params);
									 handler.sendEmptyMessage(2);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
				        } .start();
					 }
			}
				break;

			case R.id.guizi:
				
				MobclickAgent.onEvent(MeActivity.this, "user_brand"); 
				mylove.setBackgroundResource(R.drawable.bar2_me);
				guizi.setBackgroundResource(R.drawable.bar1_select_me);
				info.setBackgroundResource(R.drawable.bar3_me);
				mylove.setTextColor(Color.RED);
				guizi.setTextColor(Color.WHITE);
				info.setTextColor(Color.RED);
				weibo_tip.setVisibility(View.GONE);
				if(token!=null&&!token.equals("1")){
					if(MainActivity.show_me){	
					login.setVisibility(View.GONE);
					join.setVisibility(View.VISIBLE);
				}
					// Cleared so a pending message 1 from the like tab will not overwrite the
					// wardrobe.
					LIKE=false;
					sina.setVisibility(View.GONE);
					qq.setVisibility(View.GONE);
					tip.setVisibility(View.GONE);
					container = (FrameLayout)findViewById(R.id.containerBody);
					container.removeAllViews();
					// WardrobeActivity takes the same "Module1" id as the like children, so it
					// replaces them in the manager.
					container.addView(getLocalActivityManager().startActivity("Module1",
						    new Intent(MeActivity.this,WardrobeActivity.class)
						  .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						  .getDecorView());
			}else{
				if(MainActivity.show_me){	
				login.setVisibility(View.VISIBLE);
				join.setVisibility(View.GONE);
				}
		        	sina.setVisibility(View.VISIBLE);
					qq.setVisibility(View.VISIBLE);
					tip.setVisibility(View.VISIBLE);
					 tip.setText("登陆后可以创建专属的品牌衣柜哦~");
					// Without a token the wardrobe tab shows only the prompts and an empty
					// container.
					container.removeAllViews();
			}
				break;
			case R.id.info:
				
				MobclickAgent.onEvent(MeActivity.this, "user_weibo"); 
				
				mylove.setBackgroundResource(R.drawable.bar2_me);
				guizi.setBackgroundResource(R.drawable.bar1_me);
				info.setBackgroundResource(R.drawable.bar3_select_me);
				mylove.setTextColor(Color.RED);
				guizi.setTextColor(Color.RED);
				info.setTextColor(Color.WHITE);
				// The info tab hides every login prompt whatever the token is.
				sina.setVisibility(View.GONE);
				qq.setVisibility(View.GONE);
				tip.setVisibility(View.GONE);
				join.setVisibility(View.GONE);
				login.setVisibility(View.GONE);
				container.removeAllViews();
				// Started under the id "info" rather than "Module1", so the manager tracks it
				// apart from the like and wardrobe children.
				container.addView(getLocalActivityManager().startActivity("info",
					    new Intent(MeActivity.this,InfoPictureWallActivity.class)
					  .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					  .getDecorView());

				
				break;
			
			case R.id.set:
				// Opens SetActivity; no result is requested, so any change made there reaches this
				// screen only through onResume.
				Intent LoginActivity = new Intent(this, SetActivity.class);
				startActivity(LoginActivity);
				break;
			
				
				
			case R.id.join_me:
				
		
				MobclickAgent.onEvent(MeActivity.this, "user_Join"); 
				// Config.url and Config.title are passed as the "url" and "name" extras.
				Intent taobao2 = new Intent(this, HuodongActivity.class);
				taobao2.putExtra("url", Config.url);
				taobao2.putExtra("name", Config.title);
				startActivity(taobao2);
				break;
				
				
			case R.id.sina:
				
				// A new SsoHandler is made on each click. The SSO result comes back through
				// onActivityResult and authorizeCallBack, then to AuthListener.
				mSsoHandler = new SsoHandler(MeActivity.this, mWeiboAuth);
				
				mSsoHandler.authorize(new AuthListener());
				break;
			case R.id.qq:
				// The web login is started with request code 200, but its outcome is handled by
				// result code in onActivityResult.
				Intent qq = new Intent(this, WebActivity.class);
				qq.putExtra("url", "http://app.example/?r=app/site/tencentlogin&_source=android");
				startActivityForResult(qq, 200);
				
				break;
				
			case R.id.del_me:
				
				// Hides the login banner only; any later path that shows the prompts makes it
				// visible again.
				login.setVisibility(View.GONE);
				
				
				break;
				

			default:
				break;
			}

		}
		
		@Override
		public void run() {
	      try{

			 List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	 
	    	 jsonObj = Config.getMethod(MeActivity.this, "http://app.example/client/android/api/mylikelist",params);
			 handler.sendEmptyMessage(1);
	    	  
	    	  }catch(Exception e){
	    		  e.printStackTrace();
	    	  }
	    }
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			// The SSO handler gets first look at every result, before the switch below runs.
			if (mSsoHandler != null) {
	            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	        }
			// The switch is on resultCode, not requestCode, so LOGGED_IN or 30 returned by any
			// child activity started for a result is handled the same way.
			switch (resultCode) {
			// Web login finished: selects the like tab and loads it if a token was saved, but
			// unlike case 30 it leaves old_token unchanged.
			case WebActivity.LOGGED_IN:
				weibo_tip.setVisibility(View.GONE);
				mylove.setBackgroundResource(R.drawable.bar2_select_me);
				guizi.setBackgroundResource(R.drawable.bar1_me);
				info.setBackgroundResource(R.drawable.bar3_me);
				mylove.setTextColor(Color.WHITE);
				guizi.setTextColor(Color.RED);
				info.setTextColor(Color.RED);
				SharedPreferences userpref = getSharedPreferences("user_info", MODE_PRIVATE);
				token = userpref.getString("token", "1");
				
				if(token!=null&&!token.equals("1")){
					sina.setVisibility(View.GONE);
					qq.setVisibility(View.GONE);
					tip.setVisibility(View.GONE);
				if(MainActivity.show_me){
					login.setVisibility(View.GONE);
					join.setVisibility(View.VISIBLE);
				}
				LIKE=true;
				Thread mThread = new Thread(MeActivity.this);
				mThread.start();	
			}
		
			
				break;
			// Also sets old_token, so onResume stops re-checking once a valid token is stored.
			// Without a token, this case shows the prompts and empties the container.
			case 30:
				weibo_tip.setVisibility(View.GONE);
				mylove.setBackgroundResource(R.drawable.bar2_select_me);
				guizi.setBackgroundResource(R.drawable.bar1_me);
				info.setBackgroundResource(R.drawable.bar3_me);
				mylove.setTextColor(Color.WHITE);
				guizi.setTextColor(Color.RED);
				info.setTextColor(Color.RED);
				SharedPreferences userpref1 = getSharedPreferences("user_info", MODE_PRIVATE);
				token = userpref1.getString("token", "1");
				old_token = userpref1.getString("token", "1");
				if(token!=null&&!token.equals("1")){
					sina.setVisibility(View.GONE);
					qq.setVisibility(View.GONE);
					tip.setVisibility(View.GONE);
				if(MainActivity.show_me){
					login.setVisibility(View.GONE);
					join.setVisibility(View.VISIBLE);
				}
				LIKE=true;
				Thread mThread = new Thread(MeActivity.this);
				mThread.start();	
			}else{
	        	sina.setVisibility(View.VISIBLE);
				qq.setVisibility(View.VISIBLE);
				tip.setVisibility(View.VISIBLE);
				container.removeAllViews();
				if(MainActivity.show_me){
				login.setVisibility(View.VISIBLE);
				join.setVisibility(View.GONE);
				}
		}
				
				
				break;

			default:
				break;
			}
			// Called last, so the switch above has already updated the screen.
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			boolean ret = false;
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				System.exit(0);
				ret = true;
			} else {
				ret = super.dispatchKeyEvent(event);
			}
			return ret;
		}
	    
	}
