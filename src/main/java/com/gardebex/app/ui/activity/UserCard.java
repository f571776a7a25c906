/*
 * Shows a QR code built from ApplicationEx.ShareUrl with the user's invitation code, and offers a
 * share dialog carrying the same link and code. onCreate calls searchUserCard, which builds the
 * bitmap before setting up the views; if encoding throws, neither view is set up and only an error
 * toast appears.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.WriterException;
import com.gardebex.app.R;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

public class UserCard extends Activity {
	private ImageView code_2d_iv;
	private TextView user_code_tv;
	private Bitmap bitmap;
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
		setContentView(R.layout.user_card);
		searchUserCard();
	}
	/**
	 * 用分享链接生成二维码
	 */
	private void searchUserCard(){
		try {
			// A WriterException here skips initView and initData, so the close-on-tap listener on
			// the image is not set either.
			bitmap = Utility.Create2DCode(this,ApplicationEx.ShareUrl);
			initView();
			initData();
		} catch (WriterException e) {
			e.printStackTrace();
			Toast.makeText(this, "对不起,创建二维码出错!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView(){
		code_2d_iv = (ImageView) findViewById(R.id.user_card_iv);
		code_2d_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		user_code_tv = (TextView) findViewById(R.id.user_code_tv);
		user_code_tv.setText("我的邀请码:"+ApplicationEx.userCode);
	}


	/**
	 * 给布局控件填充数据
	 */
	private void initData(){
		// Covers a bitmap that came back null without an exception; the image view then stays
		// empty.
		if(bitmap != null){
			code_2d_iv.setImageBitmap(bitmap);
		}
	}

	/**
	 * silent and platform are passed straight to the share dialog; a null platform, as
	 * BtnShareOnClick passes, leaves the choice to the user.
	 */
	private void showShare(boolean silent, String platform) {
		// The SDK is initialised on every share, before the dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		
		// title标题
		oks.setTitle("来自【去运动】的分享:");
		// titleUrl是标题的网络链接
		oks.setTitleUrl(ApplicationEx.ShareUrl);
		// text是分享文本
		oks.setText("我在【去运动】，不仅可以享受预定运动场地大幅优惠，还可以抢免费运动场地哦！我的推广码："+ApplicationEx.userCode+"，点击下载："+ApplicationEx.ShareUrl);
		oks.setUrl(ApplicationEx.ShareUrl);

		// 启动分享GUI
		oks.setSilent(silent);
		oks.disableSSOWhenAuthorize();
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}
	
	public void BtnShareOnClick(View view) {
		  showShare(false, null);
	  }
    
    public void BtnRegOnClick(View view) {
    	this.finish();
    }
}
