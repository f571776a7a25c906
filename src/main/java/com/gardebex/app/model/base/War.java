/*
 * Holds a record pairing a home warband with a guest warband, filled by Gson from plain and dotted
 * keys. It covers pay mode, status, shop, result, scores, times, site fees and award data. For
 * each side it keeps the name, leader and image path, and for the home side also the type,
 * category and level. Every instance field is a String, including ids, scores and ages.
 * setPayModeId, setShopId, setHomeWarbandId and setGuestWarbandId also copy their value into a
 * plain field with no getter: paymode, shop, homewarband or guestWarband. So Gson output from a
 * setter-built object carries each of these ids under two keys.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*******************************************************************************
 * 类的介绍: 战队类
 * 
 ******************************************************************************/
public class War implements Serializable {
	/**
	 * Fixing this value keeps the Java serialization form stable across builds; changing it breaks
	 * reading War objects serialized before.
	 */
	private static final long serialVersionUID = 1906389483847246620L;
	
	private String info;
	
	/**
	 * As in the other models, Gson uses each dotted string as one literal key name, and a JSON
	 * number read into a String field keeps its text.
	 */
	@SerializedName("payMode.id")
	private String payModeId;
	
	@SerializedName("payMode.modeName")
	private String payModeName;
	
	@SerializedName("status.id")
	private String statusId;
	
	@SerializedName("status.statusName")
	private String statusName;
	
	/**
	 * id, title, info and type have no annotation, so Gson reads and writes them under their own
	 * field names.
	 */
	private String id;
	
	private String title;
	
	@SerializedName("homeWarband.id")
	private String homeWarbandId;
	
	@SerializedName("guestWarband.id")
	private String   guestWarbandId;
	
	/**
	 * shop is written only by setShopId and has no getter. When parsing, a JSON "shop" that is an
	 * object, not a string or number, makes Gson throw.
	 */
	private String shop;
	
	@SerializedName("shop.id")
	private String shopId;
	
	@SerializedName("shop.name")
	private String shopName;
	
	private String type;
	
	@SerializedName("homeWarband.type.id")
	private String homeWarbandTypeId;
	
	
	@SerializedName("homeWarband.name")
	private String homeWarbandName;
	
	@SerializedName("homeWarband.cateID.id")
	private String homeWarbandCateId;
	
	@SerializedName("homeWarband.cateID.cateName")
	private String homeWarbandCateName;
	
	@SerializedName("homeWarband.leader.id")
	private String homeWarbandLeaderId;
	
	@SerializedName("homeWarband.leader.userName")
	private String homeWarbandLeaderUserName;
	
	@SerializedName("homeWarband.img_attachment.attachmentPath")
	private String homeWarbandWarbandImg;
	
	@SerializedName("guestWarband.name")
	private String guestWarbandName;
	
	@SerializedName("guestWarband.leader.id")
	private String guestWarbandLeaderId;
	
	@SerializedName("guestWarband.leader.userName")
	private String guestWarbandLeaderUserName;
	
	@SerializedName("guestWarband.img_attachment.attachmentPath")
	private String guestWarbandWarbandImg;
	
	private String role;
		
	
	/**
	 * resultId, resultName and resultText are read from different keys and stored separately; none
	 * of their setters updates the others.
	 */
	@SerializedName("result.id")
	private String resultId;
	private String personNum;
	public String getPersonNum() {
		return personNum;
	}
	public void setPersonNum(String personNum) {
		this.personNum = personNum;
	}
	private String warTime;
	private String endTime;
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getWarTime() {
		return warTime;
	}
	public void setWarTime(String warTime) {
		this.warTime = warTime;
	}
	@SerializedName("result.resultName")
	private String resultName;
	public String getResultId() {
		return resultId;
	}
	public void setResultId(String resultId) {
		this.resultId = resultId;
	}
	public String getResultName() {
		return resultName;
	}
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
	/**
	 * Site fees are kept as text, so any sum or comparison needs parsing first.
	 */
	private String sitefees;
	public String getSitefees() {
		return sitefees;
	}
	public void setSitefees(String sitefees) {
		this.sitefees = sitefees;
	}
	
	private String awardCode;
	public String getHomeWarbandLeaderId() {
		return homeWarbandLeaderId;
	}
	public void setHomeWarbandLeaderId(String homeWarbandLeaderId) {
		this.homeWarbandLeaderId = homeWarbandLeaderId;
	}
	public String getHomeWarbandLeaderUserName() {
		return homeWarbandLeaderUserName;
	}
	public void setHomeWarbandLeaderUserName(String homeWarbandLeaderUserName) {
		this.homeWarbandLeaderUserName = homeWarbandLeaderUserName;
	}
	public String getHomeWarbandWarbandImg() {
		return homeWarbandWarbandImg;
	}
	public void setHomeWarbandWarbandImg(String homeWarbandWarbandImg) {
		this.homeWarbandWarbandImg = homeWarbandWarbandImg;
	}
	public String getGuestWarbandLeaderId() {
		return guestWarbandLeaderId;
	}
	public void setGuestWarbandLeaderId(String guestWarbandLeaderId) {
		this.guestWarbandLeaderId = guestWarbandLeaderId;
	}
	public String getGuestWarbandLeaderUserName() {
		return guestWarbandLeaderUserName;
	}
	
	public void setGuestWarbandLeaderUserName(String guestWarbandLeaderUserName) {
		this.guestWarbandLeaderUserName = guestWarbandLeaderUserName;
	}
	public String getGuestWarbandWarbandImg() {
		return guestWarbandWarbandImg;
	}
	public void setGuestWarbandWarbandImg(String guestWarbandWarbandImg) {
		this.guestWarbandWarbandImg = guestWarbandWarbandImg;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	
	/**
	 * These two fields have no getters and are assigned only inside setHomeWarbandId and
	 * setPayModeId. Gson still writes them under the keys "homewarband" and "paymode".
	 */
	private String homewarband;
	private String paymode;
	public String getPayModeId() {
		return payModeId;
	}
	public void setPayModeId(String payModeId) {
		// The value goes into paymode first and is then copied into payModeId, so after
		// setPayModeId("2") both fields hold "2". Gson fills fields without calling setters, so a
		// parsed object can hold different values in the two.
		this.paymode = payModeId;
		this.payModeId = paymode;
	}
	public String getPayModeName() {
		return payModeName;
	}
	public void setPayModeName(String payModeName) {
		this.payModeName = payModeName;
	}
	/**
	 * Only awardStatusId uses a dotted key; outAwardTime, award and awardCode use their own names.
	 */
	@SerializedName("awardStatus.id")
	private String awardStatusId;
	private String outAwardTime;
	private String award;
	public String getAward() {
		return award;
	}
	public void setAward(String award) {
		this.award = award;
	}
	public String getAwardStatusId() {
		return awardStatusId;
	}
	public void setAwardStatusId(String awardStatusId) {
		this.awardStatusId = awardStatusId;
	}
	public String getAwardCode() {
		return awardCode;
	}
	public void setAwardCode(String awardCode) {
		this.awardCode = awardCode;
	}
	public String getOutAwardTime() {
		return outAwardTime;
	}
	public void setOutAwardTime(String outAwardTime) {
		this.outAwardTime = outAwardTime;
	}
	@SerializedName("homeWarband.level.id")
	private String homeWarbandLevelId;
	/**
	 * The blank line does not detach this annotation; it still applies to homeWarbandLevelName,
	 * the next declaration.
	 */
	@SerializedName("homeWarband.level.levelName")

	private String homeWarbandLevelName;
	@SerializedName("homeWarband.leader.gender.id")
	private String homeWarbandLeaderGenderId;
	
	@SerializedName("homeWarband.leader.phone")
	private String homeWarbandLeaderPhone;
	@SerializedName("guestWarband.leader.phone")
	private String guestWarbandLeaderPhone;
	
	public String getHomeWarbandLevelName() {
		return homeWarbandLevelName;
	}
	public void setHomeWarbandLevelName(String homeWarbandLevelName) {
		this.homeWarbandLevelName = homeWarbandLevelName;
	}
	public String getHomeWarbandLeaderGenderId() {
		return homeWarbandLeaderGenderId;
	}
	public void setHomeWarbandLeaderGenderId(String homeWarbandLeaderGenderId) {
		this.homeWarbandLeaderGenderId = homeWarbandLeaderGenderId;
	}
	/**
	 * The age is kept as text, so a JSON number such as 25 is read as "25".
	 */
	@SerializedName("homeWarband.leader.age")
   private String homeWarbandLeaderAge;
    
	public String getHomeWarbandLeaderAge() {
		return homeWarbandLeaderAge;
	}
	public void setHomeWarbandLeaderAge(String homeWarbandLeaderAge) {
		this.homeWarbandLeaderAge = homeWarbandLeaderAge;
	}
	private String resultText;
	public String getResultText() {
		return resultText;
	}
	public void setResultText(String resultText) {
		this.resultText = resultText;
	}
	/**
	 * Both scores are strings, so working out which side won needs parsing them first.
	 */
	private String homeScore;
	
	private String guestScore;
	public String getHomeScore() {
		return homeScore;
	}
	public void setHomeScore(String homeScore) {
		this.homeScore = homeScore;
	}
	public String getGuestScore() {
		return guestScore;
	}
	public void setGuestScore(String guestScore) {
		this.guestScore = guestScore;
	}

    public String getHomeWarbandLeaderPhone() {
		return homeWarbandLeaderPhone;
	}
	public void setHomeWarbandLeaderPhone(String homeWarbandLeaderPhone) {
		this.homeWarbandLeaderPhone = homeWarbandLeaderPhone;
	}


	public String getGuestWarbandLeaderPhone() {
		return guestWarbandLeaderPhone;
	} 
	public void setGuestWarbandLeaderPhone(String guestWarbandLeaderPhone) {
		this.guestWarbandLeaderPhone = guestWarbandLeaderPhone;
	}

	/**
	 * 表示谁被邀请
	 */
	private String guestWarband;
		
	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	
	public String getHomeWarbandLevelId() {
		return homeWarbandLevelId;
	}

	public void setHomeWarbandLevelId(String homeWarbandLevelId) {
		this.homeWarbandLevelId = homeWarbandLevelId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getGuestWarbandId() {
		return guestWarbandId;
	}

	public void setGuestWarbandId(String guestWarbandId) {
		// Same two-step copy as setPayModeId: guestWarband is assigned first and guestWarbandId is
		// then copied from it, so both end with the argument. guestWarbandName and the guest
		// leader fields stay unchanged.
		this.guestWarband = guestWarbandId;
		this.guestWarbandId = guestWarband;
	}

	public String getGuestWarbandName() {
		return guestWarbandName;
	}

	public void setGuestWarbandName(String guestWarbandName) {
		this.guestWarbandName = guestWarbandName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		// After this call shop and shopId hold the same value; shopName is not touched.
		this.shop = shopId;
		this.shopId = shop;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getHomeWarbandTypeId() {
		return homeWarbandTypeId;
	}

	public void setHomeWarbandTypeId(String homeWarbandTypeId) {
		this.homeWarbandTypeId = homeWarbandTypeId;
	}

	public String getHomeWarbandId() {
		return homeWarbandId;
	}

	public void setHomeWarbandId(String homeWarbandId) {
		// The two-step copy leaves homewarband and homeWarbandId equal. The other home fields,
		// such as name, category, level and leader, keep their values and must be set separately.
		this.homewarband = homeWarbandId;
		this.homeWarbandId = homewarband;
	}

	public String getHomeWarbandName() {
		return homeWarbandName;
	}

	public void setHomeWarbandName(String homeWarbandName) {
		this.homeWarbandName = homeWarbandName;
	}

	public String getHomeWarbandCateId() {
		return homeWarbandCateId;
	}

	public void setHomeWarbandCateId(String homeWarbandCateId) {
		this.homeWarbandCateId = homeWarbandCateId;
	}

	public String getHomeWarbandCateName() {
		return homeWarbandCateName;
	}

	public void setHomeWarbandCateName(String homeWarbandCateName) {
		this.homeWarbandCateName = homeWarbandCateName;
	}
	

}
