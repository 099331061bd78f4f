/*
 * Shows the result of a payment (the order number, the amount and a title from the intent). Three
 * buttons each open XiuMainActivity at a different position and close this screen.
 */
package com.solrirel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Pay_Over extends Activity implements View.OnClickListener{
	Button cart, myorders;
	String id;
	String price, name_v;
	TextView name ,number, money, tip;
	Button home;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_over);
		init();
	}
	void init() {
		home = (Button) findViewById(R.id.home);
		home.setText(HomeActivity.huodongTitle + getString(R.string.shouye));
		cart = (Button) findViewById(R.id.cart);
		myorders = (Button) findViewById(R.id.myorders);
		cart.setOnClickListener(this);
		myorders.setOnClickListener(this);
		home.setOnClickListener(this);
		// id is the order number shown after the label; Pay_Money passes its number_v here.
		id = getIntent().getStringExtra("id");
		price = getIntent().getStringExtra("price");
		name_v = getIntent().getStringExtra("name");
		name = (TextView) findViewById(R.id.name);
		// A missing title defaults to the success text, so the comparison below never sees null.
		if (name_v == null) {
			name_v = "支付成功";
		}
		name.setText(name_v);
		number = (TextView) findViewById(R.id.number);
		tip = (TextView) findViewById(R.id.tip);
		money = (TextView) findViewById(R.id.money);
		number.setText("订单号：" + id);
		money.setText("您已成功支付" + price + "元");
		// For the failure title, the tip and amount lines are hidden but keep their space, since
		// INVISIBLE does not remove them from the layout.
		if (name_v.equals("支付失败")) {
			tip.setVisibility(View.INVISIBLE);
			money.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			// Positions: home 0, cart 1, my orders 2.
			Intent intent = new Intent(this, XiuMainActivity.class);
			intent.putExtra("position", 0);
			startActivity(intent);
			finish();
			break;
		case R.id.cart:
			Intent intent2 = new Intent(this, XiuMainActivity.class);
			intent2.putExtra("position", 1);
			startActivity(intent2);
			finish();
			break;
		case R.id.myorders:
			Intent intent3 = new Intent(this, XiuMainActivity.class);
			intent3.putExtra("position", 2);
			startActivity(intent3);
			finish();
			break;
		}
	}
}
