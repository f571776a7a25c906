/*
 * Gson-mapped area entry with an id, a name, a nested list of AreaSon children and two int flags;
 * only getters and setters, no logic.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Area {
	
	@SerializedName("id")
	protected int ID;
	
	@SerializedName("area")
	protected String shopArea;
	
	@SerializedName("areaItem")
	protected List<AreaSon> areaSons;
	
	/**
	 * Gson matches this key literally, dot included, as one JSON member name; a nested object
	 * holding an id is not unwrapped into this int.
	 */
	@SerializedName("isHot.id")
	protected int isHot;
	/**
	 * No annotation, so Gson reads it from a key spelled exactly "isAllFlag".
	 */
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
	public List<AreaSon> getAreaSons() {
		return areaSons;
	}
	public void setAreaSons(List<AreaSon> areaSons) {
		this.areaSons = areaSons;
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
