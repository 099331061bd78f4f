/*
 * Confirms payment of one order. It shows the order number, item count and total passed in the
 * intent, and the yes button posts the order id to a payment-complete API on a background thread.
 * The reply is stored in jsonObj_confirm, and message 5 makes the handler, which runs on the UI
 * thread, either show an error toast or open Pay_Over and close this screen. The no button opens
 * XiuMainActivity at position 2 instead.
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

import com.solrirel.tool.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Pay_Money extends Activity implements View.OnClickListener{
	ImageView back;
	Handler handler;
	TextView number, count;
	Button no, yes;
	JSONObject jsonObj_confirm;
	String order_id, number_v, count_v, price_v;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_money);
		init();
		// Built in onCreate on the main thread, so message 5 is handled on the UI thread; it
		// exists before any click can start the request.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 5:
					try {
						// No answer (a network error or a reply that is not JSON) and the literal
						// "false" count as failure; any other succ value goes to Pay_Over as a
						// success. A missing succ key is caught silently and the screen stays.
						if (jsonObj_confirm == null || jsonObj_confirm.getString("succ").equals("false")) {
							Toast.makeText(Pay_Money.this, "支付错误,请联系工作人员", Toast.LENGTH_SHORT).show();
						} else {
							startActivity(new Intent(Pay_Money.this, Pay_Over.class).
									putExtra("id", number_v).
									putExtra("price", price_v).
									putExtra("name", "支付成功"));
							finish();
						}
					} catch (JSONException e) {
					}
					break;
				}
			};
		};
		
	}
	void init() {
		// order_id is what the API receives; number_v is only displayed and forwarded to Pay_Over
		// as its id.
		order_id = getIntent().getStringExtra("order_id");
		number_v = getIntent().getStringExtra("number_v");
		count_v = getIntent().getStringExtra("count_v");
		price_v = getIntent().getStringExtra("price_v");
		
		number = (TextView) findViewById(R.id.number);
		
		count = (TextView) findViewById(R.id.count);
		number.setText("订单号：" + number_v);
		count.setText("件数：" + count_v + "          总金额：￥" + price_v);
		no = (Button) findViewById(R.id.no);
		no.setOnClickListener(this);
		yes = (Button) findViewById(R.id.yes);
		yes.setOnClickListener(this);
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yes:
			// The request runs off the main thread since getMethod waits for the reply; each tap
			// on yes starts a new request.
			new Thread() {
				public void run() {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("id", order_id));
						jsonObj_confirm = Config.getMethod(Pay_Money.this, 
								"https://pay.shop.example/app/android/api/complete"
								, params);
						// A failed request answers null, which message 5 shows as a payment error.
						handler.sendEmptyMessage(5);
					} catch (Exception e) {
					}
				};
			}.start();
			
			break;

		case R.id.no:	
			Intent intent3 = new Intent(this, XiuMainActivity.class);
			// Position 2 is the same value that Pay_Over's my-orders button passes to
			// XiuMainActivity.
			intent3.putExtra("position", 2);
			startActivity(intent3);
			finish();
			break;
			
		case R.id.back:
			finish();
			break;
		}
	}
}
