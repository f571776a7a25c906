/*
 * Gson model for a favourite, used both for responses and for requests.
 */
package com.gardebex.app.model.base;

/**
 * 收藏(load/add/del Favourite): 收藏对象的编号, 类型, 名称, 说明和图片。
 */
public class Favourite {
	/**
	 * id is the favourite record itself, while favId points at the favourited object.
	 */
	private String id;
	/**
	 * userId and favType have setters only, so they are filled for sending and never read back
	 * through this class.
	 */
	private String userId;
	private String favId;
	private String favType;
	private String favName;
	private String favDetail;
	private String imgUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFavId() {
		return favId;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public void setFavType(String favType) {
		this.favType = favType;
	}

	public String getFavName() {
		return favName;
	}

	public void setFavName(String favName) {
		this.favName = favName;
	}

	public String getFavDetail() {
		return favDetail;
	}

	public void setFavDetail(String favDetail) {
		this.favDetail = favDetail;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
