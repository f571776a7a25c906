/*
 * Resets a forgotten password in two steps that share the phone field. The first step is a code
 * request, guarded by enable and the 60-second timeCount. The second is a submit that checks
 * phone, code and password, then sends the hashed new password. enable is cleared when a request
 * is made and set again only by timeCount.onFinish or a rejected phone number. A second request
 * therefore waits for the countdown or a failure. On success the saved password is blanked and the
 * screen closes.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

/**
 * 找回密码：手机号获取验证码(load/VerifyCode)，再凭验证码设置新密码(update/AydUser)
 */
public class UserPswFindBack extends Activity {
	private timeCount mtimeCount;
	private boolean enable = true;
	private EditText user_phone_o, phone_code, userpassnTextView, userpassn2TextView;
	private Button getCodeButton;
	private String user_phone, codeType = "-1", input_phone_code = "";
	private API mApi;
	private SharedPreferences sp;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_psw_find_back);
		sp = getSharedPreferences("userInfo", 0);
		mApi = new API(this);
		user_phone_o = (EditText) findViewById(R.id.user_phone_o);
		phone_code = (EditText) findViewById(R.id.user_code_o);
		userpassnTextView = (EditText) findViewById(R.id.user_pass_n);
		userpassn2TextView = (EditText) findViewById(R.id.user_pass_n2);
		getCodeButton = (Button) findViewById(R.id.getCode_button);
		// Runs for 60 seconds in one-second ticks and is started when a code request begins.
		mtimeCount = new timeCount(1000 * 60, 1000);// 构造CountDownTimer对象
	}

	public void BtnUpdateOnClick(View view) {
		user_phone = user_phone_o.getText().toString().trim();
		String password = userpassnTextView.getText().toString();
		// Checks run in the order phone, code, length, match; each failing check shows its own
		// toast and stops the submit.
		if (!isMobileNO(user_phone)) {
			Toast.makeText(getApplicationContext(), "手机号码输入有误", Toast.LENGTH_SHORT).show();
		} else if (CodeIsOk()) {
			// Length is checked on the untrimmed text, so spaces count toward the minimum of 6
			// characters.
			if (password.length() < 6) {
				Toast.makeText(getApplicationContext(), "密码输入长度有误", Toast.LENGTH_SHORT).show();
			} else if (!password.equals(userpassn2TextView.getText().toString())) {
				Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				// 未登录：以手机号和验证码确认身份，pwd为新密码
				User user = new User();
				user.setPhone(user_phone);
				user.setSignText(input_phone_code);
				// Only the MD5 hex of the new password is sent, which is 32 lowercase hex
				// characters.
				user.setPwd(DigestUtils.md5Hex(password));
				List<User> users = new ArrayList<User>();
				users.add(user);
				mApi.updateAydUser(mApi.iniMyJson(null, null, null, null, users),
						new APICallbackRoot() {
							@Override
							public void onSucess(JSONObject response,
									ProgressDialog mProgressDialog, Bundle data) {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								try {
									if (response.getString("success").equals("true")) {
										Toast.makeText(UserPswFindBack.this,
												"密码已重置，请用新密码登录",
												Toast.LENGTH_SHORT).show();
										// The stored PASSWORD in userInfo is blanked, since it no
										// longer matches the account.
										sp.edit().putString("PASSWORD", "").commit();
										finish();
									} else {
										Toast.makeText(UserPswFindBack.this,
												response.getString("exception"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(), "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onstart(ProgressDialog mProgressDialog) {
								mProgressDialog.show();
								mProgressDialog.setMessage("正在提交...");
							}

							@Override
							public void onFailure(String errmes,
									ProgressDialog mProgressDialog, Bundle data) {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								Toast.makeText(getApplicationContext(), "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
	}

	public void BtnGetCodeOnClick(View view) {
		if (!enable) {
			Toast.makeText(UserPswFindBack.this, "如60秒后还没收到验证码,可再次获取！",
					Toast.LENGTH_SHORT).show();
		} else {
			// enable is cleared before the request, so a second tap during the call shows the wait
			// message.
			enable = false;
			codeType = "-1";
			GetCode();
		}
	}

	public void TVPhoneCodeOnClick(View view) {
		if (!enable) {
			Toast.makeText(UserPswFindBack.this, "如60秒后还没收到验证码,可再次获取！",
					Toast.LENGTH_SHORT).show();
		} else {
			enable = false;
			codeType = "-3";
			GetCode();
		}
	}

	public void BtnBakOnClick(View view) {
		finish();
	}

	public boolean isMobileNO(String mobiles) {
		// For example "12345678901" matches, while ten digits or a leading 2 do not.
		String telRegex = "[1]\\d{10}"; // 第1位为数字1，后面是10位0～9的数字
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	private boolean CodeIsOk() {
		boolean result = false;
		input_phone_code = phone_code.getText().toString().trim();
		// Exactly 6 characters after trimming are accepted, whatever they are. The trimmed text
		// stays in input_phone_code, which BtnUpdateOnClick sends as signText.
		if (input_phone_code != null && input_phone_code.length() == 6)
			result = true;
		else
			Toast.makeText(getApplicationContext(), "验证码输入有误", Toast.LENGTH_SHORT).show();
		return result;
	}

	// 获取验证码：user的pwd为方式(-1短信,-3语音)，phone为手机号，与注册时的请求同形
	private void GetCode() {
		user_phone = user_phone_o.getText().toString().trim();
		if (isMobileNO(user_phone)) {
			mApi.getVerifyCode(mApi.iniMyJson(null, null, null, mApi.iniUser(null, null, codeType, user_phone, "-1"), null),
					new APICallbackRoot() {
						@Override
						public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
							try {
								if (response.getString("success").equals("true")) {
									if (codeType.equals("-3"))
										Toast.makeText(UserPswFindBack.this, "请求成功,请注意接听来电", Toast.LENGTH_SHORT).show();
									else
										Toast.makeText(UserPswFindBack.this, "验证码已发送", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), response.getString("exception"), Toast.LENGTH_SHORT).show();
									// cancel alone does not call onFinish, so onFinish is called
									// directly to re-enable the button and restore its text at
									// once.
									mtimeCount.cancel();
									mtimeCount.onFinish();
								}
							} catch (Exception e) {
								mtimeCount.cancel();
								mtimeCount.onFinish();
							}
						}

						@Override
						public void onstart(ProgressDialog mProgressDialog) {
							getCodeButton.setText("正在获取验证码...");
							// The countdown starts with the request, not when the code arrives.
							mtimeCount.start();
						}

						@Override
						public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
							Toast.makeText(getApplicationContext(), "请求失败,请重新获取验证码", Toast.LENGTH_SHORT).show();
							mtimeCount.cancel();
							mtimeCount.onFinish();
						}
					});
		} else {
			Toast.makeText(getApplicationContext(), "手机号码输入有误", Toast.LENGTH_SHORT).show();
			// A rejected number re-enables requests at once, since no request or countdown was
			// started.
			enable = true;
		}
	}

	class timeCount extends CountDownTimer {
		public timeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			enable = true;
			getCodeButton.setText("获取验证码");
			// The button uses bcolor while counting and switches back to scolor when requests are
			// allowed again.
			getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.color.scolor));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left; for example 42500 ms shows as 42.
			getCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");
			getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.color.bcolor));
		}
	}

}
