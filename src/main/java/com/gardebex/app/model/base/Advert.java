/*
 * Gson model of an advert: a title, an image path and a link, read from the server and also
 * settable in code.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * 广告: 标题, 图片地址和链接。
 */
public class Advert {
	private String title;
	/**
	 * Gson treats the dotted name as one literal key, so the JSON must contain a key named exactly
	 * "img_attachment.attachmentPath"; a nested img_attachment object would not fill this field.
	 */
	@SerializedName("img_attachment.attachmentPath")
	private String imgUrl;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
