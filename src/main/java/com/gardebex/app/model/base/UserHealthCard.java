/*
 * Serializable Gson model of a card: id, card and policy numbers, sum, several time strings, a
 * remark, and userId read from the literal "userId.id" key. It has no accessors, so its private
 * fields are reached only through reflection, as Gson does.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserHealthCard implements Serializable {

	private static final long serialVersionUID = 4871316570281427871L;

	private String id;
	
	private String cardNo;
	
	private String policyNo;
	
	private String sum;
	
	private String activTime;
	
	private String endTime;
	
	private String deadline;
	
	private String createTime;
	
	private String remark;
	
	@SerializedName("userId.id")
	private String userId;
}
