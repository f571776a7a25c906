/*
 * Robolectric tests for the hub's second tab (约战), run against the server that
 * AppRun.pointAppAtServer sets up. Each test first calls openTab. openTab builds
 * TabMainFraActivity, switches to tab index 1, and pumps until the war list, the title view and
 * ApplicationEx.warbandLevel are filled. The tests then click the tab's views and check the team
 * grid, the war lists, toasts and the intents that get started. setUp clears the user and level
 * statics first, so every test starts logged out and needs a fresh level load.
 */
package com.gardebex.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.model.base.War;
import com.gardebex.app.model.base.Warband;
import com.gardebex.app.ui.activity.TabMainFraActivity;
import com.gardebex.app.ui.activity.WarAdd;
import com.gardebex.app.ui.activity.WarDetail;
import com.gardebex.app.ui.activity.WarList;
import com.gardebex.app.ui.view.HorizontalListView;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The challenges tab (约战). */
@RunWith(RobolectricTestRunner.class)
public class YueZhanTest {
	private TabMainFraActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		// The ApplicationEx fields are statics, so they outlive one test. Without clearing
		// warbandLevel, openTab's wait would pass at once on the previous test's value.
		AppRun.pointAppAtServer();
		ApplicationEx.userId = null;
		ApplicationEx.userNmae = null;
		ApplicationEx.warbandLevel = null;
	}

	/** Opens the hub, switches to the 约战 tab and waits for both war lists and the level cache. */
	private void openTab() {
		activity = Robolectric.buildActivity(TabMainFraActivity.class).setup().get();
		AppRun.pump(500);
		// Index 1 is the second tab. The fragment in realtabcontent looked up next is the one this
		// switch shows.
		activity.getFragmentTabHost().setCurrentTab(1);
		AppRun.pump(100);
		list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView().findViewById(R.id.list);
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				// getCount here includes the list's header views, because the adapter is a
				// HeaderViewListAdapter (see wars).
				return list.getAdapter() != null && list.getAdapter().getCount() > 1 && ApplicationEx.warbandLevel != null
						&& ((TextView) activity.findViewById(R.id.tv_cg_name)).length() > 0;
			}
		}, 10000);
		// Drains every intent queued so far. Later getNextStartedActivity calls then see only
		// activities the test itself starts.
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// the city choice the home tab opens on a first start
		}
	}

	/**
	 * Builds "title status|" for each War row and "name|" for each Warband row, and skips any
	 * other item. For example, a war titled A with status 1 adds "A 1|".
	 */
	private static String titles(Adapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof War) {
				sb.append(((War) o).getTitle()).append(' ').append(((War) o).getStatusId()).append('|');
			} else if (o instanceof Warband) {
				sb.append(((Warband) o).getName()).append('|');
			}
		}
		return sb.toString();
	}

	private Adapter wars() {
		// Unwraps the header adapter, so titles sees only the war rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void theTabShowsItsAdvertsTopTeamsOpenAndPrizeWars() {
		openTab();
		assertEquals("约战赢大奖", ((TextView) activity.findViewById(R.id.tv_cg_name)).getText().toString());
		HorizontalListView grid = (HorizontalListView) activity.findViewById(R.id.horizontal_list);
		// teams (type 2), highest level first
		String teams = titles(grid.getAdapter());
		// startsWith checks the order of the teams, not just that they appear.
		assertTrue(teams, teams.startsWith("光谷篮球队|江城足球联队|"));
		String open = titles(wars());
		assertTrue(open, open.contains("周六篮球友谊赛 1|") && !open.contains("篮球夜赛"));
		activity.findViewById(R.id.tab4).performClick();
		// Only the two status-6 wars are expected under tab4, in this order, so the whole string
		// must match.
		assertEquals("足球杯赛 6|羽毛球擂台赛 6|", titles(wars()));
		activity.findViewById(R.id.tab2).performClick();
		String players = titles(grid.getAdapter());
		// tab2 refills the same grid with players. The team from the default list must be gone.
		assertTrue(players, players.startsWith("飞羽个人|") && !players.contains("光谷篮球队"));
	}

	@Test
	public void startingAWarNeedsALogin() {
		openTab();
		activity.findViewById(R.id.yuezhan_iv).performClick();
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		// After a login, the same click starts WarAdd instead of showing the toast.
		AppRun.loginAs("test", "123456");
		activity.findViewById(R.id.yuezhan_iv).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WarAdd.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void respondingListsTheOpenWarsAndATapOpensTheWar() {
		openTab();
		activity.findViewById(R.id.yingzhan_iv).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WarList.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("warTypeLeaderId", 0));
		// The first row after the headers is the first war. getItem on the header adapter takes
		// the same raw position, so it returns the war that was tapped.
		int at = list.getHeaderViewsCount();
		list.performItemClick(null, at, at);
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WarDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(((War) list.getAdapter().getItem(at)).getTitle(), ((War) next.getSerializableExtra("war")).getTitle());
	}
}
