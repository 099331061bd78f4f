/*
 * Robolectric test of the item detail screen against the Host backend. It opens the first item of
 * the hot wall and likes it while logged out, so the like is queued in UserData. It then checks
 * share and back, logs in and restarts, after which the queue must be sent and emptied. Finally it
 * likes a detail opened by id, which sends the like at once, and reopens an item from the history
 * wall. openFirstOfHotWall reaches the wall through the main, slide, home and guang child
 * activities.
 */
package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.solrirel.data.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	static Activity openFirstOfHotWall() throws Exception {
		Activity guang = HomeTest.child(HomeTest.child(HomeTest.child((Activity) MainActivity.mainContext, "slide"),
				HomeActivity.class.getName()), "guang");
		MultiColumnListView wall = (MultiColumnListView) guang.findViewById(R.id.list);
		// The wait needs more than one row child so that the click below has a child at index 1.
		Host.waitFor("the hot wall", () -> ((ListView) wall.getChildAt(0)).getChildCount() > 1);
		((ListView) wall.getChildAt(0)).getChildAt(1).findViewById(100).performClick();
		return Host.next();
	}

	@Test
	public void detailLikeQueuedUntilLogInAndHistory() throws Exception {
		Host.start();
		Activity detail = openFirstOfHotWall();
		// Hot-wall items open ProfileActivity, and the later checks use the id taken from its
		// intent.
		assertEquals(ProfileActivity.class, detail.getClass());
		String id = detail.getIntent().getStringExtra("id");
		Host.waitFor("the detail", () -> ((TextView) detail.findViewById(R.id.love_count)).length() > 0);
		assertEquals("Brand B 手拿包 6", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("￥159", ((TextView) detail.findViewById(R.id.price)).getText().toString());
		assertEquals("Brand B", ((TextView) detail.findViewById(R.id.brand_name)).getText().toString());

		// Liking while logged out must store the id in UserData's list.
		Host.tap(detail.findViewById(R.id.love));
		assertTrue(new UserData(detail).getList().contains(id));
		Host.tap(detail.findViewById(R.id.share));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Brand B 手拿包 6"));
		Host.tap(detail.findViewById(R.id.back));
		assertTrue(detail.isFinishing());

		Activity home = HomeTest.child(HomeTest.child((Activity) MainActivity.mainContext, "slide"), HomeActivity.class.getName());
		home.findViewById(R.id.me).performClick();
		Activity login = Host.next();
		login.findViewById(R.id.sina_login).performClick();
		// A token still reading the default "1" counts as logged out, so the wait ends once a real
		// token is stored.
		Host.waitFor("the log-in", () -> !detail.getSharedPreferences("user_info", 0).getString("token", "1").equals("1"));
		Host.waitFor("the user page", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);

		// After the restart, the queued like must reach dealuserlike with the item id, and the
		// list must then be empty.
		Host.restart();
		Host.waitFor("the queued like sent", () -> Host.backend.requests.stream().anyMatch(r -> r.contains("dealuserlike?picids=" + id)));
		Host.waitFor("the queue emptied", () -> new UserData(detail).getList().isEmpty());

		Activity again = Host.launch(new Intent(detail, ProfileActivity.class).putExtra("id", "5001"));
		Host.waitFor("the detail by id", () -> ((TextView) again.findViewById(R.id.title)).length() > 0);
		// Now logged in, a like goes directly to the like endpoint with state 1.
		again.findViewById(R.id.love).performClick();
		Host.waitFor("the like sent", () -> Host.backend.requests.stream().anyMatch(r -> r.contains("/like?id=5001&state=1")));

		Activity history = Host.launch(new Intent(detail, HistoryActivity.class));
		MultiColumnListView wall = (MultiColumnListView) history.findViewById(R.id.list);
		assertEquals(2 + 3, wall.getAdapter().getCount());
		Host.waitFor("the history", () -> ((ListView) wall.getChildAt(0)).getChildCount() > 1);
		((android.view.ViewGroup) ((ListView) wall.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		// The first cell of the wall's second child must reopen item 5001, the item liked just
		// before.
		Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("5001", reopened.getStringExtra("id"));
	}
}
