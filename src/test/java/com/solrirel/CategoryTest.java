/*
 * Robolectric tests for category browsing and search against the Host test backend. The first test
 * walks from the home type button through the slide-out menu, the shoe groups and the tiles into a
 * search wall. It then checks pinned, menu-picked, free-word and empty-tag searches, the shoe tab
 * of the guang screen, tag pages and recommendations. The second test checks paging, the end of
 * pages and a failed pull refresh on SearchRefreshActivity. The third builds adapters directly to
 * check that reused rows and tiles act on the data they show now. The static helpers reach child
 * activities, read a search wall's items and pick from a popup list.
 */
package com.solrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.solrirel.tool.ImageWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * Looks up a child of an ActivityGroup by the id it was started under; the result is null when
	 * no child has that id.
	 */
	static Activity child(Activity group, String id) {
		return ((ActivityGroup) group).getLocalActivityManager().getActivity(id);
	}

	/** The items a search screen's wall shows. */
	static List<ImageWrapper> wall(Activity search) throws Exception {
		// The wall is the search screen's Module1 child, and it is returned only after its adapter
		// holds at least one item.
		Activity wall = child(search, "Module1");
		MultiColumnListView list = (MultiColumnListView) wall.findViewById(R.id.list);
		Host.waitFor("the wall", () -> list.getAdapter().getCount() > 0);
		return ((GuangPictureWallActivity) wall).data;
	}

	/**
	 * Taps the anchor to open its popup, then clicks the given row of the popup's list, passing
	 * row as both position and id.
	 */
	static void pick(Activity search, int anchor, int row) throws Exception {
		Host.tap(search.findViewById(anchor));
		ListView choices = (ListView) Host.popup().findViewById(R.id.list);
		choices.performItemClick(null, row, row);
	}

	@Test
	public void menuCategoryTileWallSortPriceAndSearch() throws Exception {
		Host.start();
		Activity slide = child((Activity) MainActivity.mainContext, "slide");
		Activity home = child(slide, HomeActivity.class.getName());
		Host.tap(home.findViewById(R.id.type));
		View body = slide.findViewById(R.id.sliding_body);
		// The menu counts as open once the sliding body has a positive translation, that is, once
		// it has moved to the right.
		Host.waitFor("the menu", () -> body.getTranslationX() > 0);

		Activity menu = child(slide, FenLeiActivity.class.getName());
		ListView groups = (ListView) menu.findViewById(R.id.list);
		// Two category groups are expected before switching to shoes, and the shoe groups must
		// then read in the order shown.
		Host.waitFor("the categories", () -> groups.getChildCount() == 2);
		Host.tap(menu.findViewById(R.id.shoes));
		Host.waitFor("the shoe categories", () -> Host.texts(groups).equals(java.util.Arrays.asList("鞋子推荐", "全部鞋子")));
		// The second group's fenlei view fills the fenleishow child with a grid, which must reach
		// three shoe tiles.
		Host.tap(groups.getChildAt(1).findViewById(R.id.fenlei));
		GridView tiles = (GridView) child(menu, "fenleishow").findViewById(R.id.photoGridView);
		Host.waitFor("the shoe tiles", () -> tiles.getChildCount() == 3);
		assertEquals("靴子", ((Button) tiles.getChildAt(1).findViewById(R.id.title)).getText().toString());
		// Tapping the second tile's icon opens a search titled with that tile's tag, and every
		// item on that wall must have the tag in its title.
		Host.tap(tiles.getChildAt(1).findViewById(R.id.photoIcon));
		Activity search = Host.next();
		assertEquals("靴子", ((TextView) search.findViewById(R.id.name)).getText().toString());
		for (ImageWrapper iw : wall(search)) {
			assertTrue(iw.getTitle().contains("靴子"));
		}

		// A tag search pinned to item 5029 must keep that item first, both before and after row 1
		// of the right-hand menu is picked.
		Activity pinned = Host.launch(new Intent(search, SearchActivity.class).putExtra("from", "tag")
				.putExtra("tag", "连衣裙").putExtra("id", "5029"));
		assertEquals("5029", wall(pinned).get(0).getId());
		pick(pinned, R.id.right_search, 1);
		List<ImageWrapper> hot = wall(pinned);
		assertEquals("5029", hot.get(0).getId());
		// After row 1 of the left-hand menu is picked, the column button must set the wall
		// intent's column extra to 3; the default used when reading it is 2.
		pick(pinned, R.id.left_search, 1);
		Host.tap(pinned.findViewById(R.id.column));
		assertEquals(3, child(pinned, "Module1").getIntent().getIntExtra("column", 2));
		// Index 0 is skipped because the pinned item stays first. Every other price must parse as
		// an integer of at most 200.
		for (ImageWrapper iw : wall(pinned).subList(1, wall(pinned).size())) {
			assertTrue(Integer.parseInt(iw.getPrice()) <= 200);
		}

		// A free-word search for Brand C must return exactly 4 items, all with titles that start
		// with it.
		Activity words = Host.launch(new Intent(search, SearchActivity.class).putExtra("from", "search").putExtra("tag", "Brand C"));
		List<ImageWrapper> found = wall(words);
		assertEquals(4, found.size());
		for (ImageWrapper iw : found) {
			assertTrue(iw.getTitle().startsWith("Brand C"));
		}
		// An empty tag must show the default title.
		Activity all = Host.launch(new Intent(search, SearchActivity.class).putExtra("from", "search").putExtra("tag", ""));
		assertEquals("爱图购精选", ((TextView) all.findViewById(R.id.name)).getText().toString());
		Activity wallOfAll = child(all, "Module1");
		MultiColumnListView list = (MultiColumnListView) wallOfAll.findViewById(R.id.list);
		// The first page holds 20 items, and 40 is the count a second 20-item page would bring.
		// That number is handed with the getpiclist endpoint to Host.failedPageAskedAgain.
		Host.waitFor("the first page", () -> list.getAdapter().getCount() == 20);
		Host.failedPageAskedAgain(list, "getpiclist", 40);

		Activity main = (Activity) MainActivity.mainContext;
		// Header view 2 of the guang tab must show the shoe wall, and the backend must have
		// received a request containing type=shoes.
		Host.tap(main.findViewById(R.id.guang_relative));
		GuangActivity guang = (GuangActivity) child(main, "guang");
		Host.tap(guang.viewList.get(2));
		MultiColumnListView shoes = (MultiColumnListView) guang.viewList_add.get(2).findViewById(R.id.list);
		Host.waitFor("the shoe wall", () -> shoes.isShown() && shoes.getAdapter().getCount() > 0);
		assertTrue(Host.backend.requests.stream().anyMatch(r -> r.contains("type=shoes")));

		// tag pages each keep their own activity as more are built
		String[] shoeTags = { "单鞋", "靴子", "运动鞋" };
		GuangActivity tagPages = (GuangActivity) Host.launch(new Intent(main, GuangActivity.class)
				.putExtra("title", shoeTags).putExtra("tag", shoeTags).putExtra("type", "shoes"));
		// After the third header is tapped, each of view1 to view3 must be a live child whose
		// decor view is the page stored at the same index in viewList_add.
		Host.tap(tagPages.viewList.get(2));
		for (int page = 0; page < 3; page++) {
			Activity shown = child(tagPages, "view" + (page + 1));
			assertEquals(tagPages.viewList_add.get(page), shown.getWindow().getDecorView());
			assertTrue(!shown.isDestroyed());
		}

		// a recommendation opens the search of its own tag and item
		Activity recommend = Host.launch(new Intent(main, RecommendActivity.class));
		// The started intent must carry the pic_id and tag of the second entry in list "1" of the
		// backend's likerec answer, matching the item clicked at position 1.
		GridView picks = (GridView) recommend.findViewById(R.id.photoGridView);
		Host.waitFor("the recommendations", () -> picks.getAdapter() != null && picks.getAdapter().getCount() > 1);
		picks.performItemClick(null, 1, 1);
		Intent picked = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		org.json.JSONObject second = Host.get("likerec").getJSONObject("data").getJSONArray("1").getJSONObject(1);
		assertEquals(second.getString("pic_id"), picked.getStringExtra("id"));
		assertEquals(second.getString("tag"), picked.getStringExtra("tag"));
	}

	/** The earlier search wall: a failed refresh or page ends its loading, and the last page ends the paging. */
	@Test
	public void earlierSearchWallRefreshAndPages() throws Exception {
		// Host.start returns the main activity, and its guang tab is opened before the earlier
		// search screen is launched with every filter empty and sort set to new.
		Host.tap(Host.start().findViewById(R.id.guang_relative));
		Activity search = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SearchRefreshActivity.class)
				.putExtra("from", "search").putExtra("tag", "").putExtra("type", "").putExtra("sort", "new")
				.putExtra("min", "").putExtra("max", "").putExtra("id", ""));
		MultiColumnListView list = (MultiColumnListView) search.findViewById(R.id.list);
		Host.waitFor("the first page", () -> list.getAdapter().getCount() == 20);
		ListView rows = (ListView) list.getChildAt(0);
		Host.failedPageAskedAgain(list, "getpiclist", 40);
		// Jumping to the last row on each check keeps paging until the footer shows the
		// end-of-pages text.
		Host.waitFor("the end of the pages", () -> {
			rows.setSelection(rows.getCount() - 1);
			return Host.texts(list).contains("没有更多了~~~~~~");
		});
		// The pull below is made with the list at its top.
		rows.setSelection(0);
		Host.waitFor("the top", () -> rows.getFirstVisiblePosition() == 0);
		// The refresh request is made to fail.
		Host.backend.down.add("getpiclist");
		long t = android.os.SystemClock.uptimeMillis();
		// A down at y 10 and an up 100 ms later, a quarter of the screen height lower; on a
		// 1920-pixel-high screen the up lands at y 490.
		rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10,
				10 + list.getResources().getDisplayMetrics().heightPixels / 4, 0));
		assertTrue(Host.texts(list).contains("正在刷新…"));
		// After the failed refresh, the header must return to its pull label.
		Host.waitFor("the refresh to end", () -> Host.texts(list).contains("下拉刷新"));
	}

	/** Category rows and tiles that a list reuses answer for what they show now. */
	@Test
	public void reusedCategoryRowsAndTiles() throws Exception {
		// A bare ActivityGroup serves as the adapters' context.
		Activity menu = org.robolectric.Robolectric.buildActivity(ActivityGroup.class).setup().get();
		ArrayList<java.util.HashMap<String, Object>> groups = new ArrayList<java.util.HashMap<String, Object>>();
		// Two group rows: the first has show "0" and the second has show "1".
		for (String[] row : new String[][] { { "衣服推荐", "0" }, { "全部衣服", "1" } }) {
			java.util.HashMap<String, Object> map = new java.util.HashMap<String, Object>();
			map.put("title", row[0]);
			map.put("show", row[1]);
			groups.add(map);
		}
		com.solrirel.adapter.FenleiAdapter rowsAdapter = new com.solrirel.adapter.FenleiAdapter(menu, groups, "clothes");
		View row = rowsAdapter.getView(0, null, new ListView(menu));
		// The view made for row 0 is passed back as convertView for row 1, and once rebound its
		// fenlei view must carry no click listener.
		rowsAdapter.getView(1, row, new ListView(menu));
		assertTrue(!row.findViewById(R.id.fenlei).hasOnClickListeners());

		ArrayList<java.util.HashMap<String, Object>> tiles = new ArrayList<java.util.HashMap<String, Object>>();
		for (String[] tile : new String[][] { { "靴子", "shoes" }, { "T恤", "clothes" } }) {
			java.util.HashMap<String, Object> map = new java.util.HashMap<String, Object>();
			map.put("title", tile[0]);
			map.put("type", tile[1]);
			map.put("icon", "http://img.example/tag/" + tile[1] + ".jpg");
			tiles.add(map);
		}
		GridView grid = new GridView(menu);
		com.solrirel.adapter.PhotoAdapter tilesAdapter = new com.solrirel.adapter.PhotoAdapter(menu, tiles, grid);
		// The second getView makes a separate view. After it, the first tile's icon must still
		// open the search for its own tag and type, shoes.
		View first = tilesAdapter.getView(0, null, grid);
		tilesAdapter.getView(1, null, grid);
		first.findViewById(R.id.photoIcon).performClick();
		Intent opened = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("靴子", opened.getStringExtra("tag"));
		assertEquals("shoes", opened.getStringExtra("type"));
	}
}
