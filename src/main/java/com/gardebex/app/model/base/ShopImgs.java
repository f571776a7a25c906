/*
 * Read-only model holding one venue image path.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * 场馆图片。
 */
public class ShopImgs {
	@SerializedName("img_attachment.attachmentPath")
	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}

}
