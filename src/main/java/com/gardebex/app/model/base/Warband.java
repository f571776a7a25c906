/*
 * Team model, passed between screens as Serializable. The read fields come from literal dotted
 * keys such as "leader.gender.id". The write fields are plain strings and a map of image ids.
 * getDrawableIdByLevelId turns a level id into one of seven icon resources.
 */
package com.gardebex.app.model.base;

import com.gardebex.app.R;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 战队(load/add/update Warband), 由 Intent 传递。读取时用 type.id, cateID.id, level.*, leader.* 等键; 添加和修改时发送 userId, type, cate, img, updateImg, moreInfo。
 */
public class Warband implements Serializable {
	/**
	 * Fixed so the serialized form stays readable as long as the fields do not change.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String info;
	private String maxNum;
	private String num;
	private String score;
	private String wins;
	private String combatGains;
	/**
	 * Read-side keys are single literal names containing dots, so each field needs its exact flat
	 * key in the JSON.
	 */
	@SerializedName("type.id")
	private String typeId;
	@SerializedName("cateID.id")
	private String cateId;
	@SerializedName("cateID.cateName")
	private String cateName;
	@SerializedName("level.id")
	private String levelId;
	@SerializedName("level.levelName")
	private String levelName;
	@SerializedName("leader.id")
	private String leaderId;
	@SerializedName("leader.gender.id")
	private String leaderGenderId;
	@SerializedName("leader.age")
	private String leaderAge;
	@SerializedName("img_attachment.attachmentPath")
	private String warbandImg;
	/**
	 * Write-side fields have setters only and are set just before an add or update request.
	 */
	private String userId;
	private String type;
	private String cate;
	private String img;
	/**
	 * Maps a name to an Integer id for images that change on update.
	 */
	private HashMap<String, Integer> updateImg;
	private String moreInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(String maxNum) {
		this.maxNum = maxNum;
	}

	public String getNum() {
		return num;
	}

	public String getScore() {
		return score;
	}

	public String getWins() {
		return wins;
	}

	public String getCombatGains() {
		return combatGains;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getCateId() {
		return cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public String getLevelId() {
		return levelId;
	}

	public String getLevelName() {
		return levelName;
	}

	public String getLeaderId() {
		return leaderId;
	}

	public String getLeaderGenderId() {
		return leaderGenderId;
	}

	public String getLeaderAge() {
		return leaderAge;
	}

	public String getWarbandImg() {
		return warbandImg;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setUpdateImg(HashMap<String, Integer> updateImg) {
		this.updateImg = updateImg;
	}

	public void setMoreInfo(String moreInfo) {
		this.moreInfo = moreInfo;
	}

	/**
	 * 按等级编号取等级图标: 等级从1起, "1" 对应 ico_level0_cg, 依次到 "7" 对应 ico_level6_cg;
	 * 空值或超出范围的编号取 ico_level0_cg。
	 */
	public static int getDrawableIdByLevelId(String levelId) {
		// Array index equals level id minus one, so the array must keep its seven entries in
		// order.
		int[] ids = { R.drawable.ico_level0_cg, R.drawable.ico_level1_cg, R.drawable.ico_level2_cg,
				R.drawable.ico_level3_cg, R.drawable.ico_level4_cg, R.drawable.ico_level5_cg,
				R.drawable.ico_level6_cg };
		int index = 0;
		try {
			// Worked examples: "3" gives index 2, ico_level2_cg. " 7 " is trimmed to 7, giving
			// index 6, ico_level6_cg. A null id throws inside the try, so the index becomes 0.
			index = Integer.parseInt(levelId.trim()) - 1;
		} catch (Exception e) {
			index = 0;
		}
		// Out-of-range ids fall back to index 0: "0" gives -1 and "9" gives 8, and both return
		// ico_level0_cg.
		if (index < 0 || index >= ids.length) {
			index = 0;
		}
		return ids[index];
	}

}
