/*
 * Settings screen that turns two on/off options on a server, sends follow requests, clears local
 * data, opens the about and feedback screens, and signs the user out. Each network action shows
 * progressDialog and starts a background thread. That thread sends a GET through the shared client
 * from CustomerHttpClient, stores the parsed JSON in jsonObj or jsonObj3, and posts a message code
 * to handler. The handler then closes the dialog and shows a result toast on the main thread. The
 * token in the user_info preferences, where "1" means no signed-in user, decides whether leaving
 * this screen resets MainActivity to its index page.
 */
package com.solrirel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.solrirel.data.UserData;
import com.solrirel.tool.CustomerHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SetActivity extends Activity implements Runnable,android.view.View.OnClickListener{
	ImageView back;
	TextView sina_text,qq_text,clear,tuisong1_text,about_text,tuisong2_text;
	/**
	 * One dialog serves every network action; its message is replaced before each show so follow
	 * and settings requests show different text.
	 */
	ProgressDialog progressDialog ;
	ImageView tuisong1;
	/**
	 * on1 and on2 mirror the two server options and both start true; they flip only after a
	 * successful response (messages 3 and 4), not when the user taps.
	 */
	boolean on1=true;
	boolean on2=true;
	ImageView tuisong2;
	ImageView sina;
	ImageView about;
	ImageView wx;
	String token;
	String type;
	/**
	 * jsonObj is written by run() and jsonObj3 by the settings threads, each just before posting
	 * its message, so the handler reads a value set before that message was sent.
	 */
	JSONObject jsonObj;
	JSONObject jsonObj3;
	Button exit,idea;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.setting);
		progressDialog = new ProgressDialog(SetActivity.this);
		progressDialog.setTitle(null);
		progressDialog.setMessage("关注中......");
		SharedPreferences userInfo=getSharedPreferences("user_info",MODE_PRIVATE); 
		// "1" is the default when no token is stored, and the exit branch writes "1" back, so this
		// value marks a signed-out user throughout the class.
		token=userInfo.getString("token", "1");
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		tuisong1=(ImageView)findViewById(R.id.tuisong1);
		tuisong1.setOnClickListener(this);
		
		clear=(TextView)findViewById(R.id.clear);
		clear.setOnClickListener(this);
			
		tuisong2=(ImageView)findViewById(R.id.tuisong2);
		tuisong2.setOnClickListener(this);
		
		
		sina=(ImageView)findViewById(R.id.sina_like);
		sina.setOnClickListener(this);
		
		about=(ImageView)findViewById(R.id.about);
		about.setOnClickListener(this);
		
		
		
		wx=(ImageView)findViewById(R.id.wx_like);
		wx.setOnClickListener(this);
		
		exit=(Button)findViewById(R.id.exit);
		exit.setOnClickListener(this);
		
		idea=(Button)findViewById(R.id.idea);
		idea.setOnClickListener(this);
		// The exit button shows the stored name only when signed in; otherwise it keeps its layout
		// text.
		if(!token.equals("1"))
		exit.setText("用户名:"+userInfo.getString("name", "")+" 退出");
		
		sina_text=(TextView)findViewById(R.id.sina_text);
		sina_text.setOnClickListener(this);
		qq_text=(TextView)findViewById(R.id.qq_text);
		qq_text.setOnClickListener(this);
		tuisong1_text=(TextView)findViewById(R.id.tuisong1_text);
		tuisong1_text.setOnClickListener(this);
		
		tuisong2_text=(TextView)findViewById(R.id.tuisong2_text);
		tuisong2_text.setOnClickListener(this);
		
		about_text=(TextView)findViewById(R.id.about_text);
		about_text.setOnClickListener(this);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Built as a field during construction on the main thread, so handleMessage runs there and may
	 * touch views; codes are 1 follow result, 2 follow failure, 3 and 4 settings results for the
	 * first and second option, and 5 settings exception.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {		
			switch(msg.what){
			case 1:
				progressDialog.cancel();
				try {
					// Success is decided by the "succ" string; if the key is missing the
					// JSONException is caught after the dialog is already cancelled, so no toast
					// appears.
					if(jsonObj.getString("succ").equals("false")){
						Toast toast = Toast.makeText(SetActivity.this,"关注失败",Toast.LENGTH_SHORT);
					toast.show();
					}else{
						Toast toast = Toast.makeText(SetActivity.this,"关注成功",Toast.LENGTH_SHORT);
						
						toast.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				progressDialog.cancel();
				Toast toast = Toast.makeText(SetActivity.this,"关注失败",Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 3:
				progressDialog.cancel();
				try {
					if(jsonObj3.getString("succ").equals("false")){
						Toast toast2 = Toast.makeText(SetActivity.this,"修改失败",Toast.LENGTH_SHORT);
						toast2.show();
					}else{
						Toast toast2 = Toast.makeText(SetActivity.this,"修改成功",Toast.LENGTH_SHORT);
						toast2.show();
						
							// Example: with on1 true the request sent open_itugo=0; on success the
							// image switches to setting_close and on1 becomes false, so the next
							// tap sends open_itugo=1.
							if(on1==true)
							tuisong1.setImageResource(R.drawable.setting_close);
							else
							tuisong1.setImageResource(R.drawable.setting_open);
							// The conditional expression simply negates on1.
							on1=!on1?true:false;						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case 4:
				progressDialog.cancel();
				try {
					if(jsonObj3.getString("succ").equals("false")){
						Toast toast2 = Toast.makeText(SetActivity.this,"修改失败",Toast.LENGTH_SHORT);
						toast2.show();
					}else{
						Toast toast2 = Toast.makeText(SetActivity.this,"修改成功",Toast.LENGTH_SHORT);
						toast2.show();
						
							if(on2==true){
								tuisong2.setImageResource(R.drawable.setting_close);
							}else{
								tuisong2.setImageResource(R.drawable.setting_open);
							}
							on2=!on2?true:false;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				progressDialog.cancel();
				Toast.makeText(SetActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
				
			}
		};
	};
	/**
	 * Runnable body of the follow request; onClick sets type to "1" or "2" on the main thread
	 * before starting the thread that calls this.
	 */
	public void run() {
		try {
			String httpUrl = "https://shop.example/client/android/api/watch";
			HttpPost httpRequest = new HttpPost(httpUrl);	
			List <NameValuePair> params = new ArrayList <NameValuePair> ();
			params.add(new BasicNameValuePair("type",type));
			params.add(new BasicNameValuePair("_token",token));
			// The pairs are URL-encoded as UTF-8 and appended as the query string of a GET to the
			// same address.
			String param = URLEncodedUtils.format(params, "UTF-8");
			HttpGet getMethod = new HttpGet(httpUrl+"?"+param);
			HttpClient httpclient = CustomerHttpClient.getHttpClient();
			HttpResponse httpResponse = httpclient.execute(getMethod); 
			// Any status other than 200, or any exception from the network call or JSON parsing,
			// posts code 2.
			if(httpResponse.getStatusLine().getStatusCode() == 200)
			{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					jsonObj = new JSONObject(strResult);
					handler.sendEmptyMessage(1);
			}else
			{
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}		
	}
	/**
	 * Static values sent with both settings requests; this class only reads them.
	 */
	public static String channel_id;
	public static String user_id;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			SharedPreferences us=getSharedPreferences("user_info",MODE_PRIVATE); 
			token=us.getString("token", "1");
			// When signed out, the host's tab backgrounds are reset to home selected and the
			// container is refilled with IndexActivity's view under id "index"; finish() runs
			// either way.
			if(token.equals("1")){
				MainActivity.index.setBackgroundResource(R.drawable.home_select);
				MainActivity.guang.setBackgroundResource(R.drawable.guang_3);
				MainActivity.buy.setBackgroundResource(R.drawable.buy_3);
				MainActivity.me.setBackgroundResource(R.drawable.me_3);
		
				MainActivity.container.removeAllViews();        
			    Intent intent=new Intent(this,IndexActivity.class);        
			    MainActivity.container.addView(((ActivityGroup)MainActivity.mainContext).getLocalActivityManager().startActivity("index",intent).getDecorView());        
			}
			finish();
			
			break;
		case R.id.tuisong1:
		case R.id.tuisong1_text:
			// The message is set again here because the follow actions leave the dialog showing
			// different text.
			progressDialog.setMessage("修改中......");
			progressDialog.show();
			new Thread() {
				public void run() {
					try {
						String httpUrl = "https://shop.example/client/android/api/setting";
						HttpPost httpRequest = new HttpPost(httpUrl);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						
							params.add(new BasicNameValuePair("os", "android"));
							params.add(new BasicNameValuePair("channel_id",channel_id));
							params.add(new BasicNameValuePair("user_id",user_id));
							// Both options go out in every request: open_zhidemai carries the
							// current on2 and open_itugo the negation of on1, so only the first
							// option changes; with both true this sends open_zhidemai=1,
							// open_itugo=0.
							if(on2)
								params.add(new BasicNameValuePair("open_zhidemai","1"));
							else
								params.add(new BasicNameValuePair("open_zhidemai","0"));
							if(!on1)
								params.add(new BasicNameValuePair("open_itugo", "1"));
							else
								params.add(new BasicNameValuePair("open_itugo", "0"));
							params.add(new BasicNameValuePair("_token",token));
						String param = URLEncodedUtils.format(params, "UTF-8");
						HttpGet getMethod = new HttpGet(httpUrl + "?" + param);
						HttpClient httpclient = CustomerHttpClient.getHttpClient();
						HttpResponse httpResponse = httpclient.execute(getMethod);
						// Only status 200 posts code 3; exceptions post code 5.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils.toString(httpResponse.getEntity());
							jsonObj3 = new JSONObject(strResult);
							handler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(5);
						e.printStackTrace();
					}
				}
			}.start();
			
		
			
			break;
		case R.id.tuisong2_text:
		case R.id.tuisong2:
			progressDialog.setMessage("修改中......");
			progressDialog.show();
			new Thread() {
				public void run() {
					try {
						String httpUrl = "https://shop.example/client/android/api/setting";
						HttpPost httpRequest = new HttpPost(httpUrl);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						
							params.add(new BasicNameValuePair("os", "android"));
							params.add(new BasicNameValuePair("channel_id",channel_id));
							params.add(new BasicNameValuePair("user_id",user_id));
							// Mirror of the first request: open_zhidemai is the negation of on2
							// while open_itugo carries the current on1; with both true this sends
							// open_zhidemai=0, open_itugo=1.
							if(!on2)
								params.add(new BasicNameValuePair("open_zhidemai","1"));
							else
								params.add(new BasicNameValuePair("open_zhidemai","0"));
							if(on1)
								params.add(new BasicNameValuePair("open_itugo", "1"));
							else
								params.add(new BasicNameValuePair("open_itugo", "0"));
							params.add(new BasicNameValuePair("_token",token));
						String param = URLEncodedUtils.format(params, "UTF-8");
						HttpGet getMethod = new HttpGet(httpUrl + "?" + param);
						HttpClient httpclient = CustomerHttpClient.getHttpClient();
						HttpResponse httpResponse = httpclient.execute(getMethod);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils.toString(httpResponse.getEntity());
							jsonObj3 = new JSONObject(strResult);
							handler.sendEmptyMessage(4);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(5);
						e.printStackTrace();
					}
				}
			}.start();
						
			
			break;
		case R.id.sina_text:
		case R.id.sina_like:
			progressDialog.setMessage("关注中......");
			progressDialog.show();
			// type is a shared field that run() reads, so it is written before the thread starts;
			// "1" and "2" select the two follow targets.
			type="1";
			new Thread(this).start();	
			break;
		case R.id.qq_text:
		case R.id.wx_like:
			progressDialog.setMessage("关注中......");
			progressDialog.show();
			type="2";
			new Thread(this).start();
			break;
		case R.id.about_text:
		case R.id.about:
			Intent aboutIntent=new Intent(this,AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.clear:
			// Delegates to UserData.del() with this activity as context, then always reports
			// success.
			UserData ud=new UserData(this);
			ud.del();
			Toast toast2 = Toast.makeText(SetActivity.this,"清除成功",Toast.LENGTH_SHORT);
			toast2.show();
			break;
		case R.id.idea:
			FeedbackAgent agent=new FeedbackAgent(this); 
			agent.startFeedbackActivity();
			break;
		case R.id.exit:
			// The token is re-read from preferences instead of the field, so a sign-out done
			// elsewhere is seen.
			SharedPreferences userInfo=getSharedPreferences("user_info",MODE_PRIVATE); 
			if(userInfo.getString("token", "1").equals("1")){
				Toast toast3 = Toast.makeText(SetActivity.this,"退出失败",Toast.LENGTH_SHORT);
				toast3.show();
			}else{
				// commit() writes synchronously, so the onClick(back) call below already reads "1"
				// and resets the host to the index page.
				userInfo.edit().putString("token", "1").commit();
				Toast toast3 = Toast.makeText(SetActivity.this,"退出成功",Toast.LENGTH_SHORT);
				toast3.show();
				// The cast requires the shared client to be a DefaultHttpClient; clearing its
				// cookie store means later requests through it carry no stored cookies.
				DefaultHttpClient httpclient= (DefaultHttpClient) CustomerHttpClient.getHttpClient();
				httpclient.getCookieStore().clear();
				
				exit.setText("退出");
				Intent intent=new Intent();
				// Two broadcasts announce the sign-out: action "user" with no extras and action
				// "position" with state=exit.
				intent.setAction("user");
				sendBroadcast(intent);
				Intent intent2=new Intent();
				intent2.setAction("position");
				intent2.putExtra("state", "exit");
				sendBroadcast(intent2);
				// Reuses the back-button path, which now sees the signed-out token and closes this
				// screen.
				onClick(back);
			}
				
			break;
		}	
		
	}
	/**
	 * The hardware back key repeats the back-button handling, then still passes the event to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences user=getSharedPreferences("user_info",MODE_PRIVATE); 
			token=user.getString("token", "1");
			if(token.equals("1")){
				MainActivity.index.setBackgroundResource(R.drawable.home_select);
				MainActivity.guang.setBackgroundResource(R.drawable.guang_3);
				MainActivity.buy.setBackgroundResource(R.drawable.buy_3);
				MainActivity.me.setBackgroundResource(R.drawable.me_3);
		
				MainActivity.container.removeAllViews();
				MainActivity.container.removeAllViews();
			    Intent intent=new Intent(this,IndexActivity.class);
			    MainActivity.container.addView(((ActivityGroup)MainActivity.mainContext).getLocalActivityManager().startActivity("index",intent).getDecorView());        
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
