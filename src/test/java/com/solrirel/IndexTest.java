/*
 * Drives the index tab end to end against the backend. It checks that the feed, banner and brand
 * galleries load, that a pull refresh reloads page one and rebuilds the tag rows, and that a
 * failed page is asked for again. Taps on the banner, a brand and a tag open the matching screens.
 * An older index screen must stop its banner thread when destroyed, and destroying the tab must
 * drop its receivers.
 */
package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * Answers null when no child runs under that id.
	 */
	static Activity child(Activity group, String id) {
		return ((ActivityGroup) group).getLocalActivityManager().getActivity(id);
	}

	static long requests(String path) {
		// Counts logged requests by prefix, so a prefix that ends in a query selects a single
		// page.
		return Host.backend.requests.stream().filter(r -> r.startsWith(path)).count();
	}

	@Test
	public void indexFeedBannerBrandsTagsRefreshAndMore() throws Exception {
		// Five brands give an odd count, so the last gallery item holds one brand.
		Host.backend.hotBrands = 5;
		Activity main = Host.start();
		main.findViewById(R.id.index_relative).performClick();
		Activity index = child(main, "index");
		Activity feed = child(index, "Module1");
		MultiColumnListView list = (MultiColumnListView) feed.findViewById(R.id.list);
		// Ten is the size of page one in the backend's feed.
		Host.waitFor("the feed", () -> list.getAdapter().getCount() == 10);
		Gallery banner = (Gallery) feed.findViewById(R.id.banner);
		Gallery brands = (Gallery) feed.findViewById(R.id.brand_gallery);
		RelativeLayout rows = (RelativeLayout) feed.findViewById(R.id.relative_all);
		Host.waitFor("the banner", () -> banner.getAdapter() != null && brands.getAdapter() != null);
		for (int i = 0; i < 4; i++) {
			// The tag rows take ids from 1000 upward, and four must exist.
			assertNotNull(rows.findViewById(1000 + i));
		}
		// Kept so that, after the refresh, the rows can be shown to have been replaced rather than
		// added to.
		int shown = rows.getChildCount();
		// five hot brands: two pairs and the fifth alone
		View last = brands.getAdapter().getView(2, null, brands);
		// Gallery item 2 shows brand index 4, the fifth, in its first slot while the second slot
		// is gone.
		assertEquals(Host.backend.catalogue.getJSONArray("brands").getJSONObject(4).getString("name"),
				((TextView) last.findViewById(R.id.brand_name)).getText().toString());
		assertEquals(View.GONE, last.findViewById(R.id.brand_name2).getVisibility());

		long before = requests("/client/android/api/newindex?page=1");
		View firstRow = rows.findViewById(1000);
		ListView inner = (ListView) list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		inner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A down and then an up a quarter of the screen lower, 100 ms apart, make a pull-down
		// gesture on the inner list.
		inner.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + list.getResources().getDisplayMetrics().heightPixels / 4, 0));
		Host.waitFor("the refresh", () -> requests("/client/android/api/newindex?page=1") == before + 1);
		// A different view at id 1000 shows that the tag rows were built again.
		Host.waitFor("the refreshed feed", () -> rows.findViewById(1000) != firstRow && list.getAdapter().getCount() == 10);
		assertEquals(shown, rows.getChildCount());

		// Fourteen items are page one's ten plus the page that failed once and was then loaded.
		Host.failedPageAskedAgain(list, "newindex", 14);

		banner.performItemClick(null, 0, 0);
		assertEquals(HuodongActivity.class, Host.next().getClass());
		View pair = new View(feed);
		// A laid-out 200 by 100 view is passed as the clicked item; the brand opened must carry
		// aid 101.
		pair.layout(0, 0, 200, 100);
		brands.performItemClick(pair, 0, 0);
		Activity brand = Host.next();
		assertEquals("101", brand.getIntent().getStringExtra("aid"));
		Button tag = (Button) rows.findViewById(1000).findViewById(R.id.clothes_text1);
		rows.findViewById(1000).findViewById(R.id.clothes_image1).performClick();
		Activity search = Host.next();
		assertEquals(SearchActivity.class, search.getClass());
		assertEquals(tag.getText().toString(), search.getIntent().getStringExtra("tag"));

		inner.setSelection(2);
		// Selecting row 2 brings a post into view, and its share button appears once the row is
		// bound.
		Host.waitFor("a post", () -> inner.findViewById(R.id.share) != null);
		inner.findViewById(R.id.share).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Today's pick number"));
		index.findViewById(R.id.xiu).performClick();
		Gallery promo = (Gallery) index.findViewById(R.id.banner2);
		Host.waitFor("the promo panel", () -> promo.getAdapter() != null && promo.getAdapter().getCount() == 4);

		// the earlier index screen turns its banner on the main thread, and stops when it goes
		IndexRefreshActivity earlier = (IndexRefreshActivity) Host.launch(new Intent(main, IndexRefreshActivity.class));
		// A position above 1 means the banner has stepped at least once.
		Host.waitFor("the banner turning", () -> earlier.cu_position > 1);
		Host.destroy(earlier);
		Host.waitFor("the banner thread to end", () -> !Host.running(IndexRefreshActivity.class));

		// the tab and its feed let go of their broadcasts when they are destroyed
		((ActivityGroup) main).getLocalActivityManager().destroyActivity("index", true);
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : org.robolectric.Shadows.shadowOf(main.getApplication()).getRegisteredReceivers()) {
			// A receiver whose class is top level has no enclosing class; it yields null and
			// passes.
			Class<?> owner = w.broadcastReceiver.getClass().getEnclosingClass();
			assertTrue(w.broadcastReceiver.toString(), owner != IndexActivity.class && owner != IndexPictureWallActivity.class);
		}
	}
}
