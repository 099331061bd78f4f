/*
 * Hosts the user profile screen as an ActivityGroup. A header shows the avatar and name, and three
 * tabs (brand, like, history) each embed a child activity's window into the container frame. On
 * creation it registers a receiver for the "user" action that closes this screen. initData then
 * reads the saved token: with a real token it loads the avatar and opens the brand tab, and with
 * none it launches the login screen for a result. onNewIntent re-runs initData when
 * Config.USER_SHOW is set. Both the on-screen back image and the hardware back key go through
 * backAction, which notifies the main screen when this one was opened from there.
 */
package com.solrirel;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;
import com.umeng.analytics.MobclickAgent;

public class UserActivity extends ActivityGroup implements View.OnClickListener,  Runnable{
	
	private static final String TAG = "UserActivity";
	
	private FrameLayout container = null;
	TextView name_text;
	TextView brand,like,history;
	
	public static ImageView back;

	LinearLayout brand_linear,like_linear;
	
	/**
	 * The loader both returns a bitmap it already has and calls back when one finishes later, and
	 * initData handles both outcomes.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(2);
	
	String token;
	
	boolean show = false;
	
	AppBroadCastReceiver appBroadCastReceiver ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These two flags are cleared before any view setup, on every creation of this screen.
		setContentView(R.layout.user);
		Config.U = false;
		PushMessageReceiver.U = false;
		init();
		initData();
	}
	ImageView set;
	ImageView icon;
	Bitmap icon_bitmap;
	
	// crops the bitmap to a centered square and clips it to a circle
	public Bitmap toRoundBitmap(Bitmap bitmap) {  
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        float roundPx;  
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;  
        if (width <= height) {  
            roundPx = width / 2;  
            top = 0;  
            bottom = width;  
            left = 0;  
            right = width;  
            height = width;  
            dst_left = 0;  
            dst_top = 0;  
            dst_right = width;  
            dst_bottom = width;  
        } else {  
            roundPx = height / 2;  
            float clip = (width - height) / 2;  
            left = clip;  
            right = width - clip;  
            top = 0;  
            bottom = height;  
            width = height;  
            dst_left = 0;  
            dst_top = 0;  
            dst_right = height;  
            dst_bottom = height;  
        }  
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(output);  
        final Paint paint = new Paint();  
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);  
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);  
        final RectF rectF = new RectF(dst);  
        paint.setAntiAlias(true);  
        // The output starts fully transparent, so everything outside the circle stays see-through.
        canvas.drawARGB(0, 0, 0, 0);  
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);  
   
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
        canvas.drawBitmap(bitmap, src, dst, paint);  
        return output;  
    }  

	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// This runs for every returning request, whether 200 from the wardrobe or 300 from login,
		// and refreshes the button from the brand timeline's count.
		mybrand.setText(""+BrandTimeLIne.brand_count);
		super.onActivityResult(requestCode, resultCode, data);  
  }  

	
	
	//单独部分的变量
	public static RelativeLayout top, top_title,user_r;
	public static int height_top;
	public static ImageView tip_image;
	public static TextView tip1,tip2;
	
	
	public static Button mybrand;
	
	
	void init(){
		appBroadCastReceiver=new AppBroadCastReceiver();
		IntentFilter filter2=new IntentFilter("user");
		// The receiver is registered here and unregistered in onDestroy, so init must run exactly
		// once per instance.
		registerReceiver(appBroadCastReceiver, filter2);
		
		brand_linear = (LinearLayout) findViewById(R.id.brand_linear);
		like_linear = (LinearLayout) findViewById(R.id.like_linear);
		like_linear.setOnClickListener(this);
		brand_linear.setOnClickListener(this);
		
		
		top_title = (RelativeLayout) findViewById(R.id.top_title);
		
		 user_r = (RelativeLayout) findViewById(R.id.user_r);
		 top = (RelativeLayout) findViewById(R.id.top);
		height_top = top.getHeight();
		
		container = (FrameLayout) findViewById(R.id.containerBody);
		brand = (TextView) findViewById(R.id.brand);
		like = (TextView) findViewById(R.id.like);
		history = (TextView) findViewById(R.id.history);
		name_text = (TextView) findViewById(R.id.name);
		
		tip1 = (TextView) findViewById(R.id.tip1);
		tip2 = (TextView) findViewById(R.id.tip2);
		tip_image = (ImageView) findViewById(R.id.tip_image);
		
		tip1.setVisibility(View.GONE);
		tip2.setVisibility(View.GONE);
		tip_image.setVisibility(View.GONE);
		
		mybrand = (Button) findViewById(R.id.mybrand);
		mybrand.setOnClickListener(this);
		
		set= (ImageView) findViewById(R.id.set);
		icon= (ImageView) findViewById(R.id.icon);
		set.setOnClickListener(this);
		brand.setOnClickListener(this);
		like.setOnClickListener(this);
		history.setOnClickListener(this);
		
		back = (ImageView) findViewById(R.id.back);
	}


	private void backAction()
	{
		Log.i(TAG, "backToHomePage");
		// The "position" broadcast carries state "login" only when the intent said it came from
		// "main". In every case this screen then finishes.
		if (from != null && from.equals("main"))
		{
			Intent intent = new Intent();
			intent.setAction("position");
			intent.putExtra("state", "login");
			sendBroadcast(intent);
		}
		finish();
	}
	
	String from;
	
	void initData(){
		
		from = getIntent().getStringExtra("from");
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backAction();
			}
		});

		tip1.setVisibility(View.GONE);
		tip2.setVisibility(View.GONE);
		tip_image.setVisibility(View.GONE);
		brand.setTextColor(Color.RED);
		like.setTextColor(Color.BLACK);
		history.setTextColor(Color.BLACK);
		
		SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// A missing token reads as "1", which is treated the same as being logged out.
		token = settings.getString("token", "1");
		if(token != null && !token.equals("1")){
			
			String url = settings.getString("url", "");
			String name = settings.getString("name", "");
			// An empty url skips the avatar, and the name is still shown.
			if(!url.equals("")){
				Bitmap cachedImage_dapei = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if(imageDrawable != null){
							icon_bitmap = toRoundBitmap(imageDrawable);
							icon.setImageBitmap(icon_bitmap);
						}
						
					}
				});
				// A non-null return is drawn at once. A later download arrives through the
				// callback above, which rounds it the same way.
				if(cachedImage_dapei != null){
					icon.setImageBitmap(toRoundBitmap(cachedImage_dapei));
				}
			}
			name_text.setText(name);
			// The content is cleared first so only one tab's window is shown. The "brand" id and
			// the clear-top flag are shared with the brand tab in onClick.
			container.removeAllViews();
			container.addView(getLocalActivityManager()
					.startActivity("brand", new Intent(this,BrandTimeLIne.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
		}else{
			// Request code 300 brings control back through onActivityResult after login, but that
			// method does not re-run initData.
			startActivityForResult(new Intent(this, LoginActivity.class), 300);
		}
		
		
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(appBroadCastReceiver);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		// The activity is only refreshed when the global flag allows it. Otherwise the new intent
		// is ignored and "from" keeps its old value.
		if(Config.USER_SHOW){
			setIntent(intent);
			initData();
		}
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Each tab case hides the tips, marks its label red and the other two black, and swaps the
		// container to that tab's child activity under its own id.
		switch(v.getId()){
		case R.id.brand:
		case R.id.brand_linear:
			
			
			tip1.setVisibility(View.GONE);
			tip2.setVisibility(View.GONE);
			tip_image.setVisibility(View.GONE);
			brand.setTextColor(Color.RED);
			like.setTextColor(Color.BLACK);
			history.setTextColor(Color.BLACK);
			container.removeAllViews();
			container.addView(getLocalActivityManager()
					.startActivity("brand", new Intent(this,BrandTimeLIne.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			break;
		case R.id.set:
			startActivity(new Intent(UserActivity.this, SetActivity.class));
			break;
		case R.id.mybrand:
			MobclickAgent.onEvent(this, "user_likebrand_even");
			// Request code 200 returns through onActivityResult, which updates this button's text.
			startActivityForResult(new Intent(UserActivity.this, MyWardrobe.class),200);
			break;
		case R.id.like_linear:
		case R.id.like:
			tip1.setVisibility(View.GONE);
			tip2.setVisibility(View.GONE);
			tip_image.setVisibility(View.GONE);
			brand.setTextColor(Color.BLACK);
			like.setTextColor(Color.RED);
			history.setTextColor(Color.BLACK);
			container.removeAllViews();
			container.addView(getLocalActivityManager()
					.startActivity("like", new Intent(this,MyLike.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			break;
		case R.id.history:
			MobclickAgent.onEvent(this, "user_library");
			tip1.setVisibility(View.GONE);
			tip2.setVisibility(View.GONE);
			tip_image.setVisibility(View.GONE);
			brand.setTextColor(Color.BLACK);
			like.setTextColor(Color.BLACK);
			history.setTextColor(Color.RED);
			container.removeAllViews();
			container.addView(getLocalActivityManager()
					.startActivity("history", new Intent(this,HistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			break;
			
		}
	}

	public void run(){
		
	}
	
	
	public class AppBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver closes this screen for any broadcast matching the "user" filter,
			// whatever extras the broadcast carries.
			finish();
		}
	}
	
	
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean dispatch;
		
		// Only the first down event of the back key triggers backAction and is consumed. Repeats,
		// key releases and other keys fall through to the normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
		{
			
			backAction();
			
			dispatch = true;
		}
		else
		{
			dispatch = super.dispatchKeyEvent(event);
		}
		
		return dispatch;
	}
	
}
