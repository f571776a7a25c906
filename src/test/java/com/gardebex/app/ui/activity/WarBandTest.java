/*
 * Tests the team screens against the live server. setUp clears the cached level table and logs in
 * as test, and some tests switch user partway through. start builds any activity and, when given a
 * list id, waits for that list's adapter before a short pump. names turns rows into one string,
 * using the team name or the member name and status, and tap opens the row whose text starts with
 * a given name. pick and popup reach private view fields by reflection to tap drop-down lines and
 * entries in the "+" popup. detail fills in the level table before building a team page, and each
 * test follows a team through list, page, edit and a later re-read from the server.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.model.base.Warband;
import com.gardebex.app.model.base.WarbandItem;
import com.wp.gardebex.app.ApplicationEx;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Teams: my teams, joining one, its page, members, making one with a logo, its more-info page. */
@RunWith(RobolectricTestRunner.class)
public class WarBandTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		// The level table is cleared here so that no test can see one left behind by an earlier
		// test before detail sets it.
		ApplicationEx.warbandLevel = null;
		AppRun.loginAs("test", "123456");
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent, final int list) {
		final T a = Robolectric.buildActivity(cls, intent).setup().get();
		if (list != 0) {
			AppRun.pumpUntil(new AppRun.Condition() {
				public boolean done() {
					// Waits only for an adapter to exist, not for rows; the wait's result is not
					// asserted, so a list that never loads shows up in later assertions.
					return ((ListView) a.findViewById(list)).getAdapter() != null;
				}
			}, 10000);
		}
		// A short pump lets the screen's other responses, beyond the list, arrive.
		AppRun.pump(300);
		return a;
	}

	/** WarBandList as 我的 tab (UserCenter) opens it. */
	private static WarBandList myTeams() {
		return start(WarBandList.class, new Intent(RuntimeEnvironment.getApplication(), WarBandList.class), R.id.lv_warbandlist);
	}

	private static String names(Activity a, int list) {
		ListView lv = (ListView) a.findViewById(list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Each item must be a Warband or a WarbandItem, giving e.g. "光谷篮球队|" or "wangfang
			// 申请中|"; any other type would throw a ClassCastException.
			sb.append(o instanceof Warband ? ((Warband) o).getName() : ((WarbandItem) o).getUserName() + " " + ((WarbandItem) o).getStatusName())
					.append('|');
		}
		return sb.toString();
	}

	/** Taps the row whose text starts with name and returns the Intent the screen starts. */
	private static Intent tap(Activity a, int list, String name) {
		ListView lv = (ListView) a.findViewById(list);
		// split drops the trailing empty piece, so index i lines up with adapter position i.
		String[] rows = names(a, list).split("\\|");
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].startsWith(name)) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return shadowOf(a).getNextStartedActivity();
			}
		}
		// Fails with the full row string, so the message shows what the list held.
		throw new AssertionError(name + " not in " + names(a, list));
	}

	private static void pick(Activity a, String field, int i) throws Exception {
		// getDeclaredField looks only at the activity's own class, so the field must be declared
		// there and not on a superclass.
		Field f = a.getClass().getDeclaredField(field);
		f.setAccessible(true);
		((ListView) ((View) f.get(a)).findViewById(R.id.drop_list)).performItemClick(null, i, i);
		AppRun.pump(1500);
	}

	/** Taps an entry of the list's "+" popup and returns the Intent it starts. */
	private static Intent popup(WarBandList list, int entry) throws Exception {
		list.findViewById(R.id.add_iv).performClick();
		// The "+" popup's view is read from a private field, which holds it only after the add
		// icon has been tapped.
		Field f = WarBandList.class.getDeclaredField("popView");
		f.setAccessible(true);
		((View) f.get(list)).findViewById(entry).performClick();
		return shadowOf(list).getNextStartedActivity();
	}

	private static WarBandDetail detail(Intent intent) {
		// the level table the 我的 tab (UserCenter) caches after its login
		ApplicationEx.warbandLevel = new com.google.gson.Gson().fromJson("[{score:'0'},{score:'100'},{score:'300'},{score:'800'}]",
				new com.google.gson.reflect.TypeToken<java.util.List<com.gardebex.app.model.base.WarbandLevel>>() {
				}.getType());
		// Gson accepts the unquoted keys and single-quoted values, and the four entries become a
		// list of WarbandLevel.
		return start(WarBandDetail.class, intent, 0);
	}

	@Test
	public void myTeamsSplitIntoLedAndJoined() throws Exception {
		WarBandList list = myTeams();
		String all = names(list, R.id.lv_warbandlist);
		// The unfiltered list holds both teams test leads and teams test has joined, but not a
		// team test is not in.
		assertTrue(all, all.contains("光谷篮球队|") && all.contains("test的羽毛球队|") && !all.contains("晨跑足球队"));
		pick(list, "viewRight", 1);
		String led = names(list, R.id.lv_warbandlist);
		assertTrue(led, led.contains("test的篮球队|") && !led.contains("光谷篮球队"));
		pick(list, "viewRight", 2);
		assertEquals("光谷篮球队|江城足球联队|", names(list, R.id.lv_warbandlist));
		pick(list, "viewLeft", 2);
		assertEquals("江城足球联队|", names(list, R.id.lv_warbandlist));
	}

	@Test
	public void aJoinRequestIsAcceptedByTheLeader() throws Exception {
		AppRun.loginAs("wangfang", "123456");
		WarBandList mine = myTeams();
		Intent join = popup(mine, R.id.join);
		WarBandJoinList open = start(WarBandJoinList.class, join, R.id.lv_warbandlist);
		String recruiting = names(open, R.id.lv_warbandlist);
		assertTrue(recruiting, recruiting.contains("晨跑足球队|") && !recruiting.contains("飞羽个人"));
		pick(open, "viewRight", 1);
		String full = names(open, R.id.lv_warbandlist);
		assertTrue(full, full.contains("飞羽个人|") && !full.contains("晨跑足球队"));
		pick(open, "viewRight", 0);
		final WarBandDetail d = detail(tap(open, R.id.lv_warbandlist, "晨跑足球队"));
		assertEquals("晨跑足球队", WarDetailTest.text(d, R.id.warband_name_tv));
		// A user outside the team sees the join button, and tapping it turns the button into the
		// pending label once the request is saved.
		assertEquals("入队", WarDetailTest.text(d, R.id.mem_tv));
		d.findViewById(R.id.mem_tv).performClick();
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return WarDetailTest.text(d, R.id.mem_tv).equals("申请中");
			}
		}, 10000));

		// the leader sees the request on the member list and accepts it
		AppRun.loginAs("lihua", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarBandDetail.class);
		intent.putExtra("addWar", 3);
		intent.putExtra("warbandId", "6");
		// The leader's page is built from a hand-made Intent, so the same Intent can be used again
		// later to re-read the page.
		WarBandDetail leader = detail(intent);
		leader.findViewById(R.id.member_ll).performClick();
		Intent toMembers = shadowOf(leader).getNextStartedActivity();
		WarBandItemList members = start(WarBandItemList.class, toMembers, R.id.lv_warbanditemlist);
		final GridView strip = (GridView) leader.findViewById(R.id.grid);
		// Before the request is accepted the member strip holds only one member.
		assertEquals(1, strip.getAdapter().getCount());
		ListView lv = (ListView) members.findViewById(R.id.lv_warbanditemlist);
		// Finds the row of the pending request by its name and status text.
		int i = java.util.Arrays.asList(names(members, R.id.lv_warbanditemlist).split("\\|")).indexOf("wangfang 申请中");
		View row = lv.getAdapter().getView(i, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.acc_btn).getVisibility());
		row.findViewById(R.id.acc_btn).performClick();
		final WarBandItemList shown = members;
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return names(shown, R.id.lv_warbanditemlist).contains("wangfang 已入队|");
			}
		}, 10000));
		// back on the team page the member strip is reloaded
		members.finish();
		// Hands the finished member list's result code and Intent to the team page, as a return to
		// that page would, which triggers a reload of the member strip.
		shadowOf(leader).receiveResult(toMembers, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return strip.getAdapter().getCount() == 2;
			}
		}, 10000));
		// a later read: two members now
		leader = detail(intent);
		assertEquals("2", WarDetailTest.text(leader, R.id.nums));
	}

	/** Picks the logo from the album and answers the crop screen. */
	private static void pickLogo(WarBandAdd add) {
		add.findViewById(R.id.warband_img_ll).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser opens the album, and the album's answer is a content URI.
		shadowOf(choose).clickOnItem(1);
		Intent album = shadowOf(add).getNextStartedActivity();
		shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/logo.png")));
		Intent crop = shadowOf(add).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Intent cropped = new Intent();
		cropped.putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		// The crop screen answers with a 150×150 bitmap under the data extra, which the add screen
		// takes as the logo.
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, cropped);
	}

	@Test
	public void aNewTeamWithALogoIsListed() throws Exception {
		WarBandList list = myTeams();
		Intent intent = popup(list, R.id.add);
		final WarBandAdd add = start(WarBandAdd.class, intent, 0);
		((EditText) add.findViewById(R.id.warband_name_edt)).setText("周末羽毛球队");
		((Spinner) add.findViewById(R.id.type_sp)).setSelection(1);
		((Spinner) add.findViewById(R.id.cate_sp)).setSelection(2);
		AppRun.pump(100);
		pickLogo(add);
		// with no network for the team's record the logo goes up but the team is not made
		ConnectivityManager net = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		add.findViewById(R.id.reg_button).performClick();
		WarDetailTest.waitForToast("新建战队失败,请稍后重试");
		// back online, another logo is picked, and it is the one uploaded for the team
		shadowOf(net).setActiveNetworkInfo(online);
		pickLogo(add);
		ShadowToast.reset();
		add.findViewById(R.id.reg_button).performClick();
		WarDetailTest.waitForToast("新建战队成功");
		// showedToast checks every toast since the reset, not only the latest, because the upload
		// toast comes before the success toast.
		assertTrue(ShadowToast.showedToast("上传成功！"));
		// The add screen returns code 1, and giving that same code to the list makes it load its
		// teams again.
		assertEquals(1, shadowOf(add).getResultCode());
		shadowOf(list).receiveResult(intent, 1, null);
		AppRun.pump(1500);
		ListView lv = (ListView) list.findViewById(R.id.lv_warbandlist);
		Warband made = null;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Scans every row, and if the name appears more than once the last match is kept.
			if ("周末羽毛球队".equals(((Warband) lv.getAdapter().getItem(i)).getName())) {
				made = (Warband) lv.getAdapter().getItem(i);
			}
		}
		assertTrue(names(list, R.id.lv_warbandlist), made != null);
		assertEquals("羽毛球", made.getCateName());
		assertEquals("20", made.getMaxNum());
		// The stored logo path must lie under the upload folder, which shows that the logo
		// uploaded for the team was saved with the team's record.
		assertTrue(made.getWarbandImg(), made.getWarbandImg().contains("/upload/"));
	}

	@Test
	public void theLeaderEditsTheTeamsWordsAndMoreInfo() throws Exception {
		WarBandList list = myTeams();
		WarBandDetail d = detail(tap(list, R.id.lv_warbandlist, "test的羽毛球队"));
		assertEquals("2胜1负", WarDetailTest.text(d, R.id.combat_tv));
		// Two wins and one loss give 2 / 3 ≈ 66.7 percent, shown rounded as 67%.
		assertEquals("67%", WarDetailTest.text(d, R.id.odds_tv));
		// The edit icon opens the inline editor whose save button posts the new words.
		d.findViewById(R.id.info_iv_l).performClick();
		((EditText) d.findViewById(R.id.info_edt)).setText("周三晚上打球");
		d.findViewById(R.id.reg_button).performClick();
		WarDetailTest.waitForToast("保存成功");
		d.findViewById(R.id.more_info_iv_l).performClick();
		Intent more = shadowOf(d).getNextStartedActivity();
		final WarBandMoreInfo edit = start(WarBandMoreInfo.class, more, 0);
		assertEquals("每周六下午训练，欢迎新人加入", ((EditText) edit.findViewById(R.id.warband_moreinfo_edt)).getText().toString());
		((EditText) edit.findViewById(R.id.warband_moreinfo_edt)).setText("招募后卫");
		edit.findViewById(R.id.reg_button).performClick();
		WarDetailTest.waitForToast("修改成功");
		// a later read: the page's words and its more-info
		d = detail(tap(myTeams(), R.id.lv_warbandlist, "test的羽毛球队"));
		assertEquals("周三晚上打球", WarDetailTest.text(d, R.id.info_tv));
		d.findViewById(R.id.moreInfo_ll).performClick();
		assertEquals("招募后卫", WarDetailTest.text(start(WarBandMoreInfo.class, shadowOf(d).getNextStartedActivity(), 0), R.id.warband_moreinfo_tv));
	}
}
