package com.gardebex.app.model.base;

/**
 * 请求的分页信息: row 是首条记录(从1起), size 是每页条数; field 为只取的字段。Gson 按字段名序列化。
 */
public class PageInfo {
	/**
	 * Stored as strings, so they are sent as JSON strings, like "1" rather than 1.
	 */
	private String row;
	private String size;
	private String field;

	public void setRow(String row) {
		this.row = row;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setField(String field) {
		this.field = field;
	}

}
