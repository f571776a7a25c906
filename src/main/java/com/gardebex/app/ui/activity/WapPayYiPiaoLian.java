/*
 * Runs a payment inside a web view and then opens the order-success screen. init reads the order
 * details from the intent extras, keeps the venue and goods fields for later, and posts a form to
 * the server's pay address. WebViewClientDemo checks each navigation, and when a URL contains the
 * return-page marker, getOrderExchangeCode looks up the order by mOrderId. If that order carries
 * an exchange code, openSuccessPage passes the stored fields and the order's details to
 * CGOrderSuccessActivity and closes this screen. The back key instead sets a refresh flag for the
 * goods list and returns RESULT_OK.
 */
package com.gardebex.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.UserOrder;
import com.wp.gardebex.app.ApplicationEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * 支付模块
 */
public class WapPayYiPiaoLian extends Activity {
	private WebView browser;
	private UserOrder.Add userOrder;
	/**
	 * Holds the last decision made by shouldOverrideUrlLoading, which returns it.
	 */
	boolean res=false;

	
	/**
	 * These start as empty strings but init replaces them with Bundle values, which are null when
	 * a key is missing.
	 */
	private String mCgName = "";
	private String mCgAddr = "";
	private String mVcode = "";
	private String mShopGoodsTypeName = "";
	private String mOrderId = "";
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Sets the shared cache flag refresh_goodlist before closing; the -1 passed to
			// setResult equals Activity.RESULT_OK.
			ApplicationEx app = ((ApplicationEx) getApplication());
			app.setCache("refresh_goodlist", true);
			setResult(-1);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wappayypl);
		init();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		Bundle bundle = this.getIntent().getExtras();
		// With no extras, nothing is loaded and browser stays null.
		if(bundle!=null){
			String OrderNumber = bundle.getString("OrderNumber");
			String ShopGoodsTypeName = bundle.getString("ShopGoodsTypeName");
			String GoodsTotal = bundle.getString("GoodsTotal");
			String payUrl = bundle.getString("payUrl");
			userOrder = (UserOrder.Add) bundle.getSerializable("userOrder");
			mCgName = bundle.getString("cgName");
			mCgAddr = bundle.getString("cgAddr");
			mVcode = bundle.getString("vCode");
			mShopGoodsTypeName = bundle.getString("shopGoodsTypeName");
			mOrderId = bundle.getString("OrderId");
			
			browser = (WebView) findViewById(R.id.wap);
			browser.setWebViewClient(new WebViewClientDemo());
			browser.getSettings().setJavaScriptEnabled(true);
			browser.requestFocus();
			
			String URL  = ApplicationEx.ipOfServer+payUrl;
			// Builds the form body from the order number, goods name and total, joined exactly as
			// given, and always adds client=3.
			String postData = "WIDout_trade_no="+OrderNumber+"&WIDsubject="+ShopGoodsTypeName+"&WIDtotal_fee="+GoodsTotal+"&client=3";
			browser.postUrl(URL, EncodingUtils.getBytes(postData, "base64")); 
		}	
	}
	private class WebViewClientDemo extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The payment return page signals completion; fetch the order result instead of loading it
			if(url.indexOf("shop.example")!=-1){
				// Returning false lets the web view go on loading the marker URL itself while the
				// order lookup is requested.
				getOrderExchangeCode();
				res = false;
			}else{
				// Any other URL is loaded into the same web view, and returning true tells it the
				// navigation has been handled.
				view.loadUrl(url);
				res = true;
			}
			return res;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);

		}
	}
	
	/**
	 * Returns the UTF-8 URL-encoded form of str, or null if that encoding is reported as
	 * unsupported.
	 */
	String encode(String str) {   
        String temp = null;   
        try {   
            temp = URLEncoder.encode(str, "UTF-8");   
        } catch (UnsupportedEncodingException e) {   
            e.printStackTrace();   
        }   
        return temp;   
    }
	
	private void getOrderExchangeCode(){
		API mApi = new API(this);
		// Asks only for the order with this id, with no paging info.
		FilterInfo lfi = mApi.iniFilterInfo("id", "=", mOrderId);
		mApi.getUserOrder(mApi.iniMyJson(null,lfi,null,null,null), new APICallbackRoot() {
			
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				
			}
			
			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				if(mProgressDialog!=null){
					mProgressDialog.isShowing();
				}
				
				try {
					if(response.getString("success").equals("true")){
						Gson gs = new Gson();	
						List<UserOrder> Orderlist = gs.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<UserOrder>>(){}.getType());
						// Once at least one order comes back, only the first is used, and the
						// method returns even when there is no exchange code. So the toast below
						// appears only when success is not true, the list is empty, or parsing
						// throws.
						if(Orderlist!=null&&Orderlist.size()>0){
							UserOrder order = Orderlist.get(0);
							String ec = order.getExchangeCode();
							String vUserPhone = order.getUserPhone();
							String vOrderNumber = order.getOrderNumber();
							String vOrderTime = order.getOrderTime();
							String paySum = order.getPaySum();
							if(ec!=null&&ec.length()>0){
								openSuccessPage(ec,vUserPhone,vOrderNumber,vOrderTime,paySum);
							}
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(WapPayYiPiaoLian.this, "获取订单支付结果失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog,
					Bundle data) {
				
			}
		});
	}
	private void openSuccessPage(String vCode,String vUserPhone,String vOrderNumber,String vOrderTime,String paySum){
		Intent it = new Intent(WapPayYiPiaoLian.this,CGOrderSuccessActivity.class);
		// SINGLE_TOP reuses the success screen if it is already on top of the task. The finish
		// call below removes this payment screen, so going back does not return to it.
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		Bundle bl = new Bundle();
		bl.putSerializable("userOrder", userOrder);
		bl.putString("cgName", mCgName);
		bl.putString("cgAddr", mCgAddr);
		bl.putString("shopGoodsTypeName", mShopGoodsTypeName);
		bl.putString("vCode", vCode);
		bl.putString("UserPhone",vUserPhone);
		bl.putString("OrderNumber", vOrderNumber);
		bl.putString("OrderTime", vOrderTime);
		bl.putString("paySum", paySum);
		it.putExtras(bl);
		startActivity(it);
		finish();
	}
	
}
