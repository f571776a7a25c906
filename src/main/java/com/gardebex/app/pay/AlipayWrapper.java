/*
 * Starts a payment through the Alipay SDK. pay stores the result callback, then either fetches the
 * merchant keys from the server through getSysSet when the static RSA_PRIVATE is null or empty, or
 * goes straight to mPay. mPay builds a quoted key=value order string, signs it and runs
 * PayTask.pay on a new thread. The result string returns through mHandler, which wraps it in a
 * PayResult for the PayResultHandler. The four key fields are static, so keys loaded once are
 * shared by every instance and later calls skip the fetch.
 */
package com.gardebex.app.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.model.base.MyJson;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.util.WSUtil;
import com.wp.gardebex.app.ApplicationEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayWrapper {

	/** 商户PID **/
	public static String PARTNER = "";
	/** 商户收款账号 **/
	public static String SELLER = "";
	/** 商户私钥，pkcs8格式 **/
	public static String RSA_PRIVATE = "";
	/** 支付宝公钥 **/
	public static String RSA_PUBLIC = "";

	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	private Activity mActivity;

	private PayResultHandler mPayResultHandler;

	public AlipayWrapper(Activity act) {
		mActivity = act;
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PayResult payResult = new PayResult((String) msg.obj);
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				if (mPayResultHandler != null) {
					mPayResultHandler.onPayFinish(payResult);
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				if (mPayResultHandler != null) {
					mPayResultHandler.onPayFinish(payResult);
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Expects the merchant keys to be loaded already. The expired-order path sends a made-up
	 * result string through the same handler, so the caller still learns the outcome only through
	 * onPayFinish, asynchronously.
	 */
	private void mPay(String orderNumber, String orderTitle, String orderDescription, float orderPrice) {
		String orderInfo = getNewOrderInfo(orderNumber, orderTitle, orderDescription, orderPrice);
		// 订单已过有效期: 不再调用支付, 直接把 9001 交给 PayResultHandler
		if ("9001".equals(orderInfo)) {
			mHandler.sendMessage(mHandler.obtainMessage(SDK_PAY_FLAG, "resultStatus={9001};memo={订单已过期};result={}"));
			return;
		}
		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		// PayTask.pay blocks until the payment flow ends. Posting its result through mHandler
		// moves the callback off this worker thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mActivity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void pay(String orderNumber, String orderTitle, String orderDescription, float orderPrice,
			PayResultHandler handler) {

		// The handler field is replaced on every call, so a result that is still pending from an
		// earlier payment is delivered to the newest handler.
		mPayResultHandler = handler;
		// 判断资源是否为空，如果为空这重新取
		if (RSA_PRIVATE == null || RSA_PRIVATE.equals("")) {
			getSysSet(orderNumber, orderTitle, orderDescription, orderPrice);
		} else {
			mPay(orderNumber, orderTitle, orderDescription, orderPrice);
		}
	}

	/**
	 * 获取支付宝资源
	 * 
	 * @param orderNumber
	 * @param orderTitle
	 * @param orderDescription
	 * @param orderPrice
	 */
	private void getSysSet(final String orderNumber, final String orderTitle,
			final String orderDescription, final float orderPrice) {
		// Asks for system setting record id 1. Keys are filled in only when the response reports
		// success and the first element carries an aliPay JSON object.
		API mApi = new API(mActivity);
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		Map<String, String> data = new HashMap<String, String>();
		data.put("id", "1");
		datas.add(data);
		MyJson mJsonObject = mApi.iniMyJson(null, null, null, null, datas);
		mApi.getSysSet(mJsonObject, new APICallback() {
			@Override
			public void onstart(ProgressDialog mProgressDialog) {
				super.onstart(mProgressDialog);
			}

			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
				try {
					if (response.getString("success").equals("true")) {
						Gson gson = new Gson();
						List<Map<String, String>> lm = gson.fromJson(response.getString("data"),
								new TypeToken<List<Map<String, String>>>() {
								}.getType());
						// 解析结果
						if (lm != null) {
							Map<String, Object> map = WSUtil.JsonToMap(lm.get(0).get("aliPay").toString());
							PARTNER = map.get("partner").toString();
							SELLER = map.get("seller_email").toString();
							RSA_PRIVATE = map.get("private_key").toString();
							RSA_PUBLIC = map.get("ali_public_key").toString();
							// 拿到订单有效期分钟
							ApplicationEx.timeOut = lm.get(0).get("orderTimeOut");
						}
					}
					// If the keys are still empty, or if the request fails and onFailure runs, no
					// payment starts and onPayFinish is never called.
					if (RSA_PRIVATE != null && !RSA_PRIVATE.equals("")) {
						try {
							mPay(orderNumber, orderTitle, orderDescription, orderPrice);
						} catch (Exception ex) {
							ex.printStackTrace();
							Toast.makeText(mActivity, "Failure calling remote service", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
				super.onFailure(errmes, mProgressDialog, data);
			}
		});
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo(String orderNumber, String orderTitle, String orderDescription, float orderPrice) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(PARTNER);
		sb.append("\"&seller_id=\"");
		sb.append(SELLER);
		sb.append("\"&out_trade_no=\"");
		sb.append(orderNumber);
		sb.append("\"&subject=\"");
		sb.append(orderTitle);
		sb.append("\"&body=\"");
		sb.append(orderDescription);
		sb.append("\"&total_fee=\"");
		// yuan with two decimals: a float sum such as 3 x 35.8 prints as 107.399994
		sb.append(String.format(Locale.US, "%.2f", orderPrice));
		sb.append("\"&notify_url=\"");

		// 网址需要做URL编码
		sb.append(URLEncoder.encode(ApplicationEx.ipOfIMG + "/notify_url.jsp"));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"utf-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");// ‘支付类型’
		 SimpleDateFormat dFormat = null;
		 Date d = null;
		 dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 订单剩余有效分钟数，下单时间解析失败时为1
		long remain = 1L;
		try {
			d = dFormat.parse(ApplicationEx.orderTime);
			long now = System.currentTimeMillis(); // 当前时间毫秒数
			long time = now - d.getTime();// 时间相差的毫秒数
			// Minutes are whole because of integer division. With timeOut "30" and an order placed
			// 12 min 40 s ago, 30 - 12 = 18 and it_b_pay becomes "18m". At 30 minutes or more the
			// sentinel "9001" is returned instead of an order string. A non-numeric timeOut throws
			// NumberFormatException, which this catch does not handle.
			if (Long.parseLong(ApplicationEx.timeOut) - time / 60000 <=0) {
				return "9001";
			}
			remain = Long.parseLong(ApplicationEx.timeOut) - time / 60000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sb.append("\"&it_b_pay=\"" + remain + "m");// ‘过期时间’

		sb.append("\"");

		return sb.toString();
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// The signature covers the whole order string exactly as built, so the order string must
		// not change after this call.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Implemented by the caller of pay. It receives either the SDK result or the expired-order
	 * result described above.
	 */
	public interface PayResultHandler {
		public void onPayFinish(PayResult result);
	}
}
