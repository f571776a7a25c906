/*
 * Tests WarList in its modes against the server's wars: open wars, my wars, my responses and one
 * team's wars. It covers the three filter tabs, title search and paging. titles flattens the
 * loaded rows into one string so that order and content can be checked with contains, indexOf or
 * equals. filter reaches the private tab views by reflection and taps a dropdown entry, and each
 * filter stays in effect when the next one is applied.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.model.base.War;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.wp.gardebex.app.ApplicationEx;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The war list in its four modes, its filters, search and paging. */
@RunWith(RobolectricTestRunner.class)
public class WarListTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		AppRun.loginAs("test", "123456");
	}

	/**
	 * Each title is followed by '|', so two rows give "A|B|", and a list with no adapter gives an
	 * empty string.
	 */
	private static String titles(WarList list) {
		ListView lv = (ListView) list.findViewById(R.id.lv_warlist);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			sb.append(((War) lv.getAdapter().getItem(i)).getTitle()).append('|');
		}
		return sb.toString();
	}

	/** Picks entry i of one of the list's filter tabs (viewLeft, viewMiddle, viewRight) and waits for the reload. */
	private static void filter(WarList list, String tab, int i) throws Exception {
		// The field names are passed as text, so renaming viewLeft, viewMiddle or viewRight in
		// WarList breaks this lookup at run time.
		Field f = WarList.class.getDeclaredField(tab);
		f.setAccessible(true);
		ListView drop = (ListView) ((View) f.get(list)).findViewById(R.id.drop_list);
		// The entry is tapped with no view; i is passed as both position and id.
		drop.performItemClick(null, i, i);
		AppRun.pump(1500);
	}

	@Test
	public void openWarsFilterByTypeAndSortNewestFirst() throws Exception {
		WarList list = WarDetailTest.list(3);
		assertEquals(View.VISIBLE, list.findViewById(R.id.expandtab_view).getVisibility());
		String all = titles(list);
		// open wars only, the nearest first
		assertTrue(all, all.indexOf("周六篮球友谊赛|") < all.indexOf("羽毛球单打约战|") && !all.contains("篮球夜赛") && !all.contains("已取消"));
		filter(list, "viewMiddle", 1);
		String single = titles(list);
		assertTrue(single, single.contains("羽毛球单打约战|") && !single.contains("周六篮球友谊赛"));
		filter(list, "viewMiddle", 2);
		filter(list, "viewLeft", 1);
		// Middle entry 2 followed by left entry 1 leaves exactly these two wars, in this order.
		assertEquals("周六篮球友谊赛|篮球周末赛|", titles(list));
		filter(list, "viewRight", 1);
		// Right entry 1 keeps the same two wars in reverse order.
		assertEquals("篮球周末赛|周六篮球友谊赛|", titles(list));
	}

	@Test
	public void myWarsMyResponsesAndATeamsWars() throws Exception {
		String home = titles(WarDetailTest.list(1));
		assertTrue(home, home.contains("篮球周末赛|") && home.contains("羽毛球单打约战|") && !home.contains("周六篮球友谊赛"));
		String guest = titles(WarDetailTest.list(2));
		assertTrue(guest, guest.contains("篮球夜赛|") && !guest.contains("篮球周末赛"));
		// a team's wars, from its page: home side first, then the guest side
		android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), WarList.class);
		// Mode 4 also needs warbandId; "6" is the team whose wars are checked below.
		intent.putExtra("warTypeLeaderId", 4);
		intent.putExtra("warbandId", "6");
		final WarList band = Robolectric.buildActivity(WarList.class, intent).setup().get();
		AppRun.pump(1500);
		assertEquals("足球约战(已取消)|", titles(band));
		filter(band, "viewLeft", 1);
		// Left entry 1 swaps the single cancelled war for two others, and right entry 6 then
		// narrows those to one.
		assertEquals("足球5人制对抗|足球杯赛|", titles(band));
		filter(band, "viewRight", 6);
		assertEquals("足球杯赛|", titles(band));
	}

	@Test
	public void searchFindsByTitleAndPagingStopsAtTheEnd() {
		WarList list = WarDetailTest.list(3);
		// The row count from the first load is kept so the check after paging can show nothing was
		// added.
		int first = ((ListView) list.findViewById(R.id.lv_warlist)).getAdapter().getCount();
		((PullToRefreshView.OnFooterRefreshListener) list).onFooterRefresh(null);
		AppRun.pump(1500);
		assertEquals("没有更多数据了!", ShadowToast.getTextOfLatestToast());
		assertEquals(first, ((ListView) list.findViewById(R.id.lv_warlist)).getAdapter().getCount());
		EditText search = (EditText) list.findViewById(R.id.etSearch);
		search.setText("羽毛球");
		// Robolectric keeps an activity's current focus apart; the person typing here has the box focused
		shadowOf(list).setCurrentFocus(search);
		// The search action goes through the box's editor-action handling, as pressing search on
		// the keyboard would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.pump(1500);
		String found = titles(list);
		assertTrue(found, found.contains("羽毛球单打约战|") && !found.contains("篮球"));
		search.setText("不存在的约战");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.pump(1500);
		// A search with no matches shows its message in imessagebox, which is checked as a view's
		// text and not as a toast.
		assertEquals("没有查询到战斗记录!", ((TextView) list.findViewById(R.id.imessagebox)).getText().toString());
	}
}
