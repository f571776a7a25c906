package com.gardebex.app.model.base;

/**
 * 用户性别, 按 id 发送。
 */
public class UserGender {
	/**
	 * Wrapping the id makes gender serialize as an object holding "id".
	 */
	private String id;

	public void setId(String id) {
		this.id = id;
	}

}
