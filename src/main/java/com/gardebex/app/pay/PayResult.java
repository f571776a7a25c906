/*
 * Pulls the status code out of a raw payment result string.
 */
package com.gardebex.app.pay;

import android.text.TextUtils;

/**
 * 支付结果: 从支付返回的 "resultStatus={9000};memo={...};result={...}" 中取出 resultStatus。
 * "9000" 表示支付成功, "8000" 表示处理中, 其他表示未支付。
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// Each ";" part is checked on its own, so "resultStatus={9000};memo={x}" yields "9000".
		// Empty or unmatched input leaves the status null.
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus={") && resultParam.endsWith("}")) {
				resultStatus = resultParam.substring("resultStatus={".length(), resultParam.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
