/*
 * Shows the confirmation screen after a venue booking is placed: onCreate copies the booking
 * details from the intent extras into fields and masks the phone number, then initView writes them
 * into the layout. When a serialized order is passed, its items are sorted by start time and
 * listed through SimpleUserOrderItemAdapter, and if their real prices sum to zero a notice with a
 * clickable rule link is shown. Leaving through the back key or onBack stores a refresh flag and
 * the voucher code in the application cache and returns RESULT_OK; tapping the code opens Code2D
 * with it.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.Goods;
import com.gardebex.app.model.base.UserOrder;
import com.gardebex.app.model.base.UserOrderItem;
import com.gardebex.app.ui.adapter.SimpleUserOrderItemAdapter;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 场馆预定成功界面
 *
 */
public class CGOrderSuccessActivity extends Activity {
	/**
	 * Set to this activity in onCreate; iURLSpan uses it as the source context when it opens the
	 * rules screen.
	 */
	static Context ctx = null;
	/** 场馆名 */
	private String mCgName = "";
	/** 场馆地址 */
	private String mCgAddr = "";
	/** 券码 */
	private String mVcode = "";
	/** 运动项 */
	private String mShopGoodsTypeName = "";
	/** 用户手机号 */
	private String mUserPhone = "";
	/** 单号 */
	private String mOrderNumber = "";
	/** 服务时间 */
	private String mOrderTime = "";
	private String paySum = "";
	/**
	 * Stays -1 only when no extras arrive; Bundle.getInt returns 0 for a missing key, so only an
	 * explicit 1 selects the quantity label.
	 */
	private int isMulti = -1;
	private TextView mTvCgName;
	private TextView mTvCgAddr;
	private TextView mTvMyPhone;
	private TextView mTvMyOrder;
	private TextView mTvMyTime;
	private TextView mTvShopGoodsTpyeName;
	private TextView mTvVcode;
	private TextView mTvFee;
	private ListView mList;
	private UserOrder.Add mUserOrder;
	private SimpleUserOrderItemAdapter mAdapter;
	private TextView mTvCount;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cg_order_success);

		Bundle extras = getIntent().getExtras();
		ctx=this;
		if (extras != null) {
			mUserOrder = (UserOrder.Add) extras.getSerializable("userOrder");
			mCgName = extras.getString("cgName");
			mCgAddr = extras.getString("cgAddr");
			mVcode = extras.getString("vCode");
			mShopGoodsTypeName = extras.getString("shopGoodsTypeName");
			mUserPhone = extras.getString("UserPhone");
			mOrderNumber = extras.getString("OrderNumber");
			mOrderTime = extras.getString("OrderTime");
			paySum = extras.getString("paySum");
			isMulti = extras.getInt("isMulti");
			
			// Null extras become empty strings so these TextViews never receive null; the order
			// number, time and pay sum are left as delivered.
			mCgName = mCgName == null ? "" : mCgName;
			mCgAddr = mCgAddr == null ? "" : mCgAddr;
			mVcode = mVcode == null ? "" : mVcode;
			mShopGoodsTypeName = mShopGoodsTypeName == null ? "" : mShopGoodsTypeName;
			if (mUserPhone != null && !mUserPhone.equals("")) {
				// Keeps the first four characters and everything from index 8 on, e.g.
				// "12345678901" becomes "1234****901".
				mUserPhone = mUserPhone.substring(0, 4) + "****" + mUserPhone.substring(8);
			}
		}
		
		initView();
	}

	private void initView() {
		TextView titleView = (TextView) findViewById(android.R.id.title);
		titleView.setText("预定成功");

		mList = (ListView) findViewById(android.R.id.list);
		mTvCgName = (TextView) findViewById(R.id.cgoc_tv_cgname);
		mTvCgAddr = (TextView) findViewById(R.id.cgoc_tv_cgaddr);
		mTvMyPhone = (TextView) findViewById(R.id.cgoc_tv_phone);
		mTvMyOrder = (TextView) findViewById(R.id.cgoc_tv_order);
		mTvMyTime = (TextView) findViewById(R.id.cgoc_tv_time);
		mTvShopGoodsTpyeName = (TextView) findViewById(R.id.cgoc_tv_shopgoodstype);
		mTvVcode = (TextView) findViewById(R.id.cgoc_tv_vcode);
		mTvFee = (TextView) findViewById(R.id.cgoc_tv_fee);
		mTvCount=(TextView) findViewById(R.id.goods_count);
		// A value of 1 labels the item column as a quantity and any other value as a court; the
		// same flag is handed to the adapter below.
		if(isMulti==1){
			mTvCount.setText("数量");
		}else{
			mTvCount.setText("场地");
		}
		
		mTvCgName.setText(mCgName);
		mTvCgAddr.setText(mCgAddr);
		mTvMyPhone.setText(mUserPhone == null ? "" : mUserPhone);
		mTvMyOrder.setText(mOrderNumber);
		mTvMyTime.setText(mOrderTime);
		mTvShopGoodsTpyeName.setText(mShopGoodsTypeName);
		mTvVcode.setText(mVcode);
		// paySum is parsed as a float and shown with two decimals, e.g. "12.5" becomes "12.50元".
		mTvFee.setText(String.format("%.2f元", Float.parseFloat(paySum)));
		
		if (mUserOrder != null) {
			// The adapter starts empty and is filled by addAll after sorting, so the list shows
			// items in start-time order.
			mAdapter = new SimpleUserOrderItemAdapter(this, new ArrayList<UserOrderItem.Add>());	
			
			List<UserOrderItem.Add> orderItems = mUserOrder.getOrderItem();
			// Orders items earliest first by the goods' timeFrom, parsed with Utility.strToDate;
			// the list returned by getOrderItem is sorted itself, and getGoodsTotal iterates that
			// same list afterwards.
			Collections.sort(orderItems, new Comparator<UserOrderItem.Add>() {
				@Override
				public int compare(UserOrderItem.Add lhs, UserOrderItem.Add rhs) {
					Date d1 = Utility.strToDate(lhs.getGoodsObject().getTimeFrom());
					Date d2 = Utility.strToDate(rhs.getGoodsObject().getTimeFrom());
					return d1.compareTo(d2);
				}				
			});			
			mAdapter.setMulti(isMulti);
			mAdapter.addAll(orderItems);			
			mList.setAdapter(mAdapter);
		}	
		final TextView tvUseNote = (TextView) findViewById(R.id.cgoc_tv_use_note);
		// 总价为0时显示诚信值提示
		if(getGoodsTotal()==0){
			String message ="温馨提示：场地截止时间前未进行验证将扣除您的诚信值,<a href='了解诚信值规则'>了解诚信值规则</a>。";

			// Html.fromHtml turns the anchor into a URLSpan whose URL is the href text; that span
			// is replaced further down.
			Spannable sp1 = (Spannable) Html.fromHtml(message);
			tvUseNote.setText(sp1);
			// LinkMovementMethod is what lets taps on the text reach a span's onClick.
			tvUseNote.setMovementMethod(LinkMovementMethod.getInstance());  
			
			CharSequence text = tvUseNote.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) tvUseNote.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				// The builder copies the text together with its spans; clearing them and then
				// adding an iURLSpan over each link's start and end offsets replaces the default
				// URL handling with the in-app rules screen.
				style.clearSpans();
				for (URLSpan url : urls) {
					iURLSpan myURLSpan = new iURLSpan(url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				tvUseNote.setText(style);
			}
		}
	}
	
	/**
	 * Layout click handler with the same effect as the back key in onKeyDown: flags the goods list
	 * for refresh, puts the voucher code in the application cache, and finishes with RESULT_OK.
	 */
	public void onBack(View view) {
		ApplicationEx mA = (ApplicationEx)getApplication();
		mA.setCache("refresh_goodlist", true);
		mA.setCache("Code", mVcode);
		
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Sums getRealPrice over every order item; the result is 0 when there is no order or it has no
	 * items, and that is the case in which initView shows the credit notice.
	 */
	private float getGoodsTotal() {
		float total = 0;
		if (mUserOrder != null) {			
			for (UserOrderItem.Add item : mUserOrder.getOrderItem()) {
				Goods goods = item.getGoodsObject();
				total += goods.getRealPrice();
			}			
			return total;
		} else {
			return total;
		}		
	}

	
	//跳转到条码显示界面
	public void ToCodeOnClick(View view) {
		// Does nothing when no voucher code was passed, since mVcode is then empty.
		if (mVcode != null && mVcode.length() > 0) {
			toCode2D(mVcode);
		}
	}
	
	//跳转
	private void toCode2D(String code){
		   Intent intent = new Intent(this, Code2D.class);
		   intent.putExtra("code_2d", code);
		   startActivity(intent);
	}


	  
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Back finishes with the same cache entries as onBack; other keys go straight to the
	    // default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	    	ApplicationEx mA = (ApplicationEx)getApplication();
			mA.setCache("refresh_goodlist", true);
			mA.setCache("Code", mVcode);
			
			setResult(RESULT_OK);
			finish();  
	    }  
	  return super.onKeyDown(keyCode, event);  
	}
	
	/**
	 * Click span that ignores its link target and opens AboutChengXiTX on every tap.
	 */
	private class iURLSpan extends ClickableSpan {
		private String mUrl;

		iURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.setClass(ctx, AboutChengXiTX.class);
			startActivity(intent);
			
		}
		private void startResult(Intent intent, int requestCode) {
		}
	}
}
