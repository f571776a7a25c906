/*
 * Robolectric tests for the favourites screen of a logged-in user: row order, opening a venue, a
 * removal that persists on the server, and the empty message. open polls for up to 10 s until the
 * list has an adapter or the message box starts with the no-results prefix. rowOf finds a
 * favourite by the name on its adapter item, not by the row's text.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.model.base.Favourite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My favourites. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		AppRun.loginAs("test", "123456");
	}

	private static Collection open() {
		final Collection screen = Robolectric.buildActivity(Collection.class).setup().get();
		// The pumpUntil result is ignored, so a screen that never loads shows up later as a null
		// adapter or a failed assertion.
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return list(screen).getAdapter() != null
						|| ((TextView) screen.findViewById(R.id.imessagebox)).getText().toString().startsWith("没有");
			}
		}, 10000);
		return screen;
	}

	private static ListView list(Collection screen) {
		return (ListView) screen.findViewById(R.id.lv_filterinfolist);
	}

	private static View row(Collection screen, int i) {
		return list(screen).getAdapter().getView(i, null, list(screen));
	}

	private static int rowOf(Collection screen, String name) {
		// Returns -1 both when no adapter is set and when no item has that name.
		for (int i = 0; list(screen).getAdapter() != null && i < list(screen).getAdapter().getCount(); i++) {
			if (name.equals(((Favourite) list(screen).getAdapter().getItem(i)).getFavName())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void theFavouritesAreListedNewestFirstAndOpenTheirVenue() {
		Collection screen = open();
		int swim = rowOf(screen, "江汉游泳馆");
		int centre = rowOf(screen, "中南体育中心");
		// Newest first: both venues are present, and the swimming venue sits directly before the
		// sports centre.
		assertTrue(swim >= 0 && centre == swim + 1);
		assertTrue(AppRun.texts(row(screen, centre)).contains("地址：武汉市武昌区中南路体育路24号"));
		// The item click opens the venue detail with the shop id as an int extra.
		list(screen).performItemClick(row(screen, centre), centre, centre);
		Intent venue = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChangGuanDetail.class.getName(), venue.getComponent().getClassName());
		assertEquals(3, venue.getIntExtra("shopId", 0));
	}

	@Test
	public void aFavouriteTakenOffIsGoneOnTheNextRead() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangGuanDetail.class);
		intent.putExtra("shopId", 5);
		// Shop 5 is added through the venue screen, which makes it the newest favourite and so row
		// 0.
		ChangGuanDetail venue = Robolectric.buildActivity(ChangGuanDetail.class, intent).setup().get();
		AppRun.pump(2000);
		venue.BtnFavOnClick(null);
		AppRun.pump(1500);
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());

		Collection screen = open();
		int i = rowOf(screen, "积玉桥网球俱乐部");
		assertEquals(0, i);
		int count = list(screen).getAdapter().getCount();
		// delFavOnClik is given the row's own cancel view; the adapter shrinks by one straight
		// away.
		screen.delFavOnClik(row(screen, i).findViewById(R.id.QuXiaoShouCang));
		AppRun.pump(1500);
		assertEquals("取消收藏成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(count - 1, list(screen).getAdapter().getCount());
		assertEquals(-1, rowOf(screen, "积玉桥网球俱乐部"));

		// A second screen reads the list afresh, so the same lower count shows the removal reached
		// the server.
		screen = open();
		assertEquals(count - 1, list(screen).getAdapter().getCount());
		assertEquals(-1, rowOf(screen, "积玉桥网球俱乐部"));
	}

	@Test
	public void aUserWithNoFavouritesIsToldSo() {
		// This user has no favourites, so the message box is shown instead of rows.
		AppRun.loginAs("wangfang", "123456");
		Collection screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imessagebox).getVisibility());
		assertEquals("没有查询到收藏记录!", ((TextView) screen.findViewById(R.id.imessagebox)).getText().toString());
	}
}
