/*
 * Hosts the app's main screen, a four-tab FragmentTabHost with a colored label and icon on each
 * tab, and runs the start-up work each time the activity is created. onCreate registers push
 * notifications and builds the tabs. It then starts the auto-login, the network check and the
 * update check. When login succeeds, it chains into loading social-account bindings, the share
 * link and push registration. Results go into static fields of ApplicationEx and into the
 * "userInfo" SharedPreferences. onResume routes a pending push held in ApplicationEx to its detail
 * screen, and the back key must be pressed twice within one second to exit.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.AppUpdate;
import com.gardebex.app.model.base.Push;
import com.gardebex.app.service.DownloadService;
import com.gardebex.app.ui.fragment.MainChangGuan;
import com.gardebex.app.ui.fragment.Match;
import com.gardebex.app.ui.fragment.UserCenter;
import com.gardebex.app.ui.fragment.YueZhan;
import com.gardebex.app.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wp.gardebex.app.ApplicationEx;
import com.wp.gardebex.app.NotificationInfo;
import com.wp.gardebex.app.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabMainFraActivity extends FragmentActivity {
	
	/**
	 * FragmentTabHost 
	 */
	private FragmentTabHost fragmentTabHost;
	
	
	/**
	 * Tab fragments 
	 */
	private Class<?> fragmentArray[] = {MainChangGuan.class,YueZhan.class,Match.class,UserCenter.class};
	
	/**
	 * Handle to the "userInfo" preferences; both login() and checkNetWork() assign it, and both
	 * open the same file.
	 */
	private SharedPreferences sp;
	
	/**
	 * Tab icons, paired by index with fragmentArray and mTextviewArray; init() loops over
	 * fragmentArray.length, so this array and the labels must hold at least that many entries
	 * (four).
	 */
	private int[] mImageViewArray = {R.drawable.tab_changguan,R.drawable.tab_yuezhan,R.drawable.tab_peilian,R.drawable.tab_wode};
	
	
	/**
	 * Tab labels
	 */
	private String[] mTextviewArray = {"场馆","约战","活动","我的"};
	
	/**
	 * Stored credentials read by login(); they are empty strings when the preferences hold none.
	 */
	private String userValue,passValue;
	
	private LayoutInflater layoutInflater;
	/**
	 * Update records parsed from the server by appUpdateCallback; only element 0 is used, and
	 * while the list is empty get(0) throws, which the callback's catch absorbs, so no dialog
	 * appears.
	 */
	private List<AppUpdate> appUpdates  = new ArrayList<AppUpdate>();
	/**
	 * Preferences holding exported ShareSDK tokens under the keys "QQ" and "SinaWeibo"; the file
	 * name is fixed from ApplicationEx.userId when onCreate runs, which is before login() assigns
	 * a new id.
	 */
	private SharedPreferences sp_share;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_main_fra_activity);
		Resources resource = this.getResources();
        String pkgName = this.getPackageName();
        // Push: 初始化push服务
        if (!Utils.hasBind(getApplicationContext())) {
    		// Binding starts here only when Utils.hasBind reports none; initWithApiKey at the end
    		// of onCreate calls startWork again either way.
    		PushManager.startWork(getApplicationContext(),0
    				, Utils.getMetaValue(this, "api_key"));
    		
        }
        // 使用自定义推送通知栏
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                this.getApplicationContext(),
                resource.getIdentifier(
                        "notification_custom_builder",
                        "layout", pkgName),
                resource.getIdentifier(
                        "notification_icon", "id", pkgName),
                resource.getIdentifier(
                        "notification_title", "id", pkgName),
                resource.getIdentifier(
                        "notification_text", "id", pkgName)
        );
        // Each resource id above is looked up by name with getIdentifier, which yields 0 when the
        // name does not exist. Auto-cancel removes the notification once it is tapped, and default
        // sound plus vibration are enabled.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier(
                "simple_notification_icon", "drawable", pkgName));

        // Registers the custom builder with the push service under id 1.
        PushManager.setNotificationBuilder(this, 1, cBuilder);
        // mApi must exist before login() and appUpdate() run below, since both send their requests
        // through it.
        mApi=new API(this);
        
        
        sp_share =
    			getSharedPreferences(ApplicationEx.userId + "_share", Activity.MODE_PRIVATE);
        
		// The tabs are built before anything that may show a dialog or toast over them.
		init();
		
		login();
		checkNetWork();
		appUpdate();
		
		initWithApiKey();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the superclass, which in FragmentActivity also delivers the result to a
		// fragment that requested it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public FragmentTabHost getFragmentTabHost() {
		return fragmentTabHost;
	}

	private API mApi;
	
	
	private void init(){
		layoutInflater = LayoutInflater.from(this);

		fragmentTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// setup needs the fragment manager and the container R.id.realtabcontent into which each
		// tab's fragment is placed.
		fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		
		int count = fragmentArray.length;
		
		for(int i = 0; i < count; i++){	
			// The label also serves as the tab tag, so tags stay distinct only while the labels
			// differ.
			TabSpec tabSpec = fragmentTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			fragmentTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		
		fragmentTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Recolors every tab label on each change: the selected one gets the highlight
				// color and all others grey; without this the highlight set in getTabItemView
				// would stay on tab 0.
				int currentTab = fragmentTabHost.getCurrentTab();
				for(int i = 0; i < fragmentTabHost.getTabWidget().getChildCount(); i ++){
					if(i == currentTab){
						TextView tv1 = (TextView)fragmentTabHost.getTabWidget().getChildAt(i).findViewById(R.id.textview);   
						tv1.setTextColor(Color.parseColor("#4cc1d2"));
					}else{
						TextView tv1 = (TextView)fragmentTabHost.getTabWidget().getChildAt(i).findViewById(R.id.textview);   
						tv1.setTextColor(Color.parseColor("#9e9e9e"));
					}
				}
			}
			
		});
		
	}
	
	/**
	 * 
	 * @param index
	 * @return
	 */
	private View getTabItemView(int index){
		// Inflates one tab indicator: the label gets the text for this index and, above it, the
		// matching icon. Index 0 starts highlighted because the host shows the first tab until the
		// listener in init() recolors.
		View view = layoutInflater.inflate(R.layout.tab_main_fra_activity_item, null);
		
		TextView textView = (TextView)view.findViewById(R.id.textview);
        textView.setText(mTextviewArray[index]);
        if(index==0){
        	textView.setTextColor(Color.parseColor("#4cc1d2"));
        }
       
        Drawable topDrawable = getResources().getDrawable(mImageViewArray[index]);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic minimum size.
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        
        textView.setCompoundDrawables(null, topDrawable, null, null);
        
		return view;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A pending push is carried in static fields of ApplicationEx. Type "1" opens
		// IUserOrderInfo, "2" opens NotificationInfo, and "5" opens HotMatch with the value as a
		// URL; other types open nothing.
		if(ApplicationEx.pushValue!=null)
		{
			if(ApplicationEx.pushType.equals("1"))
			{
				Intent intent=new Intent(this,IUserOrderInfo.class);
				intent.putExtra("id", ApplicationEx.pushValue);
				startActivity(intent);
			}else if(ApplicationEx.pushType.equals("2"))
			{
				Intent intent=new Intent(this,NotificationInfo.class);
				intent.putExtra("id", ApplicationEx.pushValue);
				startActivity(intent);
			}else if(ApplicationEx.pushType.equals("5"))
			{

				Intent intent= new Intent(this,HotMatch.class);
				intent.putExtra("type", true);
				intent.putExtra("url", ApplicationEx.pushValue);
				startActivity(intent);
			}
			// Cleared after handling so the same push is not reopened on the next resume; it is
			// cleared even when the type matched no branch.
			ApplicationEx.pushValue=null;
		}
	}
	
	
	/**
	 * 自动登录
	 */
	private void login() {
		// Auto-login runs only when "Exit_Start" is stored as false and "AUTO_ISCHECK" is true or
		// absent; if "Exit_Start" is absent, its default of true skips it. With both credentials
		// non-empty it posts a login request; otherwise it wipes the stored name and password.
		sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
			if(!sp.getBoolean("Exit_Start", true)&&sp.getBoolean("AUTO_ISCHECK", true)) {
				userValue=sp.getString("USER_NAME", "");
				passValue=sp.getString("PASSWORD", "");
				if(userValue!=null&&userValue.length()>0&&passValue!=null&&passValue.length()>0) {
	        		// The credentials go in the user slot of the request JSON built by iniMyJson;
	        		// all other slots are null.
	        		mApi.logAydUser(mApi.iniMyJson(null, null, null, mApi.iniUser(null, userValue,passValue, null, null), null),new APICallbackRoot(){

						@Override
						public void onstart(ProgressDialog mProgressDialog) {
							mProgressDialog.show();
							mProgressDialog.setMessage("正在加载...");
						}

					@Override
					public void onSucess(JSONObject response, ProgressDialog mProgressDialog,Bundle data) {
						
						// The dialog is dismissed before parsing, so it closes even when parsing
						// throws below.
						if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						
						try {
							// Any failure on this path, such as a missing field (getString throws
							// JSONException) or a non-JSONObject entry, falls into the catch and
							// shows the generic auto-login failure toast.
							if(response.getString("success").equals("true"))
							{
								JSONArray loginArray = response.getJSONArray("data");
								
								// Only the first record is used; an empty array leaves everything
								// unchanged and shows no message.
								if (loginArray.length()>=1) {
									JSONObject object=(JSONObject) loginArray.get(0);
									
									
									// Every field is read before anything is saved, so a missing
									// key aborts before preferences or globals are written; only
									// the avatar path is optional, being checked with isNull
									// first.
									int id=object.getInt("id");
									String log_userName=object.getString("userName");
									String password=object.getString("pwd");
									
									
									String i_name=object.getString("name");
									String i_phone=object.getString("phone");
									String i_address=object.getString("address");
									String i_signText=object.getString("signText");
									String i_score=object.getString("score");
									String i_email=object.getString("email");
									String i_reviews=object.getString("reviews");
									String i_favs=object.getString("favs");
									String i_orders = object.getString("orders");
									String i_userCode = object.getString("userCode");
									String i_hasHealthCard = object.getString("hasHealthCard");
									if (!object.isNull("headImg_attachment.attachmentPath")) {
									String icon=object.getString("headImg_attachment.attachmentPath");
									// A path not starting with "http" is treated as relative and
									// prefixed with ApplicationEx.ipOfIMG; e.g. "/img/a.png"
									// becomes ipOfIMG + "/img/a.png".
									if(!icon.startsWith("http"))
									{
										ApplicationEx.icon=ApplicationEx.ipOfIMG + icon;
									}else
									{
										ApplicationEx.icon=icon;
									}
									}
									
									//保存用户信息
									Editor editor = sp.edit();
						        	editor.putInt("USER_ID", id);
						        	editor.putString("NAME", i_name);
						        	editor.putString("USER_PHONE",i_phone);
						        	editor.putString("USER_ADDRESS",i_address);
						        	editor.putString("USER_SIGNTEXT",i_signText);
						        	editor.putString("USER_SCORE",i_score);
						        	editor.putString("USER_EMAIL",i_email);
						        	editor.putString("USER_CODE", i_userCode);
						        	editor.putString("USER_NAME", log_userName);
						        	editor.putString("PASSWORD", password);
						        	editor.putString("USER_USERHASHEALTHCARD", i_hasHealthCard);
							        
						        	// commit writes synchronously; the stored name and password
						        	// are replaced by the server's values, which later auto-logins
						        	// reuse.
						        	editor.commit();
								        	
								            
									//保存全局变量
									ApplicationEx.userId=String.valueOf(id);
									// The same values are mirrored into static fields of
									// ApplicationEx for other screens, with userId set just above.
									ApplicationEx.userNmae=log_userName;
									ApplicationEx.userPass=password;
									
									ApplicationEx.iNmae=i_name;
									ApplicationEx.signText=i_signText;
									ApplicationEx.userScore=i_score;
									ApplicationEx.userEmail=i_email;
									
									ApplicationEx.userPhone=i_phone;
									ApplicationEx.reviews=i_reviews;
									ApplicationEx.favs=i_favs;
									ApplicationEx.orders = i_orders;
									ApplicationEx.userCode = i_userCode;
									ApplicationEx.userHasHealthCard=i_hasHealthCard;
									// Both follow-up requests depend on state set above: getOAuth2
									// filters by ApplicationEx.userId, and searchUserCard appends
									// ApplicationEx.userCode to the share URL.
									getOAuth2();
									
									searchUserCard();
									//更新推送信息
									 if(null!=ApplicationEx.pushUserId)
							         {
										// The push token and channel are sent for this user only
										// once the push service has supplied
										// ApplicationEx.pushUserId; client is fixed to "3", and
										// the reply is ignored.
										Push push=new Push();
										push.setId(String.valueOf(id));
										push.setClient("3");
										push.setToken(ApplicationEx.pushUserId);
										push.setChannel(ApplicationEx.pushChannelId);
										List<Push> pushs=new ArrayList<Push>();
										pushs.add(push);
										  mApi.updateAydUser(mApi.iniMyJson(null, null, null, null, pushs), new APICallbackRoot(){
							    				
												@Override
												public void onstart(ProgressDialog mProgressDialog) {
												}
												
												@Override
												public void onSucess(JSONObject response,ProgressDialog mProgressDialog,Bundle data) {
														
												}
									    		 
												@Override
												public void onFailure(String message,ProgressDialog mProgressDialog,Bundle data) {
												 
												}
											});
									}
								}
							} else
							{
								// A reply whose "success" is not "true" shows the server's
								// "exception" text instead.
								String exception=response.getString("exception");
								Toast.makeText(getApplicationContext(),exception, Toast.LENGTH_SHORT).show();
							}
						}catch (Exception e) {
							Toast.makeText(getApplicationContext(),"网络异常,自动登录失败,请尝试手动登录",Toast.LENGTH_SHORT).show();
						}
						
					}
					

					@Override
					public void onFailure(String message,
							ProgressDialog mProgressDialog, Bundle data) {
						// A transport failure shows the same generic toast as a parse failure and
						// closes the dialog.
						Toast.makeText(getApplicationContext(),"网络异常,自动登录失败,请尝试手动登录",Toast.LENGTH_SHORT).show();
						if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}});
				} else
				{
					// Incomplete stored credentials are cleared, so later launches skip the
					// request.
					Editor editor = sp.edit();
		        	editor.putString("USER_NAME", "");
		        	editor.putString("PASSWORD", "");
		        	
		        
		        	editor.commit();
				}
		}
	}
	private void getOAuth2()
	{
		// ShareSDK must be initialized before getPlatform is called in the callback below.
		ShareSDK.initSDK(this);
		 // Fetches this user's third-party bindings filtered by userId; any error in the reply is
		 // ignored silently.
		 mApi.getOAuth2(mApi.iniMyJson(null, mApi.iniFilterInfo("userId", "=", ApplicationEx.userId), null, null, null), new APICallback() {

				@Override
				public void onstart(ProgressDialog mProgressDialog) {
					

				}

				@Override
				public void onSucess(JSONObject response,
						ProgressDialog mProgressDialog, Bundle data) {
					try {
						if(response.getString("success").equals("true"))
						{
							JSONArray loginArray = response.getJSONArray("data");
							if(loginArray!=null&&loginArray.length() >=1)
							{
								// Each record's type maps to a platform, "1" to QQ and "3" to Sina
								// Weibo, and its id is stored whatever the status.
								for(int i=0;i<loginArray.length();i++)
								{
									JSONObject object=(JSONObject) loginArray.get(i);
									
									if(object.getString("type").equals("1"))
									{
										ApplicationEx.QQId=object.getString("id");
									}
									if(object.getString("type").equals("3"))
									{
										ApplicationEx.SinaWeiboId=object.getString("id");;
									}
									
									// Status "1" marks the binding active: the flag is set, and
									// the token saved earlier in sp_share is imported into that
									// platform's ShareSDK database, or an empty string when none
									// was saved.
									if(object.getString("status").equals("1"))
									{
										if(object.getString("type").equals("1"))
										{
											ApplicationEx.isOAuthQQ=true;
											 Platform qq = ShareSDK.getPlatform(TabMainFraActivity.this, QQ.NAME);
											 qq.getDb().importData(sp_share.getString("QQ", ""));
										}
										if(object.getString("type").equals("3"))
										{
											ApplicationEx.isOAuthSinaWeibo=true;
											Platform sinaWeibo = ShareSDK.getPlatform( TabMainFraActivity.this,SinaWeibo.NAME);
											sinaWeibo.getDb().importData(sp_share.getString("SinaWeibo", ""));
										}
									}

								}
							}
						}
					}catch (Exception e) {
					}
					
				}

				@Override
				public void onFailure(String message,
						ProgressDialog mProgressDialog, Bundle data) {
					
				}
			});
	}
	
	private void searchUserCard() {
		// Requests adverts of type "5" and builds ApplicationEx.ShareUrl from the first one.
		mApi.getAdverts(mApi.iniMyJson(null, mApi.iniFilterInfo("type", "=", "5"), null, null, null), new APICallback(){
	   		@Override
				public void onstart(ProgressDialog mProgressDialog) {
				}
	   	
	   	@Override
				public void onSucess(JSONObject response, ProgressDialog mProgressDialog,Bundle data) {
					try {
						if (response.getString("success").equals("true")) {
							
							JSONArray loginArray = response.getJSONArray("data");
							if (loginArray!=null&&loginArray.length()>=1) {
								JSONObject object=(JSONObject) loginArray.get(0);
								String urlS=object.getString("url");
								// The user's code is appended to the advert URL, and the result is
								// prefixed like the avatar path when it lacks "http"; e.g. url
								// "/s?c=" with userCode "AB1" gives ipOfIMG + "/s?c=AB1".
								ApplicationEx.ShareUrl=urlS + ApplicationEx.userCode;	
								
								if(!ApplicationEx.ShareUrl.substring(0, 4).equals("http"))
								{
									ApplicationEx.ShareUrl=ApplicationEx.ipOfIMG + ApplicationEx.ShareUrl;
								}
							}
								
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String message,ProgressDialog mProgressDialog,Bundle data) {
				}

	     });
	}
	
	
	


	 private void checkNetWork()
     {
		 // Runs synchronously: it sets ApplicationEx.isMobile and isPTP, then applies the
		 // data-saving choice to the image loader.
		 ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo mobNetInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	     // With no active network at all, a dialog offers to open the wireless settings; the
	     // checks below still run.
	     if(mConnectivityManager.getActiveNetworkInfo()==null)
	     {
	    	 AlertDialog.Builder b = new AlertDialog.Builder(this)
   			.setTitle("没有可用的移动网络和wifi")
   			.setMessage("是否对网络进行设置？");
		b.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
						     	 try
								 {
							     // Build.VERSION.SDK is the API level as a string. Above 10 the
							     // public settings action is used; otherwise the settings app's
							     // wireless screen is named directly. A failure to start either is
							     // only logged.
							     String sdkVersion = Build.VERSION.SDK;
							     Intent intent;
							     if(Integer.valueOf(sdkVersion) > 10) {
							         intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							        
							     } else {
							         intent = new Intent();
							         ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
							         intent.setComponent(comp);
							         intent.setAction("android.intent.action.VIEW");
							     }
							     startActivity(intent);
							     }catch(Exception e){
							   e.printStackTrace();
							   }
								
						}
				}).setNeutralButton("否", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();

						}
				}).show();
	     }
	     
	     // isMobile is true only when the mobile interface itself is connected, so a device on
	     // Wi-Fi with mobile data off reports false.
	     if(mobNetInfo != null && mobNetInfo.isConnected() ){
			 ApplicationEx.isMobile =true;

		 }else{

			 ApplicationEx.isMobile =false;

		 }
	      sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		  // On first run the "2G3G" key is absent: it is stored as false, and on mobile data a
		  // toast suggests turning on data saving.
		  if(!sp.contains("2G3G")){

			  ApplicationEx.isPTP =false;
			  Editor editor = sp.edit();
	          editor.putBoolean("2G3G", false);
	          editor.commit();
			  if(ApplicationEx.isMobile){
				  Toast.makeText(TabMainFraActivity.this, "当前处于2G/3G网络,建议到设置页面打开省流量开关!",
	                         Toast.LENGTH_SHORT).show();
			  }

		  }else{

			  // Later runs load the stored choice into isPTP; one toast confirms saving mode when
			  // ApplicationEx.getIsDenyNet() is true, and the other suggests it when that is false
			  // on mobile data.
			  ApplicationEx.isPTP=sp.getBoolean("2G3G", false);
              if(ApplicationEx.getIsDenyNet()){
            	  Toast.makeText(TabMainFraActivity.this, "当前处于2G/3G网络,您已设置为省流量模式!",
	                         Toast.LENGTH_SHORT).show();
              } else if(ApplicationEx.isMobile){
            	    Toast.makeText(TabMainFraActivity.this, "当前处于2G/3G网络,建议到设置页面打开省流量开关!",
	                         Toast.LENGTH_SHORT).show();
              }

		  }
		  // In both branches, network image downloads are blocked whenever getIsDenyNet() returns
		  // true.
		  ImageLoader.getInstance().denyNetworkDownloads(ApplicationEx.getIsDenyNet());
     }
	 
    private void initWithApiKey() {
		// Called at the end of onCreate, so startWork runs on every creation, even when the
		// guarded call there already ran.
		PushManager.startWork(getApplicationContext(),
				0, Utils.getMetaValue(this, "api_key"));
	}
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
     */
    private long now = 0;
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// Keys other than back get the default handling.
		if (KeyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(KeyCode, event);
		// A back press shows the hint when it is not a key repeat and more than 1000 ms have
		// passed since the last hint. E.g. presses at 5000 ms and 5600 ms exit, while a press at
		// 6200 ms after the 5000 ms hint shows it again. A held key (repeat count above 0) exits
		// at once.
		if (KeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& (System.currentTimeMillis() - now) > 1000) {
				now = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序",Toast.LENGTH_SHORT).show();
			
			
		} else
			existApp();
		// Returning true consumes the back key, so the default handler never finishes the
		// activity.
		return true;
	}
    
    // 结束程序
    private void existApp() {
        // 回到桌面
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Brings the home screen forward, then kills this process, which ends its activities and
        // discards the static state in ApplicationEx.
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // 杀掉进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }
	
    /**
     * Handles the update reply: it parses the records with Gson, and if the first one's version is
     * newer than the installed one, shows a dialog that setCancelable(false) keeps the back key
     * from dismissing.
     */
    private APICallback appUpdateCallback=new APICallback()
    {
		@Override
		public void onstart(ProgressDialog mProgressDialog) {
		}
		
		@Override
		public void onSucess(JSONObject response,ProgressDialog mProgressDialog, Bundle data) {
			try {
				if (response.getString("success").equals("true")) {
					Gson gson = new Gson();
					appUpdates= gson.fromJson(response.getJSONArray(
							"data").toString(), new TypeToken<List<AppUpdate>>() {
					}.getType());
				}
				// Runs even when "success" is not "true", using whatever list appUpdates already
				// holds.
				if (diffVersion(appUpdates.get(0).getAppVersion()))
				// 弹出升级提示框
				new AlertDialog.Builder(TabMainFraActivity.this)
				.setTitle(R.string.message_title)
						.setCancelable(false)
						.setMessage(appUpdates.get(0).getContent())
						.setPositiveButton(R.string.OK_text, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								// 启动下载服务
								Intent it = new Intent(TabMainFraActivity.this,
										DownloadService.class);
								// Accepting passes the download URL to DownloadService, which runs
								// apart from this activity.
								it.putExtra("url", appUpdates.get(0).getDownUrl());
								TabMainFraActivity.this.startService(it);
							}
						})
						.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.cancel();
						// Declining a record whose isUpdate is "1" also closes the app.
						if(appUpdates.get(0).getIsUpdate().equals("1"))
							existApp();

					}
				}).show();
			} catch (Exception e) {

			}
		}
		@Override
		public void onFailure(String message,
				ProgressDialog mProgressDialog,Bundle data) {

		}
    };
    private void appUpdate() {
    	
    	// Asks for the update records filtered to appName "android"; appUpdateCallback handles the
    	// reply.
    	mApi.getAppUpdate(mApi.iniMyJson(null, mApi.iniFilterInfo("appName", "=","android"),null, null, null),appUpdateCallback);

    	
    }
	private boolean diffVersion(String mapVersion) {
		// Returns true when the installed versionName is null or Utility.compareVersion ranks it
		// below the server's; a failure reading the version leaves lastVersion as "" for the
		// comparison.
		boolean mFlag = false;
		String lastVersion = "";
		// 比较本地版本号与服务器版本号，确定是否升级
		try {
			lastVersion = getVersionName();
		} catch (Exception e1) {
		}
		if ((lastVersion==null)||(compareString(lastVersion, mapVersion) < 0 )) {
			mFlag = true;
		}
		return mFlag;
	}
    
    public int compareString(String version1, String version2)
	{
		// Delegates to Utility.compareVersion; diffVersion treats a negative result as an older
		// local version.
		return Utility.compareVersion(version1, version2);
	}
	// 获取manifest.xml中的versionName
  	private String getVersionName() throws Exception {
  		// 获取packagemanager的实例
  		PackageManager packageManager = getPackageManager();
  		// getPackageName()是你当前的包名，0代表是获取版本信息
  		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
  				0);
  		// versionName as declared in the manifest; flag 0 requests no extra package details.
  		return packInfo.versionName;
  	}
}
