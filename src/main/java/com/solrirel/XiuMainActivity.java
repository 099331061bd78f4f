/*
 * Hosts three tabs (home, cart and orders) inside one FrameLayout. Each tab is an activity started
 * through the LocalActivityManager, and its decor view is added to the container. The selected
 * button gets the round_corners_inside_box_hui background and the others
 * round_corners_inside_box2. A tab is chosen by a button click, by the int extra position (0 home,
 * 1 cart, 2 orders) through onNewIntent, or by the same extra in a broadcast handled by the inner
 * receiver. Cart and orders require a token other than "1"; otherwise LoginActivity is started
 * with extra xiu set to the requested position.
 */
package com.solrirel;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

@SuppressWarnings("deprecation")
public class XiuMainActivity extends ActivityGroup implements OnClickListener {

	Button home,cart,myorders;
	FrameLayout container = null;
	/**
	 * Read from the user_info preferences in init, onNewIntent, onResume and the receiver, so each
	 * tab switch sees the latest login state.
	 */
	String token;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xiu_main);
		init();
		// A plain launch has position 0 and keeps the home tab that init shows. A non-zero
		// position goes through onNewIntent so that the cart and orders login checks apply.
		if (getIntent().getIntExtra("position", 0) != 0) onNewIntent(getIntent());
	}

	/**
	 * Always opens the home tab first, whatever position was asked for.
	 */
	void init(){
		token = this.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token", "1");
		home = (Button)findViewById(R.id.home);
		// The label is the static HomeActivity.huodongTitle followed by the shouye string
		// resource.
		home.setText(HomeActivity.huodongTitle+getString(R.string.shouye));
		home.setOnClickListener(this);
		home.setBackgroundResource(R.drawable.round_corners_inside_box_hui);
		cart = (Button)findViewById(R.id.cart);
		cart.setOnClickListener(this);
		myorders = (Button)findViewById(R.id.myorders);
		myorders.setOnClickListener(this);
		container = (FrameLayout)findViewById(R.id.containerBody);
		// Clearing before adding keeps exactly one tab's view in the container.
		container.removeAllViews();
		// The string id keys the embedded activity in the LocalActivityManager. Each tab uses the
		// same id in every switching path: index_xiu, cart or order.
		container.addView(getLocalActivityManager().startActivity("index_xiu", new Intent(XiuMainActivity.this, SpringIndexActivity.class)).getDecorView());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			home.setBackgroundResource(R.drawable.round_corners_inside_box_hui);
			cart.setBackgroundResource(R.drawable.round_corners_inside_box2);
			myorders.setBackgroundResource(R.drawable.round_corners_inside_box2);
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("index_xiu", new Intent(this, SpringIndexActivity.class)).getDecorView());
			break;
		case R.id.cart:
			// A token of "1" means the user is not logged in
			if(token!=null&&!token.equals("1")){
				home.setBackgroundResource(R.drawable.round_corners_inside_box2);
				cart.setBackgroundResource(R.drawable.round_corners_inside_box_hui);
				myorders.setBackgroundResource(R.drawable.round_corners_inside_box2);
				container.removeAllViews();
				container.addView(getLocalActivityManager().startActivity("cart", new Intent(this, Cart.class)).getDecorView());
			}else{
				// Passes 1, the same number used as position for the cart tab.
				startActivity(new Intent(this, LoginActivity.class).putExtra("xiu", 1));
			}
			
			break;
		case R.id.myorders:	
			if(token!=null&&!token.equals("1")){
			home.setBackgroundResource(R.drawable.round_corners_inside_box2);
			cart.setBackgroundResource(R.drawable.round_corners_inside_box2);
			myorders.setBackgroundResource(R.drawable.round_corners_inside_box_hui);
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("order", new Intent(this, OrderActivity.class)
			.putExtra("url", "http://mall.example/appview/myorders")
			.putExtra("name", "我买到的商品")
			.putExtra("back_b", false)).getDecorView());
			}else{
				// Passes 2, the position number of the orders tab.
				startActivity(new Intent(this, LoginActivity.class).putExtra("xiu", 2));
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return this intent instead of the one that first launched
		// the activity.
		setIntent(intent);
		// onNewIntent runs before onResume, so the token must be read here for a login that just
		// finished to open the requested tab.
		token = this.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token", "1");
		// A missing extra defaults to 0 and selects the home tab.
		final int position = intent.getIntExtra("position", 0);
		switch (position) {
		case 0:
			home.setBackgroundResource(R.drawable.round_corners_inside_box_hui);
			cart.setBackgroundResource(R.drawable.round_corners_inside_box2);
			myorders.setBackgroundResource(R.drawable.round_corners_inside_box2);
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("index_xiu", new Intent(this, SpringIndexActivity.class)).getDecorView());
			break;
		case 1:
			if(token!=null&&!token.equals("1")){
				home.setBackgroundResource(R.drawable.round_corners_inside_box2);
				cart.setBackgroundResource(R.drawable.round_corners_inside_box_hui);
				myorders.setBackgroundResource(R.drawable.round_corners_inside_box2);
				container.removeAllViews();
				container.addView(getLocalActivityManager().startActivity("cart", new Intent(this, Cart.class)).getDecorView());
			}else{
				startActivity(new Intent(this, LoginActivity.class).putExtra("xiu", 1));
			}
			break;
		case 2:	
			if(token!=null&&!token.equals("1")){
			home.setBackgroundResource(R.drawable.round_corners_inside_box2);
			cart.setBackgroundResource(R.drawable.round_corners_inside_box2);
			myorders.setBackgroundResource(R.drawable.round_corners_inside_box_hui);
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("order", new Intent(this, OrderActivity.class)
			.putExtra("url", "http://mall.example/appview/myorders")
			.putExtra("name", "我买到的商品")
			.putExtra("back_b", false)).getDecorView());
			}else{
				startActivity(new Intent(this, LoginActivity.class).putExtra("xiu", 2));
			}
			break;
		default:
			break;
		}
		
	}
	@Override
    protected void onResume() {
    	super.onResume();
    	// The default "1" stands for no saved token, matching the checks in onClick and
    	// onNewIntent.
    	token = this.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token", "1");
    }
    
    /**
     * An inner class, so it reads and updates the outer activity's token, buttons and container
     * directly. Its switch applies the same position rules as onNewIntent.
     */
    public class AppBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Logs every received intent under the tag receiver.
        	Log.i("receiver","intent"+intent);
        	final int position = intent.getIntExtra("position", 0);
        	// read again, as in onNewIntent, so a login that just finished opens the tab it asked for
        	token = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("token", "1");
        	switch (position) {
    		case 0:
    			home.setBackgroundResource(R.drawable.round_corners_inside_box_hui);
    			cart.setBackgroundResource(R.drawable.round_corners_inside_box2);
    			myorders.setBackgroundResource(R.drawable.round_corners_inside_box2);
    			container.removeAllViews();
    			container.addView(getLocalActivityManager().startActivity("index_xiu", new Intent(XiuMainActivity.this, SpringIndexActivity.class)).getDecorView());
    			break;
    		case 1:
    			if(token!=null&&!token.equals("1")){
    				home.setBackgroundResource(R.drawable.round_corners_inside_box2);
    				cart.setBackgroundResource(R.drawable.round_corners_inside_box_hui);
    				myorders.setBackgroundResource(R.drawable.round_corners_inside_box2);
    				container.removeAllViews();
    				container.addView(getLocalActivityManager().startActivity("cart", new Intent(XiuMainActivity.this, Cart.class)).getDecorView());
    			}else{
    				startActivity(new Intent(XiuMainActivity.this, LoginActivity.class).putExtra("xiu", 1));
    			}
    			break;
    		case 2:	
    			if(token!=null&&!token.equals("1")){
    			home.setBackgroundResource(R.drawable.round_corners_inside_box2);
    			cart.setBackgroundResource(R.drawable.round_corners_inside_box2);
    			myorders.setBackgroundResource(R.drawable.round_corners_inside_box_hui);
    			container.removeAllViews();
    			container.addView(getLocalActivityManager().startActivity("order", new Intent(XiuMainActivity.this, OrderActivity.class)
    			.putExtra("url", "http://mall.example/appview/myorders")
    			.putExtra("name", "我买到的商品").putExtra("back_b", false)).getDecorView());
    			}else{
    				startActivity(new Intent(XiuMainActivity.this, LoginActivity.class).putExtra("xiu", 2));
    			}
    			break;
    		default:
    			break;
    		}
        }
    }
}
