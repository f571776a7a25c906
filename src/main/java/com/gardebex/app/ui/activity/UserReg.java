/*
 * Registers a new account from a phone number, an SMS or voice verification code and a password,
 * then logs the new user in automatically. The two code buttons share the enable flag and one
 * 60-second countdown, so only one code request is active at a time, and each failure path
 * restores them. Registration reads the returned userName and passes it with the entered password
 * to login. Login stores the profile in the "userInfo" preferences and in static ApplicationEx
 * fields, calls tuiGuang for the referral, and returns RESULT_OK with the profile extras to the
 * caller.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.io.net.APICallbackRoot;
import com.wp.gardebex.app.ApplicationEx;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//用户注册
public class UserReg extends Activity {
	/**
	 * Preferences file "userInfo" opened in onCreate; login writes the profile and the login flags
	 * here.
	 */
	private SharedPreferences sp;
	private EditText phone_edt;// 手机编辑框
	private EditText phone_code;// 手机验证码编辑框
	private EditText reg_password;// 密码编辑框
	private EditText reg_password2;// 确认密码编辑框
	private EditText reg_tgcode;// 推广码编辑框
	private Button getCodeButton;// 获取验证码按钮
	private Button btn_reg;// 注册按钮
	private CheckBox reg_checkbox;// 注册协议选项

	private String user_phone;// 注册手机号
	private String password;
	private String userName;
	private API mApi;
	private TextView textMassge;

	/**
	 * False while a code request or its countdown is active. The click handlers set it false
	 * before GetCode; it returns to true on invalid input, on an unchecked agreement box, or when
	 * the countdown finishes or is reset.
	 */
	private boolean enable = true;// 获取验证码按钮使能
	/**
	 * Sent as the third iniUser argument of a code request: "-1" from the SMS button, "-3" from
	 * the voice button. The success toast also branches on it.
	 */
	private String codeType = "-1";

	Timer timer = new Timer();

	/**
	 * Single countdown of 60 s with 1 s ticks, created in initFindView, so it is null until
	 * onCreate has run.
	 */
	private timeCount mtimeCount;

	/**
	 * Drives the code button label and color during the wait; onFinish is also called directly
	 * after cancel to reset the button at once.
	 */
	class timeCount extends CountDownTimer {
		public timeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完成
			// Re-enables both code handlers so a new request can be made.
			enable = true;
			getCodeButton.setText("获取验证码");
			getCodeButton.setBackgroundDrawable(getResources().getDrawable(
					R.color.scolor));
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division gives whole seconds left, e.g. 59000 ms shows 重新获取(59).
			getCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");
			getCodeButton.setBackgroundDrawable(getResources().getDrawable(
					R.color.bcolor));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without setting a result, unlike BtnBakOnClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 该activity被创建
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_reg);
		mApi = new API(this);

		// Keeps the keyboard hidden on start; the delayed task below then forces it up for the
		// phone field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		initFindView();

		phone_edt.requestFocus();
		// Local Timer whose task runs 300 ms later on the Timer's own thread, not the UI thread,
		// and asks the input method to show the keyboard for phone_edt.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(phone_edt,
						InputMethodManager.SHOW_FORCED);
			}
		}, 300);
	}

	// 初始化控件
	private void initFindView() {
		this.reg_tgcode = (EditText) findViewById(R.id.reg_tgcode);
		this.textMassge = (TextView) findViewById(R.id.textMassge);
		this.reg_checkbox = (CheckBox) findViewById(R.id.reg_checkbox);
		this.phone_edt = (EditText) findViewById(R.id.reg_phone_edt);
		this.phone_code = (EditText) findViewById(R.id.reg_phone_code);
		this.reg_password = (EditText) findViewById(R.id.reg_password);
		this.reg_password2 = (EditText) findViewById(R.id.reg_password2);
		this.btn_reg = (Button) findViewById(R.id.reg_button);
		this.getCodeButton = (Button) findViewById(R.id.getCode_button);

		mtimeCount = new timeCount(60000, 1000);
	}

	/** 短信获取验证码 */
	public void BtnGetCodeOnClick(View v) {
		// A click while the flag is false only shows a toast; no request is sent.
		if (enable == false) {
			Toast.makeText(this, "如60秒后还没收到验证码,可再次获取！", Toast.LENGTH_SHORT)
					.show();
		} else {
			enable = false;
			codeType = "-1";
			GetCode();
		}
	}

	/** 语音获取验证码 */
	public void TVPhoneCodeOnClick(View v) {
		if (enable == false) {
			Toast.makeText(this, "如60秒后还没收到验证码,可再次获取！", Toast.LENGTH_SHORT)
					.show();
		} else {
			enable = false;
			// "-3" marks a voice request, which is why the success toast in GetCode asks the user
			// to answer a call.
			codeType = "-3";
			GetCode();
		}
	}

	/**
	 * 获取验证码
	 */
	public void GetCode() {
		user_phone = phone_edt.getText().toString().trim();
		// The length check and isMobileNO together accept only 11 digits starting with 1, e.g.
		// 13800000000; 23800000000 or a 10-digit number is rejected.
		if (user_phone == null || user_phone.length() != 11
				|| !isMobileNO(user_phone)) {
			Toast.makeText(getApplicationContext(), "手机号码输入有误",
					Toast.LENGTH_SHORT).show();
			// Restores the flag the click handler cleared, since no countdown was started.
			enable = true;
		} else {
			if (reg_checkbox.isChecked()) {
				// Uses the registration call for the code request: the third iniUser slot carries
				// codeType in place of the password and the code slot carries "-1".
				mApi.regAydUser(mApi.iniMyJson(null, null, null,
						mApi.iniUser(null, null, codeType, user_phone, "-1"),
						null), new APICallbackRoot() {
					@Override
					public void onstart(ProgressDialog mProgressDialog) {
						getCodeButton.setText("正在获取验证码...");
						// Starting the countdown here keeps the flag false until onFinish runs,
						// whatever the response turns out to be.
						mtimeCount.start();
					}

					@Override
					public void onSucess(JSONObject response,
							ProgressDialog mProgressDialog, Bundle data) {

						try {
							if (response.getString("success").equals("true")) {
								if (codeType.equals("-3")) {
									Toast.makeText(UserReg.this, "请求成功,请注意接听来电",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(UserReg.this, "验证码已发送",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								String exception = response
										.getString("exception");
								Toast.makeText(getApplicationContext(),
										exception, Toast.LENGTH_SHORT).show();
								// A message saying the number is already registered ends the
								// countdown at once so the button is usable again; other error
								// messages leave it running.
								if (exception.indexOf("已经注册") != -1) {
									mtimeCount.cancel();
									mtimeCount.onFinish();
								}
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"请求失败,请重新获取验证码", Toast.LENGTH_SHORT).show();
							// Missing or unreadable "success" or "exception" fields land here;
							// cancel stops the ticks and the direct onFinish call restores the
							// label, color and flag.
							mtimeCount.cancel();
							mtimeCount.onFinish();
						}
					}

					@Override
					public void onFailure(String errmes,
							ProgressDialog mProgressDialog, Bundle data) {
						Toast.makeText(getApplicationContext(), "请求失败,请重新获取验证码",
								Toast.LENGTH_SHORT).show();
						mtimeCount.cancel();
						mtimeCount.onFinish();
					}
				});
			} else {
				Toast.makeText(getApplicationContext(), "请阅读并同意协议",
						Toast.LENGTH_SHORT).show();
				enable = true;
			}
		}
	}

	/**
	 * 注册按钮
	 */
	public void BtnRegOnClick(View v) {
		user_phone = phone_edt.getText().toString().trim();
		password = reg_password.getText().toString().trim();
		String password2 = reg_password2.getText().toString().trim();
		String input_phone_code = phone_code.getText().toString().trim();
		if (user_phone == null || user_phone.length() != 11
				|| !isMobileNO(user_phone)) {
			Toast.makeText(getApplicationContext(), "手机号码输入有误",
					Toast.LENGTH_SHORT).show();
		} else {
			if (reg_checkbox.isChecked()) {
				// Length is measured after trim, so "  12345 " counts as 5 and is rejected.
				if (password == null || password.length() < 6) {
					Toast.makeText(getApplicationContext(), "密码输入长度有误",
							Toast.LENGTH_SHORT).show();
				} else {
					// compareTo returns 0 only for identical strings, so this is an exact,
					// case-sensitive match with the confirmation field.
					if (password.compareTo(password2) == 0) {
						// Same call as the code request, now carrying the password and the entered
						// code; the code field itself is not checked locally.
						mApi.regAydUser(mApi.iniMyJson(null, null, null,
								mApi.iniUser(null, null, password, user_phone,
										input_phone_code), null),
								new APICallbackRoot() {
							@Override
							public void onstart(ProgressDialog mProgressDialog) {
								textMassge.setVisibility(View.VISIBLE);
								// Blocks repeat submissions; each failure path below makes the
								// button clickable again, while success leaves it blocked as the
								// flow moves on to login.
								btn_reg.setClickable(false);
								textMassge.setText("正在提交注册数据");
							}

							@Override
							public void onSucess(JSONObject response,
									ProgressDialog mProgressDialog, Bundle data) {
								textMassge.setVisibility(View.GONE);
								try {
									if (response.getString("success").equals(
											"true")) {
										JSONArray loginArray = response
												.getJSONArray("data");
										// Only the first element is read; its userName, not the
										// entered phone number, becomes the login name.
										if (loginArray.length() >= 1) {
											JSONObject object = (JSONObject) loginArray
													.get(0);
											userName = object
													.getString("userName");
											// Logs in with the trimmed password captured from the
											// field above.
											login(userName, password);
										}
									} else {
										String exception = response
												.getString("exception");
										Toast.makeText(getApplicationContext(),
												exception, Toast.LENGTH_SHORT)
												.show();
										btn_reg.setClickable(true);
									}
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"请求失败,请重试", Toast.LENGTH_SHORT).show();
									btn_reg.setClickable(true);
								}
							}

							@Override
							public void onFailure(String errmes,
									ProgressDialog mProgressDialog, Bundle data) {
								Toast.makeText(getApplicationContext(), errmes,
										Toast.LENGTH_SHORT).show();
								textMassge.setVisibility(View.GONE);
								btn_reg.setClickable(true);
							}
						});
					} else {
						Toast.makeText(getApplicationContext(), "密码输入不一致请重新输入",
								Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				Toast.makeText(getApplicationContext(), "请阅读并同意协议",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void login(final String name, final String pass) {

		// Login puts the name in the second iniUser slot and the password in the third, unlike
		// registration, which uses the third and fourth slots for password and phone.
		mApi.logAydUser(mApi.iniMyJson(null, null, null,
				mApi.iniUser(null, name, pass, null, null), null),
				new APICallbackRoot() {
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				textMassge.setVisibility(View.VISIBLE);
				textMassge.setText("正在自动登录");
			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				textMassge.setVisibility(View.GONE);
				try {
					if (response.getString("success").equals("true")) {
						JSONArray loginArray = response.getJSONArray("data");
						if (loginArray.length() >= 1) {
							JSONObject object = (JSONObject) loginArray.get(0);
							int id = object.getInt("id");
							final String i_userName = object
									.getString("userName");
							final String password = object.getString("pwd");
							final String i_name = object.getString("name");
							String i_phone = object.getString("phone");
							String i_address = object.getString("address");
							String i_signText = object.getString("signText");
							String i_score = object.getString("score");
							String i_email = object.getString("email");
							final String i_userCode = object
									.getString("userCode");
							// The key contains a literal dot and names one flat field. isNull is
							// true for a missing key and for JSON null, so either case leaves
							// ApplicationEx.icon unchanged.
							if (!object.isNull("headImg_attachment.attachmentPath")) {
								String icon = object
										.getString("headImg_attachment.attachmentPath");
								// Relative paths get ApplicationEx.ipOfIMG prepended, e.g.
								// "/img/a.png" becomes ipOfIMG + "/img/a.png"; a value already
								// starting with http is kept.
								if (!icon.startsWith("http")) {
									icon = ApplicationEx.ipOfIMG + icon;
								}
								ApplicationEx.icon = icon;
							}

							// Referral uses the server's userCode and the trimmed referral code
							// field; its outcome does not affect the steps below.
							tuiGuang(i_userCode, reg_tgcode.getText()
									.toString().trim());
							// A missing field above throws before this point, so the catch at the
							// end skips storing the profile and finishing.
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("USER_ID", id);
							editor.putString("NAME", i_name);
							editor.putString("USER_PHONE", i_phone);
							editor.putString("USER_ADDRESS", i_address);

							editor.putString("USER_SIGNTEXT", i_signText);
							editor.putString("USER_SCORE", i_score);
							editor.putString("USER_EMAIL", i_email);
							editor.putString("USER_CODE", i_userCode);
							editor.putString("USER_NAME", i_userName);
							editor.putString("PASSWORD", password);
							editor.commit();
							ApplicationEx.userId = id + "";
							ApplicationEx.userNmae = i_userName;
							ApplicationEx.userPass = password;
							ApplicationEx.iNmae = i_name;
							ApplicationEx.signText = i_signText;
							ApplicationEx.userScore = i_score;
							ApplicationEx.userEmail = i_email;
							ApplicationEx.userPhone = i_phone;
							ApplicationEx.userCode = i_userCode;
							// Each flag is written and committed separately after the profile
							// commit.
							sp.edit().putBoolean("ISCHECK", true).commit();
							sp.edit().putBoolean("AUTO_ISCHECK", true).commit();
							// 是否退出登陆的标志位改为false；
							sp.edit().putBoolean("Exit_Start", false).commit();
							// The caller receives xStart true plus the profile counts;
							// BtnBakOnClick sends xStart false with empty values instead.
							Intent it = new Intent();
							it.putExtra("xStart", true);
							it.putExtra("LoginStart", true);
							it.putExtra("username", i_userName);
							
							it.putExtra("score", i_score);

							it.putExtra("level", object.getString("level"));
							it.putExtra("reviews", object.getString("reviews"));
							it.putExtra("favs", object.getString("favs"));
							it.putExtra("orders", object.getString("orders"));

							setResult(RESULT_OK, it);
							finish();

						}
					} else {
						String exception = response.getString("exception");
						Toast.makeText(getApplicationContext(), exception,
								Toast.LENGTH_SHORT).show();
						// A failed automatic login opens the login screen while this one stays
						// open.
						Intent intent = new Intent(UserReg.this, UserLogin.class);
						startActivity(intent);
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onFailure(String errmes,
					ProgressDialog mProgressDialog, Bundle data) {
				textMassge.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 推广
	 * 
	 * @param userCode
	 * @param tgCode
	 */
	private void tuiGuang(final String userCode, final String tgCode) {

		// Fetches entries filtered by type = "6" and uses only the first entry's url as the
		// referral base address.
		mApi.getAdverts(mApi.iniMyJson(null,
				mApi.iniFilterInfo("type", "=", "6"), null, null, null),
				new APICallback() {

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				try {
					if (response.getString("success").equals("true")) {
						JSONArray loginArray = response.getJSONArray("data");
						if (loginArray != null && loginArray.length() >= 1) {
							JSONObject object = (JSONObject) loginArray.get(0);
							String urlString = object.getString("url");
							if (!urlString.startsWith("http")) {
								urlString = ApplicationEx.ipOfIMG + urlString;
							}
							ApplicationEx.tgUrl = urlString;

							// Query pairs for the referral call; s3 adds ApplicationEx.umsAppKey.
							String s1 = "p_code=" + tgCode;
							String s2 = "&a_code=" + userCode;
							String s3 = "&c_code=" + ApplicationEx.umsAppKey;

							// The signature covers only s1 + s2 followed by ApplicationEx.key, not
							// s3: e.g. tgCode "A1" and userCode "U9" give the MD5 hex of
							// "p_code=A1&a_code=U9" + key.
							String sign = "&sign="
									+ DigestUtils.md5Hex(getContentBytes(s1 + s2
											+ ApplicationEx.key, "utf-8"));
							// Final request is tgUrl?p_code=..&a_code=..&c_code=..&sign=..; a
							// plain APICallback is passed, so its response is not handled here.
							mApi.getTGUrl(ApplicationEx.tgUrl + "?" + s1 + s2
									+ s3 + sign, new APICallback());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errmes,
					ProgressDialog mProgressDialog, Bundle data) {

			}
		});

	}

	/**
	 * @param content
	 *            待签名的内容
	 */
	private byte[] getContentBytes(String content, String charset) {
		// A null or empty charset falls back to the platform default encoding.
		if (charset == null || "".equals(charset)) {
			return content.getBytes();
		}
		try {
			return content.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			// Wraps the checked exception so callers need no try block; with "utf-8" from tuiGuang
			// it is not reached, since every Java platform must support UTF-8.
			throw new RuntimeException(
					"MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
		}
	}

	/**
	 * 返回
	 */
	public void BtnBakOnClick(View v) {
		// Leaving registration reports RESULT_OK with xStart false and empty user fields, which
		// lets the caller tell it apart from the automatic login result.
		Intent it = new Intent();
		it.putExtra("xStart", false);
		it.putExtra("LoginStart", true);
		it.putExtra("username", "");
		it.putExtra("userlv", "");
		it.putExtra("score", "");
		setResult(RESULT_OK, it);
		finish();
	}

	public void BtnUserXYOnClick(View v) {
		Intent intent = new Intent(UserReg.this, AboutReg.class);
		startActivity(intent);
	}

	/**
	 * 验证电话号码有效性
	 * 
	 * @param mobiles
	 */
	public boolean isMobileNO(String mobiles) {
		// matches() must cover the whole string: exactly 11 characters, the first being 1 and the
		// rest digits.
		String telRegex = "[1]\\d{10}";// 第1位为数字1，后面是10位0～9的数字

		if (TextUtils.isEmpty(mobiles)) {
			return false;
		} else {
			return mobiles.matches(telRegex);
		}
	}
}
