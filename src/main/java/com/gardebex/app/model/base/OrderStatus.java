/*
 * One class for both directions: id and statusName are read from the server, and id plus status
 * are set when sending a change.
 */
package com.gardebex.app.model.base;

/**
 * 订单状态: 读取时为状态字典(id, statusName); 更新订单状态时发送订单 id 和新状态 status。
 */
public class OrderStatus {
	private String id;
	private String statusName;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
