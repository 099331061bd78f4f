/*
 * Shows one shop item fetched by id, lets the user pick a color, a size and a count, and posts
 * that choice to an add-to-cart endpoint. onCreate builds the views and starts run() on a
 * background thread, which stores the item JSON in jsonObj and posts message 1 to the handler. The
 * handler fills the views and builds the color buttons; each color button rebuilds the size row
 * from size_list. Adding to the cart follows the same pattern: a worker thread stores the reply in
 * jsonObj_cart and posts message 5, which shows the popup or a toast.
 */
package com.solrirel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.AsyncImageLoader.ImageCallback;
import com.solrirel.tool.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetail extends Activity implements OnClickListener,Runnable{

	String id;
	View view;
	PopupWindow popupWindow;
	ImageView image_p,back;
	TextView title,price,tmall_pirce,old_price,earn;
	TextView item_number,item_brand,item_shop;
	Button cart,guang,cancle,down,add,my_cart,add_cart,tmall_go;
	TextView tel;
	Handler handler;
	JSONObject jsonObj,jsonObj_cart;
	/**
	 * Filled in handler case 1 from the "data" object of the item reply; tb_url is what the
	 * tmall_go button opens, and brand_name is passed as the page name.
	 */
	String item_name,item_pic,price_v,tb_price,tb_old_price,brand_id,brand_name,tb_shop_name,is_onsale;//is_onsale 商品的数量
	String tb_item_id,tb_url;
	EditText num_count;
	RelativeLayout color_relative,size_relative,tmall_detail;
	/**
	 * Quantity shown in num_count; the down button keeps it at 1 or more.
	 */
	int count = 1;
	String[] color = new String[]{"红色","黑色","白色","蓝色"};
	String[] size = new String[]{"S","M","L","XL"};
	/**
	 * Color buttons in creation order, so index k matches the sku index used by size_list and by
	 * the click handler in addLayout.
	 */
	ArrayList<Button> list_button = new ArrayList<Button>();
	/**
	 * Size buttons for the color currently selected; it is cleared whenever a color click rebuilds
	 * the size row.
	 */
	ArrayList<Button> list_button_size = new ArrayList<Button>();
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(2);

	/**
	 * Start as the first color and first size when their rows are built, and change on each button
	 * click; sent to the add-to-cart request.
	 */
	String color_select,size_select;
	/**
	 * Read again in onResume with a fallback of "1", and onClick treats "1" or null as not logged
	 * in, so a login done elsewhere counts once this screen resumes.
	 */
	String token;

	ProgressDialog progressDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_detail);

		init();
		// The item request starts before handler is assigned below; run() posts message 1 through
		// that field when the reply arrives.
		new Thread(this).start();
        
        // Created on the main thread, so handleMessage runs on the UI thread and may touch views
        // that the worker threads must not.
        handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
				case 1:
					try {
						if (jsonObj != null) {
							// When succ is "false", the screen closes either way; the toast
							// depends on data.can_buy, and a missing data or can_buy value throws
							// and selects the off-shelf message instead.
							if (jsonObj.getString("succ").equals("false")) {
								try {
									JSONObject data2 = jsonObj.getJSONObject("data");
									String can_buy = data2.getString("can_buy");//活动和自动下架
									if (can_buy.equals("false")) {
										Toast.makeText(ItemDetail.this, "活动已结束，不能购买", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(ItemDetail.this, "该商品已下架", Toast.LENGTH_SHORT).show();
								}
								finish();
								return;
							}
							JSONObject data = jsonObj.getJSONObject("data");
							tb_url = data.getString("tb_url");
							tb_item_id = data.getString("tb_item_id");
							item_name = data.getString("item_name");
							item_pic = data.getString("item_pic");
							price_v = data.getString("item_price");
							tb_price = data.getString("tb_price");
							tb_old_price = data.getString("tb_old_price");
							brand_id = data.getString("brand_id");
							String id = data.getString("id");
							brand_name = data.getString("brand_name");
							tb_shop_name = data.getString("tb_shop_name");
							is_onsale = data.getString("is_onsale");
							String show_more = data.getString("show_more");
							if (show_more.equals("1")) {
								tmall_detail.setVisibility(View.VISIBLE);
							}else{
								tmall_detail.setVisibility(View.GONE);
							}
							title.setText(item_name);
							price.setText("￥"+price_v);
							tmall_pirce.setText("天猫价：￥"+tb_price);

							// Savings are computed as Taobao price minus this shop's price; e.g.
							// "199.00" and "159.00" give 40.00, which the float conversion shows
							// as "￥40.0".
							BigDecimal p1 = new BigDecimal(tb_price+"");
							BigDecimal p2 = new BigDecimal(price_v+"");
							BigDecimal p3 = p1.subtract(p2);  
							float value = (float) p3.doubleValue();
							earn.setText("￥"+value);
							old_price.setText("原价：￥"+tb_old_price);//天猫原价
							item_number.setText("商品编号："+id);
							item_brand.setText("品        牌："+brand_name);
							item_shop.setText("店        铺："+tb_shop_name);
							
							num_count.setText(count+"");
							
							// Makes the image a square as wide as Config.WIDTH, placed under the
							// view with id top.
							RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(Config.WIDTH, Config.WIDTH*600/600);
							mLayoutParams.addRule(RelativeLayout.BELOW, R.id.top);
							image_p.setLayoutParams(mLayoutParams);
							Bitmap bitmap = asyncImageLoader.loadDrawable(item_pic, new ImageCallback() {
								public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
									if (imageDrawable != null) {
										image_p.setImageBitmap(imageDrawable);
									} 
								}
							});
							// A non-null return is shown at once; otherwise the callback above
							// sets the image when it receives a bitmap.
							if (bitmap != null) {
								image_p.setImageBitmap(bitmap);
							} 
							
							// Each sku entry gives one color and its list of sizes; size_list gets
							// entry i before addLayout(color, i), because addLayout reads
							// size_list.get(0) when it builds the first color.
							JSONArray item_sku = data.getJSONArray("item_sku");
							for (int i = 0; i < item_sku.length(); i++) {
								String color = item_sku.getJSONObject(i).getString("color");
								JSONArray size = item_sku.getJSONObject(i).getJSONArray("size");
								
								ArrayList<String> list = new ArrayList<String>();
								for (int j = 0; j < size.length(); j++) {
									String size_value = size.getString(j);
									list.add(size_value);
								}
								size_list.add(list);
								addLayout(color, i);
							}
							
						}
					} catch (JSONException e) {
					}
					break;
				case 5:
					
					// The dialog shown when the add-to-cart request started is closed before the
					// reply is read, whatever the reply holds.
					progressDialog.cancel();
					try {
						if (jsonObj_cart != null) {
							if (jsonObj_cart.getString("succ").equals("true")) {
								// On success the popup offering the cart, keep-shopping and cancel
								// buttons is shown centered over the add_cart view.
								popupWindow.showAtLocation((View) findViewById(R.id.add_cart), Gravity.CENTER, 0, 0);
							}else{
								JSONObject data2 = jsonObj_cart.getJSONObject("data");
								String can_buy = data2.getString("can_buy");//活动和自动下架
								if (can_buy.equals("false")) {
									Toast.makeText(ItemDetail.this, "活动已结束，不能购买", Toast.LENGTH_SHORT).show();
								}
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
	 * Entry i holds the size strings for the color at index i in list_button.
	 */
	ArrayList<ArrayList<String>> size_list = new ArrayList<ArrayList<String>>();
	
	
	@Override
	protected void onResume() {
		super.onResume();
		token = getSharedPreferences("user_info", MODE_PRIVATE).getString("token", "1");
	}
	
	/**
	 * Needs setContentView to have run, since it looks up views in the item_detail layout; the
	 * popup's own buttons are looked up in the separately inflated item_show view.
	 */
	void init(){
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("添加中......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		
		id = getIntent().getStringExtra("id");
		// Without an "id" extra the screen falls back to a fixed item id.
		if (id == null) {
			id = "1273";
		}
		
		view = LayoutInflater.from(this).inflate(R.layout.item_show, null);
		popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT, true);
		// Setting a background drawable is what lets the PopupWindow close on an outside touch or
		// the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		cart = (Button ) view.findViewById(R.id.cart);
		cart.setOnClickListener(this);
		guang = (Button ) view.findViewById(R.id.guang);
		guang.setOnClickListener(this);
		cancle = (Button ) view.findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		
		tmall_detail = (RelativeLayout ) findViewById(R.id.tmall_detail);
		tmall_detail.setOnClickListener(this);
		
		color_relative = (RelativeLayout ) findViewById(R.id.color_relative);
		size_relative = (RelativeLayout ) findViewById(R.id.size_relative);
		my_cart = (Button ) findViewById(R.id.my_cart);
		add_cart = (Button ) findViewById(R.id.add_cart);
		tel = (TextView)findViewById(R.id.tel);
		tel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:000-00000000"));
				startActivity(intent);
			}
		});
		tmall_go = (Button ) findViewById(R.id.tmall_go);
		earn = (TextView ) findViewById(R.id.earn);
		title = (TextView ) findViewById(R.id.title);
		price = (TextView ) findViewById(R.id.price);
		tmall_pirce = (TextView ) findViewById(R.id.tmall_pirce);
		old_price = (TextView ) findViewById(R.id.old_price);
		item_number = (TextView ) findViewById(R.id.item_number);
		item_brand = (TextView ) findViewById(R.id.item_brand);
		item_shop = (TextView ) findViewById(R.id.item_shop);
		image_p = (ImageView ) findViewById(R.id.image_p);
		back = (ImageView ) findViewById(R.id.back);
		back.setOnClickListener(this);
		down = (Button ) findViewById(R.id.down);
		add = (Button ) findViewById(R.id.add);
		num_count = (EditText ) findViewById(R.id.num_count);
		add.setOnClickListener(this);
		down.setOnClickListener(this);
		tmall_go.setOnClickListener(this);
		add_cart.setOnClickListener(this);
		my_cart.setOnClickListener(this);
	}

	/**
	 * Shared click handler for the main layout and the popup's buttons, dispatched on view id.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.guang:
			finish();
			break;
		case R.id.tmall_go:
			Intent taobao = new Intent(this, TaobaoActivity.class);
			taobao.putExtra("name", brand_name);
			taobao.putExtra("url", tb_url);//天猫连接
			taobao.putExtra("from", "zdm");
			startActivity(taobao);
			break;
		case R.id.tmall_detail:
			Intent taobao2 = new Intent(this, TaobaoActivity.class);
			taobao2.putExtra("name", brand_name);
			taobao2.putExtra("url", "http://shop.example/appview/itemshowmore?id="+id);
			taobao2.putExtra("from", "zdm");
			startActivity(taobao2);
			break;
		case R.id.down:
			count--;
			// Count never drops below 1: pressing down at 1 goes to 0 and is reset to 1.
			if (count == 0) {
				count = 1;
			}
			num_count.setText(count+"");
			break;
		case R.id.add:
			count++;
			num_count.setText(count+"");
			break;
		case R.id.my_cart:
		// Reached from my_cart in the main layout or cart in the popup; the popup is dismissed
		// only when it is showing, so the main-layout path leaves nothing open.
		case R.id.cart://直接跳转购物车
			if (token == null || token.equals("1")) {
				startActivity(new Intent(this, LoginActivity.class));
			}else{
				intent = new Intent(this,Cart.class);
				intent.putExtra("is_back", true);
				startActivity(intent);
				if (popupWindow!=null&&popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		   break;
		case R.id.add_cart://加入购物车 
			if (token == null || token.equals("1")) {
				startActivity(new Intent(this, LoginActivity.class));
			}else{
				progressDialog.show();
				// The request runs off the main thread and reports back only through message 5; an
				// exception is swallowed, so no message is sent and the progress dialog stays
				// until the user cancels it.
				new Thread(){
					@Override
					public void run() {
						try {
							List<NameValuePair> valuePair=new ArrayList<NameValuePair>();
							valuePair.add(new BasicNameValuePair("id", id));
							valuePair.add(new BasicNameValuePair("size", size_select));
							valuePair.add(new BasicNameValuePair("color", color_select));
							// This sends the text in the count field, as typed or set by the add
							// and down buttons.
							valuePair.add(new BasicNameValuePair("count", num_count.getText().toString()));
							jsonObj_cart = Config.getMethod(ItemDetail.this, "http://shop.example/app/android/api/addtocart", valuePair);
							handler.sendEmptyMessage(5);
						} catch (Exception e) {
						}
					};
				}.start();
			}
			break;
		case R.id.cancle:
			if (popupWindow!=null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		   break;
		}
	}
	
	/**
	 * Adds one color button at index i in a grid of four per row, using ids 1000 + i so each
	 * button can be placed relative to the one before it.
	 */
	public void addLayout(String a,int i) {  
        View convertView = LayoutInflater.from(this).inflate(R.layout.item_detail_list, null);  
        convertView.setId(1000 + i);  
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  
                RelativeLayout.LayoutParams.WRAP_CONTENT);  
        // Index 0 has no rules and sits at the top left; 1 to 3 go right of the previous button;
        // 4, 8 and so on start a new row below the previous one; others, e.g. 5, sit right of id
        // 1004 and align to its bottom.
        if (i != 0) {  
            if (i < 4) {  
                lp.leftMargin = 10;  
                lp.addRule(RelativeLayout.RIGHT_OF, 1000 + i - 1);  
            } else {  
                if (i % 4 == 0) {  
                    lp.topMargin = 20;  
                    lp.addRule(RelativeLayout.BELOW, 1000 + i - 1); 
                } else {  
                	lp.leftMargin = 10;  
                	lp.addRule(RelativeLayout.ALIGN_BOTTOM, 1000 + i - 1);  
                	lp.addRule(RelativeLayout.RIGHT_OF, 1000 + i - 1);  
                }  
            }  
        }  
        convertView.setLayoutParams(lp);  
        Button item = (Button)convertView.findViewById(R.id.item);
        item.setText(a);  
        // The first color starts selected, and its sizes are built here, which is why size_list
        // must already hold entry 0.
        if (i==0) {
        	item.setBackgroundResource(R.drawable.round_corners_inside_box_inside_black);
			item.setTextColor(Color.WHITE);
			color_select = a;
			
			ArrayList<String> arrayList = size_list.get(0);
			for (int j = 0; j < arrayList.size(); j++) {
				addLayout_size(arrayList.get(j),j);
			}
		}
        list_button.add(item);
        
        item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// i is captured per button, so each listener knows its own index into list_button
				// and size_list.
				int k = i;
				color_select = list_button.get(k).getText().toString();
				for (int j = 0; j < list_button.size(); j++) {
					if (j == k) {
						list_button.get(j).setBackgroundResource(R.drawable.round_corners_inside_box_inside_black);
						list_button.get(j).setTextColor(Color.WHITE);
					}else{
						list_button.get(j).setBackgroundResource(R.drawable.round_corners_inside_box2);
						list_button.get(j).setTextColor(Color.BLACK);
					}
					// Rebuilds the size row from this color's sizes after clearing the old buttons
					// and views; addLayout_size then selects the first size again through its
					// index-0 case.
					ArrayList<String> arrayList = size_list.get(k);
					list_button_size.clear();
					size_relative.removeAllViews();
					for (int j2 = 0; j2 < arrayList.size(); j2++) {
						addLayout_size(arrayList.get(j2),j2);
					}
				}
			}
		});
        
        color_relative.addView(convertView);
    }  
	
	/**
	 * Builds one size button with the same four-per-row placement as addLayout; the ids 1000 + i
	 * also occur in the color row, but each row only refers to ids inside its own layout.
	 */
	public void addLayout_size(String a,int i) {  
        View convertView = LayoutInflater.from(this).inflate(R.layout.item_detail_list, null);  
        convertView.setId(1000 + i);  
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  
                RelativeLayout.LayoutParams.WRAP_CONTENT);  
        Log.i("sun", "item_v"+a);
        if (i != 0) {  
            if (i < 4) {  
                lp.leftMargin = 10;  
                lp.addRule(RelativeLayout.RIGHT_OF, 1000 + i - 1);  
            } else {  
                if (i % 4 == 0) {  
                    lp.topMargin = 20;  
                    lp.addRule(RelativeLayout.BELOW, 1000 + i - 1); 
                } else {  
                	lp.leftMargin = 10;  
                	lp.addRule(RelativeLayout.ALIGN_BOTTOM, 1000 + i - 1);  
                	lp.addRule(RelativeLayout.RIGHT_OF, 1000 + i - 1);  
                }  
            }  
        }  
        convertView.setLayoutParams(lp);  
        Button item = (Button)convertView.findViewById(R.id.item);
        item.setText(a);  
        // The first size of a row starts selected, so size_select always matches the highlighted
        // button after each rebuild.
        if (i == 0) {
			size_select = a;
			item.setBackgroundResource(R.drawable.round_corners_inside_box_inside_black);
        	item.setTextColor(Color.WHITE);
		}
        
        list_button_size.add(item);
        
        item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int k = i;
				// Only the size buttons are restyled here, so the chosen color is kept.
				size_select = list_button_size.get(k).getText().toString();
				for (int j = 0; j < list_button_size.size(); j++) {
					if (j == k) {
						list_button_size.get(j).setBackgroundResource(R.drawable.round_corners_inside_box_inside_black);
						list_button_size.get(j).setTextColor(Color.WHITE);
					}else{
						list_button_size.get(j).setBackgroundResource(R.drawable.round_corners_inside_box2);
						list_button_size.get(j).setTextColor(Color.BLACK);
					}
				}
			}
		});
        
        size_relative.addView(convertView);
    }  
	
	/**
	 * Runs on the thread started in onCreate; the reply is kept in jsonObj and only read in
	 * handler case 1, so a failed call leaves the screen unfilled.
	 */
	@Override
	public void run() {
		try {
			List<NameValuePair> valuePair=new ArrayList<NameValuePair>();
			valuePair.add(new BasicNameValuePair("id", id));
			jsonObj = Config.getMethod(ItemDetail.this, "http://shop.example/app/android/api/itemdetail", valuePair);
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
