/*
 * Plain holder that pairs a filter's name with the value chosen for it, set and read in code.
 */
package com.gardebex.app.model.base;

/**
 * 陪练筛选条件: 条件名称和当前所选的值。
 */
public class EplayerFilter {
	private String filterName;
	private String filterValue;

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

}
