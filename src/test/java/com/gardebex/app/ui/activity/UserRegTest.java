/*
 * Covers sign-up in UserReg, the password reset in UserPswFindBack and the logins that follow,
 * against the server AppRun points the app at. SMS codes are read back through AppRun.smsTo after
 * watchSms in setUp. register() runs the whole sign-up from the login screen and keeps that screen
 * and the sign-up intent in fields, so a test can hand the sign-up result back to it afterwards.
 * Refusals are checked by their toasts, success by userId being set.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-up with the code the server sends by SMS (its log), then the login; the password found back the same way. */
@RunWith(RobolectricTestRunner.class)
public class UserRegTest {

	@Before
	public void setUp() {
		AppRun.pointAppAtServer();
		ApplicationEx.userId = null;
		// Clears saved login choices so a remembered name or auto-login can't log anyone in.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().clear().commit();
		AppRun.watchSms();
	}

	private static void set(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Signs the phone up from the login screen's sign-up button, with the code from the SMS log. */
	private UserLogin login;
	/**
	 * receiveResult must get this same intent to reach the login screen's handling of the sign-up
	 * result.
	 */
	private Intent regIntent;

	private UserReg register(String phone, String pwd) {
		login = Robolectric.buildActivity(UserLogin.class).setup().get();
		login.BtnRegOnClick(login.findViewById(R.id.btn_reg));
		regIntent = shadowOf(login).getNextStartedActivity();
		UserReg reg = Robolectric.buildActivity(UserReg.class, regIntent).setup().get();
		set(reg, R.id.reg_phone_edt, phone);
		reg.BtnGetCodeOnClick(reg.findViewById(R.id.getCode_button));
		assertTrue(AppRun.toast("验证码已发送"));
		// The code is the one the SMS log recorded for this phone; null would mean none was sent.
		String code = AppRun.smsTo(phone);
		assertNotNull(code);
		set(reg, R.id.reg_phone_code, code);
		set(reg, R.id.reg_password, pwd);
		set(reg, R.id.reg_password2, pwd);
		reg.BtnRegOnClick(reg.findViewById(R.id.reg_button));
		assertTrue(AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return ApplicationEx.userId != null;
			}
		}, 10000));
		return reg;
	}

	@Test
	public void aNewPhoneSignsUpWithItsCodeAndIsLoggedIn() {
		UserReg reg = register("13612345678", "abc123");
		assertEquals("13612345678", ApplicationEx.userNmae);
		assertTrue(reg.isFinishing());
		// the login screen that opened the sign-up hands its answer on to its own caller
		shadowOf(login).receiveResult(regIntent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		Intent result = shadowOf(login).getResultIntent();
		assertEquals("13612345678", result.getStringExtra("username"));
		assertEquals("1", result.getStringExtra("level"));
		assertEquals("0", result.getStringExtra("orders"));

		// the new account logs in with its password on the login screen
		AppRun.loginAs("13612345678", "abc123");
		assertEquals("13612345678", ApplicationEx.userPhone);
	}

	@Test
	public void signUpRulesAndAWrongCodeAreRefused() {
		UserReg reg = Robolectric.buildActivity(UserReg.class).setup().get();
		set(reg, R.id.reg_phone_edt, "13800138000");
		((CheckBox) reg.findViewById(R.id.reg_checkbox)).setChecked(false);
		reg.BtnGetCodeOnClick(null);
		// With the agreement unticked, asking for a code is refused.
		assertTrue(AppRun.toast("请阅读并同意协议"));
		((CheckBox) reg.findViewById(R.id.reg_checkbox)).setChecked(true);
		reg.BtnGetCodeOnClick(null);
		// This phone already has an account, so no code is sent.
		assertTrue(AppRun.toast("该手机号已经注册"));

		set(reg, R.id.reg_phone_edt, "1361234567");
		reg.BtnRegOnClick(null);
		assertTrue(AppRun.toast("手机号码输入有误"));
		set(reg, R.id.reg_phone_edt, "13687654321");
		reg.BtnGetCodeOnClick(null);
		String code = AppRun.smsTo("13687654321");
		set(reg, R.id.reg_password, "abc123");
		set(reg, R.id.reg_password2, "abc124");
		reg.BtnRegOnClick(null);
		assertTrue(AppRun.toast("密码输入不一致请重新输入"));
		set(reg, R.id.reg_password2, "abc123");
		set(reg, R.id.reg_phone_code, code.equals("000000") ? "111111" : "000000");
		reg.BtnRegOnClick(null);
		assertTrue(AppRun.toast("验证码错误"));
		assertNull(ApplicationEx.userId);
		// Each refusal leaves the user logged out and the screen open.
		assertFalse(reg.isFinishing());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheCode() {
		register("13655550003", "first1");
		ApplicationEx.userId = null;
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		login.passForgetClick(login.findViewById(R.id.tv_psw_fg));
		UserPswFindBack back = Robolectric.buildActivity(UserPswFindBack.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		set(back, R.id.user_phone_o, "13911112222");
		back.BtnGetCodeOnClick(null);
		// A phone with no account gets no code.
		assertTrue(AppRun.toast("该手机号尚未注册"));
		set(back, R.id.user_phone_o, "13655550003");
		back.BtnGetCodeOnClick(back.findViewById(R.id.getCode_button));
		assertTrue(AppRun.toast("验证码已发送"));
		set(back, R.id.user_code_o, AppRun.smsTo("13655550003"));
		set(back, R.id.user_pass_n, "newpass1");
		set(back, R.id.user_pass_n2, "newpass1");
		back.BtnUpdateOnClick(null);
		assertTrue(AppRun.toast("密码已重置，请用新密码登录"));
		assertTrue(back.isFinishing());

		// After the reset the old password no longer logs in, and the new one does.
		AppRun.loginAs("13655550003", "first1");
		assertNull(ApplicationEx.userId);
		AppRun.loginAs("13655550003", "newpass1");
		assertEquals("13655550003", ApplicationEx.userNmae);
	}
}
