/*
 * Write-only payload for a card payment. Ids and amounts are set as strings, and the order lines
 * are a list of UserOrderItem.Add entries.
 */
package com.gardebex.app.model.base;

import java.util.List;

/**
 * 会员卡支付(pay/UserOrder)请求的数据。
 */
public class VipPayData {
	private String id;
	private String userId;
	private String shop;
	private String shopGoodTypeId;
	private String payType;
	private String payAccount;
	private String paySum;
	/**
	 * Serialized as a nested list inside the payment data.
	 */
	private List<UserOrderItem.Add> orderItem;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public void setShopGoodTypeId(String shopGoodTypeId) {
		this.shopGoodTypeId = shopGoodTypeId;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}

	public void setPaySum(String paySum) {
		this.paySum = paySum;
	}

	public void setOrderItem(List<UserOrderItem.Add> orderItem) {
		this.orderItem = orderItem;
	}

}
