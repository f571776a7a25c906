/*
 * Signs a user in, either with a typed name and password or through a QQ, Sina Weibo or Wechat
 * account via ShareSDK, and can also bind a third-party account when started with client, token
 * and userId extras. Every path funnels into login(), which builds a User through the API, posts
 * it, and on success stores the returned profile in the userInfo preferences and the static fields
 * of ApplicationEx before finishing with a result intent for the caller. Third-party authorization
 * callbacks hand their token and user id to login() through the tokenBack and userIdBack fields
 * and a Handler, so those fields are set before the message is sent. The remember-password and
 * auto-login check boxes keep their state in the same preferences.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.Push;
import com.gardebex.app.model.base.User;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLogin extends Activity {
	private static String Tag="UserLogin";
	// API 
    private API mApi;
    /**
     * Request code for the registration screen, matched in onActivityResult.
     */
    private static final int UserReg = 2;
	
    /**
     * Set in onCreate when the launching intent carries a client extra; it relabels the login
     * button and selects the binding branch of login().
     */
    private boolean isBound = false;
    /**
     * Third-party client code, token and user id taken from the launching intent and passed to
     * login() in bind mode.
     */
    private String client;
    private String token; 
    private String userId;
    private String log_userName;
    /**
     * Last typed name and password, captured by BtnLoginOnClick; userValue is later saved as
     * USER_NAME_LOGIN.
     */
    private String userValue;
    private String passValue;
    /**
     * Written by the third-party onComplete callback and read by mHandler, which carries them into
     * login().
     */
    private String userIdBack;
    private String tokenBack;
    
    private CheckBox checkBox_pass;
    private CheckBox checkBox_login;
    private LinearLayout ll_login_other;
    private LinearLayout ll_login_auto;
    
    private TextView tv_psw_fg;
    
    private LinearLayout login_layou;
    private Button btn_login;
    private Button btn_reg;
    private EditText user_edt;
    private EditText passwd_edt;
    
	// Preference 
	private SharedPreferences sp;
	
	/**
	 * Runs login() on the looper of the thread that built the activity, after a third-party
	 * authorization callback sends a message. Each message code picks a client code: 101 gives 1,
	 * 202 gives 3 and 303 gives 5.
	 */
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				login(null, null,"1" ,tokenBack,userIdBack);
				break;
			case 202:
				login(null, null,"3",tokenBack,userIdBack );
				break;
			case 303:
				login(null, null,"5",tokenBack,userIdBack);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setting a result, and the key still goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish(); 
		   }
		return super.onKeyDown(keyCode, event);
	}
	   @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.user_login);
	        mApi = new API(this);
	        
	        ShareSDK.initSDK(this);//初始化第三方登录
	        
	        login_layou=(LinearLayout) findViewById(R.id.person_login_layou);
	        btn_login=(Button) findViewById(R.id.btn_login);
	        btn_reg=(Button) findViewById(R.id.btn_reg);
	        checkBox_pass = (CheckBox) findViewById(R.id.checkBox_pass);
	        checkBox_login= (CheckBox) findViewById(R.id.checkBox_login);
	        ll_login_other= (LinearLayout) findViewById(R.id.ll_login_other);
	        ll_login_auto=(LinearLayout) findViewById(R.id.ll_login_auto);
	        tv_psw_fg=(TextView) findViewById(R.id.tv_psw_fg);
	        tv_psw_fg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	        user_edt=(EditText) findViewById(R.id.user_edt);
        	passwd_edt=(EditText) findViewById(R.id.passwd_edt);
        	
	        Intent intent=getIntent();
	        // A client extra marks bind mode. The other-login and auto-login rows and the register
	        // button are hidden, and the login button is set to full width, 40dp tall with a 15dp
	        // top margin and weight 1.
	        if(intent != null){
	        	if(intent.getStringExtra("client") != null){
		        	client = intent.getStringExtra("client");
		        	token = intent.getStringExtra("token");
		        	userId = intent.getStringExtra("userId");
		        	ll_login_other.setVisibility(View.GONE);
		        	ll_login_auto.setVisibility(View.GONE);
		        	btn_reg.setVisibility(View.GONE);
		        	LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.dip2px(UserLogin.this, 40f));
		        	lParams.weight=1;
		        	lParams.topMargin=Utility.dip2px(UserLogin.this, 15f);
		        	btn_login.setLayoutParams(lParams);
		        	btn_login.setText("绑定");
		        	isBound = true;
		        }
	        }

        	sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);// 取得私有的操作方式
        	
        	//判断记住密码多选框的状态   
        	if(sp.getBoolean("ISCHECK", true)) {   
        		// ISCHECK defaults to true, so on first run the stored values are read. Both
        		// fields are filled only when name and password are both non-empty; otherwise both
        		// are cleared.
        		String sp_name=sp.getString("USER_NAME_LOGIN","");
				String sp_pass=sp.getString("PASSWORD","");
				if(sp_name!=null&&sp_name.length()>0&&sp_pass!=null&&sp_pass.length()>0){
					user_edt.setText(sp_name);
					passwd_edt.setText(sp_pass);
				}else {
					user_edt.setText("");
					passwd_edt.setText("");
				}
					
        	}
        	
	       // Any edit of the user name clears the password. The listener is attached after the
	       // saved values are restored, so a restored password is kept.
	       user_edt.addTextChangedListener(new TextWatcher(){
				public void afterTextChanged(Editable s) {
				}
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					passwd_edt.setText("");
					
				}
				});
	    
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);//结束第三方登录支持
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A return without an intent is ignored.
	    if(data == null)
	      return;

	    switch (requestCode) {
	      case UserReg:
	    	  // A missing xStart counts as true. When it is set, the profile extras from
	    	  // registration are copied into this activity's own result and it closes, so the
	    	  // caller gets the same extras as after a login.
	    	  boolean xStart=data.getBooleanExtra("xStart", true);
	    	  if(xStart){
	    		  Intent it=new Intent();
	    		  it.putExtra("xStart", true);
	    		  it.putExtra("LoginStart", data.getBooleanExtra("LoginStart", true));
	    		  it.putExtra("username", data.getStringExtra("username"));
	    		  it.putExtra("score", data.getStringExtra("score"));
	    		  it.putExtra("level", data.getStringExtra("level"));
	    		  it.putExtra("reviews", data.getStringExtra("reviews"));
	    		  it.putExtra("favs", data.getStringExtra("favs"));
	    		  it.putExtra("orders", data.getStringExtra("orders"));
	    		  setResult(RESULT_OK, it);
	    		  finish();
	    	  }
	        break;
	      default:
	        break;
    }
  }
	public void BtnRegOnClick(View view){
  		Intent newIntent = new Intent(UserLogin.this, UserReg.class);
  	    startActivityForResult(newIntent, UserReg);
  		
  	
  	}
	
	//登录按钮
	public void BtnLoginOnClick(View view){
		userValue=user_edt.getText().toString();
		passValue=passwd_edt.getText().toString();
		
		// In bind mode login() runs even with empty fields; otherwise both fields must be
		// non-empty or a toast asks for them.
		if(!isBound && userValue!=null&&userValue.length()>0&&passValue!=null&&passValue.length()>0){
			login( userValue, passValue, null, null, null);
		}else if(isBound){
			login( userValue, passValue, client, token, userId);	// 绑定
		}else {
			Toast.makeText(getApplicationContext(), "请输入用户名或密码！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Picks the User to send. A third-party login carries only client, token and user id, a
	 * binding adds the typed name and password, and a plain login uses the five-argument iniUser
	 * with name and password. The client parameter hides the field, so the failure branch below
	 * tests the value passed in.
	 */
	public void login(String name, String password,String client,String token,String userId){
		User user;
		if(client!=null&&!isBound){
			user = mApi.iniUser( client, token, null,
					null, null, userId);
		}else if(isBound){
			user = mApi.iniUser( client, token, name,
					password, null, userId);
		}else{
			user = mApi.iniUser( null, name, password,
					null, null);
		}
		
		// onstart shows the in-progress label and disables the layout; the failure paths call
		// loginClickable() to restore them.
		mApi.logAydUser(mApi.iniMyJson(null, null, null, user, null), new APICallbackRoot() {
					@Override
					public void onstart(ProgressDialog mProgressDialog) {
						btn_login.setText("正在登录…");
						login_layou.setClickable(false);
					}
					@Override
					public void onSucess(JSONObject response,
							ProgressDialog mProgressDialog, Bundle data) {
						 try {
							 // success is compared as a string, and the profile is read from the
							 // first element of the data array. getString throws on any missing
							 // key, which lands in the catch and shows the server-failure toast.
							 if (response.getString("success").equals("true")) {
								JSONArray loginArray = response
										.getJSONArray("data");
								if (loginArray.length() >= 1) {
									JSONObject object = (JSONObject) loginArray.get(0);
									int id=object.getInt("id");
									log_userName=object.getString("userName");
									String i_name=object.getString("name");
									String password=object.getString("pwd");
									String i_phone=object.getString("phone");
									String i_address=object.getString("address");
									String i_signText=object.getString("signText");
									String i_score=object.getString("score");
									String i_email=object.getString("email");
									String i_reviews=object.getString("reviews");
									String i_favs=object.getString("favs");
									String i_orders=object.getString("orders");
									String i_userCode=object.getString("userCode");
									String i_hasHealthCard = object.getString("hasHealthCard");
									
									// A relative avatar path is prefixed with
									// ApplicationEx.ipOfIMG, so upload/a.png becomes ipOfIMG
									// followed by upload/a.png; a path starting with http is kept
									// as it is.
									if (!object.isNull("headImg_attachment.attachmentPath")) {
								    String icon = object.getString("headImg_attachment.attachmentPath");
								    if(!icon.startsWith("http")){
								    	ApplicationEx.icon = ApplicationEx.ipOfIMG+icon;
								    }else{
								    	ApplicationEx.icon = icon;
								    }
								    }
									// iconId is overwritten only by a non-empty id, so an empty
									// one leaves the earlier value in place.
									if (!object.isNull("headImg_attachment.id")&&!object.getString("headImg_attachment.id").equals("")) {
									   ApplicationEx.iconId = object.getString("headImg_attachment.id");
									}
									
									   // The returned password is stored only while
									   // remember-password is checked and removed otherwise.
									   // USER_NAME_LOGIN keeps the name as typed, which onCreate
									   // uses to refill the form.
									   SharedPreferences.Editor editor = sp.edit();
									   editor.putInt("USER_ID",id);
									   editor.putString("NAME",i_name);
									   editor.putString("USER_PHONE",i_phone);
									   editor.putString("USER_ADDRESS",i_address);
									   editor.putString("USER_SIGNTEXT",i_signText);
									   editor.putString("USER_SCORE",i_score);
									   editor.putString("USER_EMAIL",i_email);
									   editor.putString("USER_CODE",i_userCode);
									   editor.putString("USER_NAME",log_userName);
									   if(checkBox_pass.isChecked()){
										   editor.putString("PASSWORD",password);
									   }else{
										   editor.remove("PASSWORD");
									   }
									   editor.putString("USER_NAME_LOGIN",userValue);
									   editor.putString("USER_HASHEALTHCARD",i_hasHealthCard);
									   editor.commit();

									   // The same profile is copied into the static fields of
									   // ApplicationEx, with the numeric id turned into a string.
									   ApplicationEx.userId=id+"";
									   ApplicationEx.userNmae=log_userName;
									   ApplicationEx.userPass=password;
									   ApplicationEx.iNmae=i_name;
									   ApplicationEx.signText=i_signText;
									   ApplicationEx.userScore=i_score;
									   ApplicationEx.userEmail=i_email;
									   ApplicationEx.userPhone=i_phone;
									   ApplicationEx.reviews=i_reviews;
									   ApplicationEx.favs=i_favs;
									   ApplicationEx.orders=i_orders;
									   ApplicationEx.userCode=i_userCode;
									   ApplicationEx.userHasHealthCard=i_hasHealthCard;
									   
									   // Check box states are also written after a successful
									   // login. Ticking auto-login checks remember-password
									   // without writing ISCHECK, so that tick reaches ISCHECK
									   // here.
									   if(checkBox_pass.isChecked()){
										   sp.edit().putBoolean("ISCHECK", true).commit();
									   }else{
										   sp.edit().putBoolean("ISCHECK", false).commit();
									   }
									   if(checkBox_login.isChecked()){
										   sp.edit().putBoolean("AUTO_ISCHECK", true).commit();
									   }else{
										   sp.edit().putBoolean("AUTO_ISCHECK", false).commit();
									   }
									   sp.edit().putBoolean("Exit_Start", false).commit();
									   
									   // The result holds xStart and LoginStart set to true plus
									   // name, score, level and counts, the same extras
									   // onActivityResult forwards after registration. level is
									   // read only here, so a missing level also falls into the
									   // catch.
									   Intent it=new Intent();
									   it.putExtra("xStart", true);
									   it.putExtra("LoginStart", true);
									   it.putExtra("username", log_userName);
									   it.putExtra("score", i_score);
									   it.putExtra("level", object.getString("level"));
									   it.putExtra("reviews", object.getString("reviews"));
									   it.putExtra("favs", object.getString("favs"));
									   it.putExtra("orders", object.getString("orders"));
									   setResult(RESULT_OK, it);
									   // When a push registration id exists, it is sent with the
									   // user id, the fixed client code 3 and the channel. The
									   // reply is ignored, and the activity finishes without
									   // waiting for it.
									   if(ApplicationEx.pushUserId!=null){
											   Push push=new Push();
											   push.setId(id+"");
											   push.setClient("3");
											   push.setToken(ApplicationEx.pushUserId);
											   push.setChannel(ApplicationEx.pushChannelId);
											   List<Push> pushs=new ArrayList<Push>();
											   pushs.add(push);
											   mApi.updateAydUser(mApi.iniMyJson(null, null, null, null, pushs), new APICallbackRoot() {
													
													@Override
													public void onstart(ProgressDialog mProgressDialog) {
														
													}
													
													@Override
													public void onSucess(JSONObject response,ProgressDialog mProgressDialog, Bundle data) {
														
													}
													
													@Override
													public void onFailure(String errmes,
															ProgressDialog mProgressDialog, Bundle data) {
														
													}
											   });
									   }
									   loginClickable();
									   finish();
					                }
						 		} else {
				    				// A failed plain login shows the server's exception text. A
				    				// failed third-party login or binding opens UserRegOther with
				    				// the same client, token and user id, and
				    				// FLAG_ACTIVITY_FORWARD_RESULT passes that screen's result to
				    				// this activity's caller.
				    				if(client == null){
				    					String exception = response.getString("exception");
				    					Toast.makeText(getApplicationContext(), exception, Toast.LENGTH_SHORT).show();
				    					loginClickable();
				    				}else{
				    					Intent intent = new Intent(UserLogin.this,UserRegOther.class);
				    					intent.putExtra("client", client);
				    					intent.putExtra("token", token);
				    					intent.putExtra("userId", userId);
				    					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				    					startActivity(intent);
				    					finish();
				    				}
				    			}
					         } catch (Exception e) {
					        	Toast.makeText(getApplicationContext(), "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
							    loginClickable();
					         }
					}
					
					@Override
					public void onFailure(String errmes,
							ProgressDialog mProgressDialog, Bundle data) {
						Toast.makeText(getApplicationContext(), "访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
					    loginClickable();
					}
		});
	}
	


	
	/**
	 * Restores the login label and re-enables the layout after an attempt ends.
	 */
	public void loginClickable(){
		btn_login.setText("登录");
		login_layou.setClickable(true);
	}
	
	public void CheckBoxPassOnClick(View view){
		
		// ISCHECK is written on each tap, so the next onCreate knows whether to refill the fields.
		if(!checkBox_pass.isChecked()){   
//        		判断读取记住密码多选框的状态   
        		sp.edit().putBoolean("ISCHECK", false).commit(); 
        }else{
        		sp.edit().putBoolean("ISCHECK", true).commit(); 
        }
	}
	
	public void CheckBoxLoginOnClick(View view){
		
		// Turning auto-login on also ticks remember-password.
		if(checkBox_login.isChecked()){// 判断自动登录多选框状态   
			checkBox_pass.setChecked(true);
	    	sp.edit().putBoolean("AUTO_ISCHECK", true).commit();
	    }else{
	    	sp.edit().putBoolean("AUTO_ISCHECK", false).commit();
	    }
	}
	
	/**
	 * Reports xStart false, while the login and registration paths report true.
	 */
	public void BtnBakOnClick(View view){
	    Intent it=new Intent();
	    it.putExtra("xStart", false);
	    setResult(RESULT_OK, it);
		finish();
	}
	

    /**
     * Each third-party button passes its platform and client code (Wechat 5, QQ 1, Sina Weibo 3),
     * the same codes mHandler maps back.
     */
    public void IVWechatLoginOnClick(View view){
    	authorize(ShareSDK.getPlatform(this, Wechat.NAME), "5");
    	Log.e("微信登录返回信息：","执行第三方登录方法1！！");
    }
    public void IVQQLoginOnClick(View view){
    	authorize(ShareSDK.getPlatform(this, QQ.NAME), "1");
    	Log.e("QQ登录返回信息：","执行第三方登录方法1！！");
    }
    public void IVSinaWeiBoLoginOnClick(View view){
    	authorize(ShareSDK.getPlatform(this, SinaWeibo.NAME), "3");
    	Log.e("微博返回信息：","执行第三方登录方法1！！");
    }
    

	/**
	 * If the platform already holds valid authorization with a user id, login() runs at once with
	 * the stored token. Otherwise a listener is attached and showUser(null) asks for the current
	 * user's info. On ACTION_USER_INFOR the token and user id go to the shared fields, and a
	 * message chosen by client goes to mHandler; any code other than 1 or 5 sends 202. A null
	 * platform does nothing.
	 */
	private void authorize(Platform plat, final String client) {
		ShareSDK.initSDK(this);
	    if (plat == null) {
	    } else {
		   	if(plat.isValid()){ // 判断是否存在授权凭证
		    	String userId = plat.getDb().getUserId(); // 获取用户账号
		    	String token = plat.getDb().getToken(); // 获取用户token
		       	if (userId != null) {
		       		login(null,null, client, token,userId); 
		       		 return; 
		         }
		     }
		   	plat.setPlatformActionListener(new PlatformActionListener() {
	      
			   	public void onError(Platform arg0, int arg1, Throwable arg2) {
			   		Log.d("wechatLogin", arg0.toString()+arg1+arg2.toString());
			   	}
			    
			   	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			    	if (action == Platform.ACTION_USER_INFOR) {
			    		tokenBack=platform.getDb().getToken();
			    		userIdBack=platform.getDb().getUserId();
			    		if(client.equals("1")){
			    			mHandler.sendEmptyMessage(101);
			    		}else if(client.equals("5")){
			    			mHandler.sendEmptyMessage(303);
			    		}else{
			    			mHandler.sendEmptyMessage(202);
			    		}
			    	}
			   	}
			    
			    public void onCancel(Platform arg0, int arg1) {
			      Log.d("wechatLogin", arg0.toString()+arg1);
			    }
		    });
	    	plat.SSOSetting(true);
		    plat.showUser(null);
		}
	}
	
	 /**
	  * Opens password recovery without asking for a result.
	  */
	 public void passForgetClick(View view){
			Intent intent=new Intent(
					UserLogin.this,
					com.gardebex.app.ui.activity.UserPswFindBack.class);
			startActivity(intent);
		}
}
