/*
 * Read-only Gson model of a membership card.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * 会员卡(load/UserCard): 卡号, 折扣, 每单会员场次上限, 场馆, 有效期和状态。
 */
public class UserVip {
	private String cardNo;
	private String salePro;
	/**
	 * Read from the literal key "shopCardType.times"; it stays 0 when that key is absent.
	 */
	@SerializedName("shopCardType.times")
	private int shopCardTypeTimes;
	@SerializedName("shop.name")
	private String shopName;
	private String endTime;
	/**
	 * The status id comes from the literal key "status.id".
	 */
	@SerializedName("status.id")
	private String statusId;

	public String getCardNo() {
		return cardNo;
	}

	public String getSalePro() {
		return salePro;
	}

	public int getShopCardTypeTimes() {
		return shopCardTypeTimes;
	}

	public String getShopName() {
		return shopName;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStatusId() {
		return statusId;
	}

}
