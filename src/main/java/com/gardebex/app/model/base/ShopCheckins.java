/*
 * Check-in model that reads content, time and user name from a response and carries shop, user and
 * image ids for an add request.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * 场馆签到: 读取时为签到内容, 时间和用户名; 添加时发送场馆, 用户和图片编号。
 * 添加时的编号以文本发送, 未设置的不发送。
 */
public class ShopCheckins {
	private String content;
	private String checkinTime;
	/**
	 * The user name comes from the literal key "userId.userName".
	 */
	@SerializedName("userId.userName")
	private String userName;
	private String shop;
	private String userId;
	private String img_attachment;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCheckinTime() {
		return checkinTime;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * The long id is stored as text, e.g. 42 becomes "42".
	 */
	public void setShop(long shop) {
		this.shop = String.valueOf(shop);
	}

	public void setUserId(long userId) {
		this.userId = String.valueOf(userId);
	}

	public void setImg_attachment(long img_attachment) {
		this.img_attachment = String.valueOf(img_attachment);
	}

}
