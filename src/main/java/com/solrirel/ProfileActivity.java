/*
 * Shows one picture's detail. The intent extras can fill the screen at once, and the DETAIL
 * request then refreshes every field plus the shop url and like state. Likes go to the LIKE
 * endpoint when logged in, and into the local UserData table when logged out. The Handler
 * reconciles a server failure by undoing the optimistic toggle. Each successful detail load also
 * writes the picture into UserData_H. The activity is its own Runnable for the detail request,
 * started at the end of onCreate.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrirel.data.UserData;
import com.solrirel.data.UserData_H;
import com.solrirel.tool.Config;
import com.solrirel.tool.ImageWrapper;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture's detail: the large picture, title, price and brand. Like or unlike it (logged out,
 * the like waits in UserData until the next start after log-in), open its brand, buy it in its
 * shop, share it. Each picture opened goes into the view history (UserData_H). The walls send the
 * picture's extras, or only its id, and the detail is loaded from the server either way.
 */
public class ProfileActivity extends Activity implements View.OnClickListener, Runnable {
	/**
	 * Holds the picture's fields; filled from extras first and overwritten by the server reply.
	 */
	ImageWrapper iw = new ImageWrapper();
	/**
	 * Null until the detail reply arrives, so buy does nothing and share sends an empty link
	 * before then.
	 */
	String shop_url;
	boolean liked;
	int like_count;
	JSONObject jsonObj, jsonObj_like;
	ImageView image, back;
	TextView title, price, brand, love_count;
	Button love, buy, share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		// The walls close their click gates while a detail opens.
		MyLikeListActivity.dianji_m = true;
		SearchRefreshActivity.dianji_s = true;
		BrandRefreshActivity.dianji_pinpai = true;
		image = (ImageView) findViewById(R.id.image);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		price = (TextView) findViewById(R.id.price);
		brand = (TextView) findViewById(R.id.brand_name);
		love_count = (TextView) findViewById(R.id.love_count);
		love = (Button) findViewById(R.id.love);
		buy = (Button) findViewById(R.id.buy);
		share = (Button) findViewById(R.id.share);
		for (View v : new View[] { back, brand, love, buy, share }) {
			v.setOnClickListener(this);
		}
		Intent intent = getIntent();
		iw.setId(intent.getStringExtra("id"));
		// Only a url extra marks a full set of extras; an id alone leaves the screen empty until
		// the reply.
		if (intent.getStringExtra("url") != null) {
			iw.setPic_url_d(intent.getStringExtra("url"));
			iw.setPic_url_x(intent.getStringExtra("url_x"));
			iw.setTitle(intent.getStringExtra("title"));
			iw.setPrice(intent.getStringExtra("price"));
			iw.setWidth(intent.getStringExtra("width"));
			iw.setHeight(intent.getStringExtra("height"));
			iw.setNew_width(intent.getStringExtra("new_width"));
			iw.setNew_height(intent.getStringExtra("new_height"));
			iw.setBrand_name(intent.getStringExtra("brand_name"));
			iw.setAlbum_id(intent.getStringExtra("album_id"));
			show();
		}
		new Thread(this).start();
	}

	void show() {
		title.setText(iw.getTitle());
		price.setText("￥" + iw.getPrice());
		brand.setText(iw.getBrand_name());
		ImageLoader.getInstance().displayImage(iw.getPic_url_d(), image);
	}

	void showLike() {
		love.setText(liked ? "已喜欢" : "喜欢");
		love_count.setText(like_count + "");
	}

	boolean loggedIn() {
		// Logged in means a stored token other than "1". A missing token defaults to "1", so it
		// counts as logged out.
		return !getSharedPreferences("user_info", MODE_PRIVATE).getString("token", "1").equals("1");
	}

	@Override
	public void run() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", iw.getId()));
			jsonObj = Config.getMethod(this, Config.DETAIL, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(1);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					if (jsonObj == null) {
						Toast.makeText(ProfileActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject data = jsonObj.getJSONObject("data");
					iw.setTitle(data.getString("title"));
					iw.setAlbum_id(data.getString("album_id"));
					iw.setPic_url_x(data.getString("pic_url_x"));
					iw.setPic_url_d(data.getString("pic_url_d"));
					iw.setBrand_name(data.getString("brand_name"));
					iw.setPrice(data.getString("price"));
					iw.setWidth(data.getString("width"));
					iw.setHeight(data.getString("height"));
					iw.setNew_width(data.getString("new_width"));
					iw.setNew_height(data.getString("new_height"));
					shop_url = data.getString("url");
					like_count = data.getInt("like_count");
					// && binds tighter than ||: liked if the server says "1", or, only while
					// logged out, if the id is in the local like table.
					liked = data.getString("liked").equals("1") || !loggedIn() && new UserData(ProfileActivity.this).isSave(iw.getId());
					show();
					showLike();
					UserData_H history = new UserData_H(ProfileActivity.this);
					// Written on every successful load; the history's primary key keeps one row
					// per id and moves it to the newest time.
					history.saveUser(iw);
					history.Close();
					break;
				case 2:
					// On success the count comes from the server. On failure the toggle made in
					// onClick is undone, so the button matches the server again.
					if (jsonObj_like != null && !jsonObj_like.getString("succ").equals("false")) {
						like_count = jsonObj_like.getJSONObject("data").getInt("like_count");
					} else {
						liked = !liked;
						Toast.makeText(ProfileActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
					showLike();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.love:
			MobclickAgent.onEvent(this, "detail_like");
			// Toggled before the request so the thread sends the new state: a picture not yet
			// liked sends state "1".
			liked = !liked;
			if (loggedIn()) {
				new Thread() {
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("id", iw.getId()));
						params.add(new BasicNameValuePair("state", liked ? "1" : "0"));
						jsonObj_like = Config.getMethod(ProfileActivity.this, Config.LIKE, params);
						handler.sendEmptyMessage(2);
					}
				}.start();
			} else {
				UserData userData = new UserData(this);
				if (liked) {
					userData.saveUser(iw.getId());
					Toast.makeText(this, "登陆后喜欢的宝贝不会丢失", Toast.LENGTH_SHORT).show();
				} else {
					userData.delUid(iw.getId());
				}
				userData.Close();
				// Logged out, the count is adjusted locally: 12 becomes 13 on like, back to 12 on
				// unlike.
				like_count += liked ? 1 : -1;
				showLike();
			}
			break;
		case R.id.brand_name:
			startActivity(new Intent(this, NewBrand.class).putExtra("aid", iw.getAlbum_id()));
			break;
		case R.id.buy:
			if (shop_url != null) {
				startActivity(new Intent(this, TaobaoActivity.class).putExtra("name", iw.getTitle())
						.putExtra("url", shop_url));
			}
			break;
		case R.id.share:
			Config.share(iw.getTitle(), iw.getPic_url_d(), shop_url == null ? "" : shop_url, this);
			break;
		}
	}
}
