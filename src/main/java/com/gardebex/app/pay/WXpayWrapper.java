/*
 * Calls WXPay.pay on a new thread and turns its error code into a status string that PayResult can
 * parse. The string travels through mHandler, so it reaches the caller on the main looper. Each
 * pay call replaces the stored handler, so a result goes to whichever handler was set last, and to
 * none if that handler is null.
 */
package com.gardebex.app.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mm.sdk.pay.WXPay;
import com.wp.gardebex.app.ApplicationEx;

/**
 * 微信支付: 把订单号, 说明, 金额和支付结果通知地址交给微信支付, 结果按支付宝的形式(resultStatus 9000 为成功,
 * 6001 为未支付)交给 PayResultHandler, 在主线程回调。
 */
public class WXpayWrapper {

	/**
	 * Marks messages from pay, so handleMessage ignores any other what value.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private Activity mActivity;

	private PayResultHandler mPayResultHandler;

	public WXpayWrapper(Activity act) {
		mActivity = act;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG && mPayResultHandler != null) {
				mPayResultHandler.onPayFinish(new PayResult((String) msg.obj));
			}
		}
	};

	public void pay(final String orderNumber, String orderTitle, final String orderDescription,
			final float orderPrice, PayResultHandler handler) {
		mPayResultHandler = handler;
		// 必须异步调用
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The payment server is told to report the outcome to notify_url.jsp under
				// ApplicationEx.ipOfIMG.
				int errCode = WXPay.pay(mActivity, orderNumber, orderDescription, orderPrice,
						ApplicationEx.ipOfIMG + "/notify_url.jsp");
				String result;
				// Every code other than ERR_OK becomes 6001, so PayResult reports any failure as
				// not paid.
				if (errCode == WXPay.ERR_OK) {
					result = "resultStatus={9000};memo={支付成功};result={out_trade_no=" + orderNumber + "}";
				} else {
					result = "resultStatus={6001};memo={支付未完成};result={}";
				}
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	public interface PayResultHandler {
		public void onPayFinish(PayResult result);
	}
}
