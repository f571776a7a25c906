/*
 * Holds one warband membership record as Gson maps it. Gson matches dotted names such as
 * "userId.userName" as literal JSON keys, so the server must send flat keys with exactly those
 * names, not nested objects. The name, picture path, status and type id fields are read-only. The
 * caller fills type and info before sending, and only these two have setters.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * 战队成员(load/WarbandItem): 读取时为成员及其状态; 申请加入时发送战队, 用户, 类型和附言。
 */
public class WarbandItem {
	private String warbandId;
	private String userId;
	@SerializedName("userId.userName")
	private String userName;
	@SerializedName("userId.headImg_attachment.attachmentPath")
	private String userImg;
	@SerializedName("status.id")
	private String statusId;
	@SerializedName("status.statusName")
	private String statusName;
	@SerializedName("type.id")
	private String typeId;
	private String type;
	private String info;

	public String getWarbandId() {
		return warbandId;
	}

	public void setWarbandId(String warbandId) {
		this.warbandId = warbandId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserImg() {
		return userImg;
	}

	public String getStatusId() {
		return statusId;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
