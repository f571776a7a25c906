/*
 * Tests the venue list screen against the live server, with the city fixed and no location. open
 * builds the screen from an Intent whose extras preset its filters, then waits until the three
 * filter tabs exist and the message box is hidden. names lists the adapter's shop names as one
 * string, and waitFor polls until that string matches. pick taps a line of a drop-down, searching
 * every window for it because drop-downs are shown outside the activity's own view tree. The tests
 * cover the free and offer entry points, the area, category and sort tabs, paging and reload,
 * loading with no network, and search.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.model.base.Shop;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The venue list, its tabs, paging and search (its pick mode for WarAdd is in WarAddTest). */
@RunWith(RobolectricTestRunner.class)
public class ShopListTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppRun.pointAppAtServer();
		// No location and a fixed city keep the results the same for every run.
		ApplicationEx.location = null;
		ApplicationEx.cityName = "武汉";
		ApplicationEx.cityPid = "1";
	}

	private ShopList open(Intent intent) {
		final ShopList shops = Robolectric.buildActivity(ShopList.class, intent).setup().get();
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				// Three tab views plus a hidden message box mean the tabs are built and the first
				// load has finished.
				return ((ViewGroup) shops.findViewById(R.id.expandtab_view)).getChildCount() == 3
						&& shops.findViewById(R.id.imessagebox).getVisibility() == View.GONE;
			}
		}, 10000));
		return shops;
	}

	private static String names(Activity shops) {
		ListView list = (ListView) shops.findViewById(R.id.lv_shoplist);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Every name is followed by a comma, e.g. "a,b,", and a missing or empty adapter gives
			// "".
			sb.append(((Shop) list.getAdapter().getItem(i)).getShopName()).append(',');
		}
		return sb.toString();
	}

	private static void waitFor(final Activity shops, final String names) {
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return names(shops).equals(names);
			}
		}, 10000);
		// The wait's result is ignored; this assertion reports the names actually shown when they
		// never match.
		assertEquals(names, names(shops));
	}

	/** Taps line position of the drop-down list with the given id, opening tab first when it is closed. */
	private static void pick(Activity shops, int tab, int listId, int position) {
		ListView drop = shown(listId);
		// A drop-down left open by an earlier pick is reused; otherwise the tab is tapped to open
		// it and the windows are searched again.
		if (drop == null) {
			((ViewGroup) shops.findViewById(R.id.expandtab_view)).getChildAt(tab).performClick();
			drop = shown(listId);
		}
		drop.performItemClick(null, position, position);
	}

	private static ListView shown(int listId) {
		// Goes through the root view of every window, popups included; only a shown root counts,
		// so a list inside a closed popup is passed over.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.isShown() && root.findViewById(listId) != null) {
				return (ListView) root.findViewById(listId);
			}
		}
		return null;
	}

	private static String title(Activity shops, int tab) {
		return ((TextView) ((ViewGroup) shops.findViewById(R.id.expandtab_view)).getChildAt(tab)).getText().toString();
	}

	@Test
	public void theFreeAndTheOfferButtonsListTheirVenuesOfTheCity() {
		ShopList shops = open(new Intent(app, ShopList.class).putExtra("isFree", "1"));
		waitFor(shops, "光谷羽毛球馆,中南体育中心,");
		ListView list = (ListView) shops.findViewById(R.id.lv_shoplist);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.isFree_iv).getVisibility());
		assertTrue(AppRun.texts(row).contains("武汉市武昌区中南路体育路24号"));

		shops = open(new Intent(app, ShopList.class).putExtra("supportYouhui", "1"));
		waitFor(shops, "光谷羽毛球馆,街道口篮球公园,积玉桥网球俱乐部,");
		list = (ListView) shops.findViewById(R.id.lv_shoplist);
		// Position 1 is the second venue, so the detail Intent must carry that venue's id and
		// name.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(shops).getNextStartedActivity();
		assertEquals(ChangGuanDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("shopId", 0));
		assertEquals("街道口篮球公园", detail.getStringExtra("shopName"));
	}

	@Test
	public void theAreaCategoryAndSortTabsFilterAndOrderTheList() {
		ShopList shops = open(new Intent(app, ShopList.class).putExtra("shopCateString", "网球"));
		assertEquals("全部商区", title(shops, 0));
		assertEquals("网球", title(shops, 1));
		assertEquals("系统推荐", title(shops, 2));
		waitFor(shops, "积玉桥网球俱乐部,");

		// category 全部分类, then area 洪山区 / 街道口
		pick(shops, 1, R.id.drop_list, 0);
		waitFor(shops, "光谷羽毛球馆,街道口篮球公园,中南体育中心,江汉游泳馆,积玉桥网球俱乐部,");
		// The child list belongs to the area group already open, and picking in it changes the
		// area tab's title.
		pick(shops, 0, R.id.drop_child_list, 1);
		assertEquals("街道口", title(shops, 0));
		waitFor(shops, "街道口篮球公园,");

		// 游泳 at 街道口: nothing
		pick(shops, 1, R.id.drop_list, 4);
		AppRun.pump(1000);
		assertEquals("", names(shops));
		// With no matches the rows are empty and the message box shows the no-data text.
		assertEquals("没有查询到相关数据!", ((TextView) shops.findViewById(R.id.imessagebox)).getText().toString());

		// all areas and categories, best rated first
		pick(shops, 0, R.id.drop_group_list, 0);
		pick(shops, 0, R.id.drop_child_list, 0);
		waitFor(shops, "江汉游泳馆,");
		pick(shops, 1, R.id.drop_list, 0);
		waitFor(shops, "光谷羽毛球馆,街道口篮球公园,中南体育中心,江汉游泳馆,积玉桥网球俱乐部,");
		// Entry 3 of the sort tab reorders the same five venues.
		pick(shops, 2, R.id.drop_list, 3);
		assertEquals("评价最好", title(shops, 2));
		waitFor(shops, "中南体育中心,光谷羽毛球馆,街道口篮球公园,江汉游泳馆,积玉桥网球俱乐部,");
	}

	@Test
	public void pullingUpPastTheLastPageKeepsTheRowsAndPullingDownReloads() {
		ShopList shops = open(new Intent(app, ShopList.class));
		waitFor(shops, "光谷羽毛球馆,街道口篮球公园,中南体育中心,江汉游泳馆,积玉桥网球俱乐部,");
		PullToRefreshView pull = (PullToRefreshView) shops.findViewById(R.id.ptrv_shoplist);
		// Pulling up past the last page shows the no-more toast and keeps the rows already loaded.
		shops.onFooterRefresh(pull);
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return "没有更多数据了!".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		assertEquals("光谷羽毛球馆,街道口篮球公园,中南体育中心,江汉游泳馆,积玉桥网球俱乐部,", names(shops));
		shops.onHeaderRefresh(pull);
		waitFor(shops, "光谷羽毛球馆,街道口篮球公园,中南体育中心,江汉游泳馆,积玉桥网球俱乐部,");

		// opened with no network, the list says that the load failed
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shops = Robolectric.buildActivity(ShopList.class, new Intent(app, ShopList.class)).setup().get();
		// No pumping is needed here, because the failure text is already set when setup returns.
		assertEquals("数据加载失败,请稍候重试", ((TextView) shops.findViewById(R.id.imessagebox)).getText().toString());
	}

	@Test
	public void aSearchFromTheListDropsTheOtherFilters() {
		ShopList shops = open(new Intent(app, ShopList.class).putExtra("isFree", "1"));
		waitFor(shops, "光谷羽毛球馆,中南体育中心,");
		shops.findViewById(R.id.tv_search).performClick();
		Intent search = shadowOf(shops).getNextStartedActivity();
		assertEquals(SearchDictionary.class.getName(), search.getComponent().getClassName());
		// Returning a search name replaces the free filter as well, so only the tennis club
		// matches.
		shadowOf(shops).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("searchName", "网球"));
		waitFor(shops, "积玉桥网球俱乐部,");
		assertEquals("网球", ((TextView) shops.findViewById(R.id.tv_search)).getText().toString());
	}
}
