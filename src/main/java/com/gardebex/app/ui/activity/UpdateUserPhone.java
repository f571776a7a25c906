/*
 * Changes the signed-in user's phone number in two steps: first a code is requested for the typed
 * number, then an update sends that number with a six-character code. Both code-request clicks
 * clear enable and call GetCode, which posts the request and, once it starts, runs the 60-second
 * timeCount; the timer's finish sets enable back so another request is allowed. The update click
 * checks the password against ApplicationEx.userPass, then the code length, and on server success
 * stores the new number in ApplicationEx and in the "userInfo" preferences.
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
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class UpdateUserPhone extends Activity {
	/**
	 * Countdown shared by both code-request paths; GetCode's callbacks start it, or cancel it and
	 * call onFinish directly to unlock at once.
	 */
	private timeCount mtimeCount;
	/**
	 * False from a code request until timeCount.onFinish or an invalid number resets it; while
	 * false, further request taps only show a hint.
	 */
	private boolean enable = true;
	private EditText user_phone_o,phone_code,userpassTextView;
	private Button getCodeButton;
	/**
	 * codeType is sent with the code request and picks the success message; user_phone is the
	 * number captured at the last code request and input_phone_code the code read by CodeIsOk.
	 */
	private String user_phone,codeType = "-1",input_phone_code="";
	private API mApi;
	private SharedPreferences sp;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, then still passes the key on to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_userphone);
        sp = getSharedPreferences("userInfo", 0);
		mApi = new API(this);
		userpassTextView = (EditText) findViewById(R.id.user_pass_o);
		phone_code = (EditText) findViewById(R.id.user_code_o);
		user_phone_o = (EditText) findViewById(R.id.user_phone_o);
		getCodeButton = (Button) findViewById(R.id.getCode_button);
		// 60 000 ms in total with a tick every 1 000 ms, so the button label counts down in whole
		// seconds.
		mtimeCount = new timeCount(1000 * 60, 1000);// 构造CountDownTimer对象
	}

	public void BtnUpdateOnClick(View view) {
		// An error is shown only if the stored password does not start with "auto_pwd_" and the
		// typed text matches neither it nor its MD5 hex form; any one of the three lets the update
		// go ahead.
		if (!ApplicationEx.userPass.startsWith("auto_pwd_") && !userpassTextView.getText().toString().equals(ApplicationEx.userPass)
				&&!DigestUtils.md5Hex(userpassTextView.getText().toString()).equals(ApplicationEx.userPass)) {
			Toast.makeText(this,"密码错误",Toast.LENGTH_SHORT).show();
		}else if(CodeIsOk()){
			User user = new User();
			user.setId(ApplicationEx.userId);
			// Uses user_phone, the number captured when the code was requested, not a fresh read
			// of the field.
			user.setPhone(user_phone);
			user.setSignText(input_phone_code);
			List<User> users = new ArrayList<User>();
			users.add(user);
			// The user list is the last argument of iniMyJson; each callback closes the progress
			// dialog it is handed.
			mApi.updateAydUser(mApi.iniMyJson(null, null, null,null, users),
					new APICallbackRoot() {
						public void onSucess(org.json.JSONObject response,
								ProgressDialog mProgressDialog, Bundle data) {
							if (mProgressDialog != null) {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}
							String exception;
							try {
								if (response.getString("success").equals(
										"true")) {
									Toast.makeText(UpdateUserPhone.this,
											"手机号已修改成功",
											Toast.LENGTH_SHORT).show();
									// The number stored locally is read from the field as it
									// stands now.
									ApplicationEx.userPhone = user_phone_o.getText().toString();
									// apply queues the preference write in the background; the
									// static field already holds the new value.
									sp.edit().putString("USER_PHONE",ApplicationEx.userPhone).apply();
								} else {
									exception =  response.getString("exception");
									Toast.makeText(UpdateUserPhone.this, exception,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								
							}
						};

						@Override
						public void onstart(ProgressDialog mProgressDialog) {
							mProgressDialog.show();
							mProgressDialog.setMessage("正在加载...");
						}

						@Override
						public void onFailure(String errmes,
								ProgressDialog mProgressDialog, Bundle data) {
							if (mProgressDialog != null) {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}
						}
					});
		}
    }
	
	public void BtnGetCodeOnClick(View view) {
		// While a countdown runs, a second tap only shows the wait hint.
		if(!enable){
			Toast.makeText(UpdateUserPhone.this, "如60秒后还没收到验证码,可再次获取！",
				   Toast.LENGTH_SHORT).show();
		}else{
			enable = false;
			codeType = "-1";
			GetCode();
		}
    }
	
	public void TVPhoneCodeOnClick(View view) {
		if(!enable){
			Toast.makeText(UpdateUserPhone.this, "如60秒后还没收到验证码,可再次获取！",
				   Toast.LENGTH_SHORT).show();
		}else{
			enable = false;
			// Same flow as the button above but with type "-3", whose success toast differs.
			codeType = "-3";
			GetCode();
		}
    }
	
	public void BtnBakOnClick(View view) {
		finish();
    }
	
	 public boolean isMobileNO(String mobiles) {
		 // Matches exactly 11 digits starting with 1, e.g. "13800000000" passes and "23800000000"
		 // fails; an empty string returns false before matching.
		 String telRegex = "[1]\\d{10}"; // "[1]"代表第1位为数字1，"\\d{10}"代表后面是10位0～9的数字。
		 if (TextUtils.isEmpty(mobiles))
			 return false;
	     else
	    	 return mobiles.matches(telRegex);
	 }
	
	private boolean CodeIsOk() {
		boolean result=false;
		input_phone_code = phone_code.getText().toString();
		// Only the length is checked, so any six characters pass, e.g. "12345a"; anything else
		// shows an error toast and returns false.
		if(input_phone_code!=null && input_phone_code.length()==6)
			result = true;
		else
			Toast.makeText(getApplicationContext(), "验证码输入有误", Toast.LENGTH_SHORT).show();
		return result;
	}
	
	// 获取验证码
		private void GetCode(){
			user_phone = user_phone_o.getText().toString();
	        // On an invalid number no request is sent and enable is restored so the user can retry
	        // at once.
	        if ( user_phone != null && user_phone.length() == 11 && isMobileNO(user_phone) ) {
	            mApi.regAydUser(mApi.iniMyJson(null, null, null, mApi.iniUser(null, null, codeType,user_phone, "-1"), null),
	                        new APICallbackRoot() {
	                            public void onSucess(org.json.JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
	                                String exception;
	                                try {
	                                    if (response.getString("success").equals("true")){
	                                    	if(codeType.equals("-3"))
	                                    		Toast.makeText(UpdateUserPhone.this, "请求成功,请注意接听来电", Toast.LENGTH_SHORT).show();
	                                    	else
	                                    		Toast.makeText(UpdateUserPhone.this, "验证码已发送", Toast.LENGTH_SHORT).show();
	                                    } else {
	                                        exception =  response.getString("exception");
	                                        Toast.makeText(getApplicationContext(), exception, Toast.LENGTH_SHORT).show();
	                                        // When the server's exception text contains the
	                                        // already-registered phrase, the timer is stopped and
	                                        // the button unlocked right away.
	                                        if(exception.indexOf("已经注册")!=-1){
	                                        	mtimeCount.cancel();
	        									mtimeCount.onFinish();
	                                        }
	                                    }
	                                }
	                                catch (Exception e) {
	                                	// Parse errors also unlock at once; onFinish is called by
	                                	// hand because cancelling a CountDownTimer does not run
	                                	// it.
	                                	mtimeCount.cancel();
										mtimeCount.onFinish();
	                                }

	                            };
	                            @Override
	                            public void onstart(ProgressDialog mProgressDialog) {
	                                // This label is replaced by the countdown text on the first
	                                // tick.
	                                getCodeButton.setText("正在获取验证码...");
	                                mtimeCount.start();
	                            }
	                            @Override
	                            public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
	                            	mtimeCount.cancel();
									mtimeCount.onFinish();
	                            }
	                        });
	        }else{
				Toast.makeText(getApplicationContext(), "手机号码输入有误", Toast.LENGTH_SHORT).show();
				enable = true;
			}
		}
		
	    /**
	     * Inner class so its callbacks can reach enable and getCodeButton of the enclosing
	     * activity.
	     */
	    class timeCount extends CountDownTimer {
	    	public timeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				// Restores the button's label and background and allows a new code request.
				enable = true;
				getCodeButton.setText("获取验证码");
				getCodeButton
				  .setBackgroundDrawable(getResources().getDrawable(R.color.scolor));
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, e.g. 45 700 ms left shows 45.
				getCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");
				getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.color.bcolor));
			}
		}
        
}
