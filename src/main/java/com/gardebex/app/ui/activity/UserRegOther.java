/*
 * Shown to a user arriving from a third-party sign-in, with the client type, token and user id
 * taken from the launching intent. The direct-login button sends those values to regAydUser. On
 * success it copies the first returned record into the "userInfo" preferences and the static
 * ApplicationEx fields. It then sends a referral request with the typed code and returns RESULT_OK
 * with profile extras. A server-reported failure, or the bind button, hands over to UserLogin, and
 * the back button returns RESULT_OK with xStart false.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardebex.app.model.base.User;
import com.gardebex.app.model.base.MyJson;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.io.net.APICallbackRoot;
import com.wp.gardebex.app.ApplicationEx;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegOther extends Activity{
	/**
	 * Inline status line, visible only while a login request is running.
	 */
	private TextView textMassge;
	private TextView title_reg_other;
	private Button reg_login_other;
	private EditText code_reg_other;
	private SharedPreferences sp;
	private API mApi;
	/**
	 * userId, client and token come only from the launching intent and are passed on unchanged,
	 * either into the login request or to UserLogin.
	 */
	private String userId;
	private String client;
	private String token;
	//-----------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes this screen and still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	//-----------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_reg_other);
		mApi = new API(this);
		// This is the preference file that a successful login writes the profile into.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Must run before the intent is read, because the title and button views are relabelled
		// just below.
		initFindView();
		
		// 接收参数
		Intent intent = getIntent();
		if (intent != null) {
			client = intent.getStringExtra("client");
			token = intent.getStringExtra("token");
			userId = intent.getStringExtra("userId");
			// Client "1" and client "5" each get their own title and button label; any other value
			// keeps the layout's default texts.
			if (client.equals("1")){
				title_reg_other.setText("亲爱的腾讯用户");
				reg_login_other.setText("腾讯用户直接接入");
			}
			if (client.equals("5")){
				title_reg_other.setText("亲爱的微信用户");
				reg_login_other.setText("微信用户直接接入");
			}
		}
	}
	private void initFindView() {
		textMassge = (TextView)this.findViewById(R.id.textMassge);
		code_reg_other = (EditText)this.findViewById(R.id.code_reg_other);
		title_reg_other = (TextView)this.findViewById(R.id.title_reg_other);
		reg_login_other = (Button)this.findViewById(R.id.reg_login_other);
	}
	//-----------------------------------------------------------------------
	public void BtnLoginOtherOnClick(View v){
		// The request user carries only client, token and userId; every other field is passed as
		// null.
		User user = mApi.iniUser(client, token, null, null, null, userId);
		MyJson data = mApi.iniMyJson(null, null, null, user, null);
		mApi.regAydUser(data, new APICallbackRoot(){
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				textMassge.setVisibility(View.VISIBLE);
				textMassge.setText("正在登录...");
			}
			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog,Bundle data) {
				textMassge.setVisibility(View.GONE);
				try {
					// "success" is compared as the string "true", not read as a boolean.
					if (response.getString("success").equals("true")) {
						JSONArray loginArray = response.getJSONArray("data");
						// Only the first record is used; an empty array leaves the screen open
						// with the status line already hidden.
						if (loginArray.length() >= 1) {
							JSONObject object = (JSONObject) loginArray.get(0);
							int id = object.getInt("id");
							String i_userName = object.getString("userName");
							String password = object.getString("pwd");
							String i_name = object.getString("name");
							String i_phone = object.getString("phone");
							String i_address = object.getString("address");
							String i_signText = object.getString("signText");
							String i_score = object.getString("score");
							String i_email = object.getString("email");
							String i_userCode = object.getString("userCode");
							
							// A relative head-image path is prefixed with ipOfIMG, so "/img/a.png"
							// becomes ipOfIMG + "/img/a.png"; a path starting with "http" is kept
							// as is, and a null or missing key leaves the previous icon.
							if (!object.isNull("headImg_attachment.attachmentPath")) {
								String icon = object.getString("headImg_attachment.attachmentPath");
								if (!icon.startsWith("http")) {
									ApplicationEx.icon = ApplicationEx.ipOfIMG + icon;
								} else {
									ApplicationEx.icon = icon;
								}
							}
							//以code方式推广
							tuiGuang(i_userCode,code_reg_other.getText().toString().trim());
							
							// The profile is committed to preferences, then mirrored into
							// ApplicationEx statics so other screens can read the current user
							// without reloading it.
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
							// Each flag is written in its own synchronous commit: ISCHECK and
							// AUTO_ISCHECK are set true and Exit_Start false.
							sp.edit().putBoolean("ISCHECK", true).commit();
							sp.edit().putBoolean("AUTO_ISCHECK", true).commit();
							sp.edit().putBoolean("Exit_Start", false).commit();
							
							// xStart true tells the caller a login happened; BtnBakOnClick sends
							// false.
							Intent it = new Intent();
							it.putExtra("xStart", true);
							it.putExtra("LoginStart", true);
							it.putExtra("username", i_userName);
							it.putExtra("score", i_score);
							// If any of these keys is missing, getString throws, and the catch
							// below shows "登录失败" after preferences and statics have already been
							// written, so the screen stays open.
							it.putExtra("level", object.getString("level"));
							it.putExtra("reviews", object.getString("reviews"));
							it.putExtra("favs", object.getString("favs"));
							it.putExtra("orders", object.getString("orders"));
							setResult(RESULT_OK, it);
							finish();
						}
					} else {
						// On a server-reported failure, its exception text is shown and the user
						// is sent to UserLogin, closing this screen.
						String exception = response.getString("exception");
						Toast.makeText(UserRegOther.this.getApplicationContext(), exception,Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(UserRegOther.this,UserLogin.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					// Any parse error ends here with a generic failure toast; the screen stays
					// open.
					e.printStackTrace();
					Toast.makeText(UserRegOther.this.getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			
			@Override
			public void onFailure(String errmes,ProgressDialog mProgressDialog,Bundle data) {
				// On a transport failure, the message is shown, the status line hidden and the
				// screen kept.
				Toast.makeText(UserRegOther.this.getApplicationContext(),errmes, Toast.LENGTH_SHORT).show();
				textMassge.setVisibility(View.GONE);
			}
		});
	}
	//以code方式推广
	private void tuiGuang(String userCode,String pCode) {
		// Adverts filtered by type "6" are fetched, and the first one's url becomes the base of
		// the referral link.
		FilterInfo o = mApi.iniFilterInfo("type", "=", "6");
		final MyJson data = mApi.iniMyJson(null, o, null, null, null);
		mApi.getAdverts(data, new APICallback() {
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				try {
					if (response.getString("success").equals("true")) {
						JSONArray loginArray = response.getJSONArray("data");
						if (loginArray != null
								&& loginArray.length() >= 1) {
							JSONObject object = (JSONObject) loginArray.get(0);
							String adIcon = object.getString("url");
							// A relative advert url is prefixed with ipOfIMG, the same way as the
							// head image.
							if (!adIcon.startsWith("http")) {
								adIcon = ApplicationEx.ipOfIMG + adIcon;
							}
							ApplicationEx.tgUrl = adIcon;
							// For pCode "AB" and userCode "X1", the signed text is
							// "p_code=AB&a_code=X1" + ApplicationEx.key, UTF-8 encoded and
							// MD5-hex'd; c_code is sent but not signed. An empty typed code still
							// sends "p_code=".
							String p_codePt = "p_code=" + pCode;
							String a_codePt = "&a_code=" + userCode;
							String c_codePt = "&c_code=" + ApplicationEx.umsAppKey;
							String signPt = "&sign=" + DigestUtils.md5Hex(getContentBytes(p_codePt
									+ a_codePt + ApplicationEx.key, "utf-8"));
							String tgAllUrl = ApplicationEx.tgUrl + "?" + p_codePt
									+ a_codePt + c_codePt + signPt;
							// The referral URL is requested with a fresh APICallback whose outcome
							// this screen does not inspect.
							mApi.getTGUrl(tgAllUrl, new APICallback());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed advert fetch is ignored, so no referral is sent.
			@Override
			public void onFailure(String errmes,
					ProgressDialog mProgressDialog, Bundle data) {

			}
		});
	}
	/**
	 * A null or empty charset falls back to the platform default; an unsupported one becomes a
	 * RuntimeException. The one caller passes "utf-8".
	 */
	private byte[] getContentBytes(String content, String charset) {
		if (charset == null || "".equals(charset)) {
			return content.getBytes();
		}

		try {
			return content.getBytes(charset);

		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
		}
	}
	//-----------------------------------------------------------------------
	public void BoundAydUserOnClick(View v) {
		// Binding forwards the same third-party credentials to UserLogin and closes this screen.
		Intent intent = new Intent(UserRegOther.this, UserLogin.class);
		intent.putExtra("client", client);
		intent.putExtra("token", token);
		intent.putExtra("userId", userId);
		startActivity(intent);
		finish();
	}
	//-----------------------------------------------------------------------
	public void BtnBakOnClick(View v){
		// Returns RESULT_OK with xStart false and blank user fields, so the caller sees that no
		// login took place.
		Intent it = new Intent();
		it.putExtra("xStart", false);
		it.putExtra("LoginStart", true);
		it.putExtra("username", "");
		it.putExtra("userlv", "");
		it.putExtra("score", "");
		setResult(RESULT_OK, it);
		finish();
	}
	//-----------------------------------------------------------------------
}
