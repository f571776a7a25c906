/*
 * Lets the user rename their account. The screen opens the keyboard after a short delay, and the
 * update button sends a one-item user list holding the current id and the new name through
 * updateAydUser. On success the new name goes into ApplicationEx.userNmae and the "userInfo"
 * preferences and the screen closes; a server error text is shown as a toast.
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
import android.widget.TextView;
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

import org.json.JSONObject;

public class IUpdateUserName extends Activity{
	
	private SharedPreferences sp;
	private TextView userNameTextView;
	private API mApi;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_username);
		// Mode 0 is MODE_PRIVATE.
		sp=getSharedPreferences("userInfo", 0);
		mApi=new API(this);
		userNameTextView=(TextView) findViewById(R.id.user_edt);
		// The task runs once on the Timer's own thread after 300 ms; flag 2 is
		// InputMethodManager.SHOW_FORCED.
		Timer timer = new Timer();         
		timer.schedule(new TimerTask() 
		{
		    public void run() 
		    {  
		        InputMethodManager inputManager =                 
		         (InputMethodManager)userNameTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);                 
		             inputManager.showSoftInput(userNameTextView, 2);
		     }          
		},300);
	}
	
	public void BtnUpdateOnClick(View view) {
		User user = new User();
		user.setId(ApplicationEx.userId);
		user.setUserName(userNameTextView.getText().toString());
		List<User> users = new ArrayList<User>();
		users.add(user);
		// Only the user list is sent; page, filter, sort and the other argument are null.
		mApi.updateAydUser(mApi.iniMyJson(null, null, null, null, users), new APICallbackRoot() {

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				mProgressDialog.show();
				mProgressDialog.setMessage("正在加载..."); 
			}
			
			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				if(mProgressDialog!=null&&mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				try {
					if (response.getString("success").equals("true")) {
						Toast.makeText(IUpdateUserName.this, "用户名已修改成功", 0).show();
						// The name is read from the field again when the reply arrives, not when
						// the request was sent.
						ApplicationEx.userNmae = userNameTextView.getText().toString();
						// Both keys get the new name, each saved with its own commit.
						sp.edit().putString("USER_NAME", ApplicationEx.userNmae).commit();
						sp.edit().putString("USER_NAME_LOGIN", ApplicationEx.userNmae).commit();
						finish();
					}else{
						String exception=response.getString("exception");
						Toast.makeText(IUpdateUserName.this, exception, 0).show();
					}
				} catch (Exception e) {
				}
				
			}
			
			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog,
					Bundle data) {
				// On failure the dialog only closes; no message is shown.
				if(mProgressDialog!=null&&mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}
		});
	}
	
	public void BtnBakOnClick(View view) {
		finish();
	}
}
