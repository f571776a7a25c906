/*
 * Shows one user order and lets the user pay for it, cancel it or leave a review. The order either
 * comes whole in the launching intent or is fetched by id, and a login screen is opened first if
 * no user id is stored. Loading then runs as a chain of server callbacks. display decides isVIP,
 * initVIPView may reprice the items into sum, and setShowDates fills the views; for status 1,
 * wapIsShow then enables and preselects payment rows. The four payment rows share their selection
 * through view tags, which OrderBuyOnClick reads to start the matching payment flow. Results reach
 * the caller through finishTodate or after a successful cancellation.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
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
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.OrderStatus;
import com.gardebex.app.model.base.PayType;
import com.gardebex.app.model.base.UserOrder;
import com.gardebex.app.model.base.UserOrderItem;
import com.gardebex.app.model.base.UserVip;
import com.gardebex.app.model.base.VipPayData;
import com.gardebex.app.pay.AlipayWrapper;
import com.gardebex.app.pay.PayResult;
import com.gardebex.app.pay.WXpayWrapper;
import com.gardebex.app.ui.adapter.UserOrderInfoAdapter;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IUserOrderInfo extends Activity{
	// whether the user has commented this order
	private boolean isComment = false;
	// whether the user has bought this order successfully
	private boolean isOk = false;
	/**
	 * Order ID
	 */
	private String mOrderId;
	
	/**
	 * Set from the pay type with id "3" in APICallbackRoot and passed to WapPayYiPiaoLian by
	 * wapPay; it stays empty when that type is not listed as visible.
	 */
	private String payUrl = "";
	
	
	
	/**
	 * Main visible view
	 */	

	private TextView TextViewDingDanHao;
	private TextView TextViewYanZhengMa;
	private TextView TextViewXiaDanShiJian;
	private TextView TextViewYiXiaDan;
	private TextView TextViewZongE;
	private TextView TextViewXiangMu;
	private TextView TextViewChuangGuan;
	private TextView multi_tv;
	private TextView mTvVip;
	private TextView TextViewDiZhi;
	private TextView TextViewRiQi;
	private TextView payPrice;
	private TextView cardNo;
	private TextView salePro;
	private TextView wapInfo;
	private LinearLayout ll_code;
	private Button OrderBuy;
	private Button OrderDel;
	private Button OrderReview;
    private ListView mList;
    private UserOrderInfoAdapter userOrderInfoAdapter;
	/**
	 * First entry of userOrderItems, set by iniData; setShowDates reads the order number and goods
	 * name from it.
	 */
	private UserOrderItem userOrderItem;
	private List<UserOrderItem> userOrderItems;
	private ImageView codeIcon;
	private LinearLayout wapYPL;
	private LinearLayout wapZFB;
	private LinearLayout wapVIP;
	private LinearLayout wapWX;
	
	/**
	 * Supported payment options
	 */
	private ImageView radioYPL;
	private ImageView radioZFB;
	private ImageView radioVIP;
	private ImageView radioWX;
	
	private UserOrder userOrder;
	
	private PayType IPayType;
	
	/**
	 * Code read from the application cache in onResume and returned to the caller by finishTodate.
	 */
	private String Code;
	
	private API mApi;
	private String shopId;
	
	private Gson gson=new Gson();
	
	/**
	 * Member records found by display; vipPay pays with the card number of the first record.
	 */
	private List<UserVip> userVipItems=new ArrayList<UserVip>();
	
	// Supported payment methods
	private boolean isboolzfb = false;
	/**
	 * Enabled flags for each payment row, filled by APICallbackRoot. A row can be visible but
	 * disabled: its click listener then only shows a toast and OrderBuyOnClick skips it.
	 */
	private boolean isboolypl = false;
	private boolean isboolvip = false;
	private boolean isboolwx = false;
	
	/**
	 * True only when display found a member record and the order total is non-zero; initVIPView
	 * clears it again if the member price request fails.
	 */
	private boolean isVIP=false;
	private String cardNoStr="";
	private String saleProStr="";
	/**
	 * Member-priced total, summed by initVIPView from the server's per-item prices; chooseVIP
	 * shows it and vipPay sends it.
	 */
	private float sum=0;
	private String exchangeCode = "";
	private String shopName = "";
	
	
	/**
	 * findViews must run before any data arrives, because every later step writes into the views
	 * it looks up. The rest of the method picks one of two sources for the order: a server fetch
	 * by id, or the extras of the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.userorder_item_info);
		mApi=new API(this);
		
		userOrderInfoAdapter = new UserOrderInfoAdapter(this);

		Intent intent = getIntent();
		
		findViews();
		
		if (intent != null) {
			// A non-empty "id" extra means only the order id is known, so the order body must be
			// fetched instead of read from extras.
			if (intent.getStringExtra("id") != null && !intent.getStringExtra("id").isEmpty()) {
				mOrderId = intent.getStringExtra("id");
				// With no stored user id the login screen opens first; a RESULT_OK reply from it
				// reaches onActivityResult, which then calls getOrderById.
				if (ApplicationEx.userId == null) {
					Intent intent2 = new Intent(this, UserLogin.class);
		    		startActivityForResult(intent2, 0);
				} else {
					getOrderById();
				}
			} else {
				shopId = intent.getStringExtra("shopId");
				// A missing orderId extra yields the text "0".
				mOrderId = intent.getLongExtra("orderId", 0) + "";
				userOrder = (UserOrder)intent.getSerializableExtra("IUserOrderInfo");
				exchangeCode = intent.getStringExtra("getExchangeCode");
				shopName = intent.getStringExtra("getShopName");
				iniData();
			}
		}
	}

	/**
	 * Keeps the item list only when it has at least one entry; with none, userOrderItems stays
	 * null and setShowDates later hides the whole layer. display is still called, so the member
	 * lookup runs for an empty order too.
	 */
	private void iniData() {
		if (userOrder.getOrderItems() != null && userOrder.getOrderItems().size() != 0) {
			userOrderItems=userOrder.getOrderItems();
			userOrderItem = userOrderItems.get(0);
		}
		display();
	}
	
	/**
	 * Reply to getOrderById. It takes the first order in the data array, copies its shop, id,
	 * exchange code and shop name into the fields, and restarts the display chain through iniData.
	 * An empty array leaves the screen unchanged, and a reply without success "true" toasts its
	 * exception text.
	 */
	private APICallback orderDetailCallback = new APICallback() {

		public void onstart(ProgressDialog mProgressDialog) {
			
		}
		
		@SuppressWarnings("unused")
		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {

			try {
                String is_ok=response.getString("success");
                if (is_ok.equals("true")) {
                	List<UserOrder> userOrders = new ArrayList<>();
                	userOrders=gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<UserOrder>>() {}.getType());
                	if (userOrders != null && userOrders.size() > 0) {
                		shopId = userOrders.get(0).getShopid();
                		mOrderId = userOrders.get(0).getOrderId() + "";
                		userOrder = userOrders.get(0);
                		exchangeCode = userOrders.get(0).getExchangeCode();
                		shopName = userOrders.get(0).getShopName();
                		iniData();
                	}
                	
                } else {
                	String error = response.getString("exception");
                	Toast.makeText(IUserOrderInfo.this, error, Toast.LENGTH_SHORT).show();
                }

			} catch (Exception e) {
				 // Any parsing failure, including a missing data array, ends here without touching
				 // the views.
				 Toast.makeText(IUserOrderInfo.this, "数据处理异常,请重试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			 Toast.makeText(IUserOrderInfo.this, "网络异常,请重试", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	/**
	 * Asks the server for the order matching mOrderId, using the stored user id and password; the
	 * reply goes to orderDetailCallback. It is called from onCreate and again from
	 * onActivityResult on RESULT_OK, which reloads the order after login or payment.
	 */
	private void getOrderById() {
		List<FilterInfo> lfi;
		lfi=new ArrayList<FilterInfo>();
		lfi.add(mApi.iniFilterInfo("id", "=", mOrderId));
		mApi.getUserOrder(mApi.iniMyJson(null, mApi.iniFilterInfo("id", "=", mOrderId), null, mApi.iniUser(ApplicationEx.userId,null,ApplicationEx.userPass,null,null), null),orderDetailCallback);
	}
	
	/**
	 * Final step of both display paths; it uses the exchangeCode and shopName set by onCreate or
	 * by orderDetailCallback.
	 */
	private void initView(){
		setShowDates(exchangeCode,shopName);
	}
	
	/**
	 * Fills every order view and picks the buttons from the numeric status. Status 2 shows only
	 * cancel, status 1 shows pay and cancel, and status 3 shows review unless the comment flag is
	 * "1". Any other status hides all three. Only status 1 goes on to load payment options; every
	 * other status hides the payment rows, the info text and the price.
	 */
	@SuppressWarnings("deprecation")
	private void setShowDates(String ExchangeCode,String ShopName){
		if(userOrderItems!=null&&userOrderItems.size()!=0){
			TextViewDingDanHao.setText(userOrderItem.getOrderNumber());
			TextViewYanZhengMa.setText(ExchangeCode);
			if(ExchangeCode!=null&&ExchangeCode.length()>0){
				ll_code.setVisibility(View.VISIBLE);
			}
			TextViewXiaDanShiJian.setText(userOrder.getOrderTime());
			TextViewYiXiaDan.setText(userOrder.getStatusName());
			TextViewZongE.setText(userOrder.getTotalSum()+"元");
			TextViewXiangMu.setText(userOrderItem.getGoodsName());
			TextViewChuangGuan.setText(ShopName);
			TextViewDiZhi.setText(userOrder.getShopaddress());
			// Multiplayer value 1 selects the first column label and adapter mode 1; any other
			// value selects the second label and mode 2.
			if (userOrder.getMultiPlayer() == 1) {
				multi_tv.setText("数量");
				userOrderInfoAdapter.setMulti(1);
			} else {
				multi_tv.setText("场地");
				userOrderInfoAdapter.setMulti(2);
			}
			// Keeps the first ten characters of the examine time; a value shorter than ten
			// characters throws StringIndexOutOfBoundsException.
			TextViewRiQi.setText(userOrder.getExamineTime().substring(0, 10));
			if (isVIP) {
				mTvVip.setVisibility(View.VISIBLE);
			} else {
				mTvVip.setVisibility(View.GONE);
			}
			// The VIP flag and the items are handed to the adapter before it is attached. After
			// initVIPView, the items already carry the member prices.
			userOrderInfoAdapter.setVIP(isVIP);
			userOrderInfoAdapter.setListItems(userOrderItems);
			mList.setAdapter(userOrderInfoAdapter);
			userOrderInfoAdapter.notifyDataSetChanged();
			int Status = userOrder.getStatus();
			if (Status == 2) {
				
				OrderDel.setVisibility(View.VISIBLE);
				OrderBuy.setVisibility(View.GONE);
				OrderReview.setVisibility(View.GONE);
				
			} else if (Status == 1) {
				
				OrderBuy.setVisibility(View.VISIBLE);
				OrderDel.setVisibility(View.VISIBLE);
				OrderReview.setVisibility(View.GONE);
				
			} else if (Status == 3) {
				if(!userOrder.getIsCommentid().equals("1")){
					OrderReview.setVisibility(View.VISIBLE);
				}
				OrderBuy.setVisibility(View.GONE);
				OrderDel.setVisibility(View.GONE);
			}else{
		
				OrderBuy.setVisibility(View.GONE);
				OrderDel.setVisibility(View.GONE);
				OrderReview.setVisibility(View.GONE);
			}
			// wapIsShow starts a server request, so the payment rows appear only when its reply
			// arrives.
			if(Status == 1){
				wapIsShow();
			}else{
				wapYPL.setVisibility(View.GONE);
				wapZFB.setVisibility(View.GONE);
				wapVIP.setVisibility(View.GONE);
				wapWX.setVisibility(View.GONE);
				wapInfo.setVisibility(View.GONE);
				payPrice.setVisibility(View.GONE);
			}
		}else{
			// With no items, the whole layer is hidden and nothing else is filled.
			findViewById(R.id.layer).setVisibility(View.GONE);
		}
	}
	

	private void findViews() {
		TextViewDingDanHao = (TextView) findViewById(R.id.TextViewDingDanHao);
		TextViewYanZhengMa = (TextView) findViewById(R.id.TextViewYanZhengMa);
		TextViewXiaDanShiJian = (TextView) findViewById(R.id.TextViewXiaDanShiJian);
		TextViewYiXiaDan = (TextView) findViewById(R.id.TextViewYiXiaDan);
		TextViewZongE = (TextView) findViewById(R.id.TextViewZongE);
		TextViewXiangMu = (TextView) findViewById(R.id.TextViewXiangMu);
		TextViewChuangGuan = (TextView) findViewById(R.id.TextViewChuangGuan);
		multi_tv = (TextView)findViewById(R.id.multi_tv);
		mTvVip=(TextView)findViewById(R.id.goods_vip);
		
		OrderBuy = (Button) findViewById(R.id.btn_buy);
		OrderDel = (Button) findViewById(R.id.btn_del);
		OrderReview = (Button) findViewById(R.id.btn_review);
		
		TextViewDiZhi = (TextView) findViewById(R.id.TextViewDiZhi);
		
		ll_code= (LinearLayout) findViewById(R.id.ll_code);
		
		TextViewRiQi = (TextView)findViewById(R.id.TextViewRiQi);
		
		mList = (ListView)findViewById(R.id.infolist);
		mList.setDivider(getResources().getDrawable(R.color.background));
		mList.setDividerHeight(1);
		// QR code icon
		codeIcon = (ImageView)findViewById(R.id.codeIcon);
		
		payPrice = (TextView)findViewById(R.id.pay_price);
		
		wapYPL=(LinearLayout)findViewById(R.id.wapLayout);
		wapZFB=(LinearLayout)findViewById(R.id.wapLayout2);
		wapVIP=(LinearLayout)findViewById(R.id.wapLayout3);
		wapWX=(LinearLayout)findViewById(R.id.wapLayout4);
		
		cardNo=(TextView)findViewById(R.id.cardNo);
		salePro=(TextView)findViewById(R.id.salePro);
		wapInfo=(TextView)findViewById(R.id.wapInfo);
		radioYPL=(ImageView)findViewById(R.id.ypl_radioButton);
		radioZFB=(ImageView)findViewById(R.id.zfb_radioButton);
		radioVIP=(ImageView)findViewById(R.id.vip_radioButton);
		radioWX=(ImageView)findViewById(R.id.wx_radioButton);
		
		
		// Each row starts with a false tag because the click listeners and OrderBuyOnClick unbox
		// the tag to a boolean, and a row with no tag would throw there. The tag marks the
		// selected row, and only the choose methods change it.
		wapYPL.setTag(false);
		wapZFB.setTag(false);
		wapVIP.setTag(false);
		wapWX.setTag(false);
		// Clicking a disabled row only shows a toast. Clicking the row that is already selected
		// does nothing, so the choose method runs only when the selection changes.
		wapYPL.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				boolean bool=(Boolean) arg0.getTag();
				if(isboolypl){
					if(!bool){
						chooseYPL();
					}
				}else{
					Toast.makeText(IUserOrderInfo.this, "该支付方式暂未开放!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		wapZFB.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				boolean bool=(Boolean) arg0.getTag();
				if(isboolzfb){
					if(!bool){
						chooseZFB();
					}
				}else{
					Toast.makeText(IUserOrderInfo.this, "该支付方式暂未开放!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		wapWX.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				boolean bool=(Boolean) arg0.getTag();
				if(isboolwx){
					if(!bool){
						chooseWX();
					}
				}else{
					Toast.makeText(IUserOrderInfo.this, "该支付方式暂未开放!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		wapVIP.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				boolean bool=(Boolean) arg0.getTag();
				if(isboolvip){
					if(!bool){
						chooseVIP();
					}
				}else{
					Toast.makeText(IUserOrderInfo.this, "该支付方式暂未开放!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	/**
	 * Requests the pay-type list with an empty query; the reply goes to APICallbackRoot.
	 */
	public void wapIsShow(){
		API mApi=new API(this);
		mApi.getPayType(mApi.iniMyJson(null, null, null, null, null), APICallbackRoot);
	}
	
	/**
	 * Handles the pay-type list. A type whose view flag is "1" shows its row, the info text and
	 * the price, and an enable flag of "1" turns on the matching isbool flag. The preselection
	 * guards give a fixed order whatever order the list comes in: VIP first, then id "1", then id
	 * "5", then id "3". A later, higher choice overwrites an earlier one, and a lower one is
	 * skipped once a higher flag is set.
	 */
	private APICallback APICallbackRoot = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			
		}
		
		@SuppressWarnings("unused")
		@Override
		public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle bundle) {
			
			try {
				if(response.getString("success").equals("true")){
					// Each entry is routed by its id string; ids other than "1", "5", "3" and "4"
					// are ignored.
					List<PayType> payTypes=gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<PayType>>(){}.getType());
					int size=payTypes.size();
					for(int i=0;i<size;i++){
						IPayType=payTypes.get(i);
						if(IPayType.getId().equals("1")){
							if(IPayType.getIsView().equals("1")){
								if(IPayType.getIsEnable().equals("1")){
									isboolzfb=true;
									if(!isboolvip)
									chooseZFB();
								}else{
									isboolzfb=false;
								}
								wapZFB.setVisibility(View.VISIBLE);
								wapInfo.setVisibility(View.VISIBLE);
								payPrice.setVisibility(View.VISIBLE);
							}else{
								isboolzfb=false;
							}
						}else if(IPayType.getId().equals("5")){
							if(IPayType.getIsView().equals("1")){
								if(IPayType.getIsEnable().equals("1")){
									isboolwx=true;
									if(!isboolzfb && !isboolvip)
										chooseWX();
								}else{
									isboolwx=false;
								}
								wapWX.setVisibility(View.VISIBLE);
								wapInfo.setVisibility(View.VISIBLE);
								payPrice.setVisibility(View.VISIBLE);
							}else{
								isboolwx=false;
							}
						}else if(IPayType.getId().equals("3")){
							if(IPayType.getIsView().equals("1")){
								if(IPayType.getIsEnable().equals("1")){
									isboolypl=true;
									if(!isboolzfb && !isboolvip && !isboolwx)
									chooseYPL();
								}else{
									isboolypl=false;
								}
								wapYPL.setVisibility(View.VISIBLE);
								wapInfo.setVisibility(View.VISIBLE);
								payPrice.setVisibility(View.VISIBLE);
								payUrl = IPayType.getPayUrl();
							}else{
								isboolypl=false;
							}
						}else if(IPayType.getId().equals("4")){
							// For id "4", getUserVipList decides from isVIP whether the row shows
							// at all, so the member check in display has already settled before
							// this point.
							if(IPayType.getIsView().equals("1")){
								getUserVipList(IPayType);
							}else{
								isboolvip=false;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle bundle) {
			
		}
	};
	
	
	
	/**
	 * VIP payment is selected
	 */
	@SuppressWarnings("deprecation")
	private void chooseVIP(){
		// Marks the VIP row selected and clears the other three tags and radio images, leaving
		// exactly one row selected. The price shown is the member total sum, not the order total.
		// For example, item prices "12.5" and "7.5" give sum 20.0, shown as "20.00元".
		wapZFB.setTag(false);
		wapYPL.setTag(false);
		wapWX.setTag(false);
		wapVIP.setTag(true);
		radioZFB.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		radioYPL.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		radioVIP.setImageDrawable(getResources().getDrawable(R.drawable.radio_current));
		radioWX.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		payPrice.setText(Html.fromHtml("支付金额:<font color=\"#e62727\">"+String.format("%.2f元", sum)+"</font>"));
	}
	/**
	 * Alipay is selected
	 */
	private void chooseZFB(){
		// Same selection pattern as chooseVIP, but the price shown is the plain order total;
		// Float.parseFloat throws on a non-numeric total.
		wapYPL.setTag(false);
		wapVIP.setTag(false);
		wapWX.setTag(false);
		wapZFB.setTag(true);
		radioYPL.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		radioVIP.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		radioZFB.setImageDrawable(getResources().getDrawable(R.drawable.radio_current));
		radioWX.setImageDrawable(getResources().getDrawable(R.drawable.radio_nomal));
		payPrice.setText(Html.fromHtml("支付金额:<font color=\"#e62727\">"+String.format("%.2f元", Float.parseFloat(userOrder.getTotalSum()))+"</font>"));
	}
	
	/**
	 * WeChat payment is selected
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
		payPrice.setText(Html.fromHtml("支付金额:<font color=\"#e62727\">"+String.format("%.2f元", Float.parseFloat(userOrder.getTotalSum()))+"</font>"));
	}
	/**
	 * Yipiaolian payment is selected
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
		payPrice.setText(Html.fromHtml("支付金额:<font color=\"#e62727\">"+String.format("%.2f元", Float.parseFloat(userOrder.getTotalSum()))+"</font>"));
	}
	
	/**
	 * Looks up the user's member records at this order's shop, filtered by user id, shop id and
	 * status "1". The result decides isVIP, and so whether the order goes straight to initView or
	 * is first priced by initVIPView. Any exception while handling the reply falls back to
	 * initView. A reply without success "true" only toasts, and the views stay unfilled.
	 */
	private void display() {
		List<FilterInfo> lFilterInfos = new ArrayList<FilterInfo>();
		lFilterInfos.add(mApi.iniFilterInfo("userId", "=", ApplicationEx.userId+""));
		lFilterInfos.add(mApi.iniFilterInfo("shop", "=", shopId));
		lFilterInfos.add(mApi.iniFilterInfo("status", "=", "1"));
		mApi.getUserVip(mApi.iniMyJsonByFilterList(null, lFilterInfos, null, null), new APICallback() {

			@SuppressWarnings("unused")
			@Override
			public void onSucess(JSONObject response,
					ProgressDialog progressDialog, Bundle bundle) {
				try {
					if (response.getString("success").equals("true")) {
						if(gson==null) gson=new Gson();
						userVipItems = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<UserVip>>(){}.getType());
						int size=userVipItems.size();
						if(size!=0){
							cardNoStr=userVipItems.get(0).getCardNo();
							saleProStr=userVipItems.get(0).getSalePro();
							// A card only counts when the total is non-zero. For example a total
							// of "0" means no member pricing. A non-numeric total throws, and the
							// catch below falls back to the plain view.
							isVIP=Float.parseFloat(userOrder.getTotalSum())==0?false:true;
						}else{
							isVIP=false;
						}
						if(isVIP){
							initVIPView();
						}else{
							initView();
						}
					} else {
						Toast.makeText(IUserOrderInfo .this, response.getString("exception"),Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					initView();
				}
			}

			@Override
			public void onFailure(String errmes, ProgressDialog progressDialog,Bundle bundle) {
				Toast.makeText(IUserOrderInfo .this, "网络异常,请重试",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onstart(ProgressDialog mProgressDialog) {

			}
		});
	}
	
	/**
	 * Called when pay type "4" is visible. Without a member record, the VIP row stays hidden and
	 * disabled. The discount line multiplies the stored rate by ten, so "0.8" is shown as
	 * "会员折扣:8.0折".
	 */
	private void getUserVipList(PayType payType){
		if (isVIP) {
			cardNo.setText("会员卡号:"+cardNoStr);
			salePro.setText("会员折扣:"+Double.parseDouble(saleProStr)*10+"折");
		}
		if(isVIP){
			// An enabled type calls chooseVIP with no further check, which is why VIP overrides
			// any row preselected earlier.
			if(payType.getIsEnable().equals("1")){
				isboolvip=true;
				chooseVIP();
			}else{
				isboolvip=false;
			}
			wapVIP.setVisibility(View.VISIBLE);
			wapInfo.setVisibility(View.VISIBLE);
		}else{
			isboolvip=false;
		}
	}
	
	/**
	 * Requests member prices for the order. The callback writes each returned price into the
	 * matching item and adds them into sum. On every path, including network failure, the callback
	 * ends with initView, so the views are drawn once per reply. On failure it clears isVIP first,
	 * so plain prices are shown.
	 */
	private void initVIPView(){
		APICallbackRoot cb = new APICallbackRoot() {
			@SuppressWarnings("unused")
			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle bundle) {
				boolean priced = false;
				try {
					if (response.getString("success").equals("true")) {
						List<UserOrderItem.Add> res = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<UserOrderItem.Add>>(){}.getType());
						// Reset before summing so a repeated pricing reply does not add onto an
						// earlier total.
						sum = 0;
						// Server prices are matched to items by position, so the reply must list
						// them in the same order and number as userOrderItems. A shorter reply
						// throws and the plain view is drawn instead.
						for (int i = 0; i < userOrderItems.size(); ++i) {
							userOrderItems.get(i).setPaySum(res.get(i).getPaySum());
							sum += Float.parseFloat(userOrderItems.get(i).getPaySum());
						}
						priced = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A reply without success "true", or any exception while matching, leaves priced
				// false; that turns off the VIP display before the plain view is drawn.
				if (!priced) {
					isVIP = false;
					Toast.makeText(IUserOrderInfo.this, "数据处理异常,请重试", Toast.LENGTH_SHORT).show();
				}
				initView();
			}
			
			@Override
			public void onFailure(String arg0, ProgressDialog arg1, Bundle arg2) {
				isVIP = false;
				Toast.makeText(IUserOrderInfo.this, "网络异常,请重试", Toast.LENGTH_SHORT).show();
				initView();
			}
			@Override
			public void onstart(ProgressDialog arg0) {}
		};
		
		// One request entry carries the whole order: user id, goods type id, card number and each
		// item's count and goods id. The goods are listed in userOrderItems order, which the
		// callback relies on when matching prices back.
		List<VipPayData> vipPayDatas = new ArrayList<VipPayData>();
		VipPayData vipPayData = new VipPayData();
		vipPayData.setUserId(ApplicationEx.userId);
		vipPayData.setShopGoodTypeId(userOrder.getShopwGoodsTypeId() + "");
		vipPayData.setPayAccount(cardNoStr);
		List<UserOrderItem.Add> orderItems = new ArrayList<UserOrderItem.Add>();
		for (int i = 0; i < userOrderItems.size(); ++i) {
			UserOrderItem.Add orderItem = new UserOrderItem.Add();
			orderItem.setCount(userOrderItems.get(i).getCount());
			orderItem.setGoods(userOrderItems.get(i).getGoodsId());
			orderItems.add(orderItem);
		}
		vipPayData.setOrderItem(orderItems);
		vipPayDatas.add(vipPayData);
		mApi.getPaySum(mApi.iniMyJson(null, null, null, null, vipPayDatas), cb);
	}
	
	/**
	 * Starts the payment for the selected row, but only if that method is also enabled. The choose
	 * methods keep at most one tag true, so at most one of the four flows runs per click; with no
	 * row selected, the click does nothing.
	 */
	public void OrderBuyOnClick(View v){
		boolean wapYPLBool=(boolean) wapYPL.getTag();
		boolean wapZFBBool=(boolean) wapZFB.getTag();
		boolean wapVIPBool=(boolean) wapVIP.getTag();
		boolean wapWXBool=(boolean) wapWX.getTag();
		if(wapYPLBool && isboolypl){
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
	 * 会员卡支付
	 */
	private void vipPay() {
		// Pays from the member card. It sends the order id, pay type "4", the first member
		// record's card number, the shop and the user id. A reply with a non-empty order list
		// opens the success page when an exchange code is present, then returns. Every other
		// reply, and any exception, toasts a failure message; the server's exception text is
		// appended when there is one. A network failure shows nothing.
		List<VipPayData> vipPayDatas=new ArrayList<VipPayData>();
		VipPayData vipPayData=new VipPayData();
		vipPayData.setId(mOrderId);
		// The amount is sent as text built from sum with two decimals, e.g. 20.0 becomes "20.00元".
		vipPayData.setPaySum(String.format("%.2f元", sum));
		vipPayData.setPayType("4");
		vipPayData.setPayAccount(userVipItems.get(0).getCardNo());
		vipPayData.setShop(shopId);
		vipPayData.setUserId(ApplicationEx.userId);
		vipPayDatas.add(vipPayData);
		mApi.payVipUserOrder(mApi.iniMyJson(null, null, null, null, vipPayDatas), new APICallback(){
			@Override
			public void onstart(ProgressDialog mProgressDialog) {				
			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				String errMsg = null;
                try {
                	if (response.getString("success").equals("true")) {
	                	List<UserOrder> orders = new ArrayList<UserOrder>();
	                	orders=gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<UserOrder>>() {}.getType());
	                	if (orders != null && orders.size() > 0) {
	                		UserOrder order = orders.get(0);
	                		String vCode = order.getExchangeCode();
	                		String vUserPhone = order.getUserPhone();
	                		String vOrderTime = order.getOrderTime();
	                		String vOrderNumber = order.getOrderNumber();
	                		String paySum = order.getPaySum();
	                		if (vCode != null && vCode.length() > 0) {
	                			openSuccessPage(vCode, vUserPhone, vOrderNumber, vOrderTime,paySum);
	                		}
	                		return;
	                    }
                    } else {
                    	errMsg = response.getString("exception");
                    }

				} catch (Exception e) {
					e.printStackTrace();
				}
                if (errMsg == null)
                	errMsg = "会员卡支付失败";
                else
                	errMsg = "会员卡支付失败："+errMsg;
				Toast.makeText(IUserOrderInfo.this, errMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String error,
					ProgressDialog mProgressDialog, Bundle data) {
				
			}
		});
	}
	
	/**
	 * 支付宝支付
	 */
	private void pay(){
		// Stores the order time in ApplicationEx.orderTime. It then hands AlipayWrapper the order
		// number, the goods type name twice, and the total. A result status of "9000" reloads the
		// order through getOrderExchangeCode, "9001" shows a toast, and any other status does
		// nothing.
		if(userOrder!=null){
			ApplicationEx.orderTime = userOrder.getOrderTime();
			AlipayWrapper pay=new AlipayWrapper(this);
			pay.pay( userOrder.getOrderNumber(),
					userOrder.getShopGoodsTypeName(),
					userOrder.getShopGoodsTypeName(),
					Float.valueOf(userOrder.getTotalSum()),
					new AlipayWrapper.PayResultHandler(){
						public void onPayFinish(PayResult result) {
							if ("9000".compareTo(result.getResultStatus()) == 0)
								getOrderExchangeCode();
							if ("9001".compareTo(result.getResultStatus()) == 0)
								 Toast.makeText(IUserOrderInfo.this, "订单已过期", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	/**
	 * 微信支付
	 */
	private void wxPay(){
		// Same flow as pay, but through WXpayWrapper and without setting ApplicationEx.orderTime.
		if(userOrder!=null){
			WXpayWrapper pay=new WXpayWrapper(this);
			pay.pay( userOrder.getOrderNumber(),
					userOrder.getShopGoodsTypeName(),
					userOrder.getShopGoodsTypeName(),
					Float.valueOf(userOrder.getTotalSum()),
					new WXpayWrapper.PayResultHandler(){
						public void onPayFinish(PayResult result) {
							if ("9000".compareTo(result.getResultStatus()) == 0)
								getOrderExchangeCode();
							if ("9001".compareTo(result.getResultStatus()) == 0)
								 Toast.makeText(IUserOrderInfo.this, "订单已过期", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	/**
	 * Re-reads the order by id after a payment result, with no user credentials in the query,
	 * unlike getOrderById. When the pay flag is "2", the buy button is relabelled, greyed and made
	 * unclickable, and isPay sends a status update. A non-empty exchange code opens the success
	 * page. A reply that yields no order, or an exception, toasts a failure; a network failure
	 * shows nothing.
	 */
	private void getOrderExchangeCode(){

		API api = new API(this);
		api.getUserOrder(api.iniMyJson(null, api.iniFilterInfo("id", "=", Long.toString(userOrder.getOrderId())), null, null, null), new APICallbackRoot() {
			
			@Override
			public void onstart(ProgressDialog mProgressDialog) {

				
			}
			
			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
                try {
                	if (response.getString("success").equals("true")) {
	                	List<UserOrder> orders = new ArrayList<UserOrder>();
	                	orders=gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<List<UserOrder>>() {}.getType());
	                	if (orders != null && orders.size() > 0) {
	                		UserOrder order = orders.get(0);
	                		String vCode = order.getExchangeCode();
	                		String vUserPhone = order.getUserPhone();
	                		String vOrderNumber = order.getOrderNumber();
	                		String vOrderTime = order.getOrderTime();
	                		String paySum = order.getPaySum();
	                		if (order.getIsPay().equals("2")) {
	                			((Button)findViewById(R.id.btn_buy)).setText("支付确认中");
	                			((Button)findViewById(R.id.btn_buy)).setClickable(false);
	                			((Button)findViewById(R.id.btn_buy)).setBackgroundColor(Color.parseColor("#dcdcdc"));
	                			isPay(order.getOrderId()+"");
	                		}
							if (vCode != null && vCode.length() > 0) {
								openSuccessPage(vCode, vUserPhone, vOrderNumber, vOrderTime,paySum);
							}
							return;
	                    }
                    }

				} catch (Exception e) {
					e.printStackTrace();
				}

				Toast.makeText(IUserOrderInfo.this, "获取订单支付结果失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
			}
		});
	}
	/**
	 * Sends a status update of "11" for the given order. isPayCallback only toasts a server-side
	 * error and changes nothing on screen.
	 */
	private void isPay(String id){
		OrderStatus os = new OrderStatus();
		os.setId(id);
		os.setStatus("11");
		List<OrderStatus> data = new ArrayList<OrderStatus>();
		data.add(os);
		mApi.updateUserOrder(mApi.iniMyJson(null, null, null, null, data),isPayCallback);
	}
	private APICallback isPayCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			
		}

		@SuppressWarnings("unused")
		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			
			try {
                String is_ok=response.getString("success");

                if (is_ok.equals("true")) {
                	
                } else {
                	String error = response.getString("exception");
                	Toast.makeText(getApplicationContext() , error, Toast.LENGTH_SHORT).show();
                }

			} catch (Exception e) {
				 
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
							
		}

	};
	/**
	 * Opens WapPayYiPiaoLian with request code 1. The extras are the order number, shop name
	 * joined to the goods type name, the total, payUrl, and the order passed through
	 * UserOrder.Add.convert. onActivityResult switches on the result code alone, so a RESULT_OK
	 * reply reloads the order just as a login does.
	 */
	private void wapPay(){
		Intent intent = new Intent(this,WapPayYiPiaoLian.class);
		Bundle bundle = new Bundle();
		bundle.putString("OrderNumber", userOrder.getOrderNumber());
		bundle.putString("ShopGoodsTypeName", (userOrder.getShopName()) + "-" +userOrder.getShopGoodsTypeName() );
		bundle.putString("GoodsTotal", userOrder.getTotalSum());
		bundle.putString("payUrl", payUrl);
		bundle.putSerializable("userOrder", UserOrder.Add.convert(userOrder));
		bundle.putString("cgName",getIntent().getStringExtra("getShopName"));
		bundle.putString("cgAddr", userOrder.getShopaddress());
		bundle.putString("shopGoodsTypeName", userOrder.getShopGoodsTypeName());
		bundle.putString("OrderId", userOrder.getOrderId() + "");
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * FLAG_ACTIVITY_NO_HISTORY keeps CGOrderSuccessActivity off the back stack once the user
	 * leaves it. The shop name is read from the launching intent's "getShopName" extra, not from
	 * the loaded order.
	 */
	private void openSuccessPage(String vCode, String vUserPhone, String vOrderNumber, String vOrderTime,String paySum) {
		Intent intent = new Intent(IUserOrderInfo.this, CGOrderSuccessActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userOrder", UserOrder.Add.convert(userOrder));
		bundle.putString("cgName", getIntent().getStringExtra("getShopName"));
		bundle.putString("cgAddr",userOrder.getShopaddress());
		bundle.putString("shopGoodsTypeName", userOrder.getShopGoodsTypeName());
		bundle.putString("vCode", vCode);
		bundle.putString("UserPhone", vUserPhone);
		bundle.putString("OrderNumber", vOrderNumber);
		bundle.putString("OrderTime", vOrderTime);
		bundle.putString("paySum", paySum);
		intent.putExtras(bundle);
		//user has bought the goods successfully, show info to user
		startActivity(intent);
	}
		
	/**
	 * Asks for confirmation before cancelling. The message changes when the order's pay type
	 * equals the literal in the condition. Confirming sends a status update of "5" to outCallback;
	 * the negative button does nothing.
	 */
	public void OrderDelOnClick(View v){
		String message;
		if(userOrder.getPayType().equals("支付宝")){
			message = "该订单为支付宝支方式，退订将产生2%的手续费，退订该订单?";
		}else{
			message = "退订该订单?";
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		        .setTitle("订单退订")
		        .setMessage(message)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	OrderStatus os = new OrderStatus();
		            	os.setId(userOrder.getOrderId()+"");
		            	os.setStatus("5");		
		    			List<OrderStatus> data = new ArrayList<OrderStatus>();
		    			data.add(os);
		    			mApi.updateUserOrder(mApi.iniMyJson(null, null, null, null, data), outCallback);

		            }
		        })
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {

		            }
		        })
		        .create();
		alertDialog.show();
	}

	/**
	 * Shows a progress dialog while the status update runs and dismisses it on every reply. On
	 * success, it returns RESULT_OK with the order under "FromUserOrder" and finishes; otherwise
	 * it toasts the server's exception text.
	 */
	private APICallback outCallback = new APICallback() {

		public void onstart(ProgressDialog mProgressDialog) {
			mProgressDialog.show();
			mProgressDialog.setMessage("正在加载...");
		}

		@SuppressWarnings("unused")
		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			
			if (mProgressDialog != null && mProgressDialog.isShowing())
    			mProgressDialog.dismiss();
			
			try {
                String is_ok=response.getString("success");

                if (is_ok.equals("true")) {
                	Toast.makeText(getApplicationContext() , "退订成功", Toast.LENGTH_SHORT).show();
                	Intent intent = new Intent();
					intent.putExtra("FromUserOrder", userOrder);
					setResult(RESULT_OK, intent);
					finish();
                } else {
                	String error = response.getString("exception");
                	Toast.makeText(getApplicationContext() , error, Toast.LENGTH_SHORT).show();
                }

			} catch (Exception e) {
				 
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			if (mProgressDialog != null && mProgressDialog.isShowing())
    			mProgressDialog.dismiss();
		}

	};
	/**
	 * Opens the comment screen for this shop and order; a result code of 1 coming back hides the
	 * review button.
	 */
	public void OrderReviewOnClick(View v){	
		Intent intent = new Intent(IUserOrderInfo.this, CGAddCommentActivity.class);
		intent.putExtra("shopId", userOrder.getShopid());
		intent.putExtra("orderId", userOrder.getOrderId()+"");
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Ignores any result that has no data intent. RESULT_OK reloads the order through
	 * getOrderById. Result code 1 hides the review button and sets isComment, so finishTodate
	 * reports it on exit.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			switch (resultCode) {
			//user bought the order successfully, reload the order details
			case RESULT_OK:
				getOrderById();
				break;
			case 1:
				OrderReview.setVisibility(View.GONE);
				isComment = true;
				break;

			default:
				break;
			}
		}
	}
	
	
	/**
	 * Opens the QR screen only when a verification code is shown.
	 */
	public void ToCodeOnClick(View v){
		String code = TextViewYanZhengMa.getText().toString();
		if(code.length()>0)
			toCode2D(code);
	}
	
	/**
	 * finishTodate must run before finish so that the result it sets is delivered.
	 */
	public void BtnBakOnClick(View v){
		finishTodate();
		finish();
	}
	
	/**
	 * The back key follows the same order as the back button: set the result, then finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishTodate();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Turns flags collected on this screen into a result for the caller. A new comment gives
	 * RESULT_CANCELED; a stored exchange code gives result code 8 with the order and Code. When
	 * both hold, the later call with code 8 wins. Each flag is cleared after use, so a second call
	 * sets nothing new.
	 */
	private void finishTodate() {
		if (isComment) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			isComment = false;
		}
		if (isOk) {
			Intent intent = new Intent();
			intent.putExtra("FromUserOrder", userOrder);
			intent.putExtra("Code", Code);
			setResult(8, intent);
			isOk = false;
		}
	}
	
	private void toCode2D(String code){
		Intent intent = new Intent(this,Code2D.class);
		intent.putExtra("code_2d", code);
		startActivity(intent);
	}

	/**
	 * Consumes a code that another screen left in the application cache under "Code". The entry is
	 * cleared at once, so it is read only once. A non-empty code hides all payment controls and
	 * the buy button, shows the code and its icon, and sets isOk so finishTodate passes it back.
	 * An empty code only makes the code row visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ApplicationEx app = (ApplicationEx)getApplication();
		if(app.getCache("Code") != null){
			ll_code.setVisibility(View.VISIBLE);
			Code = app.getCache("Code").toString();
			app.setCache("Code", null);
			if(Code.length()>0){
				wapYPL.setVisibility(View.GONE);
				wapZFB.setVisibility(View.GONE);
				wapVIP.setVisibility(View.GONE);
				wapWX.setVisibility(View.GONE);

				wapInfo.setVisibility(View.GONE);
				payPrice.setVisibility(View.GONE);
				OrderBuy.setVisibility(View.GONE);
				TextViewYiXiaDan.setText("预定成功");
				TextViewYanZhengMa.setText(Code);
				if(Code!=null&&Code.length()>0){
					codeIcon.setVisibility(View.VISIBLE);
				}else{
					codeIcon.setVisibility(View.GONE);
				}
				// the code is passed back to the caller on finish
				isOk = true;
			}
		}
		
	}
}
