/*
 * Lets the logged-in user change their password. onCreate decides which field gets the keyboard,
 * depending on whether ApplicationEx.userPass starts with "auto_pwd_". BtnUpdateOnClick checks the
 * old password and confirms the two new entries match. It then sends the MD5 hex of the new
 * password through the API. On a success response it stores that hash in ApplicationEx.userPass
 * and in the "userInfo" preferences under "PASSWORD", then closes.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.User;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class IUpdateUserPass extends Activity{
	
	private API mApi;
	private SharedPreferences sp;
	private EditText userpassTextView,userpassnTextView,userpassn2TextView;
	private EditText inputTextView;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_userpass);
		// The same preferences file is written on a successful update, so the stored hash matches
		// the new password.
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		mApi =new API(this);
		
		userpassTextView = (EditText)findViewById(R.id.user_pass_o);    
		userpassnTextView = (EditText)findViewById(R.id.user_pass_n);
		userpassn2TextView = (EditText)findViewById(R.id.user_pass_n2);
		
		// auto-generated passwords need no old-password entry
		if(ApplicationEx.userPass.startsWith("auto_pwd_")){
			// Accounts with an "auto_pwd_" value hide the old-password field, so the keyboard
			// targets the first new-password field instead.
			userpassTextView.setVisibility(View.GONE);
			inputTextView = userpassnTextView;
		}else{
			inputTextView = userpassTextView;
		}
		
		// The keyboard request runs 300 ms later on the Timer's own thread, after onCreate has
		// returned.
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run(){
				InputMethodManager inputManager = (InputMethodManager)inputTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputTextView, InputMethodManager.SHOW_FORCED);
			}
		},300);
	}
	
	public void BtnUpdateOnClick(View view){
		// The old password passes if the typed text equals the stored value or its MD5 hex does,
		// so a stored plain or hashed value both match. The check is skipped for "auto_pwd_"
		// accounts.
		if(!ApplicationEx.userPass.startsWith("auto_pwd_")&&!userpassTextView.getText().toString().equals(ApplicationEx.userPass)&&
				!DigestUtils.md5Hex(userpassTextView.getText().toString()).equals(ApplicationEx.userPass)){
			Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show();
		}else{
			// Two empty new entries count as equal and go on to the request.
			if(!userpassnTextView.getText().toString().equals(userpassn2TextView.getText().toString())){
				Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
			}else{
				User user = new User();
				user.setId(ApplicationEx.userId);
				// Only the id and the hashed new password are set on the user sent.
				user.setPwd(DigestUtils.md5Hex(userpassnTextView.getText().toString()));
				List<User> users = new ArrayList<User>();
				users.add(user);
				mApi.updateAydUser(mApi.iniMyJson(null, null, null, null, users), new APICallbackRoot() {
					
					@Override
					public void onstart(ProgressDialog mProgressDialog) {
						mProgressDialog.show();
						mProgressDialog.setMessage("正在加载...");
					}
					
					@Override
					public void onSucess(JSONObject response,ProgressDialog mProgressDialog, Bundle data) {
						if(mProgressDialog != null&&mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						String exception;
						// A response without the expected keys throws here and is ignored, leaving
						// the screen open with no message.
						try {
							if(response.getString("success").equals("true")){
								Toast.makeText(IUpdateUserPass.this, "密码已修改成功", Toast.LENGTH_SHORT).show();
								ApplicationEx.userPass = DigestUtils.md5Hex(userpassnTextView.getText().toString());
								// commit writes synchronously before the activity finishes.
								sp.edit().putString("PASSWORD", ApplicationEx.userPass).commit();
								IUpdateUserPass.this.finish();
							}else{
								exception = response.getString("exception");
								Toast.makeText(IUpdateUserPass.this, exception, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
					
					@Override
					public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
						// On failure only the dialog is closed, and the activity stays open for
						// another try.
						if(mProgressDialog != null&&mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						
					}
				});
			}
		}
	}
	public void BtnBakOnClick(View view) {
		this.finish();
	}
}
