/*
 * Robolectric test of the home screen against the Host backend. It covers the hot wall and its
 * paging, the banner and its background thread, the weibo tab's posts with like and share, and the
 * search popup. It also checks the promo broadcast and key handling on the main screen. After a
 * brand is followed and the app restarted, it checks the followed-tabs header and the best-buy
 * banner. enter sends Enter down and then up to an edit field, and child looks up a child activity
 * by id.
 */
package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.huewu.pla.lib.MultiColumnListView;
import com.solrirel.data.UserData_love;
import com.solrirel.tool.JiuyanGallery_Viewpage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	static Activity child(Activity group, String id) {
		return ((android.app.ActivityGroup) group).getLocalActivityManager().getActivity(id);
	}

	static void enter(EditText edit) {
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void homeTabsWallBannerPostsAndSearch() throws Exception {
		Host.start();
		Activity home = child(child((Activity) MainActivity.mainContext, "slide"),
				HomeActivity.class.getName());
		Activity guang = child(home, "guang");
		MultiColumnListView wall = (MultiColumnListView) guang.findViewById(R.id.list);
		// The hot wall starts with 20 items, and 40, the count after a second 20-item page, is
		// handed with hotrec to Host.failedPageAskedAgain.
		Host.waitFor("the hot wall", () -> wall.getAdapter().getCount() == 20);
		Host.failedPageAskedAgain(wall, "hotrec", 40);

		// Host.running is asked about GuangIndexActivity, and a click on banner item 0 must open
		// HuodongActivity named Spring event.
		Host.waitFor("the banner thread", () -> Host.running(GuangIndexActivity.class));
		JiuyanGallery_Viewpage banner = (JiuyanGallery_Viewpage) guang.findViewById(R.id.banner);
		banner.performItemClick(null, 0, 0);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HuodongActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Spring event", opened.getStringExtra("name"));

		// The weibo child is looked up only after page 4 is selected, and the wait lasts until it
		// exists.
		HomeActivity.viewPager.setCurrentItem(4);
		Host.waitFor("the weibo tab", () -> child(home, "weibo") != null);
		Activity weibo = child(home, "weibo");
		MultiColumnListView posts = (MultiColumnListView) weibo.findViewById(R.id.list);
		Host.waitFor("the posts", () -> posts.getAdapter().getCount() == 10);
		// The first page holds 10 posts, and 14 is the count after the retried page adds 4.
		Host.failedPageAskedAgain(posts, "weiborec", 14);
		((ListView) posts.getChildAt(0)).setSelection(0);
		Host.waitFor("the first post", () -> ((ListView) posts.getChildAt(0)).getFirstVisiblePosition() == 0
				&& ((ListView) posts.getChildAt(0)).getChildCount() > 0);
		View heart = ((ListView) posts.getChildAt(0)).getChildAt(0).findViewById(R.id.love_relative);
		// Like state is read from UserData_love: the first click saves post 9000 and the second
		// removes it.
		UserData_love saved = new UserData_love(weibo);
		heart.performClick();
		assertTrue(saved.isSave("9000"));
		Host.idle();
		// The heart is looked up again after idling, because the row may have been rebound by
		// then.
		heart = ((ListView) posts.getChildAt(0)).getChildAt(0).findViewById(R.id.love_relative);
		heart.performClick();
		assertFalse(saved.isSave("9000"));
		((ListView) posts.getChildAt(0)).getChildAt(0).findViewById(R.id.share).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Today's pick number 1."));

		Host.tap(home.findViewById(R.id.search));
		EditText edit = (EditText) Host.popup().findViewById(R.id.edit);
		edit.setText("连衣裙");
		// Enter must start exactly one SearchActivity, carrying the typed tag.
		enter(edit);
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("连衣裙", search.getStringExtra("tag"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Reopening the popup and pressing Enter again must start nothing.
		Host.tap(home.findViewById(R.id.search));
		enter(edit);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// the hot wall's banner stops turning once the wall is gone
		((android.app.ActivityGroup) home).getLocalActivityManager().destroyActivity("guang", true);
		// Destroying the guang child must end the banner thread.
		Host.waitFor("the banner thread to end", () -> !Host.running(GuangIndexActivity.class));

		// another app's broadcast does not reach the promo popup
		android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
		other.packageName = "com.other.app";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
		// A dismiss broadcast sent from another package's context must not start the promo screen.
		RuntimeEnvironment.getApplication().createPackageContext("com.other.app", 0).sendBroadcast(new Intent("dismiss")
				.putExtra("state", "unshow").putExtra("is_show", "1").putExtra("promo_url", "http://other.example/"));
		Host.idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// the app's own, sent as the main screen sends it, still does
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("dismiss").putExtra("state", "unshow").putExtra("is_show", "1")
				.putExtra("promo_url", "http://m.app.example/promo"), com.solrirel.tool.Config.BROAD_PERMISSION);
		Host.idle();
		// Sent from the app itself with Config.BROAD_PERMISSION, the broadcast starts the promo
		// screen with its url.
		assertEquals("http://m.app.example/promo", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));

		// keys other than back go on to the screens and the system; back after the home tab asks first
		Activity main = (Activity) MainActivity.mainContext;
		// A key that is not handled makes dispatchKeyEvent return false, so the key goes on to the
		// system.
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		Host.tap(main.findViewById(R.id.index_relative));
		// On the index tab, a first back press only shows the toast checked below.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		Host.logIn();
		// The stored token is kept so that it can be handed to Host.secretsNeverInPlain at the
		// end.
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getString("token", "1");
		// Brand 101 is followed on the backend before the restart, so that home shows the followed
		// header.
		Host.get("watchbrand?aid=101");
		Host.restart();
		HomeActivity followed = (HomeActivity) child(child((Activity) MainActivity.mainContext, "slide"), HomeActivity.class.getName());
		Host.waitFor("the followed header", () -> followed.viewList.get(0).getVisibility() == View.VISIBLE);
		// Going from 4 down to 0, each header click must select the page with the same index.
		for (int i = 4; i >= 0; i--) {
			followed.viewList.get(i).performClick();
			assertEquals(i, HomeActivity.viewPager.getCurrentItem());
		}

		JiuyanGallery_Viewpage bestBuy = (JiuyanGallery_Viewpage) child(followed, "guang").findViewById(R.id.banner);
		// Banner position 1 must return to the main activity and switch home to tab 3, creating
		// the buy child and leaving PushMessageReceiver.BUY false.
		bestBuy.performItemClick(null, 1, 0);
		assertEquals(MainActivity.mainContext, Host.next());
		Activity slide = child((Activity) MainActivity.mainContext, "slide");
		Host.waitFor("the best-buy tab", () -> HomeActivity.viewPager.getCurrentItem() == 3);
		assertNotNull(child(child(slide, HomeActivity.class.getName()), "buy"));
		assertFalse(PushMessageReceiver.BUY);
		// Unfollows brand 101 before the token check.
		Host.get("cancelwatchbrand?aid=101");
		Host.secretsNeverInPlain(token);
	}
}
