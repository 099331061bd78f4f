package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;

import com.solrirel.data.UserData;
import com.solrirel.data.UserData_H;
import com.solrirel.data.UserData_love;
import com.solrirel.tool.AsyncImageLoader;
import com.solrirel.tool.Config;
import com.solrirel.tool.ImageWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	Activity activity;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static ImageWrapper item(String id) {
		ImageWrapper iw = new ImageWrapper();
		iw.setId(id);
		iw.setTitle("t" + id);
		iw.setNew_width("200");
		iw.setNew_height("300");
		return iw;
	}

	@Test
	public void localStoresKeepOneEntryEachAndTheirOrder() {
		UserData_H history = new UserData_H(activity);
		history.saveUser(item("1"));
		history.saveUser(item("2"));
		history.saveUser(item("1"));
		assertEquals(2, history.getList().size());
		assertEquals("1", history.getList().get(0).getId());
		assertEquals("300", history.getList().get(0).getNew_height());

		UserData likes = new UserData(activity);
		likes.saveUser("7");
		likes.saveUser("7");
		likes.saveUser("8");
		likes.delUid("8");
		assertEquals(java.util.Arrays.asList("7"), likes.getList());
		likes.del();
		assertTrue(likes.getList().isEmpty());

		UserData_love saved = new UserData_love(activity);
		HashMap<String, Object> post = new HashMap<String, Object>();
		post.put("wid", "9");
		post.put("attitudes_count", "12");
		post.put("time", null);
		saved.saveUser(post);
		assertEquals("12", saved.getInfo("9").get("attitudes_count"));
		assertNull(saved.getList().get(0).get("time"));
		saved.delUid("9");
		assertFalse(saved.isSave("9"));
	}

	@Test
	public void imagesArriveOnTheMainThreadAndFailuresAsNull() throws Exception {
		AsyncImageLoader loader = new AsyncImageLoader(2);
		AtomicReference<Bitmap> got = new AtomicReference<Bitmap>();
		AtomicReference<Thread> on = new AtomicReference<Thread>();
		String url = "http://img.example/pic/1_x.jpg";
		assertNull(loader.loadDrawable(url, (bitmap, u) -> { got.set(bitmap); on.set(Thread.currentThread()); }));
		Host.waitFor("the image", () -> on.get() != null);
		assertNotNull(got.get());
		assertEquals(Looper.getMainLooper().getThread(), on.get());
		assertNotNull(loader.loadDrawable(url, (bitmap, u) -> { }));

		on.set(null);
		loader.loadDrawable("", (bitmap, u) -> { got.set(bitmap); on.set(Thread.currentThread()); });
		Host.waitFor("the failure", () -> on.get() != null);
		assertNull(got.get());
	}

	@Test
	public void apiRequestsOfflineAnswerNullAndSaySo() throws Exception {
		shadowOf((android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		Host.backend.down.add("getnotice");
		AtomicReference<Object> answer = new AtomicReference<Object>("none");
		Thread worker = new Thread(() -> answer.set(Config.getMethod(activity, "http://shop.example/client/android/api/getnotice",
				new java.util.ArrayList<org.apache.http.NameValuePair>())));
		worker.start();
		worker.join();
		assertNull(answer.get());
		Host.idle();
		assertEquals("网络不可用", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageUrlsGetTheAppParametersAndTheTokenOnlyOnAppHosts() {
		activity.getSharedPreferences("user_info", 0).edit().putString("token", "tk-9").commit();
		WebView page = new WebView(activity);
		Config.loadUrl(activity, page, "http://m.app.example/a#top");
		String other = shadowOf(page).getLastLoadedUrl();
		assertTrue(other, other.startsWith("http://m.app.example/a?&_channel="));
		assertTrue(other.endsWith("&_token=#top"));
		Config.loadUrl(activity, page, "http://m.shopfeed.example/a?x=1");
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://m.shopfeed.example/a?x=1&_channel="));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&_token=tk-9"));
	}
}
