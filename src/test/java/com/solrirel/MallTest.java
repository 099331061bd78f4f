/*
 * Walks the mall flow against the backend. It checks the layout of the mall home rows, that a cart
 * that failed to load ignores taps, and that adding two items gives cart totals that follow
 * ticking, unticking and deleting. It then goes through order confirmation with a new address and
 * payment, where a missing answer and an unpaid order show an error and only a paid order reaches
 * the success screen. Backend switches such as down and couponShown are set before the screen that
 * reads them is launched and reset afterwards.
 */
package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MallTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	static Activity child(Activity group, String id) {
		return ((ActivityGroup) group).getLocalActivityManager().getActivity(id);
	}

	/** Opens a mall item, picks a colour and size, sets the count and adds it to the cart. */
	static void addToCart(Activity from, String id, int color, int size, int count) throws Exception {
		// The backend answers this item with two colour choices, which the wait below checks.
		Activity item = Host.launch(new Intent(from, ItemDetail.class).putExtra("id", id));
		ViewGroup colors = (ViewGroup) item.findViewById(R.id.color_relative);
		Host.waitFor("the item", () -> colors.getChildCount() == 2);
		// color and size are child indexes within the colour and size option rows.
		Host.tap(colors.getChildAt(color).findViewById(R.id.item));
		Host.tap(((ViewGroup) item.findViewById(R.id.size_relative)).getChildAt(size).findViewById(R.id.item));
		assertEquals("1", ((EditText) item.findViewById(R.id.num_count)).getText().toString());
		// The count starts at one, so count minus one taps reach it; for example, three needs two
		// taps.
		for (int i = 1; i < count; i++) {
			Host.tap(item.findViewById(R.id.add));
		}
		Host.tap(item.findViewById(R.id.add_cart));
		// Waits until the backend has logged an add for this id, then idles so the app handles the
		// answer.
		Host.waitFor("the cart add", () -> Host.backend.requests.stream().anyMatch(r -> r.startsWith("/app/android/api/addtocart?id=" + id)));
		Host.idle();
	}

	@Test
	public void cartOrderAddressAndPayment() throws Exception {
		Activity main = Host.start();
		// The main screen's "slide" child hosts HomeActivity, keyed by its class name.
		Activity home = child(child(main, "slide"), HomeActivity.class.getName());
		Host.tap(home.findViewById(R.id.xiu));
		// The tap starts a new group, and its "index_xiu" child is the mall home.
		Activity mall = child(Host.next(), "index_xiu");
		android.widget.ListView topics = (android.widget.ListView) mall.findViewById(R.id.listView);
		Host.waitFor("the mall home", () -> topics.getAdapter() != null && topics.getAdapter().getCount() > 2);
		int tagFirst = 0;
		// Every row is built fresh from the adapter. A row with the first three sections gone is
		// one led by a tag tile, and the backend's data holds exactly one.
		for (int i = 0; i < topics.getAdapter().getCount(); i++) {
			View row = topics.getAdapter().getView(i, null, topics);
			if (row.findViewById(R.id.relative_s).getVisibility() == View.GONE && row.findViewById(R.id.image_tag).getVisibility() == View.GONE
					&& row.findViewById(R.id.image_banner).getVisibility() == View.GONE) {
				// a row led by a tag tile shows the tile and the product beside it
				assertEquals(View.VISIBLE, row.findViewById(R.id.relative_s3).getVisibility());
				assertEquals(View.VISIBLE, row.findViewById(R.id.relative_s2).getVisibility());
				tagFirst++;
			}
		}
		assertEquals(1, tagFirst);

		// taps on a cart that has not loaded do nothing
		Host.backend.down.add("cart");
		// With the cart api down, this cart never loads its contents.
		Activity unloaded = Host.launch(new Intent(main, Cart.class));
		unloaded.findViewById(R.id.check_all).performClick();
		unloaded.findViewById(R.id.active).performClick();
		// Neither tap started an activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Host.backend.down.remove("cart");
		Host.logIn();
		// Item 700 with colour index 1, size index 2 and three pieces, then item 701 with the
		// first colour and size and two pieces.
		addToCart(main, "700", 1, 2, 3);
		addToCart(main, "701", 0, 0, 2);
		// The query carries size index 2 as L and colour index 1 as its percent-encoded name,
		// followed by the count.
		assertTrue(Host.backend.requests.stream().anyMatch(r -> r.startsWith("/app/android/api/addtocart?id=700&size=L&color=%E9%BB%91%E8%89%B2&count=3")));

		// Position 1 opens the group on its cart child.
		Activity xiu = Host.launch(new Intent(main, XiuMainActivity.class).putExtra("position", 1));
		Activity cart = child(xiu, "cart");
		RelativeLayout rows = (RelativeLayout) cart.findViewById(R.id.title_top);
		Host.waitFor("the cart", () -> rows.getChildCount() >= 2);
		int n = rows.getChildCount();
		TextView sum = (TextView) cart.findViewById(R.id.sum_v);
		// 305.0 covers both items. Unticking the last row leaves 177.0, so that row costs 128.0,
		// and ticking it again restores the total.
		assertEquals("￥305.0", sum.getText().toString());
		Host.tap(rows.getChildAt(n - 1).findViewById(R.id.item_check));
		assertEquals("￥177.0", sum.getText().toString());
		Host.tap(rows.getChildAt(n - 1).findViewById(R.id.item_check));
		assertEquals("￥305.0", sum.getText().toString());
		// with the coupon section hidden the total stays the plain sum as rows are ticked
		Host.backend.couponShown = false;
		Activity plain = Host.launch(new Intent(main, Cart.class));
		RelativeLayout plainRows = (RelativeLayout) plain.findViewById(R.id.title_top);
		TextView plainSum = (TextView) plain.findViewById(R.id.sum_v);
		// The plain cart shows the same n rows as the one above.
		Host.waitFor("the plain cart", () -> plainRows.getChildCount() == n);
		String total = plainSum.getText().toString();
		Host.tap(plainRows.getChildAt(n - 1).findViewById(R.id.item_check));
		Host.tap(plainRows.getChildAt(n - 1).findViewById(R.id.item_check));
		assertEquals(total, plainSum.getText().toString());
		// Restored so the remaining steps see the coupon section.
		Host.backend.couponShown = true;
		// Deleting the row that was unticked above leaves the 177.0 total.
		rows.getChildAt(n - 1).findViewById(R.id.del).performClick();
		Host.waitFor("the delete", () -> Host.backend.requests.stream().anyMatch(r -> r.startsWith("/app/android/api/delcart")));
		Host.waitFor("the new total", () -> sum.getText().toString().equals("￥177.0"));


		Host.tap(cart.findViewById(R.id.order));
		Activity confirm = Host.next();
		assertEquals(ItemConfirm.class, confirm.getClass());
		// One order row remains: the item that was not deleted.
		Host.waitFor("the order rows", () -> ((ViewGroup) confirm.findViewById(R.id.list)).getChildCount() == 1);
		assertEquals("￥177.0", ((TextView) confirm.findViewById(R.id.sum)).getText().toString());
		Host.tap(confirm.findViewById(R.id.address_relative));
		Activity address = Host.next();
		Host.waitFor("the address form", () -> address.findViewById(R.id.ok) != null);
		((EditText) address.findViewById(R.id.people_v)).setText("Li Lei");
		((EditText) address.findViewById(R.id.phone_v)).setText("13800000000");
		((EditText) address.findViewById(R.id.city_v)).setText("Shanghai");
		((EditText) address.findViewById(R.id.address_v)).setText("1 Road");
		Host.tap(address.findViewById(R.id.ok));
		// Saving finishes the address form.
		Host.waitFor("the saved address", () -> address.isFinishing());
		// The confirm screen was covered by the form; once resumed, it must show the saved name.
		Host.returnTo(confirm);
		Host.waitFor("the address shown", () -> ((TextView) confirm.findViewById(R.id.people)).getText().toString().equals("Li Lei"));

		Host.tap(confirm.findViewById(R.id.submit));
		// Submitting starts two activities in turn: the order page and then the payment page.
		Activity payPage = Host.next();
		assertEquals(OrderActivity.class, payPage.getClass());
		Activity payMoney = Host.next();
		assertEquals(Pay_Money.class, payMoney.getClass());
		String order = payMoney.getIntent().getStringExtra("order_id");
		// Everything up to the total label is stripped, leaving the amount, which is shown with no
		// decimals here.
		assertEquals("￥177", ((TextView) payMoney.findViewById(R.id.count)).getText().toString().replaceAll(".*总金额：", ""));

		// With the complete api down, the payment check gets no answer.
		Host.backend.down.add("complete");
		Host.tap(payMoney.findViewById(R.id.yes));
		Host.waitFor("no answer taken as an error", () -> "支付错误,请联系工作人员".equals(ShadowToast.getTextOfLatestToast()));
		Host.backend.down.remove("complete");
		// Reset so the next wait sees only a new toast.
		ShadowToast.reset();
		Host.tap(payMoney.findViewById(R.id.yes));
		// The api answers now, but the order is still unpaid, so the same error shows.
		Host.waitFor("the unpaid answer", () -> "支付错误,请联系工作人员".equals(ShadowToast.getTextOfLatestToast()));
		Host.backend.markPaid(order);
		// Only after the backend marks the order paid does the third tap reach the success screen.
		Host.tap(payMoney.findViewById(R.id.yes));
		Activity over = Host.next();
		assertEquals(Pay_Over.class, over.getClass());
		assertEquals("支付成功", ((TextView) over.findViewById(R.id.name)).getText().toString());
		Host.tap(over.findViewById(R.id.myorders));
		Activity orders = Host.next();
		assertEquals(XiuMainActivity.class, orders.getClass());
		// The orders tap opens the main group on its "order" child.
		assertEquals(OrderActivity.class, child(orders, "order").getClass());
	}
}
