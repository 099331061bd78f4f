/*
 * Lets the user view and edit a delivery address. When the screen is created, a background thread
 * requests the saved address with action "view" and sends message 1. The handler then fills the
 * four fields from the response's "data" object. Tapping ok checks the fields and starts this
 * activity as a Runnable on a new thread, which sends action "save" with the field values and then
 * sends message 2. The handler reads "succ" from that reply and either shows a failure toast, or
 * shows a success toast and closes the screen. Worker threads hand their responses to the
 * main-thread handler through jsonObj and jsonObj_confirm.
 */
package com.solrirel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solrirel.tool.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends Activity implements View.OnClickListener, Runnable{
	
	ImageView back;
	EditText city_v, people_v, phone_v, address_v;
	Button ok;
	/**
	 * jsonObj holds the "view" response and jsonObj_confirm the "save" response; each is set by a
	 * worker thread before its message is sent, and read only inside the handler.
	 */
	JSONObject jsonObj, jsonObj_confirm;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		init();
		
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					try {
						if (jsonObj != null) {
							// If any of the four keys is missing, getString throws and the
							// JSONException skips all the setText calls, so either every field is
							// filled or none is.
							JSONObject obj = jsonObj.getJSONObject("data");
							String name = obj.getString("name");
							String phone = obj.getString("phone");
							String area = obj.getString("area");
							String address = obj.getString("address");
							
							people_v.setText(name);
							phone_v.setText(phone);
							address_v.setText(address);
							city_v.setText(area);
						}

					} catch (JSONException e) {
					}
					break;
					
				case 2:
					Log.i("sun", jsonObj_confirm + "");
					try {
						if (jsonObj_confirm != null) {
							String str = jsonObj_confirm.getString("succ");
							Log.i("sun", str + "");
							// Only the exact text "false" counts as failure; any other value
							// closes the screen as a success, and a missing "succ" key throws, so
							// no toast is shown at all.
							if(str.equals("false"))
							{
								Toast.makeText(AddressActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(AddressActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
								AddressActivity.this.finish();
							}
						}
					} catch (JSONException e) {
					}
					break;
				}
			};
		};
	}
	
	void init()
	{
		city_v = (EditText) findViewById(R.id.city_v);
		people_v = (EditText) findViewById(R.id.people_v);
		phone_v = (EditText) findViewById(R.id.phone_v);
		address_v = (EditText) findViewById(R.id.address_v);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("action", "view"));
					jsonObj = Config.getMethod(AddressActivity.this,
							"http://api.shop.example/app/android/api/myaddress",
							list);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AddressActivity.this.finish();
			break;
		case R.id.ok:
			// Fields are checked in the order name, phone, area, address, and the first empty one
			// ends the tap, so each tap reports at most one problem.
			if(people_v.getText().toString().length()==0)
			{
				Toast.makeText(AddressActivity.this, "请输入收货人", Toast.LENGTH_SHORT).show();
				break;
			}
			else if(phone_v.getText().toString().length()==0)
			{
				Toast.makeText(AddressActivity.this, "请输入电话手机号", Toast.LENGTH_SHORT).show();
				break;
			}else if(city_v.getText().toString().length()==0)
			{
				// an empty area is filled with the default; submitting takes another tap
				city_v.setText("浙江省杭州市");
				break;
			}else if(address_v.getText().toString().length()==0)
			{
				Toast.makeText(AddressActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Nothing stops repeated taps, so each valid tap starts its own thread and sends its
			// own save request.
			new Thread(this).start();
			break;
		}
	}
	
	
	public void run(){
		try {
			List<NameValuePair> list2 = new ArrayList<NameValuePair>();
			list2.add(new BasicNameValuePair("action", "save"));
			list2.add(new BasicNameValuePair("name", people_v.getText().toString()));
			list2.add(new BasicNameValuePair("phone", phone_v.getText().toString()));
			if(city_v.getText().toString().length()==0)
			{
				city_v.setText("浙江省杭州市");
			}
			// By the time this thread runs, onClick has refused to start it while the area field
			// was empty, so area is normally sent non-empty.
			list2.add(new BasicNameValuePair("area", city_v.getText().toString()));
			list2.add(new BasicNameValuePair("address", address_v.getText().toString()));
			jsonObj_confirm = Config.getMethod(AddressActivity.this,
					"http://api.shop.example/app/android/api/myaddress",
					list2);
			handler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
