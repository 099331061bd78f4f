/*
 * Hosts a WebView whose start URL comes from PushMessageReceiver's static url when its TAOBAO flag
 * is set, and otherwise from the intent's url extra. Links are routed by scheme rules stored as
 * JSON arrays in the rule preferences: end schemes are dropped, redirect schemes go through a
 * local rule.html when search finds one, and hosts matching Config.HOST_LINK load via
 * Config.loadUrl. HelloWebViewClient applies the same rules to each link, and once the user
 * touches the page after a 5-second timer, links open in a new instance instead. A bottom toolbar
 * drives navigation, and onPageFinished updates its icons.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class TaobaoActivity extends Activity implements View.OnClickListener{

	/**
	 * External storage root with a trailing separator; file wraps it and is the only directory
	 * search scans.
	 */
	String SDCardRoot;
	File file;
	ImageView back;
	ImageView goback;
	ImageView go;
	ImageView fresh;
	ImageView stop;
	
	String token;
	String url;
	String title;
	WebView wv;
	GifView gf1;
	int i=0;
	TextView name;
	RelativeLayout bottom;
	
	
	String from;
	/**
	 * True between onResume and onPause or onStop; onPageFinished hides the loading GIF only while
	 * it is true.
	 */
	boolean show=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.taobao);
 		SharedPreferences userInfo_t = getSharedPreferences("user_info",MODE_PRIVATE);
 		token = userInfo_t.getString("token", "1");
 		bottom=(RelativeLayout)findViewById(R.id.bottom);
 		
 		// The toolbar shows only when bottom_show is exactly "true", and a missing extra counts as
 		// "false"; instances opened from links always pass "true".
 		bottom_show=getIntent().getStringExtra("bottom_show");
 		
 		if(bottom_show==null){
 			bottom_show="false";
 		}
 		if(bottom_show.equals("true")){
 			bottom.setVisibility(View.VISIBLE);
 		}else{
 			bottom.setVisibility(View.GONE);
 		}
 		
	    gf1=(GifView)findViewById(R.id.gif1);
		gf1.setGifImage(R.drawable.loading2); 
		gf1.setGifImageType(GifView.GifImageType.WAIT_FINISH);
		
		SDCardRoot=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
		file=new File(SDCardRoot);
	    name=(TextView)findViewById(R.id.name);
	    
	    // Defaults to "p"; only "zdm" changes anything here (a centred title), and it is forwarded
	    // to instances opened from links.
	    from=getIntent().getStringExtra("from");
	    if(from==null){
	    	from="p";
	    }
	    
	    if(from.equals("zdm")){
	    	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
	    	name.setLayoutParams(lp);
	    	
	    }
	    wv=(WebView)findViewById(R.id.wv);
	    wv.getSettings().setSupportZoom(true);
	    wv.getSettings().setJavaScriptEnabled(true);  
	    wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	    wv.setWebViewClient(new HelloWebViewClient());
	    
	    // A touch counts only after the timer below sets time_end; the first later touch sets
	    // load_end, which switches link handling to new instances. Returning false leaves the
	    // touch to the WebView.
	    wv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(time_end) load_end=true;
				return false;
			}
		});
	    // Sets time_end after 5000 ms, so touches in the first five seconds never set load_end.
	    new Thread(){
	    	public void run() {
	    		try {
					Thread.sleep(5000);
					time_end=true;
	    		}catch (Exception e) {}
	    	};
	    }.start();
	    
	    
	    // For a push launch the host is matched by substring against each Config.HOST_LINK entry,
	    // e.g. host m.a.com matches an entry a.com. The flag is cleared afterwards so the next
	    // launch reads the intent.
	    if(PushMessageReceiver.TAOBAO == true){
	    	name.setText("活动"); 
	    	String host =Uri.parse(PushMessageReceiver.url).getHost();
			boolean add = false;
			for(int i=0;i<Config.HOST_LINK.length;i++){
				if(host.indexOf(Config.HOST_LINK[i])>-1){
					add = true;
				}
				
			}
			if(add){
				Config.loadUrl(this, wv, PushMessageReceiver.url);  
				
			}else{
				wv.loadUrl(PushMessageReceiver.url);
				
			}
			PushMessageReceiver.TAOBAO = false;
			title= "活动";
	    }else{
	    	 name.setText(getIntent().getStringExtra("name"));
		     url=getIntent().getStringExtra("url");
		     
		     // A missing url becomes an empty string, so Uri.parse gets a non-null value.
		     if(url==null){
		    	  url="";
		       }
		 
		     title=getIntent().getStringExtra("name");
		     String scheme=Uri.parse(url).getScheme();
		     
		     /*
		      * 读取url规则。
		      * */
		     SharedPreferences userInfo = getSharedPreferences("rule",MODE_PRIVATE);
		     // The defaults are "0", which is not a JSON array, so JSONArray throws; every array
		     // after the one that failed stays null, and its rule loop is skipped.
		     String white = userInfo.getString("rule_white", "0");
		     String end = userInfo.getString("rule_end", "0");
		     String redirect = userInfo.getString("rule_redirect", "0");
		     
		     try {
				rule_white=new JSONArray(white);
				rule_end=new JSONArray(end);
				rule_redirect=new JSONArray(redirect);
		     } catch (JSONException e1) {
				e1.printStackTrace();
		     }
		     
		     // url_show marks that a rule has claimed the URL; checks run end, then redirect, then
		     // host match, and later checks are skipped once one claims it.
		     boolean url_show=false;
		     if(!url_show&&rule_end!=null){
				for(int i=0;i<rule_end.length();i++){
					try {
						if(rule_end.getString(i).equals(scheme)){
							url_show=true;
							wv.loadUrl("");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		     }
		     if(!url_show&&rule_redirect!=null){
					for(int i=0;i<rule_redirect.length();i++){
						try {
							if(rule_redirect.getString(i).equals(scheme)){
								url_show=true;
								try {
									// With rule.html found, the local page receives the target as
									// its url query parameter; any exception falls back to loading
									// the URL directly.
									if(search(file)){
										wv.loadUrl("file:///mnt/sdcard/rule.html?url="+url);
									}else{
										wv.loadUrl(url);
									}
								} catch (Exception e) {
									wv.loadUrl(url);
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			}
			if(!url_show){
				 String host =Uri.parse(url).getHost();
				 
				 
				 
					boolean add = false;
					for(int i=0;i<Config.HOST_LINK.length;i++){
						if(host!=null&&host.indexOf(Config.HOST_LINK[i])>-1){
							add= true;
						}
					}
					if(add){
						Config.loadUrl(this, wv, url);  
						
					}else{
						wv.loadUrl(url);
						
					}
			}
	     }
	   
	    
	    back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		goback = (ImageView)findViewById(R.id.goback);
		goback.setOnClickListener(this);
		
		go = (ImageView)findViewById(R.id.go);
		go.setOnClickListener(this);
		
		fresh = (ImageView)findViewById(R.id.fresh);
		fresh.setOnClickListener(this);
		
		stop = (ImageView)findViewById(R.id.stop);
		stop.setOnClickListener(this);
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.main, menu);
	    return true;
	}
	/**
	 * Clearing show stops onPageFinished from hiding the GIF while paused; BuyActivity.caodan is
	 * also set on stop and after each page load.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		show=false;
		BuyActivity.caodan=true;
		DianJinStatisticsPlatform.onPause(this);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		show=true;
		MobclickAgent.onResume(this);
		DianJinStatisticsPlatform.onResume(this);
		
		
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		BuyActivity.caodan=true;
		show=false;
	}
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.goback:
				wv.goBack();
				break;
			case R.id.go:
				wv.goForward();
				break;
			case R.id.fresh:
				wv.reload();
				break;
			case R.id.stop:
				wv.stopLoading();
				break;
		}
	}

	
	/**
	 * Returns true when it handled or dropped the URL itself, and defers to super for links the
	 * WebView should load in place.
	 */
	private class HelloWebViewClient extends WebViewClient {
	   
	    public HelloWebViewClient(){}
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    
	    boolean url_show=false;
 	    Uri uri=Uri.parse(url);
 	    String scheme=uri.getScheme();
 	    // A link with an end scheme returns true without loading anything.
 	    if(!url_show&&rule_end!=null){
			for(int i=0;i<rule_end.length();i++){
				try {
					if(scheme.equals(rule_end.getString(i))){
						url_show=true;
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
			}
	     }
	     if(!url_show&&rule_redirect!=null){
				for(int i=0;i<rule_redirect.length();i++){
					try {
						if(scheme.equals(rule_redirect.getString(i))){
							url_show=true;
							// A link with a redirect scheme goes to the local rule.html with the
							// link appended as url; without that file the WebView loads it as
							// usual.
							if(search(file)){
								view.loadUrl("file:///mnt/sdcard/rule.html?url="+url);
								return true;
							}else{
								return super.shouldOverrideUrlLoading(view, url);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		}
		if(!url_show){
			// load_end stays false until a touch after the timer, so links before that stay in
			// this WebView.
			if(!load_end){
				 String host =Uri.parse(url).getHost();
	        	 
	        	 // 主机在 HOST_LINK 中的链接交给 Config.loadUrl 处理，其余调用 super
	        	 boolean add = false;
				 for(int i=0;i<Config.HOST_LINK.length;i++){
						if(host!=null&&host.indexOf(Config.HOST_LINK[i])>-1){
							add = true;
						}
					
				}
				 if(add){
					
						Config.loadUrl(TaobaoActivity.this, view, url);  
						return true;
					}else{
						return super.shouldOverrideUrlLoading(view, url);
					}
				 
			}else{
				// 用户已开始操作页面后，新链接在新的页面中打开
				Intent taobao=new Intent(TaobaoActivity.this,TaobaoActivity.class);
				// Carries this page's title, a visible toolbar and the zdm mode into the new
				// instance; this WebView does not load the link.
				taobao.putExtra("name", title);
				taobao.putExtra("url", url);
				taobao.putExtra("bottom_show", "true");
				if(TaobaoActivity.this.from.equals("zdm")){
			    	taobao.putExtra("from", "zdm");
			    }
				startActivity(taobao);
			}
			return true;
		}
	    	return true;
	    }
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	  i--;
	    	  if(show)gf1.setVisibility(View.GONE);
	    	  BuyActivity.caodan=true;
	    	  load_end2=true;
	    	  
	    	  // After each load, the back and forward icons show enabled or disabled images
	    	  // according to the WebView history.
	    	  if(wv.canGoBack()){
	    		  goback.setImageResource(R.drawable.web_toolbarback); 
	    	  }else{
	    		  goback.setImageResource(R.drawable.web_back_unable); 
	    	  }
	    	  if(wv.canGoForward()){
	    		  go.setImageResource(R.drawable.web_toolbarforward); 
	    	  }else{
	    		  go.setImageResource(R.drawable.web_forward_unable); 
	    	  }
	    	  
	    	  super.onPageFinished(view, url);
	    }
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	 i++;
	    	 super.onPageStarted(view, url, favicon);
	    }
	    @Override
	    public void onScaleChanged(WebView view, float oldScale, float newScale) {
	    	super.onScaleChanged(view, oldScale, newScale);
	    }
	    
	    @Override
	    public void onTooManyRedirects(WebView view, Message cancelMsg,
	    		Message continueMsg) {
	    	super.onTooManyRedirects(view, cancelMsg, continueMsg);
	    }
   }

	
	JSONArray rule_white;
	JSONArray rule_end;
	JSONArray rule_redirect;
	
	
	
	String bottom_show="false";
	boolean load_end=false;
	boolean load_end2=false;
	boolean time_end=false;
	
	
	
	/**
	 * Returns true if any entry directly in the given directory has a name containing rule.html.
	 * Subdirectories are not searched, and a null from listFiles gives false.
	 */
	public boolean search(File file){	
		
		File[] the_Files =file.listFiles();
		if(the_Files==null){
			return false;
		}
		
		for(File tempF : the_Files){		
				try {
					if(tempF.getName().indexOf("rule.html")>-1){					
					     return true;
					 }
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
		}
		
		return false;
	}
	
	
	
	
}
