/*
 * Covers UserLogin against the server AppRun points the app at. It checks password login with its
 * auto-login and remember-password boxes saved in the userInfo preferences, and the refusals. It
 * also checks QQ sign-in through ShareSDK, which either makes an account via UserRegOther or binds
 * an existing one by reopening UserLogin in binding mode. setUp clears userId, the preferences and
 * the stored QQ account so each test starts logged out, and loggedIn() is the shared wait on
 * userId.
 */
package com.gardebex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.gardebex.app.AppRun;
import com.gardebex.app.R;
import com.wp.gardebex.app.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Password login with its saved choices, and the sign-in through QQ (new account or bound to an old one). */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
	private Application app;
	/**
	 * The preferences UserLogin writes its box states to; the tests read the saved flags here.
	 */
	private SharedPreferences sp;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppRun.pointAppAtServer();
		ApplicationEx.userId = null;
		sp = app.getSharedPreferences("userInfo", 0);
		sp.edit().clear().commit();
		ShareSDK.getPlatform(app, QQ.NAME).removeAccount();
	}

	private static boolean loggedIn() {
		return AppRun.pumpUntil(new AppRun.Condition() {
			public boolean done() {
				return ApplicationEx.userId != null;
			}
		}, 10000);
	}


	/**
	 * Returns the same screen so a click can be chained onto the fill.
	 */
	private UserLogin type(UserLogin login, String name, String pwd) {
		((EditText) login.findViewById(R.id.user_edt)).setText(name);
		((EditText) login.findViewById(R.id.passwd_edt)).setText(pwd);
		return login;
	}

	@Test
	public void aPasswordLoginKeepsWhatTheBoxesSay() {
		UserLogin login = type(Robolectric.buildActivity(UserLogin.class).setup().get(), "13800138000", "123456");
		CheckBox auto = (CheckBox) login.findViewById(R.id.checkBox_login);
		auto.setChecked(true);
		// setChecked alone runs no click handler, so the handler is called as well to record the
		// choice.
		login.CheckBoxLoginOnClick(auto);
		login.BtnLoginOnClick(login.findViewById(R.id.btn_login));
		assertTrue(loggedIn());
		// Logging in by phone reaches the account with id 1, whose name and real name the login
		// fills into ApplicationEx.
		assertEquals("1", ApplicationEx.userId);
		assertEquals("test", ApplicationEx.userNmae);
		assertEquals("张三", ApplicationEx.iNmae);
		assertTrue(login.isFinishing());
		// The caller receives the user's score through the result intent.
		assertEquals("120", shadowOf(login).getResultIntent().getStringExtra("score"));
		assertTrue(sp.getBoolean("AUTO_ISCHECK", false));
		// ISCHECK was never touched here, so remembering the password is on unless turned off.
		assertTrue(sp.getBoolean("ISCHECK", false));

		// the remembered name and password are filled in next time, and log in again
		ApplicationEx.userId = null;
		UserLogin again = Robolectric.buildActivity(UserLogin.class).setup().get();
		// With remember on, the name is filled in and the login below works without typing.
		assertEquals("13800138000", ((EditText) again.findViewById(R.id.user_edt)).getText().toString());
		again.BtnLoginOnClick(again.findViewById(R.id.btn_login));
		assertTrue(loggedIn());

		// without "remember", the next screen starts empty
		ApplicationEx.userId = null;
		again = Robolectric.buildActivity(UserLogin.class).setup().get();
		CheckBox remember = (CheckBox) again.findViewById(R.id.checkBox_pass);
		remember.setChecked(false);
		// Unchecking and calling the handler before this login makes it forget the password, so
		// the third screen's password field starts empty.
		again.CheckBoxPassOnClick(remember);
		again.BtnLoginOnClick(again.findViewById(R.id.btn_login));
		assertTrue(loggedIn());
		UserLogin third = Robolectric.buildActivity(UserLogin.class).setup().get();
		assertEquals("", ((EditText) third.findViewById(R.id.passwd_edt)).getText().toString());
	}

	@Test
	public void aWrongPasswordOrEmptyFieldsAreRefused() {
		UserLogin login = type(Robolectric.buildActivity(UserLogin.class).setup().get(), "test", "654321");
		login.BtnLoginOnClick(login.findViewById(R.id.btn_login));
		assertTrue(AppRun.toast("密码错误"));
		assertNull(ApplicationEx.userId);
		// After a failure the button is labelled 登录 again and the screen stays open.
		assertEquals("登录", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
		assertFalse(login.isFinishing());

		// An empty password is refused with a prompt and nobody is logged in.
		type(login, "test", "").BtnLoginOnClick(login.findViewById(R.id.btn_login));
		assertTrue(AppRun.toast("请输入用户名或密码！"));
		assertNull(ApplicationEx.userId);
	}

	@Test
	public void aNewQQUserGetsAnAccountAndComesBackToIt() {
		Platform.setTestUser(QQ.NAME, "qq-open-1", "qq-token-1", "小明");
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		login.IVQQLoginOnClick(null);
		AppRun.pump(1500);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(UserRegOther.class.getName(), next.getComponent().getClassName());
		// UserRegOther gets client 1 and shows the QQ greeting as its title.
		assertEquals("1", next.getStringExtra("client"));
		// its result goes back to whoever opened the login (我的)
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

		UserRegOther other = Robolectric.buildActivity(UserRegOther.class, next).setup().get();
		assertEquals("亲爱的腾讯用户", ((TextView) other.findViewById(R.id.title_reg_other)).getText().toString());
		other.BtnLoginOtherOnClick(other.findViewById(R.id.reg_login_other));
		assertTrue(loggedIn());
		String newUser = ApplicationEx.userId;
		// The new account's id must differ from the existing account 1.
		assertFalse("1".equals(newUser));
		assertTrue(other.isFinishing());
		// A new account has no orders, so the result carries 0.
		assertEquals("0", shadowOf(other).getResultIntent().getStringExtra("orders"));

		// the next QQ sign-in logs straight into that account
		ApplicationEx.userId = null;
		UserLogin second = Robolectric.buildActivity(UserLogin.class).setup().get();
		second.IVQQLoginOnClick(null);
		assertTrue(loggedIn());
		// The same openId now maps to the new account, so this sign-in skips UserRegOther.
		assertEquals(newUser, ApplicationEx.userId);
		Platform.setTestUser(QQ.NAME, null, null, null);
	}

	@Test
	public void aQQUserCanBindAnOldAccount() {
		Platform.setTestUser(QQ.NAME, "qq-open-2", "qq-token-2", "小红");
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		login.IVQQLoginOnClick(null);
		AppRun.pump(1500);
		UserRegOther other = Robolectric.buildActivity(UserRegOther.class, shadowOf(login).getNextStartedActivity()).setup().get();
		other.BoundAydUserOnClick(null);
		Intent bind = shadowOf(other).getNextStartedActivity();
		// The intent UserRegOther started opens UserLogin in binding mode, which labels its button
		// 绑定.
		UserLogin binding = Robolectric.buildActivity(UserLogin.class, bind).setup().get();
		assertEquals("绑定", ((Button) binding.findViewById(R.id.btn_login)).getText().toString());
		type(binding, "lihua", "123456").BtnLoginOnClick(binding.findViewById(R.id.btn_login));
		assertTrue(loggedIn());
		assertEquals("2", ApplicationEx.userId);

		ApplicationEx.userId = null;
		// Removing the stored QQ account forces a fresh authorization, so reaching id 2 again
		// shows the server kept the binding.
		ShareSDK.getPlatform(app, QQ.NAME).removeAccount();
		Robolectric.buildActivity(UserLogin.class).setup().get().IVQQLoginOnClick(null);
		assertTrue(loggedIn());
		assertEquals("2", ApplicationEx.userId);
		Platform.setTestUser(QQ.NAME, null, null, null);
	}
}
