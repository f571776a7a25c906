/*
 * Holds one line of an order as read by Gson. It has a goods id, name, count, sum, real price,
 * date and time range, plus order and shop references read from dotted keys. UserOrder keeps a
 * list of these. UserOrder.Add.convert reads goodsId, goodsName, count, realPrice, goodsDate,
 * goodsTimeFrom and goodsTimeTo from each line to build the nested Add request line.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*******************************************************************************
 * 类的介绍: 用户场地类 
 * 
 ******************************************************************************/
public class UserOrderItem implements Serializable {

	private static final long serialVersionUID = -8971280505870717135L;
	
	private String paySum;
	public String getPaySum() {
		return paySum;
	}

	public void setPaySum(String paySum) {
		this.paySum = paySum;
	}

	
	@SerializedName("stadium.stadiumName")
	private String  stadiumName;
	public String getStadiumName() {
		return stadiumName;
	}

	public void setStadiumName(String stadiumName) {
		this.stadiumName = stadiumName;
	}

	
	@SerializedName("shop.address")
	private String   shopaddress ;
	public String getShopaddress() {
		return shopaddress;
	}

	public void setShopaddress(String shopaddress) {
		this.shopaddress = shopaddress;
	}
	/**
	 * This is read as a String here, while UserOrder reads a key of the same name into a boolean.
	 */
	@SerializedName("isUsed.yesorNo")
	private String isUsedYesorNo;
	public String getIsUsedYesorNo() {
		return isUsedYesorNo;
	}
	
	/**
	 * Returns the value just stored, because an assignment expression evaluates to the assigned
	 * value; callers may ignore it.
	 */
	public String setIsUsedYesorNo(String isUsedYesorNo) {
		return this.isUsedYesorNo =isUsedYesorNo;
	}

	 @SerializedName("id")
	 private long itemId;
	 public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	@SerializedName("orderId.id")
	private long orderId;
		public long getOrderId() {
			return orderId;
		}
		public void setOrderId(long orderId) {
			this.orderId = orderId;
		}
		@SerializedName("orderId.orderNumber")
		private String orderNumber;
		public String getOrderNumber() {
			return orderNumber;
		}
		public void setOrderNumber(String orderNumber) {
			this.orderNumber = orderNumber;
		}
		/**
		 * goodsId comes from the key "goods", while goodsDate comes from the separate key
		 * "goods.date". If the JSON "goods" value is an object, not a number, Gson cannot read it
		 * into this long and throws.
		 */
		@SerializedName("goods")
		private long goodsId;
		private String goodsName;
		
		public long getGoodsId() {
			return goodsId;
		}
		public void setGoodsId(long goodsId) {
			this.goodsId = goodsId;
		}
		private int count;
		/**
		 * sum and realPrice are floats; convert copies realPrice but not sum.
		 */
		private float sum;
		private float realPrice;
		
		@SerializedName("goods.date")
		private String goodsDate;
		@SerializedName("timeFrom")
		private String goodsTimeFrom;
		@SerializedName("timeTo")
		private String goodsTimeTo;
		
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public float getSum() {
			return sum;
		}
		public void setSum(float sum) {
			this.sum = sum;
		}
		public String getGoodsName() {
			return goodsName;
		}
		public void setGoodsName(String goodsName) {
			this.goodsName = goodsName;
		}
		
		public String getGoodsDate() {
			return goodsDate;
		}
		public void setGoodsDate(String goodsDate) {
			this.goodsDate = goodsDate;
		}
		public String getGoodsTimeFrom() {
			return goodsTimeFrom;
		}
		public void setGoodsTimeFrom(String goodsTimeFrom) {
			this.goodsTimeFrom = goodsTimeFrom;
		}
		public String getGoodsTimeTo() {
			return goodsTimeTo;
		}
		public void setGoodsTimeTo(String goodsTimeTo) {
			this.goodsTimeTo = goodsTimeTo;
		}
		public static long getSerialversionuid() {
			return serialVersionUID;
		}
		public float getRealPrice() {
			return realPrice;
		}
		public void setRealPrice(float realPrice) {
			this.realPrice = realPrice;
		}
		
		/**
		 * Gson writes this request line under the keys goods, count, goodsObject and paySum.
		 * UserOrder.Add.convert fills the first three and leaves paySum null.
		 */
		public static class Add implements Serializable {
			private static final long serialVersionUID = 8146438694431777599L;
			private long goods;//场馆场次ID
			private int count;//预定个数
			private Goods goodsObject;
			private String paySum;
			public long getGoods() {
				return goods;
			}
			public void setGoods(long goods) {
				this.goods = goods;
			}
			public int getCount() {
				return count;
			}
			public void setCount(int count) {
				this.count = count;
			}
			public Goods getGoodsObject() {
				return goodsObject;
			}
			public void setGoodsObject(Goods goodsObject) {
				this.goodsObject = goodsObject;
			}
			public String getPaySum() {
				return paySum;
			}
			public void setPaySum(String paySum) {
				this.paySum = paySum;
			}
		}
}
