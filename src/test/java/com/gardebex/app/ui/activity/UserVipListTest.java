/*
 * Drives the points, info, card and event screens under Robolectric, logged in as the test
 * account, and checks them against what the server returns for that account. Each test builds a
 * screen and then triggers a click, either on a view or by calling the click handler directly. It
 * then uses next to build the activity that the click asked for and pumps so that its network
 * loads arrive before any view is read. Checks read list adapters, title views and the URL each
 * WebView was last told to load, so no page is rendered.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** Points and cards — UserScore, IScoreList, the About pages, UserCardsPok and its cards, UserCard, UserEvent, UserTra. */
@RunWith(RobolectricTestRunner.class)
public class UserVipListTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		AppRun.loginAs("test", "123456");
	}

	/** Starts the screen that `from` started last, and lets its loads arrive. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity hands back the oldest started intent not yet taken and removes it
		// from the queue, so each call to next must follow the click it belongs to, in the same
		// order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Comparing class names makes the test fail right here when the click opened some other
		// screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The screen is built from the captured intent, so it gets the extras the click put there.
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		// Pumping before returning lets the screen's requests answer before callers read its
		// views.
		AppRun.pump(1500);
		return screen;
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.title)).getText().toString();
	}

	private static String page(Activity screen) {
		// The shadow records the URL handed to the WebView's load call; this is what the tests
		// compare, since nothing is fetched or drawn.
		return shadowOf((WebView) screen.findViewById(R.id.wv1)).getLastLoadedUrl();
	}

	@Test
	public void theScoreRecordsShowTheCurrentScoreNewestFirst() {
		UserScore score = Robolectric.buildActivity(UserScore.class).setup().get();
		// The handler is called with a null view, which works only while the handler ignores its
		// argument.
		score.ScoreOnClick(null);
		IScoreList list = next(score, IScoreList.class);
		assertEquals("120", ((TextView) list.findViewById(R.id.textScoer)).getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.iscore_list);
		assertEquals(3, rows.getAdapter().getCount());
		String first = AppRun.texts(rows.getAdapter().getView(0, null, rows));
		// Row 0 is the newest record, and its amount must read "+30". Excluding "++" catches a
		// second plus sign put in front of an amount that already carries one.
		assertTrue(first, first.contains("发表点评") && first.contains("+30") && !first.contains("++"));
		// With all three records on the first page, asking for the next page must toast the
		// no-more-data text and leave the count at 3.
		list.onFooterRefresh(null);
		AppRun.pump(1500);
		assertEquals("没有更多数据了!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows.getAdapter().getCount());
	}

	@Test
	public void theInfoPagesOpenTheirPages() {
		UserScore score = Robolectric.buildActivity(UserScore.class).setup().get();
		score.AboutScoreOnClick(null);
		assertTrue(page(next(score, AboutScore.class)).endsWith("mobile-jfsm.html"));
		// Both about screens are requested before either is checked; each next call takes the
		// intent from the click just before it.
		score.AboutCXTXOnClick(null);
		Activity cxtx = next(score, AboutChengXiTX.class);
		score.AboutHYDJOnClick(null);
		Activity hydj = next(score, AboutHuiYuanDJ.class);
		assertTrue(title(cxtx).equals("诚信体系") && page(cxtx).endsWith("mobile-cxtx.html"));
		assertTrue(title(hydj).equals("会员等级") && page(hydj).endsWith("mobile-hydj.html"));
		Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
		setup.AboutCGOnClick(null);
		assertEquals("当前版本：1.0", ((TextView) next(setup, AboutCG.class).findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void theCardPagesShowTheUsersCardsAndCoupons() {
		UserCardsPok pok = Robolectric.buildActivity(UserCardsPok.class).setup().get();
		// The card page loads its data on start, so the pump comes before the first click.
		AppRun.pump(1500);
		pok.findViewById(R.id.vip_ll).performClick();
		UserVipList vips = next(pok, UserVipList.class);
		ListView rows = (ListView) vips.findViewById(R.id.uservip_list);
		assertEquals(2, rows.getAdapter().getCount());
		String card = AppRun.texts(rows.getAdapter().getView(0, null, rows));
		// The "有效期限: 20" check only pins the start of the year, so any expiry date in the 2000s
		// passes.
		assertTrue(card, card.contains("光谷羽毛球馆") && card.contains("8.0折") && card.contains("NO.VIP10001") && card.contains("有效期限: 20"));

		// The query is built after login from the stored password field, so it matches whatever
		// value loginAs left there.
		String query = "?userid=1&pwd=" + ApplicationEx.userPass;
		pok.findViewById(R.id.youhui_ll).performClick();
		UserYouHui youhui = next(pok, UserYouHui.class);
		assertEquals("我的优惠券", title(youhui));
		// Only the coupon page checks its path; the red packet and health card pages below check
		// just the userid/pwd query at the end.
		assertTrue(page(youhui), page(youhui).endsWith("upload/event.html" + query));
		pok.findViewById(R.id.red_card_ll).performClick();
		UserRedPoket red = next(pok, UserRedPoket.class);
		assertEquals("我的红包", title(red));
		assertTrue(page(red).endsWith(query));
		pok.findViewById(R.id.health_card_ll).performClick();
		UserHealthCard health = next(pok, UserHealthCard.class);
		assertEquals("我的健康卡", title(health));
		assertTrue(page(health).endsWith(query));
	}

	@Test
	public void myCardShowsTheInviteCodeAsAQrCodeAndSharesIt() {
		// With ShareUrl cleared, building UserCard must end in the QR-code error toast and must
		// not throw.
		ApplicationEx.ShareUrl = null;
		// with no share link yet (logged out) the screen says so instead of crashing
		Robolectric.buildActivity(UserCard.class).setup();
		assertEquals("对不起,创建二维码出错!", ShadowToast.getTextOfLatestToast());
		TabMainFraActivity hub = Robolectric.buildActivity(TabMainFraActivity.class).setup().get();
		AppRun.pump(1000);
		// Tab index 3 holds mycard_ll, and the wait below needs that tab to fill ShareUrl within
		// 10000.
		hub.getFragmentTabHost().setCurrentTab(3);
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return ApplicationEx.ShareUrl != null;
			}
		}, 10000);
		// The empty loop drains every intent started so far; without it next would read an older
		// intent and its class check would fail.
		while (shadowOf(hub).getNextStartedActivity() != null) {
			// the city choice the home tab opens on a first start
		}
		hub.findViewById(R.id.mycard_ll).performClick();
		UserCard card = next(hub, UserCard.class);
		assertEquals("我的邀请码:GB100001", ((TextView) card.findViewById(R.id.user_code_tv)).getText().toString());
		// A non-null bitmap in user_card_iv shows that the QR code was actually drawn.
		assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.user_card_iv)).getDrawable()).getBitmap());
		card.BtnShareOnClick(null);
		OnekeyShare shown = OnekeyShare.getLastShown();
		assertTrue(shown.getText().contains("GB100001") && shown.getText().endsWith(ApplicationEx.ShareUrl));
		// For example, a ShareUrl beginning with http and ending in event.html?userCode=GB100001
		// passes both checks.
		assertTrue(ApplicationEx.ShareUrl.startsWith("http") && ApplicationEx.ShareUrl.endsWith("event.html?userCode=GB100001"));
	}

	@Test
	public void myEventsOpenTheEventSiteSignedInAndKeepItsLinksRules() {
		// EventUrl is cleared, so the screen must fetch it; the check below compares against the
		// value the screen filled in.
		ApplicationEx.EventUrl = null;
		UserEvent event = Robolectric.buildActivity(UserEvent.class).setup().get();
		AppRun.pump(1500);
		assertEquals("我的活动", title(event));
		String signedIn = "?userName=test&pwd=" + ApplicationEx.userPass;
		// For example, the address becomes EventUrl + "/index/my?userName=test&pwd=" followed by
		// the stored password.
		assertEquals(ApplicationEx.EventUrl + "/index/my" + signedIn, page(event));
		assertEquals(View.VISIBLE, event.findViewById(R.id.return_list).getVisibility());

		WebView web = (WebView) event.findViewById(R.id.wv1);
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		String eventPage = ApplicationEx.EventUrl + "/index/detail";
		// The client is called directly, as the WebView would call it on a link tap. A link under
		// EventUrl gets the sign-in query added, a link elsewhere loads unchanged, and a to_login
		// path starts UserLogin.
		client.shouldOverrideUrlLoading(web, eventPage);
		assertEquals(eventPage + signedIn, page(event));
		client.shouldOverrideUrlLoading(web, "http://other.example/page");
		assertEquals("http://other.example/page", page(event));
		client.shouldOverrideUrlLoading(web, ApplicationEx.EventUrl + "/to_login?back=x");
		assertEquals(UserLogin.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());

		event.findViewById(R.id.return_list).performClick();
		// return_list finishes the screen rather than going back inside the web page.
		assertTrue(event.isFinishing());
	}

	@Test
	public void theTrailListsTheUsedOrders() {
		UserTra tra = Robolectric.buildActivity(UserTra.class).setup().get();
		AppRun.pump(1500);
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) tra.findViewById(R.id.expandlist);
		// Three groups are expected; group views are built with no view to reuse, the same way the
		// list would build them.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		String first = AppRun.texts(list.getExpandableListAdapter().getGroupView(0, false, null, list));
		assertTrue(first, first.contains("街道口篮球公园") && first.contains("篮球") && first.contains("1小时"));
		String last = AppRun.texts(list.getExpandableListAdapter().getGroupView(2, false, null, list));
		assertTrue(last, last.contains("光谷羽毛球馆") && last.contains("羽毛球") && last.contains("2小时"));
	}
}
