/*
 * Review model used both to read reviews and to post one. The read side covers text, score, time,
 * reply, user name and image path. The write side takes numeric ids through long setters.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * 场馆评论: 读取时为内容, 评分, 时间, 回复, 用户名和图片; 添加时发送场馆, 用户, 订单和图片编号。
 * 添加时的编号以文本发送, 未设置的不发送。
 */
public class ShopReviews {
	private String content;
	/**
	 * The score is kept as text and can be set before sending.
	 */
	private String score;
	private String postTime;
	private String reply;
	/**
	 * The user name and image path come from literal dotted keys.
	 */
	@SerializedName("userId.userName")
	private String userName;
	@SerializedName("img_attachment.attachmentPath")
	private String imgUrl;
	private String shop;
	private String userId;
	private String orderId;
	private String img_attachment;
	/** 列表里的展开状态, 不参与 JSON。 */
	private transient boolean teg;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPostTime() {
		return postTime;
	}

	public String getReply() {
		return reply;
	}

	public String getUserName() {
		return userName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Each id setter stores the decimal text of the long, e.g. setOrderId(7) stores "7".
	 */
	public void setShop(long shop) {
		this.shop = String.valueOf(shop);
	}

	public void setUserId(long userId) {
		this.userId = String.valueOf(userId);
	}

	public void setOrderId(long orderId) {
		this.orderId = String.valueOf(orderId);
	}

	public void setImg_attachment(long img_attachment) {
		this.img_attachment = String.valueOf(img_attachment);
	}

	public boolean getTeg() {
		return teg;
	}

	public void setTeg(boolean teg) {
		this.teg = teg;
	}

}
