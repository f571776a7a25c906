/*
 * Category record used both by Gson and as the ORMLite table "shopCate". The fields marked
 * @DatabaseField (ID, cateName, imgUrl, sortId, clickCounts) are persisted. sortSons, isHot,
 * isAllFlag, sortType and count exist only in JSON.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName="shopCate")
public class ShopCate {
	
	/**
	 * ID is the table's primary key, so categories with the same id share one row.
	 */
	@DatabaseField(id=true)
	@SerializedName("id")
	protected int ID;
	
	@DatabaseField
	protected String cateName;
	/**
	 * Not a database column, so this nested list is never stored and is null on rows loaded from
	 * the table.
	 */
	@SerializedName("cateItem")
	protected List<SortSon> sortSons;
	
	/**
	 * Stored as a column and read from the literal dotted key "imgUrl_attachment.attachmentPath".
	 */
	@DatabaseField
	@SerializedName("imgUrl_attachment.attachmentPath")
	protected String imgUrl;
	
	@DatabaseField
	protected int sortId;
	public int getSortId() {
		return sortId;
	}
	public void setSortId(int sortId) {
		this.sortId = sortId;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
	@SerializedName("isHot.id")
	protected int isHot;
	
	protected int isAllFlag;

	protected List<SortType> sortType;
	
	/**
	 * The column defaults to 0; a JSON payload without this key also leaves it at 0.
	 */
	@DatabaseField(defaultValue="0")
	protected int clickCounts;
	
	/**
	 * Count arrives as a string and is neither persisted nor parsed here.
	 */
	protected String count;
	
	public int getClickCounts() {
		return clickCounts;
	}
	public void setClickCounts(int clickCounts) {
		this.clickCounts = clickCounts;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getCateName() {
		return cateName;
	}
	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
	public List<SortSon> getSortSons() {
		return sortSons;
	}
	public void setSortSons(List<SortSon> sortSons) {
		this.sortSons = sortSons;
	}
	public int getIsHot() {
		return isHot;
	}
	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}
	public int getIsAllFlag() {
		return isAllFlag;
	}
	public void setIsAllFlag(int isAllFlag) {
		this.isAllFlag = isAllFlag;
	}
	public List<SortType> getSortType() {
		return sortType;
	}
	public void setSortType(List<SortType> sortType) {
		this.sortType = sortType;
	}
		
}
