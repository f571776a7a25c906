/*
 * Plain pair of an integer sort code and its label string, listed by ShopCate; no logic.
 */
package com.gardebex.app.model.base;

public class SortType {
	
	protected int sortCode;
	protected String sortType;
	public int getSortCode() {
		return sortCode;
	}
	public void setSortCode(int sortCode) {
		this.sortCode = sortCode;
	}
	public String getSortType() {
		return sortType;
	}
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
}
