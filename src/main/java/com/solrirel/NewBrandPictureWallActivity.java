/*
 * Shows one brand's page: a multi-column picture list with a header (banner, logo, story, shop
 * link, follow control) and a footer (previous/next page buttons and up to three recommended
 * brands). Network calls run on worker threads through Config.getMethod and store the raw JSON in
 * fields. Each thread then posts a message code to the main-thread handler, which parses the JSON
 * and updates these views and the static views on NewBrand: code 1 for the first page, 3 for later
 * pages, 4 for follow and 5 for unfollow. The state shared between these paths is page, watched,
 * data, token and fans_count_now. The follow controls do nothing until a page-1 response has set
 * watched.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solrirel.adapter.CaoAdapter;
import com.solrirel.tool.AsyncImageLoader;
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
 * Implements Runnable so the activity itself is the page-load task; every new Thread(this) reruns
 * run() with whatever page holds at that moment.
 */
public class NewBrandPictureWallActivity extends Activity implements Runnable,
		View.OnClickListener {
	private MultiColumnListView mListView = null;
	/**
	 * One-based page to request; the footer buttons change it before each reload, and the handler
	 * hides the previous-page button when it is 1.
	 */
	int page = 1;
	ImageView brand_image, pinpai, love_image;
	Button next, next2;
	/**
	 * Static flag that the page-1 parse resets to false after handing the list to the adapter.
	 */
	public static boolean fresh = false;
	/**
	 * Follower count parsed from the page-1 response and moved by one on each successful follow or
	 * unfollow, so 12 becomes 13 after message 4 and returns to 12 after message 5.
	 */
	int fans_count_now;
	/**
	 * Upward scroll distance in pixels summed over finished gestures and clamped at 0; the touch
	 * listener adds the live drag to it to decide whether the bottom bar shows.
	 */
	int sumHeight = 0;
	/**
	 * True while the bottom bar is hidden and may be shown next; the touch listener flips it each
	 * time it changes the bar.
	 */
	boolean show = true;
	/**
	 * Static; set true when the last response filled a whole page, the same test that shows the
	 * next-page button.
	 */
	public static boolean load_more = false;
	public static boolean dianji_pinpai = true;
	TextView pinpai_intro, tmall_name, love_love_text;
	RelativeLayout go;
	private final int OUT_ANIMATION = R.anim.push_up_out;
	private final int IN_ANIMATION = R.anim.push_up_in;
	RelativeLayout intro_relative, pinpai_love_relative, pinpai_re;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init();
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
	}

	ArrayList<ImageWrapper> data = new ArrayList<ImageWrapper>();
	/**
	 * Latest raw responses: jsonObj from run(), jsonObj_album from a follow request and
	 * jsonObj_cancle from an unfollow request; each is written on a worker thread and read by the
	 * handler after the matching message.
	 */
	JSONObject jsonObj, jsonObj_album, jsonObj_cancle;
	int i = 0;
	/**
	 * True while the brand story is collapsed to two lines; each tap on the intro toggles it.
	 */
	boolean flag = true;
	/**
	 * token is "1" when no login is stored, which the follow taps treat as logged out; id1 to id3
	 * and logo1 to logo3 come from the first three recommended brands.
	 */
	String token, id, id1, id2, id3, logo1, logo2, logo3;
	ArrayList<String> id_list = new ArrayList<String>();
	/**
	 * Static brand logo URL and name, both set from the page-1 response.
	 */
	static String brand_logo, brand_name;
	/**
	 * watched is null until page 1 parses and "0" while the brand is not followed; shop_url stays
	 * null if the shop block is missing, and then a tap on the shop link does nothing.
	 */
	String watched, shop_name, shop_url;
	CaoAdapter cao;
	ImageView brand1, brand2, brand3, go_go;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		DianJinStatisticsPlatform.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(!PushMessageReceiver.isAppRunning)
			{
			Intent intent = new Intent();
			intent.setClass(getParent(), MainActivity.class);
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
		 // Re-reads the token on every resume, so a login finished in LoginActivity, which a
		 // follow tap may have opened, counts on the next tap.
		 SharedPreferences share_login = getSharedPreferences(
					"user_info", MODE_PRIVATE);
			token = share_login.getString("token", "1");
			DianJinStatisticsPlatform.onResume(this);
	}
	/**
	 * Builds the header and footer, attaches the adapter, starts the page-1 load and installs the
	 * item and touch listeners; it runs from onCreate, so the first load starts as soon as the
	 * screen is created.
	 */
	void init() {
		NewBrand.bottom_p.setOnClickListener(this);
		// A missing picture id becomes the empty string, and run() then leaves the _t_pic_id
		// parameter out.
		id = getIntent().getStringExtra("id");
		if (id == null)
			id = "";
		SharedPreferences share_login = getSharedPreferences(
				"user_info", MODE_PRIVATE);
		token = share_login.getString("token", "1");
		asyncImageLoader = new AsyncImageLoader(2);
		setContentView(R.layout.new_brand_act_sample);
		this.mListView = (MultiColumnListView) this
				.findViewById(R.id.list);
		View convertView = LayoutInflater.from(NewBrandPictureWallActivity.this)
				.inflate(R.layout.new_pinpai_title, null);
		intro_relative = (RelativeLayout) convertView
				.findViewById(R.id.intro_relative);
		intro_relative.setOnClickListener(this);
		pinpai_love_relative = (RelativeLayout) convertView
				.findViewById(R.id.pinpai_love_relative);
		pinpai_love_relative.setOnClickListener(this);
		go = (RelativeLayout) convertView.findViewById(R.id.go);
		go.setOnClickListener(this);
		go_go = (ImageView) convertView.findViewById(R.id.go_go);
		brand_image = (ImageView) convertView.findViewById(R.id.brand_image);
		pinpai = (ImageView) convertView.findViewById(R.id.pinpai);
		love_image = (ImageView) convertView.findViewById(R.id.love_image);
		love_love_text = (TextView) convertView
				.findViewById(R.id.love_love_text);

		NewBrand.bottom_p.setOnClickListener(this);
		tmall_name = (TextView) convertView.findViewById(R.id.tmall_name);
		pinpai_intro = (TextView) convertView.findViewById(R.id.pinpai_intro);
		pinpai_intro.setOnClickListener(this);
		// The header is added as not selectable, so it takes list position 0 and every picture's
		// position is one higher than its index in data; Detail depends on this.
		mListView.addHeaderView(convertView, null, false);
		View convertView_foot = LayoutInflater.from(
				NewBrandPictureWallActivity.this).inflate(
				R.layout.new_pinpai_footer, null);
		next = (Button) convertView_foot.findViewById(R.id.next);
		next.setOnClickListener(this);
		next2 = (Button) convertView_foot.findViewById(R.id.next2);
		next2.setOnClickListener(this);
		brand1 = (ImageView) convertView_foot.findViewById(R.id.brand1);
		brand1.setOnClickListener(this);
		brand2 = (ImageView) convertView_foot.findViewById(R.id.brand2);
		brand2.setOnClickListener(this);
		brand3 = (ImageView) convertView_foot.findViewById(R.id.brand3);
		brand3.setOnClickListener(this);
		pinpai_re = (RelativeLayout) convertView_foot
				.findViewById(R.id.pinpai_re);
		// The footer holds the page buttons and the recommended-brand row, which the page-1 parse
		// hides when the response lists no recommendations.
		mListView.addFooterView(convertView_foot, null, false);

		cao = new CaoAdapter(this, 2, id_list);
		mListView.setAdapter(cao);
		// The first load runs off the main thread; its result reaches the views only through
		// handler message 1.
		new Thread(this).start();
		mListView.setOnItemClickListener(new Detail());

		// Shows the bottom bar after scrolling down, hides it again when scrolling back up
		mListView.setOnTouchListener(new View.OnTouchListener() {
			// Raw screen Y at touch-down and at the latest move of the current gesture.
			float starty = 0, endy = 0;

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				float y = arg1.getRawY();

				switch (arg1.getAction()) {
				case MotionEvent.ACTION_MOVE:
					endy = y;
					// A drag back down past the stored total resets the total to 0, so a downward
					// drag never builds up a negative distance.
					if (sumHeight + starty - endy < 0)
						sumHeight = 0;
					if (show) {
						// Example: with sumHeight 0, a finger going down at 500 and moving to 380
						// gives 0 + 500 - 380 = 120, which is above 100, so the bar appears.
						if (sumHeight + starty - endy > 100) {

							NewBrand.bottom_p.setVisibility(View.VISIBLE);
							show = false;
						}

					} else {
						// The hide threshold of 150 sits above the show threshold of 100, so a
						// total of 120 keeps the bar shown; it hides only after dragging back
						// until the total falls under 150, for example to 50.
						if (sumHeight + starty - endy < 150) {
							NewBrand.bottom_p.setVisibility(View.GONE);
							show = true;
						}

					}
					break;
				case MotionEvent.ACTION_UP:
					// At the end of a gesture its drag is added to the stored total, so the next
					// gesture continues from there; from the example above, sumHeight becomes 120.
					sumHeight = (int) (sumHeight + (starty - endy));
					if (sumHeight < 0)
						sumHeight = 0;
					break;

				case MotionEvent.ACTION_DOWN:
					starty = y;
					cao.finishFresh();
					break;
				}
				// Returning false leaves the event to the list, so scrolling and item clicks keep
				// working.
				return false;
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public void run() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("aid", getIntent()
					.getStringExtra("aid")));
			params.add(new BasicNameValuePair("page", page + ""));
			if (!id.equals(""))
				params.add(new BasicNameValuePair("_t_pic_id", id));
			jsonObj = Config
					.getMethod(this, "http://shop.example/client/android/api/brand", params);

			// Page 1 gets the full header, footer and grid parse (message 1); any other page
			// refreshes only the grid and paging buttons (message 3).
			if (page == 1)
				handler.sendEmptyMessage(1);
			else {
				handler.sendEmptyMessage(3);
			}

		} catch (Exception e) {
			// If the request throws, no message is sent and the screen keeps its current content.
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.go:
			// shop_url is set only by a page-1 response that contains the shop block, so until
			// then this tap does nothing.
			if (null != shop_url) {
				MobclickAgent.onEvent(this, "brand_gowhere");
				Intent taobao = new Intent(this, TaobaoActivity.class);
				taobao.putExtra("name", shop_name);
				taobao.putExtra("url", shop_url);
				taobao.putExtra("from", "zdm");
				startActivity(taobao);
			}
			break;
		case R.id.brand1:
			MobclickAgent.onEvent(this, "brand_recommend");
			// Each recommended logo opens another NewBrand screen for that brand's id, taken from
			// the page-1 recommend array.
			startActivity(new Intent(this,NewBrand.class).putExtra("aid", id1));
			break;
		case R.id.brand2:
			MobclickAgent.onEvent(this, "brand_recommend");
			startActivity(new Intent(this,NewBrand.class).putExtra("aid", id2));
			break;
		case R.id.brand3:
			MobclickAgent.onEvent(this, "brand_recommend");
			startActivity(new Intent(this,NewBrand.class).putExtra("aid", id3));
			break;
		case R.id.intro_relative:
		case R.id.pinpai_intro:
			MobclickAgent.onEvent(this, "brand_story");
			// When collapsed, the story expands to all its lines and go_go is hidden; otherwise it
			// goes back to two lines ending in an ellipsis and go_go shows again.
			if (flag) {
				pinpai_intro.setEllipsize(null);
				// 展开
				pinpai_intro.setSingleLine(false);
				flag = false;
				go_go.setVisibility(View.GONE);
			} else {
				pinpai_intro.setEllipsize(TextUtils.TruncateAt.END);
				// 收缩
				pinpai_intro.setLines(2);
				flag = true;
				go_go.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.bottom_p:
		case R.id.bottom_love:
			MobclickAgent.onEvent(this, "brand_follow_push");
			// The token "1", the default when nothing is stored, sends the user to log in instead
			// of following.
			if (token.equals("1"))
				startActivity(new Intent(this, LoginActivity.class));
			else {

				// watched comes from the page-1 response and is flipped by messages 4 and 5. "0"
				// means not followed, so this branch follows.
				// before page 1 has loaded the follow state is unknown, and a tap does nothing
				if (watched == null)
					break;
				if (watched.equals("0")) {
					// Follow request on a worker thread; message 4 applies the result on the main
					// thread.
					new Thread() {
						public void run() {
							try {
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("aid",
										getIntent().getStringExtra("aid")));
								jsonObj_album = Config
										.getMethod(
												NewBrandPictureWallActivity.this,
												"http://shop.example/client/android/api/watchbrand", params);
								handler.sendEmptyMessage(4);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else {
					// Unfollow request on a worker thread; message 5 applies the result.
					MobclickAgent.onEvent(this, "brand_cancle");
					new Thread() {
						public void run() {

							try {
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("aid",
										getIntent().getStringExtra("aid")));
								jsonObj_cancle = Config.getMethod(
										NewBrandPictureWallActivity.this,
										"http://shop.example/client/android/api/cancelwatchbrand", params);
								handler.sendEmptyMessage(5);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}.start();
				}
			}
			break;
		case R.id.next:
			// The "next" button is the previous-page control; it is hidden when the shown page is
			// 1.
			page = page - 1;
			new Thread(this).start();
			break;
		case R.id.next2:
			// next2 is shown only when the last response filled a whole page, as set by the
			// handler.
			page = page + 1;
			new Thread(this).start();
			break;
		case R.id.pinpai_love_relative:
			// The header follow control has the same login check, null guard and follow or
			// unfollow requests as the bottom bar, with its own analytics events.
			MobclickAgent.onEvent(this, "brand_follow");
			if (token.equals("1"))
				startActivity(new Intent(this, LoginActivity.class));
			else {
				// before page 1 has loaded the follow state is unknown, and a tap does nothing
				if (watched == null)
					break;
				if (watched.equals("0")) {
					new Thread() {
						public void run() {
							try {
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("aid",
										getIntent().getStringExtra("aid")));
								jsonObj_album = Config
										.getMethod(
												NewBrandPictureWallActivity.this,
												"http://shop.example/client/android/api/watchbrand", params);
								handler.sendEmptyMessage(4);

							} catch (Exception e) {
								e.printStackTrace();

							}
						}
					}.start();
				} else {
					MobclickAgent.onEvent(this, "brand_cancle");

					new Thread() {
						public void run() {
							try {
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("aid",
										getIntent().getStringExtra("aid")));
								jsonObj_cancle = Config.getMethod(
										NewBrandPictureWallActivity.this,
										"http://shop.example/client/android/api/cancelwatchbrand", params);
								handler.sendEmptyMessage(5);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
			break;
		}
	}

	private AsyncImageLoader asyncImageLoader;
	int width, height;
	/**
	 * Created on the main thread while the activity is constructed, so every message from the
	 * worker threads is handled on the main thread, where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The list is cleared first so a page-1 reload replaces the items instead of
				// adding to them.
				data.clear();
				try {
					Config.GF1.setVisibility(View.GONE);

					if (null != jsonObj) {
						JSONObject jsonObj2 = jsonObj.getJSONObject("data");
						JSONArray jsonArray_re = jsonObj2
								.getJSONArray("recommend");
						// A non-empty recommend array fills the three footer logos; an empty one
						// hides the whole recommended row.
						if (jsonArray_re.length() != 0) {
							logo1 = jsonArray_re.getJSONObject(0).getString(
									"logo");
							id1 = jsonArray_re.getJSONObject(0).getString("id");
							logo2 = jsonArray_re.getJSONObject(1).getString(
									"logo");
							id2 = jsonArray_re.getJSONObject(1).getString("id");
							logo3 = jsonArray_re.getJSONObject(2).getString(
									"logo");
							id3 = jsonArray_re.getJSONObject(2).getString("id");
							// Each image is set either from the bitmap loadDrawable returns at
							// once or later from the callback, and null bitmaps are ignored in
							// both paths.
							Bitmap brand_re = asyncImageLoader.loadDrawable(
									logo1, new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(
												Bitmap imageDrawable,
												String imageUrl) {
											if (imageDrawable != null) {
												brand1.setImageBitmap(imageDrawable);
											}
										}
									});
							if (brand_re != null) {
								brand1.setImageBitmap(brand_re);
							}
							Bitmap brand_re2 = asyncImageLoader.loadDrawable(
									logo2, new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(
												Bitmap imageDrawable,
												String imageUrl) {
											if (imageDrawable != null) {
												brand2.setImageBitmap(imageDrawable);
											}
										}
									});
							if (brand_re2 != null) {
								brand2.setImageBitmap(brand_re2);
							}
							Bitmap brand_re3 = asyncImageLoader.loadDrawable(
									logo3, new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(
												Bitmap imageDrawable,
												String imageUrl) {
											if (imageDrawable != null) {
												brand3.setImageBitmap(imageDrawable);
											}
										}
									});
							if (brand_re3 != null) {
								brand3.setImageBitmap(brand_re3);
							}
						} else {
							pinpai_re.setVisibility(View.GONE);
						}
						// A missing or malformed shop block hides the shop link and leaves
						// shop_name and shop_url as they were, without stopping the rest of the
						// parse.
						try {
							shop_name = jsonObj2.getJSONObject("dianpus")
									.getString("shop_name");
							shop_url = jsonObj2.getJSONObject("dianpus")
									.getString("shop_url");
							tmall_name.setText(shop_name);
						} catch (Exception e) {
							go.setVisibility(View.GONE);
							e.printStackTrace();
						}
						String brand_banner = jsonObj2.getString("banner");
						Bitmap brand_banner_image = asyncImageLoader
								.loadDrawable(brand_banner,
										new AsyncImageLoader.ImageCallback() {
											@Override
											public void imageLoaded(
													Bitmap imageDrawable,
													String imageUrl) {
												if (imageDrawable != null) {
													// The banner is scaled to the screen width minus 20
													// with its aspect ratio kept, using integer
													// division: with Config.WIDTH 480 and a 600x300
													// bitmap, width is 460 and height 460*300/600 = 230.
													width = Config.WIDTH - 20;
													height = width
															* imageDrawable
																	.getHeight()
															/ imageDrawable
																	.getWidth();

													RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
															width, height);
													brand_image
															.setLayoutParams(mLayoutParams);
													brand_image
															.setImageBitmap(imageDrawable);
												}
											}
										});
						if (brand_banner_image != null) {
							width = Config.WIDTH - 20;
							// The same scaling as the callback, for a bitmap that loadDrawable
							// returned at once.
							height = width * brand_banner_image.getHeight() / brand_banner_image.getWidth();
							RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
									width, height);
							brand_image.setLayoutParams(mLayoutParams);
							brand_image.setImageBitmap(brand_banner_image);
						}
						brand_logo = jsonObj2.getString("brand_logo");
						Bitmap brand_logo_image = asyncImageLoader
								.loadDrawable(brand_logo, new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(
											Bitmap imageDrawable, String imageUrl) {
										if (imageDrawable != null) {
											pinpai.setImageBitmap(imageDrawable);
										}
									}
								});
						if (brand_logo_image != null) {
							pinpai.setImageBitmap(brand_logo_image);
						}
						brand_name = jsonObj2.getString("brand_name");
						NewBrand.title.setText(brand_name);
						String story = jsonObj2.getString("story");
						pinpai_intro.setText(story);
						String fans_count = jsonObj2.getString("fans_count");
						// fans_count must parse as an int; a NumberFormatException here is not
						// caught by the JSONException handler.
						fans_count_now = Integer.parseInt(fans_count);
						NewBrand.count.setText("粉丝 "
								+ fans_count_now);
						watched = jsonObj2.getString("watched");
						// Any value other than "0" counts as followed: both follow labels change
						// and NewBrand.attrac is hidden.
						if (!watched.equals("0")) {
							love_love_text.setText("已关注");
							NewBrand.attrac_text.setText("已关注");
							NewBrand.attrac.setVisibility(View.GONE);
						}
						JSONArray jsonArray = jsonObj2.getJSONArray("data");
						// A full page means more may follow: page_count "20" with 20 items shows
						// next2, while 7 items hides it and clears load_more.
						if (Integer.parseInt(jsonObj2.getString("page_count")) == jsonArray
								.length()) {
							load_more = true;
							next2.setVisibility(View.VISIBLE);
						} else {
							load_more = false;
							next2.setVisibility(View.GONE);
						}
						if (page == 1)
							next.setVisibility(View.GONE);
						else
							next.setVisibility(View.VISIBLE);
						// Each grid item's fields are copied as strings into an ImageWrapper; a
						// missing key throws, and that aborts the rest of the parse.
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
						// The list is handed to the adapter in both branches; the only difference
						// is that fresh is cleared.
						if (fresh) {
							cao.setBrand(data);
							fresh = false;
						} else {
							cao.setBrand(data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Later pages rebuild only the paging buttons and the grid; the header and footer keep
			// the values from page 1.
			case 3:

				ArrayList<ImageWrapper> data_more = new ArrayList<ImageWrapper>();

				try {
					if (null != jsonObj) {
						JSONObject jsonObj2 = jsonObj.getJSONObject("data");
						JSONArray jsonArray = jsonObj2.getJSONArray("data");
						if (Integer.parseInt(jsonObj2.getString("page_count")) == jsonArray
								.length()) {
							load_more = true;
							next2.setVisibility(View.VISIBLE);
						} else {
							load_more = false;
							next2.setVisibility(View.GONE);
						}
						if (page == 1)
							next.setVisibility(View.GONE);
						else
							next.setVisibility(View.VISIBLE);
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
							data_more.add(iw);
						}
						cao.setBrand(data_more);
						// data is replaced by the new page so that Detail's indexes match the
						// items now shown.
						data = data_more;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					// Only the string "true" in succ counts as success; anything else shows a
					// failure toast and leaves watched and the count unchanged.
					if (jsonObj_album.getString("succ").equals("true")) {
						watched = "1";
						love_love_text.setText("已关注");
						NewBrand.attrac_text.setText("已关注");
						fans_count_now++;
						NewBrand.count.setText("粉丝 "
								+ fans_count_now);
						NewBrand.attrac.setVisibility(View.GONE);
						love_image.setVisibility(View.GONE);
						// With love_image hidden, the label is centered in its parent instead of
						// placed beside the icon.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.CENTER_VERTICAL);
							lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
							love_love_text.setLayoutParams(lp);

					} else
						Toast.makeText(NewBrandPictureWallActivity.this, "关注失败",
								Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 5:
				try {
					// On success watched returns to "0", so the next tap on either control follows
					// again.
					if (jsonObj_cancle.getString("succ").equals("true")) {
						watched = "0";
						love_love_text.setText("关注");
						NewBrand.attrac_text.setText("关注");
						fans_count_now--;
						NewBrand.count.setText("粉丝 "
								+ fans_count_now);
						NewBrand.attrac.setVisibility(View.VISIBLE);
						love_image.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.CENTER_VERTICAL);
							// The label goes back to sitting 5 pixels to the right of the restored
							// love_image and centered vertically.
							lp.leftMargin=5;
							lp.addRule(RelativeLayout.RIGHT_OF,R.id.love_image);
							love_love_text.setLayoutParams(lp);
					} else
						Toast.makeText(NewBrandPictureWallActivity.this, "取消失败",
								Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * Opens ProfileActivity for the tapped picture and passes the picked item's fields as string
	 * extras.
	 */
	class Detail implements PLA_AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
				long id) {
			// position 0 is the header view
			int i = position - 1;
			MobclickAgent.onEvent(NewBrandPictureWallActivity.this,
					"brand_item");
			// With the header at position 0, a tap at position 3 reads data.get(2); data always
			// holds the page shown last, because message 3 replaces it.
			Intent profile = new Intent(NewBrandPictureWallActivity.this,
					ProfileActivity.class);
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
