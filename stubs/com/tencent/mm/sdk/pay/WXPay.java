/*
 * Stand-in for the WeChat payment SDK (Tencent's open SDK pay request), which no registry serves.
 * No payment happens here: pay(...) answers ERR_USER_CANCEL (unpaid) unless a test has called the
 * static setPaid(true), then it first tells the merchant's server, as WeChat does (a GET to the
 * notify url with out_trade_no, the order number), and answers ERR_OK. Each call is remembered for tests to check
 * (getLastOrderNumber, getLastBody, getLastPrice, getPayCount); reset() restores the unpaid state
 * and forgets the calls.
 */
package com.tencent.mm.sdk.pay;

import android.content.Context;

import java.io.IOException;
import java.net.URL;

public final class WXPay {

	/** 支付成功 */
	public static final int ERR_OK = 0;
	/** 用户取消, 未支付 */
	public static final int ERR_USER_CANCEL = -2;

	private static boolean sPaid = false;
	private static String sLastOrderNumber;
	private static String sLastBody;
	private static float sLastPrice;
	private static int sPayCount;

	private WXPay() {
	}

	/** For tests: whether the next payments succeed. */
	public static synchronized void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** For tests: back to unpaid, with no calls remembered. */
	public static synchronized void reset() {
		sPaid = false;
		sLastOrderNumber = null;
		sLastBody = null;
		sLastPrice = 0f;
		sPayCount = 0;
	}

	public static synchronized String getLastOrderNumber() {
		return sLastOrderNumber;
	}

	public static synchronized String getLastBody() {
		return sLastBody;
	}

	public static synchronized float getLastPrice() {
		return sLastPrice;
	}

	public static synchronized int getPayCount() {
		return sPayCount;
	}

	/**
	 * Asks to pay price (yuan) for the order, paid notice to notifyUrl; answers ERR_OK or ERR_USER_CANCEL.
	 */
	public static synchronized int pay(Context context, String orderNumber, String body, float price, String notifyUrl) {
		sLastOrderNumber = orderNumber;
		sLastBody = body;
		sLastPrice = price;
		sPayCount++;
		if (!sPaid) {
			return ERR_USER_CANCEL;
		}
		try {
			new URL(notifyUrl + "?out_trade_no=" + orderNumber).openStream().close();
		} catch (IOException e) {
			// the notice is lost, as a real one may be
		}
		return ERR_OK;
	}
}
