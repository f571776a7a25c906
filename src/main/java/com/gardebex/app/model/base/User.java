/*
 * Write-only user block serialized into requests. It holds login fields and profile fields. Gender
 * is a nested UserGender object, not a plain string.
 */
package com.gardebex.app.model.base;

/**
 * 请求里的用户信息(也用于更新用户资料)。
 */
public class User {
	private String id;
	private String userName;
	private String pwd;
	private String phone;
	private String signText;
	private String client;
	private String token;
	private String age;
	/**
	 * Sent as a nested object that carries only the gender id.
	 */
	private UserGender gender;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSignText(String signText) {
		this.signText = signText;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setGender(UserGender gender) {
		this.gender = gender;
	}

}
