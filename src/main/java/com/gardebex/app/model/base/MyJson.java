/*
 * Request envelope that holds paging, filters, sorting, the calling user and a payload side by
 * side. Only the sort list and the user can be read back; the other parts are set and then
 * serialized.
 */
package com.gardebex.app.model.base;

import java.util.List;

/**
 * 请求数据结构, 由 Gson 序列化为 _json。
 */
public class MyJson {
	private PageInfo pageInfo;
	private List<FilterInfo> filterInfo;
	private List<SortInfo> sortInfo;
	private User user;
	/**
	 * Typed as Object so that any model or list can serve as the payload; the scan upload, for
	 * instance, passes a list of maps.
	 */
	private Object data;

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public void setFilterInfo(List<FilterInfo> filterInfo) {
		this.filterInfo = filterInfo;
	}

	public List<SortInfo> getSortInfo() {
		return sortInfo;
	}

	public void setSortInfo(List<SortInfo> sortInfo) {
		this.sortInfo = sortInfo;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
