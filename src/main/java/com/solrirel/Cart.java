/*
 * Shows the shopping cart and lets the user select, delete and order items. onCreate and
 * onNewIntent start this class as a Runnable thread that fetches the cart JSON. Message 1 on the
 * handler then rebuilds every row through addLayout and prices the selection. Rows, selection
 * flags, row maps and original indexes live in parallel lists (title_top children, list,
 * list_check, id_del) that share the same current position and must be edited together. Each
 * check, check-all or delete click recomputes the totals with the full/minus offer and the coupon.
 * The order button passes the selected cart ids to ItemConfirm.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车页面
 */
public class Cart extends Activity implements View.OnClickListener, Runnable {

	TextView discount;
	TextView sum;
	TextView tip_null;
	RelativeLayout title_top, coupon_relative, money;
	ImageView check_all;
	Button b2;
	Handler handler;

	/**
	 * Decides what the next check_all press does: false deselects every row, true selects every
	 * row. It starts false because a fresh load shows all rows selected.
	 */
	boolean checked = false;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(2);

	/**
	 * One map per row in current display order, holding its check ImageView, cart id, item_price,
	 * buy_count and reference price as strings; check_all rebuilds the totals from these.
	 */
	ArrayList<HashMap<String, Object>> list_check = new ArrayList<HashMap<String, Object>>();
	/**
	 * Selection flag of each row by current position, kept parallel to list_check and to
	 * title_top's children.
	 */
	ArrayList<Boolean> list = new ArrayList<Boolean>();
	/**
	 * Selected total at item_price; sum_price_old is the same selection at the reference price.
	 * Both are summed through BigDecimal built from their string forms.
	 */
	float sum_price = 0f;
	float sum_price_old = 0f;
	/**
	 * Cart ids of the selected rows, in the order they were selected; the order button joins them
	 * with commas.
	 */
	ArrayList<String> id_list = new ArrayList<String>();
	ImageView back;
	/**
	 * Whether the selected total reaches full while active; is_show "false" at order time clears
	 * it. It is passed to ItemConfirm as "man".
	 */
	boolean man = false;
	/**
	 * Response of the last delcart request, written on a worker thread and read when message 6
	 * arrives.
	 */
	JSONObject jsonObj_del;

	/**
	 * Copied from the cart response. full, minus and coupon_value are later passed to
	 * Integer.parseInt, so they must be whole-number strings.
	 */
	String full, minus, coupon_value, is_show,is_active;
	TextView sum_v, old_price, coupon_v, earn_price;
	Button active;
	Button order;
	boolean is_back = false;
	/**
	 * Original addLayout index of each row, stored at the row's current position. Removing an
	 * entry on delete shifts later rows down, which is how click handlers find a row's current
	 * position.
	 */
	ArrayList<Integer> id_del = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart);
		init();
		// Fetches the cart off the main thread; run() reports back through handler message 1.
		new Thread(this).start();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// What 1 means: the cart fetch finished, with the result in jsonObj. What 6 means:
				// a delete request finished, with the result in jsonObj_del.
				switch (msg.what) {
				case 1:
					try {
						if (jsonObj != null) {
							if (jsonObj.getString("succ").equals("true")) {
								JSONObject jsonObj_data = jsonObj.getJSONObject("data");
								is_show = jsonObj_data.getString("is_show");
								is_active = jsonObj_data.getString("is_active");
								coupon_value = jsonObj_data.getString("coupon");
								JSONArray jsonObj_array = jsonObj_data.getJSONArray("items");
								// All per-row state is cleared before rebuilding, because
								// addLayout appends to these lists, accumulates the totals and
								// numbers the rows from 1000 again.
								id_del.clear();
								title_top.removeAllViews();
								id_list.clear();
								list.clear();
								list_check.clear();
								tip_null.setVisibility(View.GONE);
								// Every row addLayout builds starts selected, so check-all and the
								// order button are shown as active.
								check_all.setBackgroundResource(R.drawable.checked_03);
								order.setBackgroundResource(R.drawable.round_corners_inside_box_red2);
								order.setTextColor(Color.WHITE);
								man = false;
								sum_price = 0f;
								sum_price_old = 0f;
								coupon_relative.setVisibility(View.VISIBLE);
								full = jsonObj_data.getJSONObject("discount").getString("full");
								minus = jsonObj_data.getJSONObject("discount").getString("minus");
								money.setVisibility(View.VISIBLE);
								coupon_v.setVisibility(View.VISIBLE);
								b2.setVisibility(View.VISIBLE);
								// An empty cart hides the totals and coupon area, shows the empty
								// tip and greys out the order button. The loop below then adds
								// nothing.
								if (jsonObj_array.length() == 0) {
									coupon_relative.setVisibility(View.GONE);
									money.setVisibility(View.GONE);
									tip_null.setVisibility(View.VISIBLE);
									check_all.setBackgroundResource(R.drawable.brand_corners_inside_box);
									order.setBackgroundResource(R.drawable.round_corners_inside_box_dark2);
									order.setTextColor(Color.GRAY);
								}
								for (int i = 0; i < jsonObj_array.length(); i++) {
									JSONObject jsonObj2 = jsonObj_array.getJSONObject(i);
									addLayout(jsonObj2, i);
								}
								// Without the offer shown, the plain selected total is displayed.
								// The saving is the reference total minus the selected total, for
								// example 120.0 − 99.5 = 20.5.
								if (is_show.equals("false")) {
									coupon_relative.setVisibility(View.GONE);
									sum_v.setText("￥" + sum_price);
									old_price.setText("天猫价:" + sum_price_old);
									float e = (float) new BigDecimal(sum_price_old + "").subtract(
											new BigDecimal(sum_price + "")).doubleValue();
									earn_price.setText("省:" + e);
								} else {
									coupon_v.setText("￥" + coupon_value);
									// A coupon of "0" hides the coupon amount and its button.
									if (Integer.parseInt(coupon_value) == 0) {
										coupon_v.setVisibility(View.GONE);
										b2.setVisibility(View.GONE);
									}
									// Inactive: the offer text is shown, but neither minus nor the
									// coupon is deducted from the displayed total.
									if (is_active.equals("false")) {
										discount.setText("可享受满" + full + "元减" + minus + "元");
										sum_v.setText("￥" + sum_price);
										old_price.setText("天猫价:" + sum_price_old);
										float e = (float) new BigDecimal(sum_price_old + "").subtract(
												new BigDecimal(sum_price + ""))
												.doubleValue();
										earn_price.setText("省:" + e);
									} else {
										// Below the threshold, g is what is still missing; for
										// example, full "200" with a total of 150.0 shows 再购50.0.
										// Only the coupon is deducted, floored at zero: a total of
										// 8 with coupon 10 shows ￥0.0.
										if (sum_price < Integer.parseInt(full)) {
											Log.i("sun", "____full" + full);
											Log.i("sun", "____sum_price" + sum_price);
											float g = (float) new BigDecimal(full).subtract(
													new BigDecimal(sum_price + ""))
													.doubleValue();
											discount.setText("再购" + g + "元立减" + minus + "元");
											man = false;
											float co = sum_price - Integer.parseInt(coupon_value);
											if (co < 0) {
												co = 0f;
											}
											sum_v.setText("￥" + co);
											old_price.setText("天猫价:" + sum_price_old);
											float e = (float) new BigDecimal(sum_price_old + "").subtract(
													new BigDecimal(co + "")).doubleValue();
											earn_price.setText("省:" + e);
										} else {
											// At or above the threshold, both minus and the coupon
											// are deducted with no floor. For example, 250 − 30 −
											// 10 = 210.0.
											man = true;
											discount.setText("可享受满" + full + "元减" + minus + "元");
											float all = sum_price - Integer.parseInt(minus)
													- Integer.parseInt(coupon_value);
											sum_v.setText("￥" + all);
											old_price.setText("天猫价:" + sum_price_old);
											float e = (float) new BigDecimal(sum_price_old + "").subtract(
													new BigDecimal(all + "")).doubleValue();
											earn_price.setText("省:" + e);
										}
										
									}
									// The active button mirrors is_active whenever the offer is
									// shown.
									if (is_active.equals("false")) {
										active.setText("未激活");
										active.setBackgroundResource(R.drawable.round_corners_inside_box_red3);
									}else{
										active.setText("已激活");
										active.setBackgroundResource(R.drawable.round_corners_inside_box_green2);
									}
								}
							} else {
								Toast.makeText(Cart.this, "未知错误", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
					}
					break;
				case 6:
					try {
						// Only a failure is reported, because the row was already removed locally
						// before the request was sent.
						if (jsonObj_del != null) {
							if (jsonObj_del.getString("succ").equals("false")) {
								Toast.makeText(Cart.this, "删除失败", Toast.LENGTH_SHORT).show();
							}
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

	/**
	 * Binds the views and registers this activity as the click handler for coupon_relative,
	 * check_all, back, active and order. is_back from the launching Intent decides whether the
	 * back arrow shows.
	 */
	void init() {
		sum_price = 0f;
		sum_price_old = 0f;
		discount = (TextView) findViewById(R.id.discount);
		sum = (TextView) findViewById(R.id.sum);
		tip_null = (TextView) findViewById(R.id.tip_null);
		sum_v = (TextView) findViewById(R.id.sum_v);
		old_price = (TextView) findViewById(R.id.old_price);
		earn_price = (TextView) findViewById(R.id.earn_price);

		coupon_v = (TextView) findViewById(R.id.coupon_v);
		title_top = (RelativeLayout) findViewById(R.id.title_top);
		coupon_relative = (RelativeLayout) findViewById(R.id.coupon_relative);
		coupon_relative.setOnClickListener(this);
		money = (RelativeLayout) findViewById(R.id.money);
		check_all = (ImageView) findViewById(R.id.check_all);
		check_all.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		is_back = getIntent().getBooleanExtra("is_back", false);

		if (is_back) {
			back.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.GONE);
		}
		b2 = (Button) findViewById(R.id.b2);
		active = (Button) findViewById(R.id.active);
		active.setOnClickListener(this);
		order = (Button) findViewById(R.id.order);
		order.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Config.WIDTH = dm.widthPixels;
		Config.HEIGHT = dm.heightPixels;

		is_back = getIntent().getBooleanExtra("is_back", false);

		if (is_back) {
			back.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.GONE);
		}
		new Thread(this).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.coupon_relative:
		case R.id.active:
			// Opens the activation page only when the cart reported is_active "false". The
			// constant-first equals also avoids a null before the cart has loaded.
			if("false".equals(is_active)){
				startActivity(new Intent(this, HuodongActivity.class).putExtra("url",
						"http://api.example/appview/active").putExtra("name", "激活页面"));
			}
			break;
		case R.id.check_all:
			// nothing to select before the cart has loaded
			if (is_active == null)
				break;
			// Check-all recomputes both totals and the flag list from scratch, so they are cleared
			// first.
			sum_price = 0f;
			sum_price_old = 0f;
			list.clear();
			if (checked) {
				check_all.setBackgroundResource(R.drawable.checked_03);
				order.setBackgroundResource(R.drawable.round_corners_inside_box_red2);
				order.setTextColor(Color.WHITE);
				id_list.clear();
				// Selects every row, adds each id and sums price × count. For example, 19.9 × 2
				// adds 39.8 to the total.
				for (int i = 0; i < list_check.size(); i++) {
					HashMap<String, Object> map = list_check.get(i);
					ImageView image = (ImageView) map.get("image");
					image.setImageResource(R.drawable.checked_03);
					String id = (String) map.get("id");
					id_list.add(id);
					String item_price = (String) map.get("item_price");
					String tb_old_price = (String) map.get("tb_old_price");
					String buy_count = (String) map.get("buy_count");
					float item_price_f = Float.parseFloat(item_price);
					float tb_old_price_f = Float.parseFloat(tb_old_price);
					float price_item = item_price_f * Integer.parseInt(buy_count);
					sum_price = (float) new BigDecimal(sum_price + "").add(new BigDecimal(price_item + ""))
							.doubleValue();
					float price_item_old = tb_old_price_f * Integer.parseInt(buy_count);
					sum_price_old = (float) new BigDecimal(sum_price_old + "").add(
							new BigDecimal(price_item_old + "")).doubleValue();
					list.add(true);
				}
			} else {
				check_all.setBackgroundResource(R.drawable.brand_corners_inside_box);
				order.setBackgroundResource(R.drawable.round_corners_inside_box_dark2);
				order.setTextColor(Color.GRAY);
				id_list.clear();
				// Deselects every row; the totals stay at the zero set above.
				for (int i = 0; i < list_check.size(); i++) {
					HashMap<String, Object> map = list_check.get(i);
					ImageView image = (ImageView) map.get("image");
					image.setImageResource(R.drawable.brand_corners_inside_box);
					list.add(false);
				}
			}
			checked = !checked;

			// Same pricing as the load handler, except that the offer text is also written when
			// is_show is "false".
			if(is_show.equals("false") || is_active.equals("false")){
				discount.setText("可享受满" + full + "元减" + minus + "元");
				sum_v.setText("￥" + sum_price);
				old_price.setText("天猫价:" + sum_price_old);
				float e = (float) new BigDecimal(sum_price_old + "").subtract(new BigDecimal(sum_price + ""))
						.doubleValue();
				earn_price.setText("省:" + e);
			}else{
				if (sum_price < Integer.parseInt(full)) {
					float g = (float) new BigDecimal(full).subtract(new BigDecimal(sum_price + ""))
							.doubleValue();
					discount.setText("再购" + g + "元立减" + minus + "元");
					man = false;
					float co = sum_price - Integer.parseInt(coupon_value);
					if (co < 0) {
						co = 0f;
					}
					sum_v.setText("￥" + co);
					old_price.setText("天猫价:" + sum_price_old);
					float e = (float) new BigDecimal(sum_price_old + "").subtract(new BigDecimal(co + ""))
							.doubleValue();
					earn_price.setText("省:" + e);
				} else {
					discount.setText("可享受满" + full + "元减" + minus + "元");
					man = true;
					float all = sum_price - Integer.parseInt(minus) - Integer.parseInt(coupon_value);
					sum_v.setText("￥" + all);
					old_price.setText("天猫价:" + sum_price_old);
					float e = (float) new BigDecimal(sum_price_old + "").subtract(new BigDecimal(all + ""))
							.doubleValue();
					earn_price.setText("省:" + e);
				}
			}
			
			break;
		case R.id.order:
			Intent confirm = new Intent(this, ItemConfirm.class);
			StringBuilder sb = new StringBuilder();
			// Joins the selected ids and drops the trailing comma: ["12","15"] becomes "12,15".
			for (int i = 0; i < id_list.size(); i++) {
				sb.append(id_list.get(i) + ",");
			}
			if(id_list.size()!=0){
				sb.deleteCharAt(sb.length() - 1);
				
				// Without the offer shown, no full-minus reduction is claimed on the confirm page.
				if(is_show.equals("false")){
					man = false;
				}
				
				// price is the undiscounted selected total; ItemConfirm gets minus, coupon, man
				// and is_active to apply reductions itself.
				confirm.putExtra("price", sum_price);
				confirm.putExtra("man", man);
				confirm.putExtra("is_active", is_active);
				confirm.putExtra("minus", minus);
				confirm.putExtra("coupon", coupon_value);
				confirm.putExtra("ids", sb.toString());
				startActivity(confirm);
			}else{
				Toast.makeText(this, "您的购物车是空的", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Written by the fetch thread in run() and read by the handler after message 1.
	 */
	JSONObject jsonObj;

	@Override
	public void run() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			jsonObj = Config.getMethod(this, "http://api.example/app/android/api/cart",
					params);
			handler.sendEmptyMessage(1);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one cart row for the item at original index i, gives it view id 1000 + i and places
	 * it below the previous row. It appends the row's state to the shared lists, adds its amounts
	 * to the totals and wires its check, detail and delete clicks.
	 */
	public void addLayout(JSONObject cart_item, final int i) {
		// Each new row starts selected, and its original index is appended so that, at build time,
		// position and index are equal.
		list.add(true);
		id_del.add(i);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View convertView = mInflater.inflate(R.layout.cart_item, null);
		convertView.setId((i + 1000));

		// each row sits below the previous one (ids start at 1000)
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (i != 0) {
			lp.addRule(RelativeLayout.BELOW, (i + 1000 - 1));
		}
		convertView.setLayoutParams(lp);
		RelativeLayout c_content = (RelativeLayout) convertView.findViewById(R.id.c_content);
		final HorizontalScrollView hsv = (HorizontalScrollView) convertView.findViewById(R.id.hsv);

		convertView.setTag(hsv);
		ViewGroup.LayoutParams lp2 = c_content.getLayoutParams();
		lp2.width = Config.WIDTH;
		final ImageView item_check = (ImageView) convertView.findViewById(R.id.item_check);
		final ImageView item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView size = (TextView) convertView.findViewById(R.id.size);
		TextView color_v = (TextView) convertView.findViewById(R.id.color_v);
		TextView price = (TextView) convertView.findViewById(R.id.price);
		RelativeLayout cart_relatvie = (RelativeLayout) convertView.findViewById(R.id.cart_relatvie);
		Button del = (Button) convertView.findViewById(R.id.del);
		try {

			final String id = cart_item.getString("id");
			final String item_id = cart_item.getString("item_id");
			String item_pic = cart_item.getString("item_pic");
			String item_name = cart_item.getString("item_name");
			String item_color = cart_item.getString("item_color");
			String item_size = cart_item.getString("item_size");
			String item_price = cart_item.getString("item_price");
			String tb_price = cart_item.getString("tb_price");
			String tb_old_price = cart_item.getString("tb_old_price");
			// The reference price used for the 天猫价 totals is tb_price; the tb_old_price read above
			// is replaced.
			tb_old_price = tb_price;
			String buy_count = cart_item.getString("buy_count");

			// Both the row body and the picture open ItemDetail with item_id, not the cart id.
			cart_relatvie.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent itemDetail = new Intent(Cart.this, ItemDetail.class);
					itemDetail.putExtra("id", item_id);
					startActivity(itemDetail);
				}
			});

			item_pic_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent itemDetail = new Intent(Cart.this, ItemDetail.class);
					itemDetail.putExtra("id", item_id);
					startActivity(itemDetail);
				}
			});
			// Stored for check_all, which recomputes the totals from these strings.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", item_check);
			map.put("id", id);
			map.put("item_price", item_price);
			map.put("buy_count", buy_count);
			map.put("tb_old_price", tb_old_price);
			list_check.add(map);
			id_list.add(id);

			title.setText(item_name);
			color_v.setText(item_color);
			// Appends 码 to the size unless the size text already contains it.
			if (item_size.indexOf("码") > -1) {
				size.setText(item_size);
			} else {
				size.setText(item_size + "码");
			}
			price.setText("￥" + item_price + "x" + buy_count);
			float item_price_f = Float.parseFloat(item_price);
			float tb_old_price_f = Float.parseFloat(tb_old_price);
			// The row amount is computed once and captured by the click listeners, so selecting,
			// deselecting or deleting adds or removes exactly what was added here. For example,
			// 25.5 × 3 = 76.5.
			final float price_item = item_price_f * Integer.parseInt(buy_count);
			sum_price = (float) new BigDecimal(sum_price + "").add(new BigDecimal(price_item + ""))
					.doubleValue();
			final float price_item_old = tb_old_price_f * Integer.parseInt(buy_count);
			sum_price_old = (float) new BigDecimal(sum_price_old + "").add(
					new BigDecimal(price_item_old + "")).doubleValue();
			item_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// map the original row index to its current position after deletions
					int j = i;
					// Finds the position k whose id_del entry equals i. For example, after
					// deleting original row 0, id_del is [1, 2], so original row 2 is at position
					// 1.
					for (int k = 0; k < id_del.size(); k++) {
						if (id_del.get(k) == j) {
							j = k;
						}
					}
					Boolean checked = list.get(j);
					Log.i("sun", "price_item" + price_item);
					// Selecting adds the row's amounts and id. Check-all and the order button turn
					// active even if other rows stay unselected.
					if (!checked) {
						item_check.setImageResource(R.drawable.checked_03);
						sum_price = (float) new BigDecimal(sum_price + "").add(
								new BigDecimal(price_item + "")).doubleValue();
						sum_price_old = (float) new BigDecimal(sum_price_old + "").add(
								new BigDecimal(price_item_old + "")).doubleValue();
						id_list.add(id);
						check_all.setBackgroundResource(R.drawable.checked_03);
						order.setBackgroundResource(R.drawable.round_corners_inside_box_red2);
						order.setTextColor(Color.WHITE);
					} else {
						item_check.setImageResource(R.drawable.brand_corners_inside_box);
						Log.i("sun", "___sum_price" + sum_price);
						Log.i("sun", "___price_item" + price_item);
						sum_price = (float) new BigDecimal(sum_price + "").subtract(
								new BigDecimal(price_item + "")).doubleValue();
						sum_price_old = (float) new BigDecimal(sum_price_old + "").subtract(
								new BigDecimal(price_item_old + "")).doubleValue();
						id_list.remove(id);
						Log.i("sun", "___sum_price" + sum_price);
						if (id_list.size() == 0) {
							check_all.setBackgroundResource(R.drawable.brand_corners_inside_box);
							order.setBackgroundResource(R.drawable.round_corners_inside_box_dark2);
							order.setTextColor(Color.GRAY);
						}
					}
					// The flipped flag replaces the old one at the row's current position.
					checked = !checked;
					list.remove(j);
					list.add(j, checked);
					// Same pricing as the load handler, applied to the updated totals.
					if(is_show.equals("false") || is_active.equals("false")){
						discount.setText("可享受满" + full + "元减" + minus + "元");
						sum_v.setText("￥" + sum_price);
						old_price.setText("天猫价:" + sum_price_old);
						float e = (float) new BigDecimal(sum_price_old + "").subtract(
								new BigDecimal(sum_price + "")).doubleValue();
						earn_price.setText("省:" + e);
					}else{
						if (sum_price < Integer.parseInt(full)) {
							float g = (float) new BigDecimal(full).subtract(new BigDecimal(sum_price + ""))
									.doubleValue();
							discount.setText("再购" + g + "元立减" + minus + "元");
							man = false;
							Log.i("sun", "___sum_price" + sum_price);
							float co = sum_price - Integer.parseInt(coupon_value);
							if (co < 0) {
								co = 0f;
							}
							Log.i("sun", "___co" + co);
							sum_v.setText("￥" + co);
							old_price.setText("天猫价:" + sum_price_old);
							float e = (float) new BigDecimal(sum_price_old + "").subtract(new BigDecimal(co + ""))
									.doubleValue();
							earn_price.setText("省:" + e);
						} else {
							discount.setText("可享受满" + full + "元减" + minus + "元");
							man = true;
							float all = sum_price - Integer.parseInt(minus)
									- Integer.parseInt(coupon_value);
							sum_v.setText("￥" + all);
							old_price.setText("天猫价:" + sum_price_old);
							float e = (float) new BigDecimal(sum_price_old + "").subtract(
									new BigDecimal(all + "")).doubleValue();
							earn_price.setText("省:" + e);
						}
						
					}
					

				}
			});
			// Returns a bitmap right away when one is available, or null; otherwise the callback
			// sets the picture once it loads.
			Bitmap cachedImage_baobao = asyncImageLoader.loadDrawable(item_pic,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							if (imageDrawable != null) {
								item_pic_image.setImageBitmap(imageDrawable);
							}
						}
					});

			if (cachedImage_baobao != null) {
				item_pic_image.setImageBitmap(cachedImage_baobao);
			}

			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// map the original row index to its current position after deletions
					int j = i;
					for (int k = 0; k < id_del.size(); k++) {
						if (id_del.get(k) == j) {
							j = k;
						}
					}
					// The view and its id_del entry are removed at the same position so later
					// index lookups stay in step.
					title_top.removeViewAt(j);
					id_del.remove(j);
					// Deleting the last row switches to the empty-cart state.
					if (title_top.getChildCount() == 0) {
						coupon_relative.setVisibility(View.GONE);
						money.setVisibility(View.GONE);
						tip_null.setVisibility(View.VISIBLE);
					}
					else if (title_top.getChildCount() > 1 && j != list.size() - 1) {
						// renumber the remaining rows and re-chain them below each other
						for (int i = j; i < title_top.getChildCount(); i++) {
							// Example: with rows 1000, 1001 and 1002, deleting position 1
							// renumbers the old 1002 row to 1001 and chains it below 1000.
							title_top.getChildAt(i).setId((1000 + i));
						}
						for (int i = j; i < title_top.getChildCount(); i++) {
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.BELOW, (1000 + i - 1));
							title_top.getChildAt(i).setLayoutParams(lp);
						}
					}

					// list_check shrinks at the same position; list is read first and then removed
					// below.
					list_check.remove(j);
					Boolean checked = list.get(j);
					// Only a selected row's amounts are in the totals, so only then are they
					// subtracted and its id dropped.
					if (checked) {
						sum_price = (float) new BigDecimal(sum_price + "").subtract(
								new BigDecimal(price_item + "")).doubleValue();
						sum_price_old = (float) new BigDecimal(sum_price_old + "").subtract(
								new BigDecimal(price_item_old + "")).doubleValue();
						id_list.remove(id);
						if (id_list.size() == 0) {
							check_all.setBackgroundResource(R.drawable.brand_corners_inside_box);
							order.setBackgroundResource(R.drawable.round_corners_inside_box_dark2);
							order.setTextColor(Color.GRAY);
						}
					}
					list.remove(j);
					// Prices the remaining selection the same way as a check click.
					if(is_show.equals("false") || is_active.equals("false")){
						discount.setText("可享受满" + full + "元减" + minus + "元");
						sum_v.setText("￥" + sum_price);
						old_price.setText("天猫价:" + sum_price_old);
						float e = (float) new BigDecimal(sum_price_old + "").subtract(
								new BigDecimal(sum_price + "")).doubleValue();
						earn_price.setText("省:" + e);
					}else{
						if (sum_price < Integer.parseInt(full)) {
							float g = (float) new BigDecimal(full).subtract(new BigDecimal(sum_price + ""))
									.doubleValue();
							discount.setText("再购" + g + "元立减" + minus + "元");
							man = false;
							Log.i("sun", "___sum_price" + sum_price);
							float co = sum_price - Integer.parseInt(coupon_value);
							if (co < 0) {
								co = 0f;
							}
							Log.i("sun", "___co" + co);
							sum_v.setText("￥" + co);
							old_price.setText("天猫价:" + sum_price_old);
							float e = (float) new BigDecimal(sum_price_old + "").subtract(new BigDecimal(co + ""))
									.doubleValue();
							earn_price.setText("省:" + e);
						} else {
							discount.setText("可享受满" + full + "元减" + minus + "元");
							man = true;
							float all = sum_price - Integer.parseInt(minus)
									- Integer.parseInt(coupon_value);
							sum_v.setText("￥" + all);
							old_price.setText("天猫价:" + sum_price_old);
							float e = (float) new BigDecimal(sum_price_old + "").subtract(
									new BigDecimal(all + "")).doubleValue();
							earn_price.setText("省:" + e);
						}
					}
					final String id_final = id;
					// The server delete runs on its own thread after the local removal. Its
					// response arrives as message 6, and an exception sends no message.
					new Thread() {

						@Override
						public void run() {
							try {
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("id", id_final));
								jsonObj_del = Config.getMethod(Cart.this,
										"http://api.example/app/android/api/delcart",
										params);
								handler.sendEmptyMessage(6);

							} catch (Exception e) {
							}
						}
					}.start();
				}
			});

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The row is added even if reading the item failed partway, in which case it shows
		// whatever was filled in before the failure.
		title_top.addView(convertView);
	}

}
