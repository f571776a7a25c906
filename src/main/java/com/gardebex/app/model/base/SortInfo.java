/*
 * Write-only sort clause: field name and direction, serialized into a request's sort list.
 */
package com.gardebex.app.model.base;

/**
 * 请求的排序信息: 字段和方向(ASC/DESC)。
 */
public class SortInfo {
	private String field;
	private String sort;

	public void setField(String field) {
		this.field = field;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

}
