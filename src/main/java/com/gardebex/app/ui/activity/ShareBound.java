/*
 * Screen for binding and unbinding the current user's accounts on three third-party platforms,
 * each with its own switch image. Binding state lives in static ApplicationEx flags and ids that
 * are shared with the rest of the app. initData paints the switches from those flags and from each
 * platform's local token validity. A click either unbinds the account, by clearing the flag,
 * reporting status 2 to the server and removing the local account, or it starts authorization. A
 * completed authorization sets the flag and posts a message to mHandler, which sends the token to
 * the server through bindShare; once that succeeds, getOAuth2 reloads ids and flags from the
 * server.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.User;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareBound extends Activity {
	
	private API mApi;
	private SharedPreferences sp_share;
	
	private ImageView sinaTextView;
	private ImageView tentTextView;
	private ImageView wechatTextView;
	
	/**
	 * These platform handles are fetched in onCreate after the SDK is initialized; every click
	 * handler and mHandler use the same instances.
	 */
	Platform sinaWeibo ;
	Platform tentQQ ;
	Platform wechat ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_bound);
		
		ShareSDK.initSDK(this);
		
		sinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		tentQQ 	  = ShareSDK.getPlatform(this, QQ.NAME);
		wechat 	  = ShareSDK.getPlatform(this, Wechat.NAME);
		
		wechatTextView = (ImageView) findViewById(R.id.tv_bound_wechat);
		tentTextView  = (ImageView) findViewById(R.id.tv_bound_tent);
		sinaTextView   = (ImageView) findViewById(R.id.tv_bound_sina);
		
		// Preferences are kept per user by adding the userId to the file name. getOAuth2 imports
		// saved platform data from this file under the keys QQ, SinaWeibo and Wechat.
		sp_share = this.getSharedPreferences(ApplicationEx.userId+"_share", Context.MODE_PRIVATE);
		initData();
	}
	
	/**
	 * Loads the user's bound-account list from the server. Type codes map 1 to QQ, 3 to Sina Weibo
	 * and 5 to WeChat, the same codes that updateOAuth2 and bindShare use. Each record's id is
	 * stored even when it is unbound, so a later unbind can name it. It changes only ApplicationEx
	 * state and does not repaint the switches.
	 */
	private void getOAuth2() {

		if (mApi == null) {
			mApi = new API(this);
		}
		
		ShareSDK.initSDK(this);
		mApi.getOAuth2(mApi.iniMyJson(null, mApi.iniFilterInfo("userId", "=", ApplicationEx.userId), null, null, null), new APICallback() {

			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
				try {
					if (response.getString("success").equals("true")) {
						JSONArray loginArray = response.getJSONArray("data");
						// An empty or missing list leaves all flags and ids unchanged.
						if(null == loginArray|| loginArray.length() <1){
							return;
						}
						
						for(int i = 0 ; i<loginArray.length();i++){
							JSONObject object = (JSONObject)loginArray.get(i);
							if(object.getString("type").equals("1")){
								ApplicationEx.QQId = object.getString("id");
							}
							if(object.getString("type").equals("3")){
								ApplicationEx.SinaWeiboId = object.getString("id");
							}
							if(object.getString("type").equals("5")){
								ApplicationEx.WechatId = object.getString("id");
							}
							
							// Status "1" marks the account as bound and restores the platform data
							// saved locally for it; an empty string is imported when nothing was
							// saved.
							if( object.getString("status").equals("1")){
								if(object.getString("type").equals("1")){
									ApplicationEx.isOAuthQQ=true;
									ShareSDK.getPlatform(ShareBound.this, QQ.NAME).getDb().importData(sp_share.getString("QQ", ""));;
								}
								if(object.getString("type").equals("3")){
									ApplicationEx.isOAuthSinaWeibo=true;
									ShareSDK.getPlatform(ShareBound.this, SinaWeibo.NAME).getDb().importData(sp_share.getString("SinaWeibo", ""));;
								}
								if(object.getString("type").equals("5")){
									ApplicationEx.isOAuthWechat=true;
									ShareSDK.getPlatform(ShareBound.this, Wechat.NAME).getDb().importData(sp_share.getString("Wechat", ""));;
								}
							}
							
						}
						
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				
			}

			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
				
			}
		});
	}
	
	/**
	 * Sina Weibo and QQ show as on only when the server flag and the local token both hold, while
	 * WeChat shows as on when either one holds.
	 */
	private void initData() {
		if (ApplicationEx.isOAuthSinaWeibo &&sinaWeibo.isValid()) {
			sinaTextView.setImageResource(R.drawable.switch_on);
		} else {
			sinaTextView.setImageResource(R.drawable.switch_off);
		}

		if (ApplicationEx.isOAuthQQ  &&tentQQ.isValid()) {
			tentTextView.setImageResource(R.drawable.switch_on);
		} else {
			tentTextView.setImageResource(R.drawable.switch_off);
		}
		if (ApplicationEx.isOAuthWechat  ||wechat.isValid()) {
			wechatTextView.setImageResource(R.drawable.switch_on);
		} else {
			wechatTextView.setImageResource(R.drawable.switch_off);
		}
	}

	/**
	 * 新浪微博
	 * @param view
	 */
	public void SinaOnClick(View view) {
		 
		// The listener is set again on every click, so completion always goes to message 102. The
		// callback hands off to mHandler, so the binding and UI work run on the thread that owns
		// mHandler.
		sinaWeibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int action, Throwable t) {
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {

				ApplicationEx.isOAuthSinaWeibo = true;
				mHandler.sendEmptyMessage(102);
			}

			@Override
			public void onCancel(Platform plat, int action) {

			}
		});
		
		// Unbind branch: the server update is sent before removeAccount clears the local token,
		// and the SinaWeiboId stored by getOAuth2 identifies the record.
		if(ApplicationEx.isOAuthSinaWeibo &&sinaWeibo.isValid()){
			ApplicationEx.isOAuthSinaWeibo=false;
			updateOAuth2(3,"2");
			sinaWeibo.removeAccount();
			sinaTextView.setImageResource(R.drawable.switch_off);
			Toast.makeText(this, "解绑成功", Toast.LENGTH_SHORT).show();
		}else{	
			sinaWeibo.SSOSetting(true);
			sinaWeibo.authorize();
			
		}
	}
	
	public void TentOnClick(View view) {
		tentQQ.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int action, Throwable t) {
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				ApplicationEx.isOAuthQQ= true;
				mHandler.sendEmptyMessage(202);
			}

			@Override
			public void onCancel(Platform plat, int action) {

			}
		});
		
		// Same toggle as SinaOnClick, using client code 1 and message 202.
		if(ApplicationEx.isOAuthQQ && tentQQ.isValid()){
			ApplicationEx.isOAuthQQ=false;
			updateOAuth2(1,"2");
			tentQQ.removeAccount();
			tentTextView.setImageResource(R.drawable.switch_off);
			Toast.makeText(this, "解绑成功", Toast.LENGTH_SHORT).show();
		}else{			
			tentQQ.SSOSetting(false);
			tentQQ.authorize();
		}
		
	}
	
	public void WechatOnClick(View view) {
		wechat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int action, Throwable t) {
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				ApplicationEx.isOAuthWechat= true;
				mHandler.sendEmptyMessage(303);
			}

			@Override
			public void onCancel(Platform plat, int action) {

			}
		});
		
		// Same toggle, using client code 5 and message 303. Unbinding still needs both the flag
		// and a valid token, even though initData shows the switch as on when either one holds.
		if(ApplicationEx.isOAuthWechat && wechat.isValid()){
			ApplicationEx.isOAuthWechat=false;
			updateOAuth2(5,"2");
			wechat.removeAccount();
			wechatTextView.setImageResource(R.drawable.switch_off);
			Toast.makeText(this, "解绑成功", Toast.LENGTH_SHORT).show();
		}else{			
			wechat.SSOSetting(false);
			wechat.authorize();
		}
		
	}
	
	/**
	 * Sends the platform code, token and platform user id together with the stored username and
	 * password through logAydUser. Only on success does it call getOAuth2, which reloads the new
	 * record's id and flag.
	 */
	private void bindShare(String client,String token,String userId){
		if (mApi == null) {
			mApi = new API(this);
		}
		User user= mApi.iniUser(client, token, ApplicationEx.userNmae,ApplicationEx.userPass, null, userId);
		
		mApi.logAydUser(mApi.iniMyJson(null, null, null, user, null), new APICallback(){
			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
				getOAuth2();
				super.onSucess(response, mProgressDialog, data);
			}
		});
		
	}
	/**
	 * 是否更新第三方登录集合
	 * @param client
	 * @param status
	 */
	private void updateOAuth2(int client,String status){
		if (mApi == null) {
			mApi = new API(this);
		}
		
		// Builds a one-element list. A client code other than 1, 3 or 5 leaves out the id and
		// sends only the status; callers pass "2" to mark an unbind.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		switch(client){
		case 1:
			map.put("id", ApplicationEx.QQId);
		    break;
		case 3:
			map.put("id", ApplicationEx.SinaWeiboId);
		    break;
		case 5:
			map.put("id", ApplicationEx.WechatId);
		    break;
		}
		map.put("status", status);
		data.add(map);
		
		mApi.updateOAuth2(mApi.iniMyJson(null, null, null, null, data),new APICallback());
	}
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there. Each case checks the flag and token validity again before binding, so a
	 * completion without a valid token changes only the flag.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102:
				if (ApplicationEx.isOAuthSinaWeibo &&sinaWeibo.isValid()) {
					bindShare("3",sinaWeibo.getDb().getToken(),sinaWeibo.getDb().getUserId());
					sinaTextView.setImageResource(R.drawable.switch_on);
					Toast.makeText(ShareBound.this, "绑定成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case 202:
				if (ApplicationEx.isOAuthQQ &&  tentQQ.isValid()) {
					bindShare("1",tentQQ.getDb().getToken(),tentQQ.getDb().getUserId());
					tentTextView.setImageResource(R.drawable.switch_on);
					Toast.makeText(ShareBound.this, "绑定成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case 303:
				if (ApplicationEx.isOAuthWechat &&  wechat.isValid()) {
					bindShare("5",wechat.getDb().getToken(),wechat.getDb().getUserId());
					wechatTextView.setImageResource(R.drawable.switch_on);
					Toast.makeText(ShareBound.this, "绑定成功", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Back finishes the screen and still passes the key on to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	public void BtnRegOnClick(View view) {
		finish();
	}
}
