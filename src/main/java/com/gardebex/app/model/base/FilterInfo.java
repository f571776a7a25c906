/*
 * Write-only filter clause that Gson serializes into a request's filter list. For example, new
 * FilterInfo("userId", "=", "12") is sent with field "userId", logic "=" and value "12".
 */
package com.gardebex.app.model.base;

/**
 * 请求的匹配条件: 字段, 比较方式(=, like, in, <, <>) 和值。
 */
public class FilterInfo {
	private String field;
	private String logic;
	private String value;

	public FilterInfo() {
	}

	public FilterInfo(String field, String logic, String value) {
		this.field = field;
		this.logic = logic;
		this.value = value;
	}

	public void setField(String field) {
		this.field = field;
	}

	public void setLogic(String logic) {
		this.logic = logic;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
