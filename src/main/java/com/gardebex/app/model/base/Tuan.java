/*
 * Plain model of an offer held in Shop's tuan list: id, name, original and current price, area
 * text, purchase count, an int distance, int flags, an end time and an image path. No field is
 * annotated, so Gson fills each one from a JSON key spelled exactly like the field. Only getters
 * and setters, no logic.
 */
package com.gardebex.app.model.base;

public class Tuan {

	/**
	 * Read from a key named "ID"; the annotated models map their id fields from "id" instead.
	 */
	protected int ID;

	protected String tuanName;

	/**
	 * Both prices are doubles taken as sent; nothing here relates them or derives a discount.
	 */
	protected double originalPrice;

	protected double price;

	protected String shopTuanArea;

	protected int buyNumbers;

	protected int distance;

	/**
	 * isNew, expiredRefund and anyTimeRefund are plain ints; this class defines no constants for
	 * their values.
	 */
	protected int isNew;

	protected String summary;

	protected String tuanDetail;

	protected int expiredRefund;

	protected int anyTimeRefund;

	/**
	 * endTime stays an unparsed string.
	 */
	protected String endTime;
	protected String imgUrl;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getTuanName() {
		return tuanName;
	}

	public void setTuanName(String tuanName) {
		this.tuanName = tuanName;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getShopTuanArea() {
		return shopTuanArea;
	}

	public void setShopTuanArea(String shopTuanArea) {
		this.shopTuanArea = shopTuanArea;
	}

	public int getBuyNumbers() {
		return buyNumbers;
	}

	public void setBuyNumbers(int buyNumbers) {
		this.buyNumbers = buyNumbers;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTuanDetail() {
		return tuanDetail;
	}

	public void setTuanDetail(String tuanDetail) {
		this.tuanDetail = tuanDetail;
	}

	public int getExpiredRefund() {
		return expiredRefund;
	}

	public void setExpiredRefund(int expiredRefund) {
		this.expiredRefund = expiredRefund;
	}

	public int getAnyTimeRefund() {
		return anyTimeRefund;
	}

	public void setAnyTimeRefund(int anyTimeRefund) {
		this.anyTimeRefund = anyTimeRefund;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
