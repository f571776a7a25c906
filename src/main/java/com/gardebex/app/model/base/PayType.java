/*
 * Read-only Gson model of a payment option: its id, two flags and a web payment address.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * 支付方式(load/PayType): 是否可用, 是否显示和网页支付地址。
 */
public class PayType {
	private String id;
	/**
	 * The flags come from literal keys "isEnable.id" and "isView.id", not from nested objects.
	 */
	@SerializedName("isEnable.id")
	private String isEnable;
	@SerializedName("isView.id")
	private String isView;
	private String payUrl;

	public String getId() {
		return id;
	}

	public String getIsEnable() {
		return isEnable;
	}

	public String getIsView() {
		return isView;
	}

	public String getPayUrl() {
		return payUrl;
	}

}
