package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	static WebView page(Activity a) {
		return (WebView) a.findViewById(R.id.wv);
	}

	/** The page's side of a tapped link: the screen's WebViewClient is asked, as a WebView asks it. */
	static boolean follow(Activity a, String url) {
		WebViewClient client = shadowOf(page(a)).getWebViewClient();
		return client.shouldOverrideUrlLoading(page(a), url);
	}

	static String shared() {
		return UMServiceFactory.getUMSocialService("c", RequestType.SOCIAL).getConfig().url;
	}

	/** The earlier event pages: their share button, rules, shared links, and the token after a log-in. */
	@Test
	public void earlierEventPagesKeepTheRulesAndTheToken() throws Exception {
		Activity main = Host.start();
		main.findViewById(R.id.index_relative).performClick();
		Host.waitFor("the rule page", () -> new java.io.File(android.os.Environment.getExternalStorageDirectory(), "rule.html").length() > 0);
		for (Class<?> cls : new Class<?>[] { DaPeiActivity.class, DaPeiActivity2.class }) {
			Activity page = Host.launch(new Intent(main, cls).putExtra("name", "Other event").putExtra("share", 1)
					.putExtra("url", "http://other.example/event"));
			assertTrue(follow(page, "tel:10086"));
			assertTrue(follow(page, "taobao://item/1"));
			assertEquals("file:///mnt/sdcard/rule.html?url=taobao://item/1", shadowOf(page(page)).getLastLoadedUrl());
			assertTrue(follow(page, "itugo://s?type=wx_c&url=http%3A%2F%2Fm.app.example%2Fb%3Fy%3D2&pic=http%3A%2F%2Fimg.example%2F1.jpg&content=hi"));
			assertEquals("http://m.app.example/b?y=2", shared());
			// The toast record is reset so the share check sees this page's toast, not one left
			// over from the first class.
			org.robolectric.shadows.ShadowToast.reset();
			Host.tap(page.findViewById(R.id.share_top));
			assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("Other event"));
		}
		// after a Weibo or QQ log-in the page comes again, with the token only on the app's own hosts
		for (Class<?> cls : new Class<?>[] { DaPeiActivity.class, DaPeiActivity2.class }) {
			// An authorize link takes the page away for a log-in. For Weibo the wait is for the
			// plain event url to load again, and for QQ the started activity is answered with
			// result code 20 by hand. The exact url match shows that no token was added for this
			// foreign host.
			Activity page = Host.launch(new Intent(main, cls).putExtra("name", "Other event").putExtra("url", "http://other.example/event"));
			follow(page, "https://api.weibo.com/oauth2/authorize");
			Host.waitFor("the page after the log-in", () -> "http://other.example/event".equals(shadowOf(page(page)).getLastLoadedUrl()));
			// Blanking the page first means the next assert can pass only if the QQ result reloads
			// the event url.
			page(page).loadUrl("about:blank");
			follow(page, "https://graph.qq.com/oauth2.0/authorize");
			shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, 20, null);
			assertEquals("http://other.example/event", shadowOf(page(page)).getLastLoadedUrl());
		}
	}

	@Test
	public void activityShopAndBestBuyPagesWithTheirLinks() throws Exception {
		Activity main = Host.start();
		main.findViewById(R.id.index_relative).performClick();
		Host.waitFor("the url rules", () -> main.getSharedPreferences("rule", 0).contains("rule_redirect"));
		java.io.File rulePage = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "rule.html");
		Host.waitFor("the rule page", () -> rulePage.length() > 0);

		Activity event = Host.launch(new Intent(main, HuodongActivity.class).putExtra("name", "Spring event")
				.putExtra("url", "http://m.app.example/event/spring"));
		assertEquals("Spring event", ((TextView) event.findViewById(R.id.name)).getText().toString());
		String loaded = shadowOf(page(event)).getLastLoadedUrl();
		// The event url must get query parameters after "?&", with _channel=local first and
		// _source=android later. The url is passed as the assert message so a mismatch shows it.
		assertTrue(loaded, loaded.startsWith("http://m.app.example/event/spring?&_channel=local&"));
		assertTrue(loaded.contains("&_source=android&"));
		// itugo links open native screens: p must carry aid, g must carry tag, and showdetail must
		// open ItemDetail with the id; Host.next returns the activity each one started.
		assertTrue(follow(event, "itugo://p?aid=103"));
		assertEquals("103", Host.next().getIntent().getStringExtra("aid"));
		assertTrue(follow(event, "itugo://g?type=1&tag=T恤&tid=5002"));
		assertEquals("T恤", Host.next().getIntent().getStringExtra("tag"));
		assertTrue(follow(event, "itugo://showdetail?id=700"));
		Activity item = Host.next();
		assertEquals(ItemDetail.class, item.getClass());
		assertEquals("700", item.getIntent().getStringExtra("id"));
		assertTrue(follow(event, "itugo://s?type=wx&url=http%3A%2F%2Fm.app.example%2Fa%3Fx%3D1&pic=http%3A%2F%2Fimg.example%2F1.jpg&content=hi"));
		assertEquals("http://m.app.example/a?x=1", shared());
		Host.tap(event.findViewById(R.id.share_top));
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("Spring event"));
		Host.tap(event.findViewById(R.id.back));
		assertTrue(event.isFinishing());

		// A TaobaoActivity with no url extra must start without throwing.
		Host.launch(new Intent(main, TaobaoActivity.class).putExtra("name", "No link"));
		Activity shop = Host.launch(new Intent(main, TaobaoActivity.class).putExtra("name", "Brand B Shop")
				.putExtra("url", "http://shop.example/shop/102"));
		assertEquals("Brand B Shop", ((TextView) shop.findViewById(R.id.name)).getText().toString());
		assertEquals("http://shop.example/shop/102", shadowOf(page(shop)).getLastLoadedUrl());
		assertTrue(follow(shop, "tel:10086"));
		assertEquals("http://shop.example/shop/102", shadowOf(page(shop)).getLastLoadedUrl());
		assertFalse(follow(shop, "mailto:shop@shop.example"));
		assertTrue(follow(shop, "taobao://item/1"));
		assertEquals("file:///mnt/sdcard/rule.html?url=taobao://item/1", shadowOf(page(shop)).getLastLoadedUrl());
		// Touches are sent until load_end is set, so the http link after it is followed in that
		// state, and it must then open another screen.
		Host.waitFor("the page in use", () -> {
			page(shop).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			return ((TaobaoActivity) shop).load_end;
		});
		assertTrue(follow(shop, "http://shop.example/item/2"));
		Activity item2 = Host.next();
		// Two history entries give back and forward somewhere to go. Back, forward and reload must
		// each be called exactly once; stop is tapped but not counted.
		shadowOf(page(item2)).pushEntryToHistory("http://shop.example/item/2");
		shadowOf(page(item2)).pushEntryToHistory("http://shop.example/item/3");
		Host.tap(item2.findViewById(R.id.goback));
		Host.tap(item2.findViewById(R.id.go));
		Host.tap(item2.findViewById(R.id.fresh));
		Host.tap(item2.findViewById(R.id.stop));
		assertEquals(1, shadowOf(page(item2)).getGoBackInvocations());
		assertEquals(1, shadowOf(page(item2)).getGoForwardInvocations());
		assertEquals(1, shadowOf(page(item2)).getReloadInvocations());
		Host.tap(item2.findViewById(R.id.back));
		assertTrue(item2.isFinishing());

		Activity buy = Host.launch(new Intent(main, BuyActivity.class));
		// BuyActivity must load the bestbuy page with _isApp=android first in its query. A link
		// marked _target=blank must open TaobaoActivity with the whole link, marker kept, as its
		// url extra.
		assertTrue(shadowOf(page(buy)).getLastLoadedUrl().startsWith("http://shop.example/mobile/bestbuy?_isApp=android"));
		assertTrue(follow(buy, "http://shop.example/item/5003?_target=blank"));
		Activity opened = Host.next();
		assertEquals(TaobaoActivity.class, opened.getClass());
		assertEquals("http://shop.example/item/5003?_target=blank", opened.getIntent().getStringExtra("url"));
	}
}
