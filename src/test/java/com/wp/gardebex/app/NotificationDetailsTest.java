/*
 * Robolectric tests for NotificationDetails and NotificationInfo, run against the server AppRun
 * points to. The first test loads the promotions tab a page at a time. It pages on to 11 rows,
 * then gets the "no more" toast and leaves the count unchanged. A header refresh brings back the
 * first 10. It then opens a promotion and a system notice, and checks what their WebView loads.
 * The second test starts NotificationInfo with only an id extra and waits for the page URL to
 * load.
 */
package com.wp.gardebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.model.base.Notice;
import com.gardebex.app.ui.view.PullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The two notice tabs with paging, and a notice's page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDetailsTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
	}

	/**
	 * Pumps until the adapter holds exactly count rows, within the 10000 limit passed to
	 * pumpUntil. The result is pumpUntil's, which callers assert is true.
	 */
	private static boolean listed(final ListView list, final int count) {
		return AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		}, 10000);
	}

	private static String title(ListView list, int i) {
		return ((Notice) list.getAdapter().getItem(i)).getTitle();
	}

	@Test
	public void promotionsPageOnAndSystemNoticesOpenTheirPage() {
		NotificationDetails activity = Robolectric.buildActivity(NotificationDetails.class).setup().get();
		ListView marks = (ListView) activity.findViewById(R.id.mark_list);
		assertTrue(listed(marks, 10));
		assertEquals("滑冰场暑期班", title(marks, 0));
		// A null convertView makes the adapter build a new row, so the row's texts are checked as
		// it renders them.
		View row = marks.getAdapter().getView(0, null, marks);
		assertTrue(AppRun.texts(row).contains("滑冰场暑期班"));

		PullToRefreshView pull = (PullToRefreshView) activity.findViewById(R.id.ptrv_reviewlist);
		activity.onFooterRefresh(pull);
		// The second page adds a single row, so 11 rows means it has arrived.
		assertTrue(listed(marks, 11));
		assertEquals("周末羽毛球赛报名", title(marks, 10));
		activity.onFooterRefresh(pull);
		// The third page is empty, so the row count never changes. The wait is on the toast
		// instead.
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return "没有更多数据了!".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
		assertEquals("没有更多数据了!", ShadowToast.getTextOfLatestToast());
		assertEquals(11, marks.getAdapter().getCount());
		// a pull down reloads the first page
		activity.onHeaderRefresh(pull);
		assertTrue(listed(marks, 10));
		assertEquals("滑冰场暑期班", title(marks, 0));
		// a promotion without a page shows its text
		marks.performItemClick(null, 0, 0);
		// Builds the info screen from the intent the click started, since Robolectric does not
		// launch it by itself.
		NotificationInfo promo = Robolectric.buildActivity(NotificationInfo.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("滑冰场暑期班，详情请见活动页面。", shadowOf((WebView) promo.findViewById(R.id.wv1)).getLastLoadDataWithBaseURL().data);

		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
		ListView system = (ListView) activity.findViewById(R.id.collect_list);
		assertTrue(listed(system, 3));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ptrv_review2list).getVisibility());
		assertEquals("新功能上线", title(system, 1));

		// Position 1 of the system list is the notice titled 新功能上线 checked above.
		system.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NotificationInfo.class.getName(), intent.getComponent().getClassName());
		NotificationInfo info = Robolectric.buildActivity(NotificationInfo.class, intent).setup().get();
		WebView web = (WebView) info.findViewById(R.id.wv1);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("upload/event.html"));
	}

	@Test
	public void aPushedNoticeIsFetchedByItsId() {
		// Only the id is given, with no notice object, so the page must be fetched by that id
		// before the WebView loads anything.
		Intent intent = new Intent().putExtra("id", "6");
		NotificationInfo info = Robolectric.buildActivity(NotificationInfo.class, intent).setup().get();
		final WebView web = (WebView) info.findViewById(R.id.wv1);
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		}, 10000));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("upload/event.html"));
	}
}
