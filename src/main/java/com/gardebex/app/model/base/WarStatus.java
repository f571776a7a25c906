/*
 * Read-only pair of a match status id and its name.
 */
package com.gardebex.app.model.base;

/**
 * 约战状态。
 */
public class WarStatus {
	private String id;
	private String statusName;

	public String getId() {
		return id;
	}

	public String getStatusName() {
		return statusName;
	}

}
