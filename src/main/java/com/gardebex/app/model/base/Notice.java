/*
 * Read-only Gson model of a notice. Only the image path can be set, so code can replace it after
 * parsing.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * 通知消息(load/Notice)。
 */
public class Notice {
	private String id;
	private String title;
	private String content;
	private String time;
	private String url;
	/**
	 * Filled only from a key whose name is literally "img_attachment.attachmentPath", dot
	 * included.
	 */
	@SerializedName("img_attachment.attachmentPath")
	private String imgUrl;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
