/*
 * Exercises the profile screen UserInfo and its sub-screens against the server AppRun points the
 * app at. Each test makes its own account through a first QQ sign-in with a distinct openId.
 * ShareSDK's QQ platform is given a test user through Platform.setTestUser. setUp and tearDown
 * reset that user, the stored QQ account, the login statics on ApplicationEx and the userInfo
 * preferences, so no test inherits a sign-in. Sub-screens are built from the intent UserInfo
 * started, and each change is confirmed by its toast, by UserInfo's fields, or by logging in again
 * and reading what the server returns.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.wp.gardebex.app.ApplicationEx;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile (name, gender, age, password, phone, bindings, logout), each change seen after a new login. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		ApplicationEx.userId = null;
		// The QQ flags on ApplicationEx are static too, so they are reset together with userId.
		ApplicationEx.isOAuthQQ = false;
		ApplicationEx.isGetOAuth = false;
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().clear().commit();
		// Removing the stored QQ account makes the next QQ sign-in authorize again with the test
		// user then set.
		ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), QQ.NAME).removeAccount();
		// Starts recording SMS so AppRun.smsTo can return the codes sent during the test.
		AppRun.watchSms();
	}

	@After
	public void tearDown() {
		// Clears the QQ test user so later tests don't sign in as it.
		Platform.setTestUser(QQ.NAME, null, null, null);
	}



	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A new account made by a first QQ sign-in, as UserLogin and UserRegOther make it. */
	private void newQQAccount(String openId) {
		Platform.setTestUser(QQ.NAME, openId, "token-" + openId, "QQ用户");
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		login.IVQQLoginOnClick(null);
		AppRun.pump(1000);
		// Finding no account for this openId, the QQ login started UserRegOther; building it from
		// that intent keeps the extras the login set.
		UserRegOther other = Robolectric.buildActivity(UserRegOther.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// This button makes the account and logs in, which the wait detects through userId.
		other.BtnLoginOtherOnClick(null);
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return ApplicationEx.userId != null;
			}
		}, 10000));
	}

	/** UserInfo as opened from the "my" tab, after its quiet login has read the profile. */
	private UserInfo openFromMyTab() {
		TabMainFraActivity hub = Robolectric.buildActivity(TabMainFraActivity.class).setup().get();
		AppRun.pump(1000);
		// Tab index 3 is the fourth, the "my" tab; the longer pump lets its quiet login finish
		// reading the profile.
		hub.getFragmentTabHost().setCurrentTab(3);
		AppRun.pump(2000);
		// Drains queued starts, such as the city choice, so the start read after the click is
		// UserInfo.
		while (shadowOf(hub).getNextStartedActivity() != null) {
			// the city choice of a first start
		}
		hub.findViewById(R.id.user_info_ll).performClick();
		return Robolectric.buildActivity(UserInfo.class, shadowOf(hub).getNextStartedActivity()).setup().get();
	}

	private static void pickItem(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
	}

	@Test
	public void everyProfileChangeIsKeptByTheServer() {
		newQQAccount("qq-profile-1");
		UserInfo info = openFromMyTab();
		// A phone change needs a password, which a QQ-made account lacks at first, so this click
		// only prompts for one.
		info.UpdatePhoneOnClick(null);
		assertTrue(AppRun.toast("请先设置密码"));

		// an account made by QQ sets its first password without the old one
		info.UpdatePassOnClick(null);
		IUpdateUserPass pass = Robolectric.buildActivity(IUpdateUserPass.class, shadowOf(info).getNextStartedActivity()).setup().get();
		// For a first password the old-password field is hidden, so only the two new fields are
		// filled.
		assertEquals(View.GONE, pass.findViewById(R.id.user_pass_o).getVisibility());
		set(pass, R.id.user_pass_n, "mypass1");
		set(pass, R.id.user_pass_n2, "mypass1");
		pass.BtnUpdateOnClick(null);
		assertTrue(AppRun.toast("密码已修改成功"));

		info.UpdatePhoneOnClick(null);
		UpdateUserPhone phone = Robolectric.buildActivity(UpdateUserPhone.class, shadowOf(info).getNextStartedActivity()).setup().get();
		set(phone, R.id.user_pass_o, "mypass1");
		set(phone, R.id.user_phone_o, "13522223333");
		phone.BtnGetCodeOnClick(null);
		assertTrue(AppRun.toast("验证码已发送"));
		set(phone, R.id.user_code_o, AppRun.smsTo("13522223333"));
		phone.BtnUpdateOnClick(null);
		assertTrue(AppRun.toast("手机号已修改成功"));
		// the "my" tab's quiet login still knows the account
		info = openFromMyTab();
		assertTrue(ApplicationEx.userId != null);
		assertEquals("13522223333", ((TextView) info.findViewById(R.id.phone_tv)).getText().toString());

		info.UpdateUserNameOnClick(null);
		IUpdateUserName name = Robolectric.buildActivity(IUpdateUserName.class, shadowOf(info).getNextStartedActivity()).setup().get();
		set(name, R.id.user_edt, "跑步达人");
		name.BtnUpdateOnClick(null);
		assertTrue(AppRun.toast("用户名已修改成功"));

		info.UpdateUserGenderOnClick(null);
		// Index 1 is the second gender entry, expected to display as 女.
		pickItem(1);
		assertTrue(AppRun.toast("修改成功"));
		assertEquals("女", ((TextView) info.findViewById(R.id.userGender_tv)).getText().toString());
		// The gender change already left the same 修改成功 toast, so toasts are reset and the next
		// check can only pass on the age change's own toast.
		ShadowToast.reset();
		info.UpdateUserAgeOnClick(null);
		// The assertion below ties item index 20 to the displayed age 25.
		pickItem(20);
		assertTrue(AppRun.toast("修改成功"));
		assertEquals("25", ((TextView) info.findViewById(R.id.userAge_tv)).getText().toString());

		info.BtnExitOnClick(null);
		assertNull(ApplicationEx.userId);
		// Logout clears userId and returns Exit_Start true to the caller.
		assertTrue(shadowOf(info).getResultIntent().getBooleanExtra("Exit_Start", false));

		// all of it comes back from the server on the next login
		AppRun.loginAs("跑步达人", "mypass1");
		assertEquals("13522223333", ApplicationEx.userPhone);
		UserInfo later = openFromMyTab();
		assertEquals("跑步达人", ((TextView) later.findViewById(R.id.userName_tv)).getText().toString());
		assertEquals("女", ((TextView) later.findViewById(R.id.userGender_tv)).getText().toString());
		assertEquals("25", ((TextView) later.findViewById(R.id.userAge_tv)).getText().toString());
		assertEquals("13522223333", ((TextView) later.findViewById(R.id.phone_tv)).getText().toString());
	}

	@Test
	public void changesThatBreakTheRulesAreRefused() {
		newQQAccount("qq-profile-2");
		// Here UserInfo is built with no intent, straight after the QQ sign-in.
		UserInfo info = Robolectric.buildActivity(UserInfo.class).setup().get();
		info.UpdateUserNameOnClick(null);
		IUpdateUserName name = Robolectric.buildActivity(IUpdateUserName.class, shadowOf(info).getNextStartedActivity()).setup().get();
		set(name, R.id.user_edt, "lihua");
		name.BtnUpdateOnClick(null);
		// The name is refused because another account already uses it.
		assertTrue(AppRun.toast("用户名已存在"));

		info.UpdatePassOnClick(null);
		IUpdateUserPass pass = Robolectric.buildActivity(IUpdateUserPass.class, shadowOf(info).getNextStartedActivity()).setup().get();
		set(pass, R.id.user_pass_n, "mypass1");
		set(pass, R.id.user_pass_n2, "mypass1");
		pass.BtnUpdateOnClick(null);
		assertTrue(AppRun.toast("密码已修改成功"));

		// Now that a password exists, the change asks for the old one, and a wrong one is refused.
		info.UpdatePassOnClick(null);
		pass = Robolectric.buildActivity(IUpdateUserPass.class, shadowOf(info).getNextStartedActivity()).setup().get();
		set(pass, R.id.user_pass_o, "wrong1");
		pass.BtnUpdateOnClick(null);
		assertTrue(AppRun.toast("密码错误"));
	}

	@Test
	public void aQQBindingMadeHereLogsInAndCanBeUndone() {
		AppRun.loginAs("wangfang", "123456");
		UserInfo info = Robolectric.buildActivity(UserInfo.class).setup().get();
		info.MyBoundOnClick(null);
		ShareBound bound = Robolectric.buildActivity(ShareBound.class, shadowOf(info).getNextStartedActivity()).setup().get();
		ImageView qq = (ImageView) bound.findViewById(R.id.tv_bound_tent);
		// getCreatedFromResId identifies the shown drawable by its resource; switch_off means no
		// QQ binding yet.
		assertEquals(R.drawable.switch_off, shadowOf(qq.getDrawable()).getCreatedFromResId());

		Platform.setTestUser(QQ.NAME, "qq-bind-3", "token-bind-3", "王芳QQ");
		// With a QQ test user set, tapping the switch binds that openId to the logged-in account.
		bound.TentOnClick(qq);
		assertTrue(AppRun.toast("绑定成功"));
		assertEquals(R.drawable.switch_on, shadowOf(qq.getDrawable()).getCreatedFromResId());
		// The QQ id and isOAuthQQ are set after the toast, so the test waits for both.
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return ApplicationEx.QQId != null && ApplicationEx.isOAuthQQ;
			}
		}, 10000));

		// a QQ sign-in now opens this account
		ApplicationEx.userId = null;
		// Logged out and with the stored QQ account removed, this sign-in must authorize again and
		// find the binding on the server.
		ShareSDK.getPlatform(bound, QQ.NAME).removeAccount();
		Robolectric.buildActivity(UserLogin.class).setup().get().IVQQLoginOnClick(null);
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return ApplicationEx.userId != null;
			}
		}, 10000));
		// 3 is the id of the account logged in at the start of this test.
		assertEquals("3", ApplicationEx.userId);

		// undone, the next QQ sign-in asks for a new account instead
		bound = Robolectric.buildActivity(ShareBound.class).setup().get();
		qq = (ImageView) bound.findViewById(R.id.tv_bound_tent);
		// A new ShareBound reads the binding afresh and shows the switch on.
		assertEquals(R.drawable.switch_on, shadowOf(qq.getDrawable()).getCreatedFromResId());
		bound.TentOnClick(qq);
		assertTrue(AppRun.toast("解绑成功"));
		AppRun.pump(1000);
		ApplicationEx.userId = null;
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		login.IVQQLoginOnClick(null);
		AppRun.pump(1500);
		// Once unbound, the openId has no account, so nobody is logged in and UserRegOther is
		// offered instead.
		assertNull(ApplicationEx.userId);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(UserRegOther.class.getName(), next.getComponent().getClassName());
	}
}
