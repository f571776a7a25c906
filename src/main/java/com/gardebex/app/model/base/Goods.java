/*
 * A bookable slot or item, serializable and Gson-mapped, with stadium and shop ids, headcounts, a
 * date, start and end timestamp strings and several prices. getTimeFromHour and getTimeToHour cut
 * a fixed character range out of those timestamp strings. compareTo orders instances by stadiumId
 * alone, so sorting a list puts slots of the same stadium next to each other. A static counter
 * goes up by one on every construction across all instances.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Goods implements Serializable, Comparable<Goods>{
	/**
	 * Class-wide count shared by every instance, incremented once per constructor call.
	 */
	static int i = 0;

	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 6990564082581982224L;
	/**
	 * Exposes the serialization constant; changing that constant makes instances serialized before
	 * the change fail to deserialize.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
	@SerializedName("id")
	private long goodsId;
	
	/**
	 * Key matched literally as one member name, dot included, like the other dotted keys in this
	 * class.
	 */
	@SerializedName("stadium.id")
	private long stadiumId;
	
	@SerializedName("stadium.stadiumName")
	private String stadiumName;
	
	/**
	 * 场地、商品名称
	 */
	private String name;
	/**
	 * 组织人数
	 */
	private int stopNum;
	
	/**
	 * 总人数
	 */
	private int totalNum;
	
	/**
	 * 剩余人数
	 */
	private int remainNum;
	
	/**
	 * 预约人数	
	 */
	private int reverseNum;
	
	/**
	 * 日期
	 */
	private String date;
	
	/**
	 * 开始时间
	 */
	private String timeFrom;
	
	/**
	 * 结束时间
	 */
	private String timeTo;
	
	@SerializedName("shop.id")
	private long shopId;

	/**
	 * 单价
	 */
	private float price;
		
	private float realPrice;

	private String remark;
	
	private boolean isSelect;
	
	/**
	 * 补结算量
	 */
	private float addSettleSum;
	
	/**
	 * 最低价格
	 */
	private float lowPrice;
	
	public float getAddSettleSum() {
		return addSettleSum;
	}
	public void setAddSettleSum(float addSettleSum) {
		this.addSettleSum = addSettleSum;
	}
	public float getLowPrice() {
		return lowPrice;
	}
	public void setLowPrice(float lowPrice) {
		this.lowPrice = lowPrice;
	}
	
	/**
	 * Gson uses this no-arg constructor when it builds instances, so deserialized Goods also bump
	 * the counter.
	 */
	public Goods() {
		i++;
	}
	
	public String getDate() {
		return date;
	}
	public long getGoodsId() {
		return goodsId;
	}

	public String getName() {
		return name;
	}
	public float getPrice() {
		return price;
	}
	public float getRealPrice() {
		return realPrice;
	}
	public int getRemainNum() {
		return remainNum;
	}
	public String getRemark() {
		return remark;
	}
	
	public long getShopId() {
		return shopId;
	}
	public int getStopNum() {
		return stopNum;
	}
	
	public String getTimeFrom() {
		return timeFrom;
	}
	public String getTimeTo() {
		return timeTo;
	}
	public int getTotalNum() {
		return totalNum;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public void setRealPrice(float realPrice) {
		this.realPrice = realPrice;
	}
	public void setRemainNum(int remainNum) {
		this.remainNum = remainNum;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public void setStopNum(int stopNum) {
		this.stopNum = stopNum;
	}
	

	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}
	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	

	public int getReverseNum() {
		return reverseNum;
	}
	public void setReverseNum(int reverseNum) {
		this.reverseNum = reverseNum;
	}
	
	/**
	 * 截取开始时间
	 * @return
	 */
	
	public String getTimeFromHour(){
		// substring(11, 16) keeps the five characters at indexes 11 to 15; for a value shaped
		// "yyyy-MM-dd HH:mm:ss" that is "HH:mm". Null or empty gives "", but a non-empty string
		// shorter than 16 characters throws StringIndexOutOfBoundsException.
		return (timeFrom != null && timeFrom.length() > 0)? timeFrom.substring(11, 16) : "";
	}
	
	/**
	 * 截取结束时间
	 * @return
	 */
	public String getTimeToHour(){
		// Same cut as getTimeFromHour, applied to timeTo, with the same empty and short-string
		// behaviour.
		return (timeTo != null && timeTo.length() > 0)? timeTo.substring(11, 16) : "";
	}
	
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	
	public String getStadiumName() {
		return stadiumName;
	}
	public void setStadiumName(String stadiumName) {
		this.stadiumName = stadiumName;
	}
	public long getStadiumId() {
		return stadiumId;
	}
	public void setStadiumId(long stadiumId) {
		this.stadiumId = stadiumId;
	}

	@Override
	public int compareTo(Goods g) {
		// Explicit comparisons instead of subtracting longs avoid an int overflow on the cast;
		// stadiumId 3 against 7 gives -1, 7 against 3 gives 1, equal ids give 0 whatever the other
		// fields hold.
		return stadiumId < g.stadiumId ? -1 : stadiumId > g.stadiumId ? 1 : 0;
	}

}
