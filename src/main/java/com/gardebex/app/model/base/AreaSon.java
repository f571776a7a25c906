/*
 * Child entry of an Area, with the same id, name and flag fields but no nested list, so area
 * nesting stops at this level.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

public class AreaSon {

	@SerializedName("id")
	protected int ID;
	@SerializedName("area")
	protected String shopArea;
	/**
	 * Unlike Area, isHot has no annotation here and reads from the plain "isHot" key.
	 */
	protected int isHot;
	protected int isAllFlag;
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getShopArea() {
		return shopArea;
	}
	public void setShopArea(String shopArea) {
		this.shopArea = shopArea;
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
	
}
