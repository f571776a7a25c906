/*
 * Holds one order as read by Gson, with flat fields filled from JSON keys such as
 * "shopGoodTypeId.name", "userId.phone" or "status.id", and a list of UserOrderItem lines. Money
 * amounts and several ids are kept as strings. The nested Add type is the request shape for a new
 * order. Add.convert reads the goods-type id and every item of an existing UserOrder and copies
 * them into fresh UserOrderItem.Add entries, each carrying a Goods object. It takes the user id
 * from ApplicationEx.userId, not from the order.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;
import com.wp.gardebex.app.ApplicationEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * 类的介绍: 用户订单类
 ******************************************************************************/
public class UserOrder implements Serializable {
	public String getPayType() {
		return payType;
	}


	public void setPayType(String payType) {
		this.payType = payType;
	}


	public String getExamineTime() {
		return examineTime;
	}


	public void setExamineTime(String examineTime) {
		this.examineTime = examineTime;
	}


	public String getIsPay() {
		return isPay;
	}


	public void setIsPay(String isPay) {
		this.isPay = isPay;
	}


	public String getPaySum() {
		return paySum;
	}

	public void setPaySum(String paySum) {
		this.paySum = paySum;
	}

	public String getOriginalSum() {
		return originalSum;
	}

	public void setOriginalSum(String originalSum) {
		this.originalSum = originalSum;
	}

	public String getSubsidySum() {
		return subsidySum;
	}

	public void setSubsidySum(String subsidySum) {
		this.subsidySum = subsidySum;
	}

	/**
	 * totalSum has no setter and no assignment in this class, so it stays null unless Gson or Java
	 * deserialization fills the field directly.
	 */
	public String getTotalSum() {
		return totalSum;
	}

	public String getShopaddress() {
		return shopaddress;
	}

	public void setShopaddress(String shopaddress) {
		this.shopaddress = shopaddress;
	}

	public String getIsCommentid() {
		return isCommentid;
	}

	public void setIsCommentid(String isCommentid) {
		this.isCommentid = isCommentid;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	/**
	 * Fixing this value keeps the Java serialization form stable; changing it makes UserOrder
	 * bytes written earlier fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = -8036492557511689555L;
	
	/**
	 * Gson fills orderId from the JSON key "id" and leaves it 0 when that key is absent.
	 */
	@SerializedName("id")
	private long orderId;
	public long getOrderId() {
		return orderId;
	}
	/**
	 * Gson uses the whole dotted string as a single key name and does not step into nested
	 * objects, so this field is set only when the JSON has a key spelled exactly like this;
	 * otherwise it keeps 0.
	 */
	@SerializedName("shopGoodTypeId.multiPlayer.id")
	private int multiPlayer;
	public int getMultiPlayer() {
		return multiPlayer;
	}
	
	public void setMultiPlayer(int multiPlayer) {
		this.multiPlayer = multiPlayer;
	}
	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	private String orderNumber;
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	
	private String orderTime; //下单时间
	private String payTime;   //支付时间
	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	
	/**
	 * This is the value Add.convert copies into Add.shopGoodTypeId.
	 */
	@SerializedName("shopGoodTypeId.id")
	private long shopwGoodsTypeId;
	public long getShopwGoodsTypeId() {
		return shopwGoodsTypeId;
	}
	public void setShopwGoodsTypeId(long shopwGoodsTypeId) {
		this.shopwGoodsTypeId = shopwGoodsTypeId;
	}

	@SerializedName("shopGoodTypeId.name")
	private String shopGoodsTypeName;
	@SerializedName("shopGoodTypeId.shop.name")
	private String shopName;
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopGoodsTypeName() {
		return shopGoodsTypeName;
	}
	public void setShopGoodsTypeName(String shopGoodsTypeName) {
		this.shopGoodsTypeName = shopGoodsTypeName;
	}
	/**
	 * orderNum and orderNumber are separate fields read from separate keys; setting one leaves the
	 * other unchanged.
	 */
	private String orderNum;
	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	private String paySum;
	private String originalSum;
	private String subsidySum;
	private String personNum;
	private String totalSum;
	@SerializedName("status.statusName")
	private String statusName;
	public String getStatusName() {
		return statusName;
	}
	
	/**
	 * isUsedStatus and isUsed come from two keys of the same isUsed group and are stored
	 * independently, so setIsUsedStatus does not change isUsed and setUsed does not change
	 * isUsedStatus.
	 */
	@SerializedName("isUsed.id")
	private int isUsedStatus;
	@SerializedName("isUsed.yesorNo")
	private boolean isUsed;
	
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	/**
	 * status and statusName are also independent, so setStatus leaves the text in statusName as it
	 * was.
	 */
	@SerializedName("status.id")
	private int status;
	
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	private String exchangeCode;

	@SerializedName("userId.userName")
	private String uesrIdUserName;
	
	public String getUesrIdUserName() {
		return uesrIdUserName;
	}
	public void setUesrIdUserName(String uesrIdUserName) {
		this.uesrIdUserName = uesrIdUserName;
	}
	@SerializedName("userId.phone")
	private String userPhone;
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	@SerializedName("userId.name")
	private String userIdname;
	public String getUserIdname() {
		return userIdname;
	}
	public void setUserIdname(String userIdname) {
		this.userIdname = userIdname;
	}
	/**
	 * These ids are String fields, and Gson's String reader also accepts a JSON number, keeping
	 * its text, for example 7 becomes "7".
	 */
	@SerializedName("shop.id")
	private String shopid;
	@SerializedName("shop.address")
	private String shopaddress;
	@SerializedName("isComment.id")
	private String isCommentid;
	private String payType;
	private String   examineTime;
	@SerializedName("isPay.id")
	private String   isPay;
	public String getExchangeCode() {
		return exchangeCode;
	}
	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}
	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public int getIsUsedStatus() {
		return isUsedStatus;
	}
	
	public void setIsUsedStatus(int isUsedStatus) {
		this.isUsedStatus = isUsedStatus;
	}

	private String usesTime;
	public String getUsesTime() {
		return usesTime;
	}
	/**
	 * convert iterates this list directly, so a null list makes convert throw
	 * NullPointerException; an empty list gives an Add with an empty orderItem list.
	 */
	private List<UserOrderItem> orderItems;
	public void setUsesTime(String usesTime) {
		this.usesTime = usesTime;
	}
	public List<UserOrderItem> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(List<UserOrderItem> orderItems) {
		this.orderItems = orderItems;
	}
	
	public boolean isUsed() {
		return isUsed;
	}
	
	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}
	
	/**
	 * 添加订单使用的类
	 */
	public static class Add implements Serializable {
		/**
		 * With no SerializedName annotations, Gson writes these fields under their own names:
		 * userId, shopGoodTypeId and orderItem.
		 */
		private static final long serialVersionUID = -3750608567314119544L;
		private long userId ;
		private long shopGoodTypeId;
		private List<UserOrderItem.Add> orderItem ;
		public long getUserId() {
			return userId;
		}
		public void setUserId(long userId) {
			this.userId = userId;
		}
		public long getShopGoodTypeId() {
			return shopGoodTypeId;
		}
		public void setShopGoodTypeId(long shopGoodTypeId) {
			this.shopGoodTypeId = shopGoodTypeId;
		}
		public List<UserOrderItem.Add> getOrderItem() {
			return orderItem;
		}
		public void setOrderItem(List<UserOrderItem.Add> orderItem) {
			this.orderItem = orderItem;
		}
		/**
		 * 将userOrder转换为我们当前需要的类
		 */
		public static UserOrder.Add convert(UserOrder order){
			// Example: an order with shopwGoodsTypeId 5 and two items, with ApplicationEx.userId
			// "12", gives an Add with shopGoodTypeId 5, userId 12 and two orderItem entries in the
			// same order as getOrderItems().
			UserOrder.Add add = new UserOrder.Add();
			add.setShopGoodTypeId(order.getShopwGoodsTypeId());
			// Long.parseLong throws NumberFormatException when ApplicationEx.userId is null or is
			// not a decimal long, so that id must be set before this runs.
			add.setUserId(Long.parseLong(ApplicationEx.userId));
			// The list is created here so the loop below can append through getOrderItem().
			add.setOrderItem(new ArrayList<UserOrderItem.Add>());
			for (UserOrderItem item : order.getOrderItems()) {
				UserOrderItem.Add i = new UserOrderItem.Add();
				i.setCount(item.getCount());
				// The goods id is stored twice: as the plain goods value and again inside the
				// Goods object built below. The count is copied without any check, so zero or
				// negative values pass through.
				i.setGoods(item.getGoodsId());
				// The Goods fields come straight from the item; the item's paySum and sum are not
				// copied, so the new entry's paySum stays null.
				Goods g = new Goods();
				g.setGoodsId(item.getGoodsId());
				g.setName(item.getGoodsName());
				g.setRealPrice(item.getRealPrice());
				g.setTimeFrom(item.getGoodsTimeFrom());
				g.setTimeTo(item.getGoodsTimeTo());
				g.setDate(item.getGoodsDate());
				i.setGoodsObject(g);
				add.getOrderItem().add(i);
			}
			return add;
		}
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
}
