/*
 * Read-only pair of an item type and its content text.
 */
package com.gardebex.app.model.base;

/**
 * 场馆的附加项目, 如"场馆服务"及其逗号分隔的内容。
 */
public class ShopItem {
	private String itemType;
	private String itemContent;

	public String getItemType() {
		return itemType;
	}

	public String getItemContent() {
		return itemContent;
	}

}
