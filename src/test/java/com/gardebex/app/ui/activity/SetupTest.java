/*
 * Tests the settings screen against the test server while logged in: the push and mobile-image
 * switches with their icons and stored flag, the update check that downloads a package, the chat
 * and phone links, and the feedback screen. serverRows reads a whole table back through the app's
 * own HTTP client, so the feedback test can count rows before and after a send and read the one
 * added.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.io.net.HttpClient;
import com.wp.gardebex.app.ApplicationEx;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (switches, update, links) and the feedback it opens. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	/**
	 * The application instance, used for the push state and the "userInfo" preferences.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppRun.pointAppAtServer();
		AppRun.loginAs("test", "123456");
		// The mobile-image flag starts off in every test.
		ApplicationEx.isPTP = false;
	}

	/**
	 * Gives the resource id the icon's drawable was made from, so it can be compared to a drawable
	 * resource.
	 */
	private static int shown(Setup setup, int id) {
		return shadowOf(((ImageView) setup.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The server's rows of a table, read through the app's own client. */
	private static JSONArray serverRows(android.content.Context context, String hdr) {
		final JSONArray[] rows = new JSONArray[1];
		java.util.HashMap<String, Object> post = new java.util.HashMap<String, Object>();
		post.put("opt", "load");
		post.put("hdr", hdr);
		post.put("_json", "{}");
		new HttpClient(context).sendRequest(ApplicationEx.ipOfAPI, new APICallback() {
			@Override
			public void onSucess(JSONObject response, ProgressDialog dialog, Bundle data) {
				rows[0] = response.optJSONArray("data");
			}
		}, API.POST_METHOD, post, null);
		AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return rows[0] != null;
			}
		}, 10000);
		return rows[0];
	}

	@Test
	public void theSwitchesTurnPushAndMobileImagesOnAndOff() {
		Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
		// Push starts in whatever state the push library reports, so each check is relative to it,
		// and two toggles restore it.
		boolean push = PushManager.isPushEnabled(app);
		setup.MessageOnClick(null);
		assertEquals(!push, PushManager.isPushEnabled(app));
		// The icon shows the new state: off when push was on before, on when it was off.
		assertEquals(push ? R.drawable.switch_off : R.drawable.switch_on, shown(setup, R.id.pushSwitch_iv));
		setup.MessageOnClick(null);
		assertEquals(push, PushManager.isPushEnabled(app));

		assertEquals(R.drawable.switch_off, shown(setup, R.id.g2g3_iv));
		setup.G2G3OnClick(null);
		assertTrue(ApplicationEx.isPTP);
		// The flag is stored under "2G3G", and a new screen reads it back as the on icon.
		assertTrue(app.getSharedPreferences("userInfo", 0).getBoolean("2G3G", false));
		assertEquals(R.drawable.switch_on, shown(Robolectric.buildActivity(Setup.class).setup().get(), R.id.g2g3_iv));
		setup.G2G3OnClick(null);
		// Reading with a default of true makes a missing key fail the check, so false must really
		// be stored.
		assertFalse(app.getSharedPreferences("userInfo", 0).getBoolean("2G3G", true));
	}

	@Test
	public void aNewerVersionIsDownloadedAndNotKeptWhenItIsNotThisApp() {
		// External storage is marked mounted so the update can download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
		setup.UpdateOnClick(null);
		AppRun.pump(1500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The server's release notes are shown in the update dialog; its positive button starts
		// the download, and the screen finishes once it is done.
		assertEquals("1. 新增约战功能\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return setup.isFinishing();
			}
		}, 10000));
		assertEquals("下载完成，请覆盖安装...", ((TextView) setup.findViewById(R.id.textView1)).getText().toString());
		// The package must not be left in the download folder of external storage or at the fixed
		// card path, and no install screen may be started.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/gardebex.apk").exists());
		assertFalse("nothing written outside the app's storage", new File("/sdcard/download/gardebex.apk").exists());
		assertEquals(null, shadowOf(setup).getNextStartedActivity());
	}

	@Test
	public void theServiceLinksOpenChatAndTheDialler() {
		Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
		setup.onlineSerOnClick(null);
		assertTrue(shadowOf(setup).getNextStartedActivity().getDataString().startsWith("http://wpa.qq.com/"));
		// The online link opens a web address and the phone link the dialler with a tel: number;
		// joining action and data gives one failure message showing both.
		setup.phoneSerOnClick(null);
		Intent dial = shadowOf(setup).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getDataString());
	}

	@Test
	public void feedbackIsSentOnceAndKeptByTheServer() throws Exception {
		UserFeedback feedback = Robolectric.buildActivity(UserFeedback.class).setup().get();
		feedback.BtnSendOnClick(null);
		// An empty send only toasts a reminder, before any row is counted.
		assertEquals("亲，你的意见什么也没写哦!", ShadowToast.getTextOfLatestToast());
		int before = serverRows(feedback, "ShopCorrect").length();

		((EditText) feedback.findViewById(R.id.et_feedback)).setText("预订页面加载有点慢");
		// Nine characters typed leave 191, so the limit is 200 characters.
		assertEquals("还可以输入：191字", ((TextView) feedback.findViewById(R.id.tv_words)).getText().toString());
		((EditText) feedback.findViewById(R.id.et_feedback2)).setText(" 13800138000 ");
		// A second send straight after the first is refused with a no-resubmit toast, so only one
		// row is added.
		feedback.BtnSendOnClick(null);
		feedback.BtnSendOnClick(null);
		assertEquals("亲，不要重复提交哦!", ShadowToast.getTextOfLatestToast());
		AppRun.pump(1500);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());

		JSONArray rows = serverRows(feedback, "ShopCorrect");
		assertEquals(before + 1, rows.length());
		JSONObject row = rows.getJSONObject(rows.length() - 1);
		assertEquals("预订页面加载有点慢", row.getString("content"));
		// The contact is stored with its spaces trimmed, and the user id is the logged-in user's.
		assertEquals("13800138000", row.getString("remark"));
		assertEquals("1", row.getString("userId"));
	}
}
