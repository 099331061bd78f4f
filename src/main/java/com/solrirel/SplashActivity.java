/*
 * Launch screen that starts the push service and then either moves on to MainActivity after a
 * short delay or dispatches on the host of the opening link. For a link, query parameters are
 * copied into extras for the matching screen. Some hosts instead set static flags in Config or
 * PushMessageReceiver before starting MainActivity. The activity finishes after dispatch and again
 * on pause and stop, so it does not stay behind the screen it opens.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity implements android.view.View.OnClickListener,Runnable{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash);
		/*
         * Push: 以apiKey的方式登录。
         * apiKey存放于manifest文件的meta-data中。
         */
        PushManager.startWork(getApplicationContext(),
                0, 
                Utils.getMetaValue(this, "api_key"));
		
		Intent intent=getIntent();
	    Uri uri = intent.getData();
	   Log.i("sun", uri+"");
	   
	    // Without link data, a background thread waits 500 ms, starts MainActivity and finishes;
	    // both calls are made off the main thread.
	    if(uri==null){
	    	new Thread(){

				@Override
				public void run() {
					try {
						Thread.sleep(500);
						startActivity(new Intent(SplashActivity.this,MainActivity.class));
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	    		
	    	}.start();
	    }else{
	    	String host=uri.getHost();
	    	
	    	 
			
		    // Host g opens SearchActivity with from=tag and the tag, type and tid parameters, tid
		    // passed as id; a host matching none of these branches starts nothing and only
		    // finishes.
		    if (host.equals("g")){
		    	String type=uri.getQueryParameter("type");
		    	String tag=uri.getQueryParameter("tag");
		    	String tid=uri.getQueryParameter("tid");
		    	startActivity(new Intent(SplashActivity.this,SearchActivity.class).putExtra("from", "tag").putExtra("tag", tag).putExtra("type", type).putExtra("id", tid));
		    }else if(host.equals("z")){
		    	String tid=uri.getQueryParameter("tid");
		    	// For host z the tid goes into static PushMessageReceiver fields with BUY set, and
		    	// Config.INDEX_SHOW is set before MainActivity starts.
		    	PushMessageReceiver.BUY=true;
		    	PushMessageReceiver.id=tid;
		    	Config.INDEX_SHOW=true;
		    	Intent hudong=new Intent(this, MainActivity.class);
				this.startActivity(hudong);
		    	
		    }else if(host.equals("p")){
		    	String tid=uri.getQueryParameter("aid");
		    	startActivity(new Intent(this,NewBrand.class).putExtra("aid", tid));
		    	
		    }else if(host.equals("h")){
		    	String title=uri.getQueryParameter("title");
		    	String url=uri.getQueryParameter("url");
		    	Intent taobao=new Intent(SplashActivity.this, HuodongActivity.class);
				taobao.putExtra("name", title);
				taobao.putExtra("url", url);
				startActivity(taobao);
		    }else if(host.equals("i")){
		    	Config.INDEX_SHOW=true;
			    	
		    	startActivity(new Intent(SplashActivity.this,MainActivity.class));
		    }else if(host.equals("u")){
		    		// Host u sets both INDEX_SHOW and U, while host i sets only INDEX_SHOW, before
		    		// MainActivity starts.
		    		Config.INDEX_SHOW=true;
		    		Config.U=true;
		    		Intent me=new Intent(this,MainActivity.class);
		    		startActivity(me);	
		    }else if(host.equals("d")){
		    	Intent profile=new Intent(this,ProfileActivity.class);
		    	profile.putExtra("id",uri.getQueryParameter("id"));
		    	startActivity(profile);
		    }else if(host.equals("pay")){
		    	Intent pay_over=new Intent(this,Pay_Over.class);
		    	pay_over.putExtra("id",uri.getQueryParameter("id"));
		    	pay_over.putExtra("price",uri.getQueryParameter("price"));
		    	startActivity(pay_over);
		    }
		    finish();
	    }
	    
	}
	
	
	
	
	Handler handler;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		}
		
	}
	@Override
	protected void onPause() {
	   super.onPause();
	   MobclickAgent.onPause(this);
	   // finish() here and in onStop closes the splash whenever it leaves the foreground,
	   // including during the 500 ms wait; nothing cancels the delay thread.
	   finish();
	}
	
	@Override
	protected void onResume() {
	   super.onResume();
	   MobclickAgent.onResume(this);
	}
	@Override
	protected void onStop() {
		finish();
		super.onStop();
	}

	@Override
	public void run() {
		try {
			Thread.sleep(1000);
			 PushManager.startWork(getApplicationContext(),
	                 0, 
	                 Utils.getMetaValue(this, "api_key"));
			 finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
	}
	
}
