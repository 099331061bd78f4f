/*
 * Walks the settings screen of a logged-in user from the main tab bar through UserActivity to
 * SetActivity, then checks each control against the test backend. Each tap that shows the progress
 * dialog is followed by a wait for that dialog to close, so backend reads and toast checks only
 * run after the request has ended.
 */
package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.solrirel.data.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void switchesFollowAboutClearAndLogOut() throws Exception {
		Host.start();
		Host.logIn();
		// Read after the log-in; the exit check at the end expects this same key to fall back to
		// the default "1".
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getString("token", "1");
		Activity main = (Activity) MainActivity.mainContext;
		// Taken while still logged in, so that its me button can be clicked after the exit.
		Activity home = HomeTest.child(HomeTest.child(main, "slide"), HomeActivity.class.getName());
		Host.tap(main.findViewById(R.id.me_relative));
		Activity user = HomeTest.child(main, "user");
		assertEquals(UserActivity.class, user.getClass());
		Host.tap(user.findViewById(R.id.set));
		SetActivity set = (SetActivity) Host.next();

		Host.tap(set.findViewById(R.id.tuisong1));
		Host.waitFor("the first switch", () -> !set.progressDialog.isShowing());
		// The first switch must turn off only open_itugo and the second only open_zhidemai,
		// leaving the earlier value at 0, and the stored user_id must match SetActivity's.
		assertEquals("0", Host.backend.settings(token).get("open_itugo"));
		assertEquals("1", Host.backend.settings(token).get("open_zhidemai"));
		Host.tap(set.findViewById(R.id.tuisong2));
		Host.waitFor("the second switch", () -> !set.progressDialog.isShowing());
		assertEquals("0", Host.backend.settings(token).get("open_zhidemai"));
		assertEquals("0", Host.backend.settings(token).get("open_itugo"));
		assertEquals(SetActivity.user_id, Host.backend.settings(token).get("user_id"));

		// a request that gets no answer closes its dialog and says so
		Host.backend.down.add("setting");
		// With the setting request down, both switches must end with the same failure toast, and
		// open_itugo must keep its value of 0.
		for (int control : new int[] { R.id.tuisong1, R.id.tuisong2 }) {
			Host.tap(set.findViewById(control));
			Host.waitFor("the failed switch", () -> !set.progressDialog.isShowing());
			assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		}
		assertEquals("0", Host.backend.settings(token).get("open_itugo"));
		Host.backend.down.remove("setting");
		Host.backend.down.add("watch");
		Host.tap(set.findViewById(R.id.sina_like));
		Host.waitFor("the failed follow", () -> !set.progressDialog.isShowing());
		assertEquals("关注失败", ShadowToast.getTextOfLatestToast());
		Host.backend.down.remove("watch");

		Host.tap(set.findViewById(R.id.sina_like));
		Host.waitFor("follow us", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		Host.secretsNeverInPlain(token);

		Host.tap(set.findViewById(R.id.about));
		Activity about = Host.next();
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

		UserData queue = new UserData(set);
		queue.saveUser("5003");
		Host.tap(set.findViewById(R.id.clear));
		// saveUser put one entry into the list just before, so an empty list shows that the clear
		// button emptied it.
		assertTrue(queue.getList().isEmpty());

		// Exit must drop the token and finish the screen. It must also bring the index tab back
		// into the main container and make the home me button open LoginActivity.
		Host.tap(set.findViewById(R.id.exit));
		assertEquals("1", set.getSharedPreferences("user_info", 0).getString("token", "1"));
		assertTrue(set.isFinishing());
		Host.idle();
		assertEquals(HomeTest.child(main, "index").getWindow().getDecorView(), MainActivity.container.getChildAt(0));
		home.findViewById(R.id.me).performClick();
		Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
