/*
 * Builds the order confirmation in three rounds over a background thread and a main-thread
 * Handler, which share JSON fields. Message 1 carries the CONFIRM reply, whose data holds the item
 * rows and the default address. Message 2 carries a fresh ADDRESS view after the screen restarts.
 * Message 3 follows submit, which calls PRODUCE and then, only if that succeeded, PAY with the new
 * order id. The shown total is computed locally from the extras and is not checked against the
 * server.
 */
package com.solrirel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrirel.tool.Config;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The order confirmation: the cart rows being ordered, the delivery address (tap to view or change
 * it) and the price after the full-minus discount and coupon. Submit makes the order, then opens
 * its payment page over Pay_Money, which asks on return whether it was paid. Extras from Cart:
 * price (total before discounts), man (full-minus reached), is_active, minus, coupon, ids (the
 * cart row ids).
 */
public class ItemConfirm extends Activity implements View.OnClickListener {
	String ids;
	/**
	 * The displayed total. Coupon and full-minus apply only when is_active is "true". Example:
	 * price 100, coupon "10", man true, minus "20" gives 100-10-20 = 70. The minus is skipped when
	 * man is false.
	 */
	float pay;
	/**
	 * Replies filled by worker threads and read only in the Handler after the matching message is
	 * sent.
	 */
	JSONObject jsonObj, jsonObj_address, jsonObj_order, jsonObj_pay;
	LinearLayout list;
	TextView people, phone, address, sum;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_confirm);
		Intent intent = getIntent();
		ids = intent.getStringExtra("ids");
		pay = intent.getFloatExtra("price", 0);
		if ("true".equals(intent.getStringExtra("is_active"))) {
			pay -= Integer.parseInt(intent.getStringExtra("coupon"));
			if (intent.getBooleanExtra("man", false)) {
				pay -= Integer.parseInt(intent.getStringExtra("minus"));
			}
		}
		// Discounts larger than the price clamp to zero, e.g. price 30 with coupon "50" would give
		// -20 and shows ￥0.0.
		if (pay < 0) {
			pay = 0;
		}
		list = (LinearLayout) findViewById(R.id.list);
		people = (TextView) findViewById(R.id.people);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		sum = (TextView) findViewById(R.id.sum);
		sum.setText("￥" + pay);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("提交中......");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.address_relative).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("ids", ids));
				jsonObj = Config.getMethod(ItemConfirm.this, Config.CONFIRM, params);
				// The message is sent even when getMethod returned null; the Handler shows the
				// error toast in that case.
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from AddressActivity: the address may have changed.
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "view"));
				jsonObj_address = Config.getMethod(ItemConfirm.this, Config.ADDRESS, params);
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	/**
	 * Address text is area followed directly by the street address, with no separator; missing
	 * keys show as empty strings because optString is used.
	 */
	void showAddress(JSONObject a) throws Exception {
		people.setText(a.optString("name"));
		phone.setText(a.optString("phone"));
		address.setText(a.optString("area") + a.optString("address"));
	}

	/**
	 * Runs on the main thread, so all view updates happen here. Any JSON error in a case is caught
	 * and only logged, leaving the screen as far as it got.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					if (jsonObj == null) {
						Toast.makeText(ItemConfirm.this, "未知错误", Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject data = jsonObj.getJSONObject("data");
					JSONArray items = data.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						View row = LayoutInflater.from(ItemConfirm.this).inflate(R.layout.item_confirm_list, null);
						((TextView) row.findViewById(R.id.item_name)).setText(item.getString("item_name"));
						((TextView) row.findViewById(R.id.item_info)).setText(item.getString("item_color") + " "
								+ item.getString("item_size") + " x" + item.getString("buy_count"));
						((TextView) row.findViewById(R.id.item_price)).setText("￥" + item.getString("item_price"));
						// Rows are only appended, so the item list must be filled once; message 1
						// is sent only from onCreate.
						list.addView(row);
					}
					showAddress(data.getJSONObject("address"));
					break;
				case 2:
					if (jsonObj_address != null) {
						showAddress(jsonObj_address.getJSONObject("data"));
					}
					break;
				case 3:
					progressDialog.cancel();
					// Fails if either step failed. jsonObj_pay stays null when the order step
					// failed, because the worker skips PAY then.
					if (jsonObj_order == null || jsonObj_order.getString("succ").equals("false")
							|| jsonObj_pay == null || jsonObj_pay.getString("succ").equals("false")) {
						Toast.makeText(ItemConfirm.this, "下单失败，请确认收货地址", Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject order = jsonObj_order.getJSONObject("data");
					// Pay_Money starts first and the payment page second, so the payment page sits
					// on top and Pay_Money shows when the user comes back from it. finish then
					// removes the confirmation from the back stack.
					startActivity(new Intent(ItemConfirm.this, Pay_Money.class)
							.putExtra("order_id", order.getString("order_id"))
							.putExtra("number_v", order.getString("number"))
							.putExtra("count_v", order.getString("count"))
							.putExtra("price_v", order.getString("price")));
					startActivity(new Intent(ItemConfirm.this, OrderActivity.class)
							.putExtra("url", jsonObj_pay.getJSONObject("data").getString("url"))
							.putExtra("name", "支付").putExtra("back_b", true));
					finish();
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
		case R.id.address_relative:
			startActivity(new Intent(this, AddressActivity.class));
			break;
		case R.id.submit:
			// The dialog blocks further taps until message 3 cancels it.
			progressDialog.show();
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("ids", ids));
					jsonObj_order = Config.getMethod(ItemConfirm.this, Config.PRODUCE, params);
					try {
						// A reply with succ "false" or no reply skips the PAY call; message 3 is
						// still sent so the dialog always closes.
						if (jsonObj_order != null && !jsonObj_order.getString("succ").equals("false")) {
							List<NameValuePair> pay = new ArrayList<NameValuePair>();
							pay.add(new BasicNameValuePair("id", jsonObj_order.getJSONObject("data").getString("order_id")));
							jsonObj_pay = Config.getMethod(ItemConfirm.this, Config.PAY, pay);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(3);
				}
			}.start();
			break;
		}
	}
}
