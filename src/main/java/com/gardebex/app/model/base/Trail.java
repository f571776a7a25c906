/*
 * Plain holder for one training-trail row. All four values are strings that are set and read in
 * code.
 */
package com.gardebex.app.model.base;

/**
 * 运动轨迹: 由订单整理出的场馆, 运动类型, 日期和时长。
 */
public class Trail {
	private String cgName;
	private String type;
	private String day;
	private String duration;

	public String getCgName() {
		return cgName;
	}

	public void setCgName(String cgName) {
		this.cgName = cgName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

}
