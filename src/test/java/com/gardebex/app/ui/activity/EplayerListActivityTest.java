/*
 * Robolectric tests for the partner list, reached the way a user reaches it: the map screen's list
 * menu builds the intent, with city 1 chosen through ApplicationEx.cityPid. The list lives in
 * ItemFragment pages of a ViewPager, found by the tags FragmentPagerAdapter gives them, and each
 * helper reads page 0's ListView or its message box. waitForRows polls until that page has rows or
 * a no-results message, so every test that changes the query calls it again before reading. The
 * tests cover the tab labels, the drawer's sport filter, paging past the end, and the path from a
 * partner to its detail, profile, time booking and order confirmation.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.ui.view.ItemFragment;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The partner list (tabs, filter drawer, load/Partner, paging) and on to detail, booking and confirm. */
@RunWith(RobolectricTestRunner.class)
public class EplayerListActivityTest {
	private EplayerListActivity activity;

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		// Set before the map screen starts, so the list query carries city 1.
		ApplicationEx.cityPid = "1";
		EPlayerMainActivity map = Robolectric.buildActivity(EPlayerMainActivity.class).setup().get();
		map.EpMenuOnClick(map.findViewById(R.id.ico_menu_list));
		Intent intent = shadowOf(map).getNextStartedActivity();
		// The list is built from the intent the map screen started, so its extras match the real
		// path.
		activity = Robolectric.buildActivity(EplayerListActivity.class, intent).setup().get();
		waitForRows();
	}

	private ItemFragment page(int position) {
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>; null comes
		// back while the page is not yet added.
		return (ItemFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.ep_pager + ":" + position);
	}

	private ListView list() {
		return (ListView) page(0).getView().findViewById(R.id.lv_ep);
	}

	private String message() {
		TextView box = (TextView) page(0).getView().findViewById(R.id.message_epfx);
		// A hidden box counts as no message, so callers can match with startsWith safely on an
		// empty string.
		return box.getVisibility() == View.VISIBLE ? box.getText().toString() : "";
	}

	private void waitForRows() {
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				// The page and its view are checked first because the fragment attaches after
				// setup; once rows or a no-results message appear, a further 200 ms pump runs work
				// queued after that.
				return page(0) != null && page(0).getView() != null
						&& (list().getAdapter() != null || message().startsWith("没有"));
			}
		}, 10000);
		AppRun.pump(200);
	}

	private String rows() {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row's texts are joined with spaces and rows are ended by |, so the start of the
			// first row can be matched exactly.
			sb.append(AppRun.texts(adapter.getView(i, null, list())).replace('\n', ' ')).append('|');
		}
		return sb.toString();
	}

	private void pickInDrawer(int row, String choice) {
		activity.findViewById(row).performClick();
		// The drawer row opens an alert dialog, and the item whose text equals the choice is
		// clicked; with no match, nothing is picked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (choice.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, i);
			}
		}
		AppRun.pump(100);
	}

	@Test
	public void theListShowsTheServersPartnersUnderThreeTabs() {
		// Three tab labels, and five partners on page 0, the first a coach with 8 years'
		// experience.
		assertEquals("距离\n经验\n星级\n", AppRun.texts(activity.findViewById(R.id.indicator)));
		String rows = rows();
		assertEquals(5, list().getAdapter().getCount());
		assertTrue(rows, rows.startsWith("陈教练 教练 经验:8年 "));
		assertTrue(rows, rows.contains("周教练 教练 经验:6年 "));
	}

	@Test
	public void theDrawersSportFilterNarrowsTheListOrSaysThereIsNone() {
		// The filter text opens the right-hand drawer; confirm closes it and reloads the list.
		activity.findViewById(R.id.txt_filter).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_right).getVisibility());
		pickInDrawer(R.id.relay_eplayer_cate, "足球");
		assertEquals("足球", ((TextView) activity.findViewById(R.id.eplayer_filter_chosecate)).getText().toString());
		activity.findViewById(R.id.eplayer_filter_confirm).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.layout_right).getVisibility());
		waitForRows();
		// No partner plays the first sport picked, so the message box shows the no-results text
		// instead of rows.
		assertEquals("没有查询到相关数据!", message());

		activity.findViewById(R.id.txt_filter).performClick();
		pickInDrawer(R.id.relay_eplayer_cate, "羽毛球");
		activity.findViewById(R.id.eplayer_filter_confirm).performClick();
		waitForRows();
		String rows = rows();
		// The second sport picked leaves two partners.
		assertEquals(rows, 2, list().getAdapter().getCount());
		assertTrue(rows, rows.contains("陈教练") && rows.contains("刘陪练"));
	}

	@Test
	public void pullingUpPastTheLastPageSaysThereIsNoMore() {
		// The footer refresh is called directly on page 0; the wait ends on any toast or on a
		// change in row count.
		page(0).onFooterRefresh((PullToRefreshView) page(0).getView().findViewById(R.id.ptrv_eplist));
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return ShadowToast.getTextOfLatestToast() != null || list().getAdapter().getCount() != 5;
			}
		}, 5000);
		assertEquals("没有更多数据了!", ShadowToast.getTextOfLatestToast());
		assertEquals(5, list().getAdapter().getCount());
	}

	@Test
	public void aPartnerLeadsToTheDetailTheBookingAndTheOrderToConfirm() {
		// Clicking the first row opens its detail, which shows the name, role, sport and years.
		list().performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		EplayerDetailActivity detail = Robolectric.buildActivity(EplayerDetailActivity.class, intent).setup().get();
		String shown = AppRun.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("陈教练\n教练\n") && shown.contains("羽毛球") && shown.contains("8年"));

		detail.findViewById(R.id.ep_llyout_detail).performClick();
		Intent personal = shadowOf(detail).getNextStartedActivity();
		EplayerPersonalActivity profile = Robolectric.buildActivity(EplayerPersonalActivity.class, personal).setup().get();
		assertTrue(AppRun.texts(profile.getWindow().getDecorView()).contains("个人资料"));

		detail.findViewById(R.id.eplayer_yuyue).performClick();
		EplayerReservedActivity reserve = Robolectric.buildActivity(EplayerReservedActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// The booking spans 9:05 to 11:30; the start field shows the hour without a leading zero.
		pickTime(reserve, R.id.ed_startTime, 9, 5);
		pickTime(reserve, R.id.ed_endTime, 11, 30);
		assertEquals("9:05", ((TextView) reserve.findViewById(R.id.ed_startTime)).getText().toString());
		reserve.clickYuYue(null);
		EplayerOrderConfirmActivity confirm = Robolectric.buildActivity(EplayerOrderConfirmActivity.class,
				shadowOf(reserve).getNextStartedActivity()).setup().get();
		// Confirm shows the partner, the sport and one line with the booked span and its price.
		assertEquals("陈教练", ((TextView) confirm.findViewById(R.id.epoc_tv_eplayer_value)).getText().toString());
		assertEquals("羽毛球", ((TextView) confirm.findViewById(R.id.epoc_tv_eplayer_projectvalue)).getText().toString());
		ListView lines = (ListView) confirm.findViewById(R.id.ep_listview);
		String line = AppRun.texts(lines.getAdapter().getView(0, null, lines));
		assertTrue(line, line.contains("9:05-11:30\n100.00元"));
	}

	private static void pickTime(EplayerReservedActivity reserve, int field, int hour, int minute) {
		// The field's click opens a TimePickerDialog; updateTime sets the time, and the positive
		// button writes it back to the field.
		reserve.findViewById(field).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TimePickerDialog) dialog).updateTime(hour, minute);
		((TimePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.pump(100);
	}
}
