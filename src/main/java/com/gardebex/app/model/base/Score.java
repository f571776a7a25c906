/*
 * Read-only Gson model of one points entry; every value, including the time, stays a string.
 */
package com.gardebex.app.model.base;

/**
 * 积分记录(load/Score)。
 */
public class Score {
	private String changeScore;
	private String newScore;
	private String type;
	private String getTime;

	public String getChangeScore() {
		return changeScore;
	}

	public String getNewScore() {
		return newScore;
	}

	public String getType() {
		return type;
	}

	public String getGetTime() {
		return getTime;
	}

}
