/*
 * Checks that the push id registered at start is reported at log-in, and that notification clicks
 * and itugo links open the matching screens with their parameters. tap sends the
 * notification-click broadcast to this package, link opens a VIEW intent through the splash
 * screen, and both answer the next activity started. User links open the main screen first and
 * then the user screen as a second start.
 */
package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.solrirel.tool.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * The extras come as key-then-value pairs, so their count must be even.
	 */
	static Activity tap(String key, String value, String... extras) throws Exception {
		Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra(key, value);
		for (int i = 0; i < extras.length; i += 2) {
			click.putExtra(extras[i], extras[i + 1]);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(click);
		return Host.next();
	}

	static Activity link(String url) throws Exception {
		Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
		return Host.next();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void pushIdsNotificationsAndLinks() throws Exception {
		Host.start();
		assertNotNull(SetActivity.user_id);
		// The id set at start is the same value that Config holds.
		assertEquals(SetActivity.user_id, Config.BAIDU_USERID);
		Host.logIn();
		// The userinfo request made at log-in must carry the push user id.
		Host.waitFor("the push ids at log-in", () -> Host.backend.requests.stream()
				.anyMatch(r -> r.startsWith("/client/android/api/userinfo") && r.contains("baidu_userid=" + SetActivity.user_id)));

		Activity detail = tap("itugopush", "itugo://d?id=5003");
		Host.waitFor("the pushed item", () -> text(detail, R.id.title).length() > 0);
		assertEquals("5003", detail.getIntent().getStringExtra("id"));

		Activity brand = tap("posttype", "brand", "album_id", "103");
		Host.waitFor("the pushed brand", () -> text(brand, R.id.title).equals("Brand C"));

		// The page address arrives percent-encoded inside the link, and the web view loads it
		// decoded with a query added.
		Activity page = tap("itugopush", "itugo://activity?url=http%3A%2F%2Fm.app.example%2Fevent%2Fa");
		assertEquals(HuodongActivity.class, page.getClass());
		assertEquals("活动", text(page, R.id.name));
		assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.wv))
				.getLastLoadedUrl().startsWith("http://m.app.example/event/a?"));

		Activity search = tap("posttype", "hot", "tag", "连衣裙", "type", "1", "ids", "5001");
		assertEquals(SearchActivity.class, search.getClass());
		// The pushed tag is kept in a static field of the receiver.
		assertEquals("连衣裙", PushMessageReceiver.tag);

		Activity user = tap("itugopush", "itugo://u?ids=7");
		assertEquals(MainActivity.class, user.getClass());
		// The user screen comes as a second start after the main screen.
		assertEquals(UserActivity.class, Host.next().getClass());
		assertEquals(MainActivity.class, link("itugo://u").getClass());
		assertEquals(UserActivity.class, Host.next().getClass());
		assertEquals(MainActivity.class, link("itugo://i").getClass());
		// An "i" link opens only the main screen, and nothing more is queued.
		assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Activity linkedBrand = link("itugo://p?aid=104");
		Host.waitFor("the linked brand", () -> text(linkedBrand, R.id.title).equals("Brand D"));
		Activity linkedItem = link("itugo://d?id=5010");
		Host.waitFor("the linked item", () -> text(linkedItem, R.id.title).length() > 0);
		// The title of item 5010 ends in " 10" in the backend's catalogue.
		assertTrue(text(linkedItem, R.id.title).endsWith(" 10"));
		Activity linkedPage = link("itugo://h?title=Sale&url=http%3A%2F%2Fm.app.example%2Fsale");
		assertEquals("Sale", text(linkedPage, R.id.name));
		Activity linkedSearch = link("itugo://g?type=1&tag=T恤&tid=5002");
		assertEquals("T恤", linkedSearch.getIntent().getStringExtra("tag"));
		Activity paid = link("itugo://pay?id=88&price=99");
		// A pay link goes straight to the success screen.
		assertEquals(Pay_Over.class, paid.getClass());
	}
}
