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
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getString("token", "1");
		Activity home = HomeTest.child(HomeTest.child((Activity) MainActivity.mainContext, "slide"), HomeActivity.class.getName());
		home.findViewById(R.id.me).performClick();
		Activity user = Host.next();
		assertEquals(UserActivity.class, user.getClass());
		user.findViewById(R.id.set).performClick();
		SetActivity set = (SetActivity) Host.next();

		set.findViewById(R.id.tuisong1).performClick();
		Host.waitFor("the first switch", () -> !set.progressDialog.isShowing());
		assertEquals("0", Host.backend.settings(token).get("open_itugo"));
		assertEquals("1", Host.backend.settings(token).get("open_zhidemai"));
		set.findViewById(R.id.tuisong2).performClick();
		Host.waitFor("the second switch", () -> !set.progressDialog.isShowing());
		assertEquals("0", Host.backend.settings(token).get("open_zhidemai"));
		assertEquals("0", Host.backend.settings(token).get("open_itugo"));
		assertEquals(SetActivity.user_id, Host.backend.settings(token).get("user_id"));

		set.findViewById(R.id.sina_like).performClick();
		Host.waitFor("follow us", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

		set.findViewById(R.id.about).performClick();
		Activity about = Host.next();
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

		UserData queue = new UserData(set);
		queue.saveUser("5003");
		set.findViewById(R.id.clear).performClick();
		assertTrue(queue.getList().isEmpty());

		set.findViewById(R.id.exit).performClick();
		assertEquals("1", set.getSharedPreferences("user_info", 0).getString("token", "1"));
		assertTrue(set.isFinishing());
		Host.idle();
		home.findViewById(R.id.me).performClick();
		Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
