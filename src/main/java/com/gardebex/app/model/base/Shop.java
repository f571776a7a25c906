/*
 * Serializable, Gson-mapped venue record: id, name, rating, category and area names, support
 * flags, coordinates, contact details and nested lists of Tuan, ShopGoodsTypes, ShopCheckins,
 * ShopImgs, ShopReviews and ShopItem entries. Several fields are filled from JSON keys whose names
 * differ from the field names, and the dotted keys are matched literally as single member names.
 * Fields with no annotation take the key spelled like the field. The class has no logic beyond
 * getters and setters.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Shop implements Serializable {

	/**
	 * Serialization constant; changing it breaks deserialization of previously stored instances.
	 */
	private static final long serialVersionUID = -8111168260595914300L;

	@SerializedName("id")
	protected int ID;

	@SerializedName("name")
	protected String shopName;

	/**
	 * Rating kept as the raw string from the "rate" key, so callers parse it themselves.
	 */
	@SerializedName("rate")
	protected String ratings;

	/**
	 * No annotation, so this double comes from a key named exactly "personCons".
	 */
	protected double personCons;

	@SerializedName("cate.cateName")
	protected String shopCate;

	@SerializedName("area.area")
	protected String shopArea;

	protected int supportCard;

	/**
	 * Literal dotted key; when it is absent the int stays 0.
	 */
	@SerializedName("supportYouhui.id")
	protected int supportYouhui;

	protected int supportTuan;

	/**
	 * Same literal matching; an absent key leaves isFree at its default 0.
	 */
	@SerializedName("isFree.id")
	protected int isFree;

	public int getIsFree() {
		return isFree;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	/**
	 * Despite the field name, Gson fills this from the "version" key, so getDistance returns
	 * whatever the JSON sends under "version".
	 */
	@SerializedName("version")
	protected String distance;

	@SerializedName("img_attachment.attachmentPath")
	protected String imgUrl;

	protected String address;

	protected String phone;

	/**
	 * x is read from the "lat" key and y below from "lng", both as strings, so callers must parse
	 * them before doing arithmetic.
	 */
	@SerializedName("lat")
	protected String x;

	@SerializedName("lng")
	protected String y;

	protected String bkNum;

	protected String project;

	protected String recKeyword;

	protected String areaText;

	protected String eny;

	protected String detail;

	/**
	 * Nested lists stay null when their key is missing from the JSON, so callers check for null
	 * before iterating.
	 */
	protected List<Tuan> tuan;

	protected List<ShopGoodsTypes> shopGoodsTypes;

	protected List<ShopCheckins> shopCheckins;

	protected List<ShopImgs> shopImgs;

	protected List<ShopReviews> shopReviews;

	public List<ShopGoodsTypes> getShopGoodsTypes() {
		return shopGoodsTypes;
	}

	public void setShopGoodsTypes(List<ShopGoodsTypes> shopGoodsTypes) {
		this.shopGoodsTypes = shopGoodsTypes;
	}

	public String getBkNum() {
		return bkNum;
	}

	public void setBkNum(String bkNum) {
		this.bkNum = bkNum;
	}

	public List<ShopCheckins> getShopCheckins() {
		return shopCheckins;
	}

	public void setShopCheckins(List<ShopCheckins> shopCheckins) {
		this.shopCheckins = shopCheckins;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getRecKeyword() {
		return recKeyword;
	}

	public void setRecKeyword(String recKeyword) {
		this.recKeyword = recKeyword;
	}

	public List<ShopImgs> getShopImgs() {
		return shopImgs;
	}

	public void setShopImgs(List<ShopImgs> shopImgs) {
		this.shopImgs = shopImgs;
	}

	public List<ShopReviews> getShopReviews() {
		return shopReviews;
	}

	public void setShopReviews(List<ShopReviews> shopReviews) {
		this.shopReviews = shopReviews;
	}

	public String getAreaText() {
		return areaText;
	}

	public void setAreaText(String areaText) {
		this.areaText = areaText;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getEny() {
		return eny;
	}

	public void setEny(String eny) {
		this.eny = eny;
	}

	public List<Tuan> getTuan() {
		return tuan;
	}

	public void setTuan(List<Tuan> tuan) {
		this.tuan = tuan;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getRatings() {
		return ratings;
	}

	public void setRatings(String ratings) {
		this.ratings = ratings;
	}

	public double getPersonCons() {
		return personCons;
	}

	public void setPersonCons(double personCons) {
		this.personCons = personCons;
	}

	public String getShopCate() {
		return shopCate;
	}

	public void setShopCate(String shopCate) {
		this.shopCate = shopCate;
	}

	public String getShopArea() {
		return shopArea;
	}

	public void setShopArea(String shopArea) {
		this.shopArea = shopArea;
	}

	public int getSupportCard() {
		return supportCard;
	}

	public void setSupportCard(int supportCard) {
		this.supportCard = supportCard;
	}

	public int getSupportYouhui() {
		return supportYouhui;
	}

	public void setSupportYouhui(int supportYouhui) {
		this.supportYouhui = supportYouhui;
	}

	public int getSupportTuan() {
		return supportTuan;
	}

	public void setSupportTuan(int supportTuan) {
		this.supportTuan = supportTuan;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Declared after the accessors but mapped like the other fields, from a key named "shopItems";
	 * the setter's parameter is named shopItem.
	 */
	protected List<ShopItem> shopItems;

	public List<ShopItem> getShopItems() {
		return shopItems;
	}

	public void setShopItems(List<ShopItem> shopItem) {
		this.shopItems = shopItem;
	}

}
