/*
 * Handles push-service broadcasts in three ways: a pushed message is forwarded to MainActivity, a
 * registration reply stores the returned channel and user ids, and a notification click picks a
 * screen to open. For clicks, the target comes from a URI in the itugopush extra when present,
 * otherwise from the posttype extra, and both routes map user, sale, hot, activity and brand to
 * the same screens. Besides the launch intent, chosen values are left in public static fields with
 * a raised flag; SearchActivity, for example, reads from, tag, type and id when SEARCH is set and
 * then clears it.
 */
package com.solrirel;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.solrirel.tool.Config;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver  {
    
	/** TAG to Log */
    public static final String TAG = PushMessageReceiver.class
            .getSimpleName();
    /**
     * Flags raised by a notification click for the screen that opens next, paired with the static
     * value fields below; they stay true until other code resets them, and SearchActivity resets
     * SEARCH after reading it.
     */
    public static  boolean BUY = false;
    public static boolean TUISONG = false;
    public static boolean TAOBAO = false;
    public static boolean SEARCH = false;
    public static boolean BRAND = false;
    public static boolean U = false;
    public static String id;
    public static String from;
    public static String tag;
    public static String type;
    public static String u_id;
    /**
     * Recomputed on each notification click by the running-task scan; SearchActivity's back button
     * reads it to decide whether MainActivity must be started first.
     */
    public static boolean isAppRunning = true;
    public static String url;
	public static String brand_id;
    
    AlertDialog.Builder builder;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, ">>> Receive intent: \r\n" + intent);
        if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
        	String message = intent.getExtras().getString("message_string");
            Log.i("sun", "onMessage: " + message);
            
            //用于在app运行过程中弹出消息提示
            Intent operation = new Intent("com.baiud.pushdemo.action.MESSAGE");
            operation.putExtra("message", message);
            operation.setClass(context, com.solrirel.MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required here because a receiver's context is not an
            // activity.
            operation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(operation);
            
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
            String method = intent.getStringExtra("method");
            // Defaults to 0 when the extra is absent; the value is only logged.
            int result = intent.getIntExtra("error_msg", 0);
            // The reply arrives as bytes, decoded with the platform default charset, and is
            // expected to hold a response_params object carrying channel_id and user_id.
            String content = new String(intent.getByteArrayExtra("content"));
              Log.d(TAG, "onMessage: method : " + method);
             Log.d(TAG, "onMessage: result : " + result);
            Log.d(TAG, "onMessage: content : " + content);
            Log.i("sun", "content"+content);
            JSONObject jsonObject;
			try {
				
				jsonObject = new JSONObject(content);
				JSONObject small = jsonObject.getJSONObject("response_params");
				SetActivity.channel_id = small.getString("channel_id");
				SetActivity.user_id = small.getString("user_id");
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
			// Parsed again in its own try block so Config.BAIDU_USERID is still stored when the
			// first block fails early, for example when response_params has user_id but no
			// channel_id.
			try {
				JSONObject jsonObject2 = new JSONObject(content);
				JSONObject small = jsonObject2.getJSONObject("response_params");
				Config.BAIDU_USERID = small.getString("user_id");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
            Log.d(TAG, "intent=" + intent.toUri(0));
           
            // Scans up to 10 running tasks for one whose top or base activity belongs to this
            // package, stopping at the first match. A match whose top activity is SplashActivity
            // still counts as not running, so the click takes the launcher-style path.
            ActivityManager am = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE );
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);
            isAppRunning = false;
            String MY_PKG_NAME = "com.solrirel";
            for (ActivityManager.RunningTaskInfo info : list) {
              if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isAppRunning = true;
                if(info.topActivity.getClassName().equals("com.solrirel.SplashActivity")) isAppRunning = false;
                break;
              }
            } 
            // Raised on every click, whatever screen is chosen below.
            TUISONG = true;
            Log.i("sun", "isAppRunning"+isAppRunning);
            // 通知点击Intent
            Intent operation = new Intent();
            
            // A running app only needs a new-task launch; otherwise the intent is built like a
            // launcher start, adding FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
            if(isAppRunning)
            {
            	operation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            else
            {
                operation.addCategory(Intent.CATEGORY_LAUNCHER);
                operation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            	
            }
            // Stays false unless the URI route runs, in which case the posttype extras below are
            // ignored.
            boolean itugo_push = false;
            String itugo = intent.getStringExtra("itugopush");
            if(itugo != null)
            {
            	itugo_push = true;
            	Uri uri = Uri.parse(itugo);
            	String scheme = uri.getHost();
     			if(scheme.equals("u"))
    			{
    				String ids = uri.getQueryParameter("ids");
    				
    				u_id = ids;
    				U = true;
    				Config.INDEX_SHOW  = true;
    				
    				operation.setClass(context, com.solrirel.MainActivity.class);
    	
    			}
    			else if (scheme.equals("d")) {
    				
    				// Only the URI route has this case; it opens ProfileActivity with the id
    				// parameter and raises no static flag.
    				operation.setClass(context, com.solrirel.ProfileActivity.class);
					operation.putExtra("id", uri.getQueryParameter("id"));
				} 
    			else if(scheme.equals("sale")){
    				String ids = uri.getQueryParameter("ids");
    				Config.BUY = true;
    				BUY = true;
    				id = ids;
    				Config.INDEX_SHOW = true;
    				operation.setClass(context, com.solrirel.MainActivity.class);
    				
    				
    			}
    			else if(scheme.equals("hot"))
    			{
    				String type = uri.getQueryParameter("type");
    				String tag = uri.getQueryParameter("tag");
    				String ids = uri.getQueryParameter("ids");
    				operation.putExtra("from", "tag");
    				operation.putExtra("tag", tag);
    				operation.putExtra("type", type);
    				operation.putExtra("id", ids);
    				from = "tag";
    				// tag and type are static, so these assignments set the shared values
    				// SearchActivity reads when SEARCH is true.
    				this.tag = tag;
    				this.type = type;
    				id = ids;
    				SEARCH = true;
    				SEARCH = true;
    				
    				operation.setClass(context, com.solrirel.SearchActivity.class);
    				
    			}
    			else if(scheme.equals("activity"))
    			{
    				TAOBAO = true;
    				String url1 = uri.getQueryParameter("url");
    				url = url1;
    				// Opens HuodongActivity with the url parameter and a fixed display name, also
    				// keeping the url in the static field.
    				operation.setClass(context,  com.solrirel.HuodongActivity.class);
    				operation.putExtra("url", url1);
    				operation.putExtra("name", "活动");
    				
    			}
     			else if(scheme.equals("brand")){
    				
    				// The album_id parameter is sent on as aid and kept in brand_id.
    				String albumid = uri.getQueryParameter("album_id");
    				brand_id = albumid;
    				BRAND = true;
    				operation.putExtra("aid", albumid);
                    
                    operation.setClass(context, com.solrirel.NewBrand.class);
    				
    			}
    			else //default
    			{
    				// Any other host still opens MainActivity, so the intent never lacks a target
    				// here.
    				operation.setClass(context, com.solrirel.MainActivity.class);
    			}
            }

            // 设置通知主题的意图
            if(!itugo_push )
            {
            	try {
                    // Same kinds as the URI route, but values come from plain extras; a missing or
                    // unknown posttype opens MainActivity.
                    String itemType = intent.getStringExtra("posttype");
                    Log.i("sun", "posttype" + itemType);
                    if(itemType != null)
                    {
        				if (itemType.equals("user")) {// 个人
        					String ids = intent.getStringExtra("ids");
        					u_id = ids;
        					U = true;
        					Config.INDEX_SHOW  = true;
        					operation.setClass(context, com.solrirel.MainActivity.class);
        				}
        				else if(itemType.equals("sale")){
        					String ids = intent.getStringExtra("ids");
        					Config.BUY = true;
        					BUY = true;
        					id = ids;
        					Config.INDEX_SHOW = true;
        					operation.setClass(context, com.solrirel.MainActivity.class);
        				}
        				else if(itemType.equals("hot")){
        					String type = intent.getStringExtra("type");
        					String tag = intent.getStringExtra("tag");
        					String ids = intent.getStringExtra("ids");
        					operation.putExtra("from", "tag");
        					operation.putExtra("tag", tag);
        					operation.putExtra("type", type);
        					operation.putExtra("id", ids);
        					Log.i("sun", "tag"+tag);
        					from = "tag";
        					this.tag = tag;
        					this.type = type;
        					id = ids;
        					SEARCH = true;
        					SEARCH = true;
        					
        					operation.setClass(context, com.solrirel.SearchActivity.class);
        				}
        				else if(itemType.equals("activity"))
        				{
        					 TAOBAO = true;
        					String url1 = intent.getStringExtra("url");
        					url = url1;
        					operation.setClass(context,  com.solrirel.HuodongActivity.class);
        					operation.putExtra("url", url1);
        					operation.putExtra("name", "活动");
        				}
        				else if(itemType.equals("brand")){
        					String albumid = intent.getStringExtra("album_id");
        					brand_id = albumid;
        					BRAND = true;
        					operation.putExtra("aid", albumid);
                            
                            operation.setClass(context, com.solrirel.NewBrand.class);
        				}
        				//default
        				else
        				{
        					operation.setClass(context, com.solrirel.MainActivity.class);
        				}
                    }
                    else
                    {
                    	operation.setClass(context, com.solrirel.MainActivity.class);	
                    }
            	}
            	catch(Exception e){
            		// Routing errors are only printed; if one happens before a class is set, the
            		// launch below fails and is caught as well.
            		e.printStackTrace();
            	}
            }
            
            try {
				context.startActivity(operation);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    
    }
    



}
