package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrandTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void brandFollowUnfollowAndSecondPage() throws Exception {
		Host.logIn();
		Activity brand = Host.launch(new Intent(RuntimeEnvironment.getApplication(), NewBrand.class).putExtra("aid", "102"));
		TextView count = (TextView) brand.findViewById(R.id.count);
		Host.waitFor("the brand", () -> count.length() > 0);
		assertEquals("Brand B", ((TextView) brand.findViewById(R.id.title)).getText().toString());
		assertEquals("粉丝 13", count.getText().toString());
		Activity wall = ((ActivityGroup) brand).getLocalActivityManager().getActivity("brand");
		assertEquals("Brand B makes everyday fashion.", ((TextView) wall.findViewById(R.id.pinpai_intro)).getText().toString());

		Host.tap(wall.findViewById(R.id.pinpai_love_relative));
		Host.waitFor("the follow", () -> count.getText().toString().equals("粉丝 14"));
		Host.waitFor("the followed brand among the user's", () -> Host.get("getUserBrand").getJSONObject("data")
				.getJSONArray("my_brand").toString().contains("\"102\""));
		Host.tap(wall.findViewById(R.id.pinpai_love_relative));
		Host.waitFor("the unfollow", () -> count.getText().toString().equals("粉丝 13"));
		assertFalse(Host.get("getUserBrand").toString().contains("my_brand\":[{"));

		Host.tap(wall.findViewById(R.id.go));
		Activity shop = Host.next();
		assertEquals("Brand B Shop", ((TextView) shop.findViewById(R.id.name)).getText().toString());
		assertEquals("zdm", shop.getIntent().getStringExtra("from"));
		Host.tap(brand.findViewById(R.id.share));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Brand B"));

		MultiColumnListView list = (MultiColumnListView) wall.findViewById(R.id.list);
		ListView rows = (ListView) list.getChildAt(0);
		Host.waitFor("the page buttons", () -> {
			rows.scrollListBy(rows.getHeight() / 2);
			return wall.findViewById(R.id.next2).isShown();
		});
		Host.tap(wall.findViewById(R.id.next2));
		Host.waitFor("the second page", () -> list.getAdapter().getCount() == 1);
		Host.waitFor("its rows", () -> {
			rows.scrollListBy(-rows.getHeight() / 2);
			return rows.getFirstVisiblePosition() == 0 && rows.getChildCount() > 1;
		});
		((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
		Activity detail = Host.next();
		assertEquals("5008", detail.getIntent().getStringExtra("id"));
		Host.tap(brand.findViewById(R.id.back));
		assertTrue(brand.isFinishing());
	}
}
