/*
 * Robolectric tests that drive the brand screens against the test backend reached through Host,
 * each starting from Host.setUp. The first test follows and unfollows a brand and checks the
 * backend's list of the user's brands. It then opens the shop and share and pages the brand wall
 * to its second page. The second test checks that follow taps made before any page loads send
 * nothing, that the earlier Brand screen asks a failed second page again and shows its bottom bar
 * on a drag, and that reloaded recommendations still open a brand.
 */
package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrandTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void brandFollowUnfollowAndSecondPage() throws Exception {
		Host.logIn();
		// Brand 102 is the brand named Brand B in the backend's test data.
		Activity brand = Host.launch(new Intent(RuntimeEnvironment.getApplication(), NewBrand.class).putExtra("aid", "102"));
		TextView count = (TextView) brand.findViewById(R.id.count);
		// A non-empty count label is the test's sign that the brand data has arrived.
		Host.waitFor("the brand", () -> count.length() > 0);
		assertEquals("Brand B", ((TextView) brand.findViewById(R.id.title)).getText().toString());
		assertEquals("粉丝 13", count.getText().toString());
		// The brand wall runs as the child activity "brand" inside the NewBrand group, so its
		// views are found through that child. Count, share and back stay on the outer screen.
		Activity wall = ((ActivityGroup) brand).getLocalActivityManager().getActivity("brand");
		assertEquals("Brand B makes everyday fashion.", ((TextView) wall.findViewById(R.id.pinpai_intro)).getText().toString());

		// The same love view toggles. The first tap must raise the count by one and put "102"
		// among the user's brands on the backend, and the second tap must undo both.
		Host.tap(wall.findViewById(R.id.pinpai_love_relative));
		Host.waitFor("the follow", () -> count.getText().toString().equals("粉丝 14"));
		Host.waitFor("the followed brand among the user's", () -> Host.get("getUserBrand").getJSONObject("data")
				.getJSONArray("my_brand").toString().contains("\"102\""));
		Host.tap(wall.findViewById(R.id.pinpai_love_relative));
		Host.waitFor("the unfollow", () -> count.getText().toString().equals("粉丝 13"));
		// After the unfollow, my_brand must hold no object at all, not merely lack 102.
		assertFalse(Host.get("getUserBrand").toString().contains("my_brand\":[{"));

		// The go button opens the shop, whose intent carries the from extra zdm.
		Host.tap(wall.findViewById(R.id.go));
		Activity shop = Host.next();
		assertEquals("Brand B Shop", ((TextView) shop.findViewById(R.id.name)).getText().toString());
		assertEquals("zdm", shop.getIntent().getStringExtra("from"));
		Host.tap(brand.findViewById(R.id.share));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Brand B"));

		MultiColumnListView list = (MultiColumnListView) wall.findViewById(R.id.list);
		ListView rows = (ListView) list.getChildAt(0);
		// Each check scrolls down by half a list height, so the wait keeps scrolling until the
		// page buttons come into view.
		Host.waitFor("the page buttons", () -> {
			rows.scrollListBy(rows.getHeight() / 2);
			return wall.findViewById(R.id.next2).isShown();
		});
		Host.tap(wall.findViewById(R.id.next2));
		// The second page holds a single item, so the adapter count becomes exactly 1.
		Host.waitFor("the second page", () -> list.getAdapter().getCount() == 1);
		// Scrolling back up until the top is visible and more than one child is laid out, so the
		// click below has a child at index 1.
		Host.waitFor("its rows", () -> {
			rows.scrollListBy(-rows.getHeight() / 2);
			return rows.getFirstVisiblePosition() == 0 && rows.getChildCount() > 1;
		});
		((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
		// The clicked cell must open item 5008, the single item of page 2.
		Activity detail = Host.next();
		assertEquals("5008", detail.getIntent().getStringExtra("id"));
		Host.tap(brand.findViewById(R.id.back));
		assertTrue(brand.isFinishing());
	}

	/** Brand pages before their first page has come, the earlier brand page, and reloaded recommendations. */
	@Test
	public void followBeforeLoadEarlierBrandPageAndRecommendations() throws Exception {
		Host.logIn();
		android.content.Context app = RuntimeEnvironment.getApplication();
		// With brand marked down before both launches, each screen's first-page request fails,
		// which is why the wait below needs at least two brand requests.
		Host.backend.down.add("brand");
		Activity brand = Host.launch(new Intent(app, NewBrand.class).putExtra("aid", "102"));
		Activity wall = ((ActivityGroup) brand).getLocalActivityManager().getActivity("brand");
		Activity old = Host.launch(new Intent(app, Brand.class).putExtra("aid", "102"));
		// The earlier Brand screen hosts its wall under the child id Module1 and exposes its
		// bottom bar through static fields.
		Activity oldWall = ((ActivityGroup) old).getLocalActivityManager().getActivity("Module1");
		Host.waitFor("the failed pages", () -> IndexTest.requests("/client/android/api/brand?") >= 2);
		Host.idle();
		// Follow taps on both walls and on the bottom bar, made while no brand page has loaded,
		// must send no watchbrand request.
		for (Activity page : new Activity[] { wall, oldWall }) {
			page.findViewById(R.id.pinpai_love_relative).performClick();
		}
		Brand.bottom_love.performClick();
		Host.idle();
		assertEquals(0, IndexTest.requests("/client/android/api/watchbrand?"));
		Host.backend.down.remove("brand");

		// the earlier brand page: a failed second page is asked again, and the bottom bar shows
		// past 150 px of upward drag and hides only below 100 px
		Host.backend.down.add("brand?page=2");
		// Only page 2 fails now, so the first page loads and the wall must ask for page 2 again
		// once it is back.
		old = Host.launch(new Intent(app, Brand.class).putExtra("aid", "102"));
		oldWall = ((ActivityGroup) old).getLocalActivityManager().getActivity("Module1");
		MultiColumnListView list = (MultiColumnListView) oldWall.findViewById(R.id.list);
		ListView rows = (ListView) list.getChildAt(0);
		Host.waitFor("the failed second page", () -> IndexTest.requests("/client/android/api/brand?aid=102&page=2") > 0);
		Host.idle();
		Host.backend.down.remove("brand?page=2");
		// Jumping to the last row on each check keeps asking for the next page until all 4 items
		// are present.
		Host.waitFor("the second page asked again", () -> {
			rows.setSelection(rows.getCount() - 1);
			return list.getAdapter().getCount() == 4;
		});
		// the list's touch listener, as the list calls it while a finger drags
		View.OnTouchListener touch = org.robolectric.util.ReflectionHelpers.getField(
				org.robolectric.util.ReflectionHelpers.getField(rows, "mListenerInfo"), "mOnTouchListener");
		long t = android.os.SystemClock.uptimeMillis();
		// Finger y positions: down at 600, then 480 (120 up), then 400 (200 up, past 150, so the
		// bar shows), then back to 480 (still 120 up, above 100, so it stays).
		float[] drag = { 600, 480, 400, 480 };
		for (int i = 0; i < drag.length; i++) {
			// Each event goes straight to the listener, 1 ms after the last, at x 10; the first is
			// ACTION_DOWN and the rest are ACTION_MOVE.
			touch.onTouch(rows, android.view.MotionEvent.obtain(t, t + i, i == 0 ? android.view.MotionEvent.ACTION_DOWN
					: android.view.MotionEvent.ACTION_MOVE, 10, drag[i], 0));
		}
		assertEquals(View.VISIBLE, Brand.bottom_p.getVisibility());

		// reloaded recommendations still open and follow their own brands
		ActivityGroup me = org.robolectric.Robolectric.buildActivity(ActivityGroup.class).setup().get();
		// A bare ActivityGroup hosts WardrobeActivity as the child wardrobe, so its list can be
		// reached as on the real screen.
		me.setContentView(me.getLocalActivityManager().startActivity("wardrobe", new Intent(app, WardrobeActivity.class)).getDecorView());
		Activity wardrobe = me.getLocalActivityManager().getActivity("wardrobe");
		ListView brands = (ListView) wardrobe.findViewById(R.id.list);
		Host.waitFor("the recommendations", () -> brands.getAdapter() != null && brands.getAdapter().getCount() > 2);
		android.widget.Adapter recommend = brands.getAdapter();
		// The getUserBrand request count before the tap; the wait below needs it to rise, which
		// shows that the recommendations reloaded.
		long reloads = IndexTest.requests("/client/android/api/getUserBrand?");
		recommend.getView(recommend.getCount() - 2, null, brands).findViewById(R.id.baobao4).performClick();
		Host.waitFor("the reload", () -> IndexTest.requests("/client/android/api/getUserBrand?") > reloads);
		Host.idle();
		// After the reload, the last row's baobao1 view must start NewBrand with an aid extra.
		recommend.getView(recommend.getCount() - 1, null, brands).findViewById(R.id.baobao1).performClick();
		Intent opened = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewBrand.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getStringExtra("aid") != null);
	}
}
