/*
 * Write-only push registration: id, client, token and channel are set in code and sent in a
 * request.
 */
package com.gardebex.app.model.base;

/**
 * 推送绑定信息, 随 update/AydUser 发送。
 */
public class Push {
	private String id;
	private String client;
	private String token;
	private String channel;

	public void setId(String id) {
		this.id = id;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

}
