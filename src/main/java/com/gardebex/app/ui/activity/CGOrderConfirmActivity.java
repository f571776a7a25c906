/*
 * Shows a booking order for confirmation, submits it to the server once, runs the chosen payment
 * channel and then opens the success page. onCreate reads the order draft and display strings from
 * the intent extras. The VIP path first asks the server for discounted per-item sums, and both
 * paths end in initView. initView asks for the payment types when the total is non-zero, and
 * APICallbackRoot shows, enables and preselects the payment rows. clickAddOrder leads to addOrder,
 * which stores the created order in mUserOrderResult and hands off to IPay; the Alipay and WeChat
 * callbacks then refetch the order through getOrderExchangeCode. Each payment row's view tag
 * records whether it is selected, and the isbool* fields record whether the server enabled that
 * channel.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.Goods;
import com.gardebex.app.model.base.OrderStatus;
import com.gardebex.app.model.base.PayType;
import com.gardebex.app.model.base.UserOrder;
import com.gardebex.app.model.base.UserOrderItem;
import com.gardebex.app.model.base.VipPayData;
import com.gardebex.app.pay.AlipayWrapper;
import com.gardebex.app.pay.PayResult;
import com.gardebex.app.pay.WXpayWrapper;
import com.gardebex.app.ui.adapter.SimpleUserOrderItemAdapter;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CGOrderConfirmActivity extends Activity {

	private String mCgName = "";
	private String mCgAddr = "";
	private String mShopGoodsTypeName = "";
	private String payUrl ="";
	/**
	 * Order draft from the "userOrder" extra; it is what addOrder submits, what getGoodsTotal
	 * sums, and what is forwarded to the next screens.
	 */
	private UserOrder.Add mUserOrder;
	private List<UserOrderItem.Add> orderItems;
	/**
	 * Order as returned by the server. Once non-null, addOrder no longer resubmits and goes
	 * straight to payment or the success page.
	 */
	private UserOrder mUserOrderResult;
	private SimpleUserOrderItemAdapter mAdapter;
	/**
	 * Holds whichever pay type the APICallbackRoot loop is currently examining; outside that loop
	 * it is the last entry of the list.
	 */
	private PayType IPayType;
	private TextView mTvCgName, mTvCgAddr, mTvDate, mTvShopGoodsTpyeName;
	private TextView mTvFreeNote, mTvFee,mTvCount,mTvVip;
	private String mOrderNumber;
	private String mOrderId;
	private String ShopName;
	private ListView mList;
	private TextView payPrice;
	private API mApi;
	private LinearLayout wapYPL;
	private LinearLayout wapZFB;
	private LinearLayout wapVIP,wapWX;
	/**
	 * Stays -1 until parsed from extras. A value of 1 switches the count column header and is also
	 * passed to the adapter and the success page.
	 */
	private int isMulti = -1;
	private Gson gson = new Gson();
	/**
	 * Channel-enabled flags set from the pay-type response. A click on a disabled row only shows a
	 * toast, and IPay requires both this flag and the row's selected tag.
	 */
	private boolean isboolzfb = false;
	private boolean isboolypl = false;
	private boolean isboolvip = false;
	private boolean isboolwx = false;
	/**
	 * True only when the extra says VIP and the total is non-zero; it picks initVIPView over
	 * initView in onCreate.
	 */
	private boolean isVIP = false;
	private TextView cardNo;
	private TextView salePro;
	private String cardNoStr = "";
	private String saleProStr = "";
	/**
	 * Discounted VIP total built up in initVIPView from the per-item pay sums; chooseVIP displays
	 * it and vipPay sends it.
	 */
	private float sum = 0F;
	private TextView wapInfo;
	private String shopId;
	private ImageView radioYPL,radioZFB,radioVIP,radioWX;
	/**
	 * Set by isVipOrder. When true, the Alipay, WeChat and id-3 rows stay hidden and disabled,
	 * leaving only the VIP row possible.
	 */
	private boolean isVIPOrder = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cg_order_confirm);

		mApi = new API(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// isVipOrder reads orderItems, so it must run after this list is taken from the draft.
			mUserOrder = (UserOrder.Add) bundle.getSerializable("userOrder");
			orderItems = mUserOrder.getOrderItem();
			isVipOrder();
			mCgName = bundle.getString("cgName");
			mCgAddr = bundle.getString("cgAddr");
			mShopGoodsTypeName = bundle.getString("shopGoodsTypeName");
			shopId = bundle.getString("shopId");
			// The isMulti extra must hold a numeric string, because Integer.parseInt throws on a
			// null or non-numeric value.
			isMulti = Integer.parseInt(bundle.getString("isMulti"));
			// A zero total never takes the VIP path, so a free order always goes straight to
			// initView.
			isVIP = bundle.getBoolean("isVIP") && getGoodsTotal() != 0.0f;
			cardNoStr = bundle.getString("cardNoStr");
			saleProStr = bundle.getString("saleProStr");
			// Missing string extras become "" so the TextViews and the success page bundle always
			// receive a String.
			mCgName = mCgName == null ? "" : mCgName;
			mCgAddr = mCgAddr == null ? "" : mCgAddr;
			mShopGoodsTypeName = mShopGoodsTypeName == null ? ""
					: mShopGoodsTypeName;
			
		}
		// initVIPView defers initView until the server returns the discounted sums, because the
		// list and price labels need them.
		if (isVIP) {
			initVIPView();
		} else {
			initView();
		}
		

	}

	
	private void initView() {
		TextView tvTitle;
		TextView tvUseNote;
		tvTitle = (TextView) findViewById(android.R.id.title);
		tvTitle.setText("订单确认");

		mList = (ListView) findViewById(android.R.id.list);
		mTvCgName = (TextView) findViewById(R.id.cgoc_tv_cgname);
		mTvCgAddr = (TextView) findViewById(R.id.cgoc_tv_cgaddr);
		mTvDate = (TextView) findViewById(R.id.cgoc_tv_date);
		mTvShopGoodsTpyeName = (TextView) findViewById(R.id.cgoc_tv_shopgoodstype);
		mTvFreeNote = (TextView) findViewById(R.id.cgoc_tv_free_note);
		mTvFee = (TextView) findViewById(R.id.cgoc_tv_fee);
		mTvCount = (TextView)findViewById(R.id.goods_count);
		mTvVip = (TextView)findViewById(R.id.goods_vip);
		if(isMulti == 1){
		  mTvCount.setText("数量");
		}else{
		  mTvCount.setText("场地");
		}
		mTvCgName.setText(mCgName);
		mTvCgAddr.setText(mCgAddr);
		// The date comes from the first item as received, since the sort below has not yet run at
		// this point.
		mTvDate.setText(DateFormat.format("yyyy-MM-dd",Utility.strToDate(orderItems .get(0).getGoodsObject().getTimeFrom())));
		mTvShopGoodsTpyeName.setText(mShopGoodsTypeName);
		// The free-order note shows only when the total is exactly 0.
		mTvFreeNote.setVisibility(getGoodsTotal() == 0 ? View.VISIBLE : View.GONE);
		mTvFee.setText(String.format("%.2f元", getGoodsTotal() ));
		if (mUserOrder != null) {
			mAdapter = new SimpleUserOrderItemAdapter(this,new ArrayList<UserOrderItem.Add>());
            orderItems = mUserOrder.getOrderItem();
            // Sorts items by start time ascending, so the list shows slots in chronological order.
            Collections.sort(orderItems, new Comparator<UserOrderItem.Add>() {
				@Override
				public int compare(UserOrderItem.Add arg0,
						UserOrderItem.Add arg1) {
					Date d1 = Utility.strToDate(arg0.getGoodsObject()
							.getTimeFrom());
					Date d2 = Utility.strToDate(arg1.getGoodsObject()
							.getTimeFrom());
					return d1.compareTo(d2);
				}
			});
            if (isVIP) {
				mTvVip.setVisibility(View.VISIBLE);
			} else {
				mTvVip.setVisibility(View.GONE);
			}
            mAdapter.setVIP(isVIP);
            mAdapter.setMulti(isMulti);
            // The adapter is created empty and filled only after the VIP and multi flags are set,
            // so rows render with those flags.
            mAdapter.addAll(orderItems);
			mList.setAdapter(mAdapter);
		}
		payPrice = (TextView) findViewById(R.id.pay_price);
		// A free order has nothing to pay, so the amount label is hidden.
		payPrice.setVisibility(getGoodsTotal() == 0 ? View.GONE : View.VISIBLE);
		wapYPL = (LinearLayout)findViewById(R.id.wapLayout);
		wapZFB = (LinearLayout)findViewById(R.id.wapLayout2);
		wapVIP = (LinearLayout)findViewById(R.id.wapLayout3);
		wapWX = (LinearLayout)findViewById(R.id.wapLayout4);
		cardNo = (TextView)findViewById(R.id.cardNo);
		salePro = (TextView)findViewById(R.id.salePro);
		wapInfo = (TextView)findViewById(R.id.wapInfo);
		radioYPL = (ImageView)findViewById(R.id.ypl_radioButton);
		radioZFB = (ImageView)findViewById(R.id.zfb_radioButton);
		radioVIP = (ImageView)findViewById(R.id.vip_radioButton);
		radioWX = (ImageView)findViewById(R.id.wx_radioButton);
		// Each row's tag is its selected flag. All start false, and each choose method sets its
		// own row true and the other three false.
		wapYPL.setTag(false);
		wapZFB.setTag(false);
		wapVIP.setTag(false);
		wapWX.setTag(false);
		// Clicking an enabled, already-selected row does nothing; clicking a disabled row only
		// shows a toast.
		wapYPL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean bool = (Boolean)v.getTag();
				if(isboolypl){
					if(!bool){
						chooseYPL();
					}
				}else{
					Toast.makeText(CGOrderConfirmActivity.this, "该支付方式暂未开放!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		wapZFB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean bool = (Boolean)v.getTag();
				if(isboolzfb){
					if(!bool){
						chooseZFB();
					}
				}else{
					Toast.makeText(CGOrderConfirmActivity.this, "该支付方式暂未开放!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		wapVIP.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean bool = (Boolean)v.getTag();
				if(isboolvip){
					if(!bool){
						chooseVIP();
					}
				}else{
					Toast.makeText(CGOrderConfirmActivity.this, "该支付方式暂未开放!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		wapWX.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean bool = (Boolean)v.getTag();
				if(isboolwx){
					if(!bool){
						chooseWX();
					}
				}else{
					Toast.makeText(CGOrderConfirmActivity.this, "该支付方式暂未开放!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		tvUseNote = (TextView) findViewById(R.id.cgoc_tv_use_note);
		tvUseNote.setText(Html
				.fromHtml("温馨提示：尊敬的用户，您的订单即将生成，如要退订，请在您的订单的预订时间前<font color=\"#e62727\">2个小时</font>以前退订，订单付费后，用户如果退订，支付手续费由用户自行承担。"));
		
		// For a zero total, all payment rows stay hidden and no pay types are fetched, because
		// addOrder then skips IPay and opens the success page.
		if (getGoodsTotal() != 0) {
			wapIsShow();// 控制支付显示
		} else {
			wapZFB.setVisibility(View.GONE);
			wapYPL.setVisibility(View.GONE);
			wapVIP.setVisibility(View.GONE);
			wapWX.setVisibility(View.GONE);
			wapInfo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Marks the VIP row as selected and shows the discounted sum instead of getGoodsTotal.
	 */
	private void chooseVIP(){
		wapZFB.setTag(false);
		wapYPL.setTag(false);
		wapWX.setTag(false);
		wapVIP.setTag(true);
		radioZFB.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		radioYPL.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		radioVIP.setImageDrawable(getResources().getDrawable(R.drawable.radio_current));
		radioWX.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		payPrice.setText(Html
				.fromHtml("支付金额:<font color=\"#e62727\">"
						+ String.format("%.2f元", sum)
						+ "</font>"));
	}
	
	/**
	 * Marks the Alipay row as selected and shows the undiscounted total.
	 */
	private void chooseZFB(){
		wapYPL.setTag(false);
		wapVIP.setTag(false);
		wapWX.setTag(false);
		wapZFB.setTag(true);
		radioYPL.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		radioVIP.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		radioZFB.setImageDrawable(getResources().getDrawable(R.drawable.radio_current));
		radioWX.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		payPrice.setText(Html
				.fromHtml("支付金额:<font color=\"#e62727\">"
						+ String.format("%.2f元", getGoodsTotal())
						+ "</font>"));
	}
	
	/**
	 * Marks the WeChat row as selected and shows the undiscounted total.
	 */
	private void chooseWX(){
		wapYPL.setTag(false);
		wapVIP.setTag(false);
		wapZFB.setTag(false);
		wapWX.setTag(true);
		radioYPL.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		radioVIP.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		radioZFB.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		radioWX.setImageDrawable(getResources().getDrawable(R.drawable.radio_current));
		payPrice.setText(Html
				.fromHtml("支付金额:<font color=\"#e62727\">"
						+ String.format("%.2f元", getGoodsTotal())
						+ "</font>"));
	}
	
	/**
	 * Marks the id-3 row as selected and shows the undiscounted total.
	 */
	private void chooseYPL(){
		wapZFB.setTag(false);
		wapVIP.setTag(false);
		wapWX.setTag(false);
		wapYPL.setTag(true);
		radioZFB.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		radioVIP.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		radioYPL.setImageDrawable(getResources().getDrawable(R.drawable.radio_current));
		radioWX.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		payPrice.setText(Html
				.fromHtml("支付金额:<font color=\"#e62727\">"
						+ String.format("%.2f元", getGoodsTotal())
						+ "</font>"));
	}
	
	/**
	 * Requests pay types with an empty query; the response goes to the APICallbackRoot field,
	 * which is set at construction and so already exists here.
	 */
	public void wapIsShow() {
		mApi.getPayType(
				mApi.iniMyJson(null, null, null, null, null),
				APICallbackRoot);

	}
	/**
	 * Fills in the VIP card number and discount and enables the VIP row. Without isVIP the VIP
	 * channel stays disabled and its row stays hidden.
	 */
	private void getUserVipList(final PayType payType) {
		if (isVIP) {
			// 显示基本信息

			cardNo.setText("会员卡号:" + cardNoStr);
			// The discount is shown multiplied by ten; for example, "0.85" becomes 8.5. A
			// non-numeric saleProStr makes parseDouble throw.
			salePro.setText("会员折扣:"
					+ Double.parseDouble(saleProStr) * 10 + "折");
			// When enabled, VIP is preselected. The row and info text are shown whether or not it
			// is enabled.
			if(payType.getIsEnable().equals("1")){
				isboolvip = true;
				wapVIP.setTag(true);
				chooseVIP();
			}else{
				isboolvip = false;
			}
			wapVIP.setVisibility(View.VISIBLE);
			wapInfo.setVisibility(View.VISIBLE);
		}else{
			isboolvip = false;
		}
	}

	/**
	 * Refuses to submit while the global user phone is null or empty.
	 */
	public void clickAddOrder(View v) {
		 if (ApplicationEx.userPhone == null || ApplicationEx.userPhone.equals("")) {
			 Toast.makeText(this, "您当前的手机号码为空,请先绑定手机号", Toast.LENGTH_SHORT).show();
		            return;
		 }
		addOrder();
	}

	private void wxPay() {
		WXpayWrapper pay = new WXpayWrapper(this);
		// Passes the order number, the goods type name twice, and the undiscounted total.
		pay.pay(mOrderNumber, mShopGoodsTypeName, mShopGoodsTypeName,
				getGoodsTotal(), new WXpayWrapper.PayResultHandler() {

					@Override
					public void onPayFinish(PayResult result) {
						// Only status "9000" leads to refetching the order; any other status is
						// shown raw as a long toast.
						if("9000".equals(result.getResultStatus())){
							getOrderExchangeCode();
							return;
						}
						Toast.makeText(CGOrderConfirmActivity.this,
								result.getResultStatus(), Toast.LENGTH_LONG).show();
					}

				});
		
	}
	
	private void pay() {
		AlipayWrapper pay = new AlipayWrapper(this);
		pay.pay(mOrderNumber, mShopGoodsTypeName, mShopGoodsTypeName,
				getGoodsTotal(), new AlipayWrapper.PayResultHandler() {
					
					@Override
					public void onPayFinish(PayResult result) {
					// Status "9000" or "8000" refetches the order, "9001" shows the expired toast,
					// and any other status is silently ignored.
					if("9000".compareTo(result.getResultStatus())==0 || "8000".compareTo(result.getResultStatus())==0)
					{
						getOrderExchangeCode();
					}	
					if("9001".compareTo(result.getResultStatus())==0){
							Toast.makeText(CGOrderConfirmActivity.this, "订单已过期", Toast.LENGTH_SHORT).show();
						}
						
					}

				});
	}
	//手机接入支付
	private void wapPay(){
		// Forwards the order data and payUrl (taken from the id-3 pay type) to the web payment
		// screen. mUserOrderResult is non-null here because IPay only runs after the order exists.
		Intent intent = new Intent(CGOrderConfirmActivity.this,WapPayYiPiaoLian.class);
		 Bundle bundle = new Bundle();	
		 bundle.putString("OrderNumber", mOrderNumber);
		 bundle.putString("ShopGoodsTypeName", ShopName+"-"+mShopGoodsTypeName);
		 // The total is sent as float text; for example, 120f becomes "120.0".
		 bundle.putString("GoodsTotal",getGoodsTotal() + "");
		 bundle.putString("payUrl",payUrl);
		 bundle.putSerializable("userOrder", mUserOrder);
		 bundle.putString("cgName", mCgName);
		 bundle.putString("cgAddr", mCgAddr);
		 bundle.putString("shopGoodsTypeName", mShopGoodsTypeName);
		 bundle.putString("OrderId", mUserOrderResult.getOrderId() + "");
		 intent.putExtras(bundle);
		 startActivityForResult(intent, 0);
	}

	private void addOrder() {
		
		//如果已经提交订单，则不提交，根据支付金额或其他判断是否支付
		if(mUserOrderResult != null)
		{
			if (getGoodsTotal() != 0) {
				ApplicationEx.orderTime = mUserOrderResult.getOrderTime();
				IPay();
			}
			else
			{				
				//金额为0，成功创建订单，付款完成
				openSuccessPage(mUserOrderResult.getExchangeCode());
			}
			return;
		}
		
		// Cleared so that a failed submission never leaves an earlier order number for the payment
		// calls.
		mOrderNumber = null;
		List<UserOrder.Add> orders = new ArrayList<UserOrder.Add>();
		orders.add(mUserOrder);

		// The API takes a list, so the single draft is wrapped in a one-element list.
		mApi.addOrder(
				mApi.iniMyJson(null, null, null, null, orders), new APICallbackRoot() {

					@Override
					public void onSucess(JSONObject response,
							ProgressDialog mProgressDialog, Bundle data) {
						String errMsg = null;
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						try {
							if (response.getString("success").equals("true")) {
								List<UserOrder> orders = gson
										.fromJson(response.getJSONArray("data")
												.toString(), new TypeToken<List<UserOrder>>() {
										}.getType());
								// Only the first returned order is used. Its shop name, id and
								// number feed wapPay, vipPay and the wallet calls.
								if (orders != null && orders.size() > 0) {
									mUserOrderResult = orders.get(0);
									ShopName = mUserOrderResult.getShopName();
									mOrderId = mUserOrderResult.getOrderId() + "";
									mOrderNumber = mUserOrderResult.getOrderNumber();
									if (getGoodsTotal() != 0) {
										// Stores the order time globally before payment. A free
										// order goes directly to the success page with its
										// exchange code.
										ApplicationEx.orderTime = mUserOrderResult.getOrderTime();
										IPay();
										return;
									}
									openSuccessPage(mUserOrderResult.getExchangeCode());
									return;
								}
							} else {
								errMsg = response.getString("exception");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Builds the failure toast, appending the server's "exception" text when
						// the response carried one.
						if (errMsg == null) {
							errMsg = "提交订单失败";
						} else {
							errMsg = "提交订单失败：" + errMsg;
						}
						Toast.makeText(CGOrderConfirmActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					}

					// Network failure only closes the dialog; no message is shown.
					@Override
					public void onFailure(String errmes,
							ProgressDialog mProgressDialog, Bundle data) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}

					@Override
					public void onstart(ProgressDialog mProgressDialog) {
						mProgressDialog.show();
						mProgressDialog.setMessage("正在提交订单...");
					}
				});

	}

	/**
	 * This field shares its name with the imported APICallbackRoot type. `new APICallbackRoot()`
	 * elsewhere builds that type, while wapIsShow passes this field.
	 */
	private APICallback APICallbackRoot = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {

		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			try {
				if (response.getString("success").equals("true")) {
					List<PayType> payTypes = gson.fromJson(
							response.getJSONArray("data").toString(),
							new TypeToken<List<PayType>>() {
							}.getType());
					// Handles ids "1" (Alipay row), "5" (WeChat row), "3" and "4" (VIP row). Each
					// enabled channel is preselected only when no higher channel in the order VIP,
					// Alipay, WeChat, id 3 is already enabled. A higher one found later overrides
					// the selection, so the result does not depend on list order.
					for (int i = 0; i < payTypes.size(); i++) {
						IPayType = payTypes.get(i);
						if (IPayType.getId().equals("1")) {
							if(IPayType.getIsView().equals("1")){
								if(!isVIPOrder){
									if(IPayType.getIsEnable().equals("1")){
										isboolzfb = true;
										if(!isboolvip){
											chooseZFB();
										}
									}else{
										isboolzfb = false;
									}
									wapZFB.setVisibility(View.VISIBLE);
									wapInfo.setVisibility(View.VISIBLE);
								}else{
									isboolzfb = false;
								}
							}else{
								isboolzfb = false;
							}
							
						}
						if(IPayType.getId().equals("5"))
						{
							if (IPayType.getIsView().equals("1")) {
								if(!isVIPOrder){
									if(IPayType.getIsEnable().equals("1")){
										isboolwx = true;
										if(!isboolzfb && !isboolvip){
											chooseWX();
										}
									}else{
										isboolwx = false;
									}
									wapWX.setVisibility(View.VISIBLE);
									wapInfo.setVisibility(View.VISIBLE);
								}else{
									isboolwx = false;
								}
							}else{
								isboolwx = false;
							}
						}
						if (IPayType.getId().equals("3")) { // 易票联
							if (IPayType.getIsView().equals("1")) {
								if(!isVIPOrder){
									if(IPayType.getIsEnable().equals("1")){
										isboolypl = true;
										if(!isboolzfb && !isboolvip && !isboolwx){
											chooseYPL();
										}
									}else{
										isboolypl = false;
									}
									wapYPL.setVisibility(View.VISIBLE);
									wapInfo.setVisibility(View.VISIBLE);
									// Saved for wapPay, which hands it to the web payment screen.
									payUrl = IPayType.getPayUrl();
								}else{
									isboolypl = false;
								}
							}else{
								isboolypl = false;
							}
						}
						if (IPayType.getId().equals("4")) { // vip支付
							if (IPayType.getIsView().equals("1")) {
								// The VIP row's enable flag and visibility are handled by
								// getUserVipList, which also depends on isVIP.
								getUserVipList(IPayType);
							} else {
								isboolvip = false;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {

		}
	};

	/**
	 * Callback for the status update sent by isPay; every method is empty, so the update's
	 * response is ignored.
	 */
	private APICallback isPayCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {

		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {

		}
	};

	/**
	 * Reloads the order by id after a wallet payment to get its pay state and exchange code.
	 */
	private void getOrderExchangeCode() {
		API api = new API(this);

		api.getUserOrder(
				api.iniMyJson(
						null,
						api.iniFilterInfo("id", "=",
								Long.toString(mUserOrderResult.getOrderId())),
						null, null, null), new APICallbackRoot() {

					@Override
					public void onSucess(JSONObject response,
							ProgressDialog mProgressDialog, Bundle data) {
						if (mProgressDialog != null) {
							mProgressDialog.isShowing();
						}

						try {
							if (response.getString("success").equals("true")) {
								List<UserOrder> orders = gson
										.fromJson(response.getJSONArray("data")
												.toString(), new TypeToken<List<UserOrder>>() {
										}.getType());
								if (orders != null && orders.size() > 0) {
									mUserOrderResult = orders.get(0);
									String ec = mUserOrderResult
											.getExchangeCode();
									// A pay state of "2" greys out and disables the reserve button
									// and sends status "11" for the order through isPay.
									if (mUserOrderResult.getIsPay().equals("2")) {
										((Button) findViewById(R.id.btn_cgr_reserve))
												.setText("支付确认中");
										((Button) findViewById(R.id.btn_cgr_reserve))
												.setClickable(false);
										((Button) findViewById(R.id.btn_cgr_reserve))
												.setBackgroundColor(Color
														.parseColor("#dcdcdc"));
										isPay(mUserOrderResult.getOrderId() + "");
									}
									// The success page opens only when the exchange code is
									// non-empty; otherwise the handler returns silently.
									if (ec != null && !ec.isEmpty()) {
										openSuccessPage(ec);
									}
									return;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached on an unsuccessful response, an empty order list or a parse
						// exception.
						Toast.makeText(CGOrderConfirmActivity.this, "获取订单支付结果失败", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onFailure(String errmes,
							ProgressDialog mProgressDialog, Bundle data) {
						
					}

					@Override
					public void onstart(ProgressDialog mProgressDialog) {
						
					}
				});
	}

	/**
	 * Sends a one-element status update of "11" for the given order id.
	 */
	private void isPay(String ID) {
		OrderStatus os = new OrderStatus();
		os.setId(ID);
		os.setStatus("11");
		List<OrderStatus> data = new ArrayList<OrderStatus>();
		data.add(os);
		mApi.updateUserOrder(
				mApi.iniMyJson(null, null, null, null, data), isPayCallback);
	}

	/**
	 * Reports cancellation to the caller before closing.
	 */
	public void onBack(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Each of the four checks runs on its own, but the choose methods keep at most one tag true,
	 * so at most one channel starts. If no enabled channel is selected, nothing happens.
	 */
	private void IPay(){
		boolean wapYPLBool = (Boolean)wapYPL.getTag();
		boolean wapZFBBool = (Boolean)wapZFB.getTag();
		boolean wapVIPBool = (Boolean)wapVIP.getTag();
		boolean wapWXBool = (Boolean)wapWX.getTag();
		if(wapYPLBool && isboolypl ){
			wapPay();
		}
		if(wapZFBBool && isboolzfb){
			pay();
		}
		if(wapWXBool && isboolwx){
			wxPay();
		}
		if(wapVIPBool && isboolvip){
			vipPay();
		}
	}

	/**
	 * Pays from the VIP card using the discounted sum.
	 */
	private void vipPay() {
		List<VipPayData> vipPayDatas = new ArrayList<VipPayData>();
		VipPayData vipPayData = new VipPayData();
		vipPayData.setId(mOrderId);
		// The sum is sent as formatted text with the currency suffix; for example, 85.5 becomes
		// "85.50元".
		vipPayData.setPaySum("" + String.format("%.2f元", sum));
		vipPayData.setPayType("4");
		vipPayData.setPayAccount(cardNoStr);
		vipPayData.setShop(shopId);
		vipPayData.setUserId(ApplicationEx.userId);
		vipPayDatas.add(vipPayData);

		mApi.payVipUserOrder(
				mApi.iniMyJson(null, null, null, null, vipPayDatas),
				new APICallback() {

					@Override
					public void onstart(ProgressDialog mProgressDialog) {

					}

					@Override
					public void onSucess(JSONObject response,
							ProgressDialog mProgressDialog, Bundle data) {
						String errMsg = null;
						try {
							if (response.getString("success").equals("true")) {
								List<UserOrder> orders = gson
										.fromJson(response.getJSONArray("data")
												.toString(),
												new TypeToken<List<UserOrder>>() {
												}.getType());
								if (orders != null && orders.size() > 0) {
									mUserOrderResult = orders.get(0);
									String ec = mUserOrderResult
											.getExchangeCode();
									// After a successful VIP payment, an empty exchange code
									// returns without opening the success page or showing a
									// message.
									if (ec != null && !ec.isEmpty()) {
										openSuccessPage(ec);
									}
									return;
								}
							} else {
								errMsg = response.getString("exception");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Builds the failure toast, appending the server's "exception" text when
						// present.
						if (errMsg == null) {
							errMsg = "会员卡支付失败";
						} else {
							errMsg = "会员卡支付失败：" + errMsg;
						}
						Toast.makeText(CGOrderConfirmActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(String errmes,
							ProgressDialog mProgressDialog, Bundle data) {

					}
				});
	}

	/**
	 * Recomputes the undiscounted total from the draft on every call; a null draft gives 0.
	 */
	private float getGoodsTotal() {
		float total = 0.0f;
		if (mUserOrder != null) {
			for (UserOrderItem.Add orderItem : mUserOrder.getOrderItem()) {
				Goods g = orderItem.getGoodsObject();
				// A reserve count of 0 counts as one unit. For example, items at 50 (count 0) and
				// 30 (count 2) total 50 + 60 = 110.
				if(g.getReverseNum() == 0)
					total += (g.getRealPrice());
				else
					total += (g.getRealPrice() * g.getReverseNum());//预订场地数量
			}
		}
		return total;
	}

	private void isVipOrder(){
		// A first item whose low price is -1 marks the whole order as a VIP order.
		if(mUserOrder != null && orderItems.size() > 0 && orderItems .get(0).getGoodsObject().getLowPrice() == -1){
			isVIPOrder = true;
		}
	}
	private void initVIPView() {
		// Sends the user, goods type, card and items to get discounted per-item sums.
		List<VipPayData> vipPayDatas = new ArrayList<VipPayData>();
		VipPayData vipPayData = new VipPayData();
		vipPayData.setUserId(ApplicationEx.userId);
		vipPayData.setShopGoodTypeId(mUserOrder.getShopGoodTypeId() + "");
		vipPayData.setPayAccount(cardNoStr);
		vipPayData.setOrderItem(mUserOrder.getOrderItem());
		vipPayDatas.add(vipPayData);

		mApi.getPaySum(mApi.iniMyJson(null, null, null, null, vipPayDatas),
				new APICallbackRoot() {

					@Override
					public void onstart(ProgressDialog mProgressDialog) {

					}

					@Override
					public void onSucess(JSONObject response,
							ProgressDialog mProgressDialog, Bundle data) {
						try {
							if (response.getString("success").equals("true")) {
								List<UserOrderItem.Add> res = gson.fromJson(
										response.getJSONArray("data")
												.toString(),
										new TypeToken<List<UserOrderItem.Add>>() {
										}.getType());
								// Response entries are matched to orderItems by index and their
								// pay sums are added to sum; for example, "40.00" and "25.50" give
								// 65.5. A shorter response throws, which is caught below.
								for (int i = 0; i < orderItems.size(); i++) {
									orderItems.get(i).setPaySum(
											res.get(i).getPaySum());
									sum += Float.parseFloat(orderItems.get(i)
											.getPaySum());
								}
								initView();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// On any exception, the screen falls back to the plain view at full
							// price.
							isVIP = false;
							initView();
						}
					}

					@Override
					public void onFailure(String errmes,
							ProgressDialog mProgressDialog, Bundle data) {

					}
				});
	}

	private void openSuccessPage(String vCode) {
		Intent intent = new Intent(this, CGOrderSuccessActivity.class);
		// SINGLE_TOP reuses the success screen if it is already on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Bundle bundle = new Bundle();
		bundle.putSerializable("userOrder", mUserOrder);
		bundle.putString("cgName", mCgName);
		bundle.putString("cgAddr", mCgAddr);
		bundle.putString("shopGoodsTypeName", mShopGoodsTypeName);
		bundle.putString("vCode", vCode);
		// The phone, number, time and pay sum come from the server's order, so mUserOrderResult
		// must be set before this runs.
		bundle.putString("UserPhone", mUserOrderResult.getUserPhone());
		bundle.putString("OrderNumber", mUserOrderResult.getOrderNumber());
		bundle.putString("OrderTime", mUserOrderResult.getOrderTime());
		bundle.putString("paySum", mUserOrderResult.getPaySum());
		bundle.putInt("isMulti", isMulti);
		intent.putExtras(bundle);
		startActivity(intent);

		// Finishing here means Back from the success page does not return to this confirmation
		// screen.
		finish();
	}
}
