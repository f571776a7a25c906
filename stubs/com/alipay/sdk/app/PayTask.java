/*
 * Stand-in for the Alipay SDK's PayTask (not served by any registry). No payment is made: pay()
 * answers in the SDK's result format, resultStatus={6001};memo={...};result={} (the user left the
 * payment, so the order stays unpaid), unless a test's own call to the static
 * setTestResultStatus(String) chose another status; "9000" (paid) first tells the merchant's server,
 * as Alipay does: a GET to the order string's notify_url with its out_trade_no, then gives the order
 * string back in result with success="true". The chosen status holds until set again; null restores 6001.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

	private static final String CANCELLED = "6001";

	private static String sTestResultStatus = CANCELLED;

	public PayTask(Activity activity) {
	}

	/** Sets the status every later pay() answers with, for tests. */
	public static void setTestResultStatus(String resultStatus) {
		sTestResultStatus = resultStatus == null ? CANCELLED : resultStatus;
	}

	/**
	 * Answers at once with no payment page shown; the SDK's pay blocks until the user is done.
	 */
	public String pay(String payInfo) {
		String status = sTestResultStatus;
		String memo;
		String result = "";
		if ("9000".equals(status)) {
			try {
				new URL(URLDecoder.decode(param(payInfo, "notify_url"), "UTF-8") + "?out_trade_no=" + param(payInfo, "out_trade_no"))
						.openStream().close();
			} catch (IOException e) {
				// the notice is lost, as a real one may be
			}
			memo = "";
			result = payInfo + "&success=\"true\"";
		} else if ("8000".equals(status)) {
			memo = "正在处理中";
		} else if (CANCELLED.equals(status)) {
			memo = "操作已经取消。";
		} else if ("6002".equals(status)) {
			memo = "网络连接出错";
		} else {
			memo = "系统繁忙，请稍后再试";
		}
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}

	/** A key's value in the order string: key="value". */
	private static String param(String payInfo, String key) {
		Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(payInfo);
		return m.find() ? m.group(1) : null;
	}
}
