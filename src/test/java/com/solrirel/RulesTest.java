/*
 * Checks rules that hold below the screens. The local stores keep one entry per id. The image
 * loader calls back on the main thread, keeps what it loaded and reports failures as null. Reused
 * adapter rows show only the picture and taps of their current data. An offline request answers
 * null and shows a toast. Page URLs gain the app's parameters, with the token filled in only for
 * some hosts. setUp gives every test a fresh backend and a plain resumed Activity to use as
 * context.
 */
package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
	/**
	 * A bare Activity serves as the context for stores, adapters and web views.
	 */
	Activity activity;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Sizes are set as strings, the way the stores keep them.
	 */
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
		// Saving id 1 again leaves two entries; entry 0 is id 1, with the height it was saved
		// with.
		history.saveUser(item("1"));
		assertEquals(2, history.getList().size());
		assertEquals("1", history.getList().get(0).getId());
		assertEquals("300", history.getList().get(0).getNew_height());

		UserData likes = new UserData(activity);
		likes.saveUser("7");
		// The repeated 7 is kept once, delUid removes 8, and del empties the store.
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
		// A null value is saved and read back as null.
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
		// The first call answers null and reports later through the callback. The second call for
		// the same URL answers a bitmap at once, because the loader keeps what it loaded.
		assertNull(loader.loadDrawable(url, (bitmap, u) -> { got.set(bitmap); on.set(Thread.currentThread()); }));
		Host.waitFor("the image", () -> on.get() != null);
		assertNotNull(got.get());
		// The callback runs on the main looper's thread, not on the loader's worker.
		assertEquals(Looper.getMainLooper().getThread(), on.get());
		assertNotNull(loader.loadDrawable(url, (bitmap, u) -> { }));

		on.set(null);
		// A URL that cannot load reaches the same callback with a null bitmap.
		loader.loadDrawable("", (bitmap, u) -> { got.set(bitmap); on.set(Thread.currentThread()); });
		Host.waitFor("the failure", () -> on.get() != null);
		assertNull(got.get());
	}

	static HashMap<String, Object> map(Object... keysAndValues) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Arguments alternate key, value; an odd count throws past the end.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static <T> java.util.ArrayList<T> list(T... items) {
		// A mutable copy, because adapters may change the list they are given.
		return new java.util.ArrayList<T>(java.util.Arrays.asList(items));
	}

	/**
	 * Binds a view to a picture that is still loading, binds it again to one already loaded, and
	 * lets the first one come: the view keeps the picture it now stands for.
	 */
	void keepsItsOwnPicture(android.widget.BaseAdapter adapter, int slow, int ready, String slowUrl, String readyUrl, int image) throws Exception {
		AsyncImageLoader loader = new AsyncImageLoader(1);
		AtomicReference<Bitmap> loaded = new AtomicReference<Bitmap>();
		// The ready picture is loaded first, so the second bind finds it already kept.
		loader.loadDrawable(readyUrl, (bitmap, u) -> loaded.set(bitmap));
		Host.waitFor("the loaded picture", () -> loaded.get() != null);
		android.view.ViewGroup parent = new android.widget.FrameLayout(activity);
		android.view.View view = adapter.getView(slow, null, parent);
		// The same view is rebound from the slow position to the ready one before the slow picture
		// arrives.
		adapter.getView(ready, view, parent);
		// Polls until the slow picture is kept as well, since loadDrawable answers non-null only
		// then. Two idles then deliver any late callback.
		Host.waitFor("the late picture", () -> loader.loadDrawable(slowUrl, (bitmap, u) -> { }) != null);
		Host.idle();
		Host.idle();
		android.widget.ImageView shown = (android.widget.ImageView) view.findViewById(image);
		// The view must still show the ready bitmap instance; the message names the adapter that
		// failed.
		assertSame(adapter.getClass().getName(), loaded.get(), ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap());
	}

	/**
	 * A brand feed row of the given type whose logo is the picture under test.
	 */
	static HashMap<String, Object> feed(String type, String logo) {
		return map("type", type, "album_id", "101", "date", "12-15", "title", "t", "small_title", "s", "brand_name", "Brand A",
				"url", "http://shop.example/sale", "pic", "http://img.example/late/pic.jpg", "new_clogo", logo, "source", "",
				"title_b", "", "discount", "", "pic_list", new java.util.ArrayList<HashMap<String, Object>>());
	}

	@Test
	public void reusedRowsShowOnlyWhatTheyNowHold() throws Exception {
		String slow = "http://img.example/late/", ready = "http://img.example/ready/";
		keepsItsOwnPicture(new com.solrirel.adapter.GallerydAdapter(activity, list(map("url", slow + "1.jpg", "id", "1"),
				map("url", ready + "1.jpg", "id", "2"))), 0, 1, slow + "1.jpg", ready + "1.jpg", R.id.photoIcon);
		keepsItsOwnPicture(new com.solrirel.adapter.Image_Guang_Adapter(activity, list(map("pic_url", slow + "2.jpg"),
				map("pic_url", ready + "2.jpg"))), 0, 1, slow + "2.jpg", ready + "2.jpg", R.id.photoIcon);
		keepsItsOwnPicture(new com.solrirel.adapter.IndexMore_New_Adapter(activity, list(list(map("logo", slow + "3.jpg", "album_id", "1")),
				list(map("logo", ready + "3.jpg", "album_id", "2")))), 0, 1, slow + "3.jpg", ready + "3.jpg", R.id.brand1);
		keepsItsOwnPicture(new com.solrirel.adapter.Pinpai_More_Adapter(activity, list(
				list(map("brandName", "A", "picUrl", slow + "4.jpg", "albumID", "1", "recommend", "", "watch_count", "1")),
				list(map("brandName", "B", "picUrl", ready + "4.jpg", "albumID", "2", "recommend", "", "watch_count", "2")))),
				0, 1, slow + "4.jpg", ready + "4.jpg", R.id.brand_image);
		com.solrirel.adapter.BrandTimeAdapter feed = new com.solrirel.adapter.BrandTimeAdapter(activity);
		feed.setList(list(feed("6", slow + "5.png"), feed("6", ready + "5.png")));
		// Positions 2 and 3 stand for the two entries, as positions 2 to 4 cover the three-entry
		// list below.
		keepsItsOwnPicture(feed, 2, 3, slow + "5.png", ready + "5.png", R.id.icon);

		// a brand feed row keeps no tap of the kind of row it was before
		feed.setList(list(feed("4", ready + "5.png"), feed("1", ready + "5.png"), feed("6", ready + "5.png")));
		android.view.ViewGroup parent = new android.widget.FrameLayout(activity);
		android.view.View sale = feed.getView(2, null, parent);
		// A type 4 row at position 2 is rebound to the type 1 entry at 3 and must keep no listener
		// on its bottom area.
		feed.getView(3, sale, parent);
		assertFalse(sale.findViewById(R.id.bottom_relative).hasOnClickListeners());
		android.view.View fresh = feed.getView(4, null, parent);
		// A type 6 row at position 4 is rebound to the type 1 entry and must keep no listener on
		// its time view.
		feed.getView(3, fresh, parent);
		assertFalse(fresh.findViewById(R.id.time).hasOnClickListeners());
	}

	@Test
	public void apiRequestsOfflineAnswerNullAndSaySo() throws Exception {
		// The default network is marked inactive, and the api is also down, so the request cannot
		// succeed either way.
		shadowOf((android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		Host.backend.down.add("getnotice");
		AtomicReference<Object> answer = new AtomicReference<Object>("none");
		// Runs on a worker thread, since Android refuses network calls on the main thread; join
		// waits for the answer.
		Thread worker = new Thread(() -> answer.set(Config.getMethod(activity, "http://shop.example/client/android/api/getnotice",
				new java.util.ArrayList<org.apache.http.NameValuePair>())));
		worker.start();
		worker.join();
		assertNull(answer.get());
		// The idle lets the toast posted to the main thread show.
		Host.idle();
		assertEquals("网络不可用", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageUrlsGetTheAppParametersAndTheTokenOnlyOnAppHosts() {
		// commit writes the token at once, before loadUrl reads it.
		activity.getSharedPreferences("user_info", 0).edit().putString("token", "tk-9").commit();
		WebView page = new WebView(activity);
		Config.loadUrl(activity, page, "http://m.app.example/a#top");
		String other = shadowOf(page).getLastLoadedUrl();
		// For this host the parameters go in ahead of the fragment, the token stays empty, and the
		// fragment stays at the end.
		assertTrue(other, other.startsWith("http://m.app.example/a?&_channel="));
		assertTrue(other.endsWith("&_token=#top"));
		Config.loadUrl(activity, page, "http://m.shopfeed.example/a?x=1");
		// Here the existing query keeps x=1, the parameters follow with &, and the stored token
		// fills the last one.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://m.shopfeed.example/a?x=1&_channel="));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&_token=tk-9"));
	}
}
