/*
 * Shows a store front page built from one JSON response. init starts a background thread, and run
 * fetches the index data into the shared jsonObj field. It then posts message 1 to a Handler on
 * the main thread, which sizes and fills two banners, three large brand images and a grid of
 * further brand tiles. Every image opens HuodongActivity with a url and a name. The address and
 * coupon buttons check the stored token and send the user to LoginActivity when there is none.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiuIndexActivity extends Activity implements OnClickListener, Runnable{
	
	/**
	 * Used only for the grid logos in addLayout; every other image goes through the ImageLoader
	 * singleton with options.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(2);
	ImageView banner_activity_,banner_p,big_banner,big_banner2,big_banner3;
	Button scan,coupon,address;
	ImageView back;
	Handler handler;
	/**
	 * Written on the worker thread in run and read on the main thread once message 1 arrives.
	 */
	JSONObject jsonObj ;
	DisplayImageOptions options;
	/**
	 * Refreshed on every onResume, so a login finished in another screen takes effect when the
	 * user returns here.
	 */
	String token;
	RelativeLayout banner_relative;
	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiu_index);
		init();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 is the only one handled; run sends it after each fetch that does not
				// throw.
				switch (msg.what) {
				case 1:
					try {
						// A null result from the fetch is the only case that shows the toast. A
						// response whose succ is anything but "true" shows nothing at all.
						if(jsonObj!=null){
							String succ = jsonObj.getString("succ");
							
							if(succ.equals("true")){
								JSONObject jsonObj2 = jsonObj.getJSONObject("data");
								
								JSONObject banner_activity = jsonObj2.getJSONObject("activity");
								final String pic_activity = banner_activity.getString("pic");
								final String name_activity = banner_activity.getString("name");
								final String url_activity = banner_activity.getString("url");
								String height_activity = banner_activity.getString("height");
								String width_activity = banner_activity.getString("width");
								// Scale the banner to the screen width, keeping the server's aspect ratio
								RelativeLayout.LayoutParams mLayoutParams_activity = new RelativeLayout.LayoutParams(Config.WIDTH, Config.WIDTH*Integer.parseInt(height_activity)/Integer.parseInt(width_activity));
								// The activity banner sits under the divider view with a 2 px gap;
								// margins in LayoutParams are in pixels.
								mLayoutParams_activity.addRule(RelativeLayout.BELOW, R.id.diver);
								mLayoutParams_activity.topMargin = 2;
								banner_activity_.setScaleType(ImageView.ScaleType.FIT_XY);
								banner_activity_.setLayoutParams(mLayoutParams_activity);
					    		ImageLoader.getInstance().displayImage(pic_activity, banner_activity_, options);
					    		
					    		banner_activity_.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent taobao = new Intent(XiuIndexActivity.this, HuodongActivity.class);
										taobao.putExtra("name", name_activity);
										taobao.putExtra("url", url_activity);
										startActivity(taobao);
									}
								});
					    		
								JSONObject banner = jsonObj2.getJSONObject("banner");
								
								String pic = banner.getString("pic");
								final String url = banner.getString("url");
								String height = banner.getString("height");
								String width = banner.getString("width");
								final String name = banner_activity.getString("name");
								// Same ratio rule as the activity banner. For example, WIDTH 720
								// with height 200 and width 640 gives 720*200/640 = 225 px.
								// Multiplying before dividing avoids losing the fraction early.
								RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(Config.WIDTH, Config.WIDTH*Integer.parseInt(height)/Integer.parseInt(width));
								banner_p.setScaleType(ImageView.ScaleType.FIT_XY);
								banner_p.setLayoutParams(mLayoutParams);
						 		ImageLoader.getInstance().displayImage(pic, banner_p, options);
						 		banner_p.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent taobao = new Intent(XiuIndexActivity.this, HuodongActivity.class);
										taobao.putExtra("name", name);
										taobao.putExtra("url", url);
										startActivity(taobao);
									}
								});
						 		// At least three brands are required. With fewer, getJSONObject
						 		// throws JSONException, the catch below swallows it and the grid
						 		// is never built, though the two banners already set up stay on
						 		// screen.
						 		final JSONArray brandData = jsonObj2.getJSONArray("brandData");
						 		final String banner_url = brandData.getJSONObject(0).getString("logo");
						 		final String id = brandData.getJSONObject(0).getString("id");
						 		final String name_l = brandData.getJSONObject(0).getString("name");
						 		final String name_2 = brandData.getJSONObject(1).getString("name");
						 		final String name_3 = brandData.getJSONObject(2).getString("name");
						 		final String id2 = brandData.getJSONObject(1).getString("id");
						 		final String id3 = brandData.getJSONObject(2).getString("id");
						 		final String banner_url2 = brandData.getJSONObject(1).getString("logo");
						 		final String banner_url3 = brandData.getJSONObject(2).getString("logo");
						 		
						 		// Fixed 260:640 ratio, so a WIDTH of 640 gives a 640 x 260 banner.
						 		RelativeLayout.LayoutParams mLayoutParams_big_banner = new RelativeLayout.LayoutParams(Config.WIDTH, Config.WIDTH*260/640);
						 		mLayoutParams_big_banner.addRule(RelativeLayout.BELOW, R.id.tip);
						 		big_banner.setScaleType(ImageView.ScaleType.FIT_XY);
						 		big_banner.setLayoutParams(mLayoutParams_big_banner);
						 		
						 		// The two smaller brand images share WIDTH minus 30 px, each at a
						 		// 2:1 ratio. With WIDTH 640 each is 305 px wide and 305*150/300 =
						 		// 152 px high after integer division.
						 		LinearLayout.LayoutParams mLayoutParams_big_banner2 = new LinearLayout.LayoutParams((Config.WIDTH-30)/2, (Config.WIDTH-30)/2*150/300);
						 		big_banner2.setScaleType(ImageView.ScaleType.FIT_XY);
						 		big_banner2.setLayoutParams(mLayoutParams_big_banner2);
						 		
						 		LinearLayout.LayoutParams mLayoutParams_big_banner3 = new LinearLayout.LayoutParams((Config.WIDTH-30)/2, (Config.WIDTH-30)/2*150/300);
						 		big_banner3.setScaleType(ImageView.ScaleType.FIT_XY);
						 		// Only the second image gets the 10 px left margin, which is the
						 		// gap between the pair.
						 		mLayoutParams_big_banner3.leftMargin = 10;
						 		big_banner3.setLayoutParams(mLayoutParams_big_banner3);
						 		
						 		ImageLoader.getInstance().displayImage(banner_url, big_banner, options);
						 		ImageLoader.getInstance().displayImage(banner_url2, big_banner2, options);
						 		ImageLoader.getInstance().displayImage(banner_url3, big_banner3, options);
						 		big_banner.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The brand id is appended to the brand detail page url,
										// and the brand name becomes the page title.
										startActivity(new Intent(XiuIndexActivity.this,HuodongActivity.class).putExtra("url","http://mall.example/appview/branddetail?id=" + id).putExtra("name", name_l));
									}
								});
						 		big_banner2.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										startActivity(new Intent(XiuIndexActivity.this,HuodongActivity.class).putExtra("url","http://mall.example/appview/branddetail?id=" + id2).putExtra("name", name_2));
									}
								});
						 		big_banner3.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										startActivity(new Intent(XiuIndexActivity.this,HuodongActivity.class).putExtra("url","http://mall.example/appview/branddetail?id=" + id3).putExtra("name", name_3));
									}
								});
						 		
						 		// The first three brands fill the big banners, the rest go into the grid
						 		for (int i = 3; i < brandData.length(); i++) {
						 			addLayout(brandData.getJSONObject(i),i-3);
								}
						 		
						 		
							}
						}else{
							Toast.makeText(XiuIndexActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
					}
					break;
				default:
					break;
				}
			}
		};
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	// With no token saved, the default "1" makes the login checks in onClick treat the user as
    	// logged out.
    	token = this.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token", "1");
    }
    /**
     * Must run after setContentView, because it looks up views from that layout. It also builds
     * options, which the handler needs, before starting the fetch thread.
     */
    void init(){
    	options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
    	banner_activity_ = (ImageView)findViewById(R.id.banner_activity);
    	banner_p = (ImageView)findViewById(R.id.banner);
    	scan = (Button)findViewById(R.id.scan);
    	// The four controls share this activity's onClick, which dispatches on the view id.
    	scan.setOnClickListener(this);
    	coupon = (Button)findViewById(R.id.coupon);
    	coupon.setOnClickListener(this);
    	address = (Button)findViewById(R.id.address);
    	address.setOnClickListener(this);
    	back =(ImageView)findViewById(R.id.back);
    	back.setOnClickListener(this);
    	big_banner = (ImageView)findViewById(R.id.big_banner);
    	big_banner2 = (ImageView)findViewById(R.id.big_banner2);
    	big_banner3 = (ImageView)findViewById(R.id.big_banner3);
    	banner_relative = (RelativeLayout)findViewById(R.id.banner_relative);
    	new Thread(this).start();
    }
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.address:
			// A token of "1" means the user is not logged in
			if(token!=null&&!token.equals("1")){
				startActivity(new Intent(this,AddressActivity.class));
			}else{
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.scan:
			startActivity(new Intent(XiuIndexActivity.this, MipcaActivityCapture.class));
			break;
		case R.id.coupon:
			if(token!=null&&!token.equals("1")){
				startActivity(new Intent(XiuIndexActivity.this, HuodongActivity.class)
				.putExtra("url", "http://mall.example/appview/mycoupons")
				.putExtra("name", "我的优惠券"));
			}else{
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}
 
    /**
     * Adds one brand tile to banner_relative. Here i is the zero-based position in the grid, and
     * tiles are laid out three to a row by chaining each one to the tile before it.
     */
    public void addLayout(JSONObject jj,int i){

    	View convertView = LayoutInflater.from(this).inflate(R.layout.brand_index, null);
    	// Views are numbered from 1000 so each item can be positioned relative to the previous one
    	convertView.setId(i+1000);
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// Side margins scale with screen width; for example, 640 / 21 gives 30 px on each side.
    	lp.leftMargin = Config.WIDTH/21;
    	lp.rightMargin = Config.WIDTH/21;
    	// The first tile gets no rule, so it sits at the top left of banner_relative.
    	if(i==0){
    		
    	}else if (i<3) {
    		lp.addRule(RelativeLayout.RIGHT_OF,i+1000-1);
		}else if(i%3==0){
			lp.topMargin = 10;
			lp.addRule(RelativeLayout.BELOW, i+1000-1);
		}else if(i%3!=0){
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, i+1000-1);
			lp.addRule(RelativeLayout.RIGHT_OF, i+1000-1);
		}
		convertView.setLayoutParams(lp);
		final ImageView logo = (ImageView)convertView.findViewById(R.id.logo);
    	// Square logo scaled from a 140 px design at 640 width; a WIDTH of 720 gives 720*140/640 =
    	// 157 px.
    	RelativeLayout.LayoutParams lp_logo = new RelativeLayout.LayoutParams(Config.WIDTH*140/640, Config.WIDTH*140/640);
    	logo.setLayoutParams(lp_logo);
    	final TextView name = (TextView)convertView.findViewById(R.id.name);
    	try {
    		final String name_v = jj.getString("name");
    		final String	logo_v = jj.getString("logo");
    		final String id_v = jj.getString("id");
    		name.setText(name_v);
			// When loadDrawable hands back a bitmap it is shown at once. Otherwise the callback
			// sets it later, and both paths ignore a null bitmap.
			Bitmap cachedImage_baobao = asyncImageLoader.loadDrawable(logo_v, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						logo.setImageBitmap(imageDrawable);
					}
				}
			});
			if (cachedImage_baobao != null) {
				logo.setImageBitmap(cachedImage_baobao);
			}
			logo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(XiuIndexActivity.this,HuodongActivity.class).putExtra("url","http://mall.example/appview/branddetail?id=" + id_v).putExtra("name", name_v));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    	banner_relative.addView(convertView);
    }
    
	@Override
	public void run() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			jsonObj = Config.getMethod(XiuIndexActivity.this, "http://mall.example/app/android/api/getindex", params);
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
