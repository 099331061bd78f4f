/*
 * Checks a cold start from the launcher. Splash must hand over to MainActivity, the four tab
 * buttons must exist, the body must fill with the hot wall from the test backend, and the notice
 * text must appear after a getnotice request.
 */
package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void launcherOpensTheHomeWithTheHotWallAndTheNotice() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		Host.launch(launcher);
		Activity main = Host.next();
		assertEquals(MainActivity.class, main.getClass());
		for (int id : new int[] { R.id.index_relative, R.id.guang_relative, R.id.buy_relative, R.id.me_relative }) {
			assertNotNull(main.findViewById(id));
		}
		FrameLayout body = (FrameLayout) main.findViewById(R.id.containerBody);
		// The wall is polled for a known price first; the heading and brand name are then checked
		// together in one assert.
		Host.waitFor("the hot wall", () -> Host.texts(body).contains("￥159"));
		assertTrue(Host.texts(body).containsAll(java.util.Arrays.asList("热门推荐", "Brand B")));
		Host.waitFor("the notice", () -> Host.allTexts().contains("New items every day."));
		// The request log must hold a getnotice call for nid=1, tying the notice text to that
		// request.
		assertTrue(Host.backend.requests.stream().anyMatch(r -> r.startsWith("/client/android/api/getnotice?nid=1")));
	}
}
