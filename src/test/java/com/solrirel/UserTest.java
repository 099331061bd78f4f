/*
 * Covers the signed-in user area. The first test logs in with the sina_login button and checks the
 * name, avatar and brand count, then follows a brand in the wardrobe list. It goes on through the
 * brand feed, likes, saved posts, history and the home followed tab, and checks that those feeds
 * page. The second test drives the QQ log-in by calling the backend's callback itself and handing
 * the redirect to the web screen's WebViewClient.
 */
package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * Looks up the embedded activity an ActivityGroup started under the given id;
	 * LocalActivityManager gives null before that id has been started, which the followed-tab wait
	 * relies on.
	 */
	static Activity child(Activity group, String id) {
		return ((ActivityGroup) group).getLocalActivityManager().getActivity(id);
	}

	@Test
	public void logInUserPageBrandsFeedLikesAndFollowedTab() throws Exception {
		Activity main = Host.start();
		Host.tap(main.findViewById(R.id.me_relative));
		Activity login = Host.next();
		Host.tap(login.findViewById(R.id.sina_login));
		Activity user = Host.next();
		assertEquals(UserActivity.class, user.getClass());
		assertEquals("User 1000001", ((TextView) user.findViewById(R.id.name)).getText().toString());
		Host.waitFor("the avatar", () -> ((android.widget.ImageView) user.findViewById(R.id.icon)).getDrawable() != null);
		// The expected count is read from the getUserBrand answer rather than fixed, so it holds
		// for any starting number of brands.
		int brands = Host.get("getUserBrand").getJSONObject("data").getJSONArray("my_brand").length();
		Button mybrand = (Button) user.findViewById(R.id.mybrand);
		Host.waitFor("the brand count", () -> mybrand.getText().toString().equals("" + brands));

		Host.tap(mybrand);
		Activity wardrobe = Host.next();
		ListView rows = (ListView) wardrobe.findViewById(R.id.list);
		Host.waitFor("the brands", () -> rows.getChildCount() > 0);
		// The last row's guanzhu button is tapped, and the wait holds until the backend lists
		// exactly one brand more than before.
		Host.tap(rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.guanzhu));
		Host.waitFor("the follow", () -> Host.get("getUserBrand").getJSONObject("data").getJSONArray("my_brand").length() == brands + 1);
		Host.tap(wardrobe.findViewById(R.id.back));
		// The result of returning from MyWardrobe is delivered by hand with request code 30; the
		// button must then show the new count, for example 3 when 2 brands were followed before.
		shadowOf(user).receiveResult(new Intent(user, MyWardrobe.class), 30, null);
		assertEquals("" + (brands + 1), mybrand.getText().toString());

		// with every brand followed, the feed and the followed tab run to a second page
		for (int aid = 101; aid <= 110; aid++) {
			Host.get("watchbrand?aid=" + aid);
		}
		Host.tap(user.findViewById(R.id.brand));
		MultiColumnListView feed = (MultiColumnListView) child(user, "brand").findViewById(R.id.list);
		Host.waitFor("the brand feed", () -> feed.getAdapter().getCount() == 12);
		Host.failedPageAskedAgain(feed, "brandfeed", 22);

		// Item 5011 is liked only when its button's label is not the liked text, so the test works
		// whether or not it was liked before; the wait then looks for that id in mylikelist.
		Activity detail = Host.launch(new Intent(user, ProfileActivity.class).putExtra("id", "5011"));
		Host.waitFor("the detail", () -> ((TextView) detail.findViewById(R.id.love_count)).length() > 0);
		if (!((Button) detail.findViewById(R.id.love)).getText().toString().equals("已喜欢")) {
			detail.findViewById(R.id.love).performClick();
		}
		Host.waitFor("the like", () -> Host.get("mylikelist").toString().contains("\"5011\""));
		Host.tap(user.findViewById(R.id.like));
		// The like tab is itself an ActivityGroup, so its product list sits two child lookups
		// deep.
		Activity likes = child(child(user, "like"), "product");
		MultiColumnListView liked = (MultiColumnListView) likes.findViewById(R.id.list);
		Host.waitFor("my likes", () -> liked.getAdapter().getCount() > 3);

		Activity weibo = Host.launch(new Intent(user, WeiboRecActivity.class));
		MultiColumnListView posts = (MultiColumnListView) weibo.findViewById(R.id.list);
		// The list's first child is its inner ListView, so rows are read from there. Clicking the
		// love control of the second visible row must leave at least one entry in the like tab's
		// info list.
		Host.waitFor("the posts", () -> ((ListView) posts.getChildAt(0)).getChildCount() > 1);
		((ListView) posts.getChildAt(0)).getChildAt(1).findViewById(R.id.love_relative).performClick();
		child(user, "like").findViewById(R.id.info).performClick();
		MultiColumnListView saved = (MultiColumnListView) child(child(user, "like"), "info").findViewById(R.id.list);
		assertTrue(saved.getAdapter().getCount() >= 1);

		// Home is taken before leaving the user page, so that its mywatch child can be looked for
		// once back has been tapped.
		Activity home = HomeTest.child(HomeTest.child((Activity) MainActivity.mainContext, "slide"), HomeActivity.class.getName());
		Host.tap(user.findViewById(R.id.history));
		assertEquals(HistoryActivity.class, child(user, "history").getClass());
		Host.tap(user.findViewById(R.id.back));
		Host.waitFor("the followed tab", () -> child(home, "mywatch") != null);
		MultiColumnListView watched = (MultiColumnListView) child(home, "mywatch").findViewById(R.id.list);
		// The followed tab's list must show 20 items before the paging check for mywatch runs.
		Host.waitFor("the followed brands' items", () -> watched.getAdapter().getCount() == 20);
		Host.failedPageAskedAgain(watched, "mywatch", 40);
	}

	@Test
	public void qqLogInThroughItsWebPage() throws Exception {
		Activity login = Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		Host.tap(login.findViewById(R.id.qq_login));
		Activity web = Host.next();
		WebView page = (WebView) web.findViewById(R.id.wv);
		String loginPage = shadowOf(page).getLastLoadedUrl();
		// The sign-in form is skipped: tencentlogin in the page url becomes tencentcallback and an
		// openid is added. Redirects are not followed, so the Location header can be read and
		// handed to the WebViewClient as a loading page would.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				loginPage.replace("tencentlogin", "tencentcallback") + "&openid=qq-1").openConnection();
		c.setInstanceFollowRedirects(false);
		String done = c.getHeaderField("Location");
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, done));
		// The web screen must report LOGGED_IN and store the token and name that the backend
		// derived from openid qq-1.
		assertEquals(WebActivity.LOGGED_IN, shadowOf(web).getResultCode());
		assertEquals("tk-qq-1", web.getSharedPreferences("user_info", 0).getString("token", "1"));
		assertEquals("User qq-1", web.getSharedPreferences("user_info", 0).getString("name", ""));
	}
}
