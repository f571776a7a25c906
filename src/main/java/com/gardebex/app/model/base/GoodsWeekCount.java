/*
 * Read-only Gson model of one day's counts. The int fields read 0 when the response omits them.
 */
package com.gardebex.app.model.base;

/**
 * 一周里某天的场次统计(count/GoodsWeekCount): 剩余, 免费和优惠的场次数。
 */
public class GoodsWeekCount {
	private String date;
	private int count;
	private int freeCount;
	private int saleCount;

	public String getDate() {
		return date;
	}

	public int getCount() {
		return count;
	}

	public int getFreeCount() {
		return freeCount;
	}

	public int getSaleCount() {
		return saleCount;
	}

}
