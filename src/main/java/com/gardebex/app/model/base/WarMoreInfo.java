package com.gardebex.app.model.base;

/**
 * 战队的更多介绍中的一段: type 为 "txt" 时 value 是文字, 否则是图片。
 */
public class WarMoreInfo {
	/**
	 * Every type other than "txt", including null, means value is an image.
	 */
	private String type;
	private String value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
