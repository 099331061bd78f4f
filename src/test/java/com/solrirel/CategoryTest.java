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

	static Activity child(Activity group, String id) {
		return ((ActivityGroup) group).getLocalActivityManager().getActivity(id);
	}

	/** The items a search screen's wall shows. */
	static List<ImageWrapper> wall(Activity search) throws Exception {
		Activity wall = child(search, "Module1");
		MultiColumnListView list = (MultiColumnListView) wall.findViewById(R.id.list);
		Host.waitFor("the wall", () -> list.getAdapter().getCount() > 0);
		return ((GuangPictureWallActivity) wall).data;
	}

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
		Host.waitFor("the menu", () -> body.getTranslationX() > 0);

		Activity menu = child(slide, FenLeiActivity.class.getName());
		ListView groups = (ListView) menu.findViewById(R.id.list);
		Host.waitFor("the categories", () -> groups.getChildCount() == 2);
		Host.tap(menu.findViewById(R.id.shoes));
		Host.waitFor("the shoe categories", () -> Host.texts(groups).equals(java.util.Arrays.asList("鞋子推荐", "全部鞋子")));
		Host.tap(groups.getChildAt(1).findViewById(R.id.fenlei));
		GridView tiles = (GridView) child(menu, "fenleishow").findViewById(R.id.photoGridView);
		Host.waitFor("the shoe tiles", () -> tiles.getChildCount() == 3);
		assertEquals("靴子", ((Button) tiles.getChildAt(1).findViewById(R.id.title)).getText().toString());
		Host.tap(tiles.getChildAt(1).findViewById(R.id.photoIcon));
		Activity search = Host.next();
		assertEquals("靴子", ((TextView) search.findViewById(R.id.name)).getText().toString());
		for (ImageWrapper iw : wall(search)) {
			assertTrue(iw.getTitle().contains("靴子"));
		}

		Activity pinned = Host.launch(new Intent(search, SearchActivity.class).putExtra("from", "tag")
				.putExtra("tag", "连衣裙").putExtra("id", "5029"));
		assertEquals("5029", wall(pinned).get(0).getId());
		pick(pinned, R.id.right_search, 1);
		List<ImageWrapper> hot = wall(pinned);
		assertEquals("5029", hot.get(0).getId());
		pick(pinned, R.id.left_search, 1);
		Host.tap(pinned.findViewById(R.id.column));
		assertEquals(3, child(pinned, "Module1").getIntent().getIntExtra("column", 2));
		for (ImageWrapper iw : wall(pinned).subList(1, wall(pinned).size())) {
			assertTrue(Integer.parseInt(iw.getPrice()) <= 200);
		}

		Activity words = Host.launch(new Intent(search, SearchActivity.class).putExtra("from", "search").putExtra("tag", "Brand C"));
		List<ImageWrapper> found = wall(words);
		assertEquals(4, found.size());
		for (ImageWrapper iw : found) {
			assertTrue(iw.getTitle().startsWith("Brand C"));
		}
		Activity all = Host.launch(new Intent(search, SearchActivity.class).putExtra("from", "search").putExtra("tag", ""));
		assertEquals("爱图购精选", ((TextView) all.findViewById(R.id.name)).getText().toString());
		Activity wallOfAll = child(all, "Module1");
		MultiColumnListView list = (MultiColumnListView) wallOfAll.findViewById(R.id.list);
		Host.waitFor("the first page", () -> list.getAdapter().getCount() == 20);
		ListView rows = (ListView) list.getChildAt(0);
		rows.setSelection(rows.getCount() - 1);
		Host.waitFor("the second page", () -> list.getAdapter().getCount() == 40);

		Activity main = (Activity) MainActivity.mainContext;
		Host.tap(main.findViewById(R.id.guang_relative));
		GuangActivity guang = (GuangActivity) child(main, "guang");
		Host.tap(guang.viewList.get(2));
		MultiColumnListView shoes = (MultiColumnListView) guang.viewList_add.get(2).findViewById(R.id.list);
		Host.waitFor("the shoe wall", () -> shoes.isShown() && shoes.getAdapter().getCount() > 0);
		assertTrue(Host.backend.requests.stream().anyMatch(r -> r.contains("type=shoes")));
	}
}
