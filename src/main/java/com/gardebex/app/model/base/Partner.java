/*
 * Gson model of a practice partner that also implements Serializable so it can travel in Intent
 * extras. Most fields are read-only strings. The image path, price and time range can be
 * overwritten after parsing.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 陪练(load/Partner), 由 Intent 传递。
 */
public class Partner implements Serializable {
	/**
	 * A fixed version id keeps the serialized form compatible as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String userName;
	private String type;
	private String level;
	private String project;
	private String areaID;
	private String experience;
	/**
	 * Literal dotted key, as with the other models' image paths.
	 */
	@SerializedName("img_attachment.attachmentPath")
	private String imgUrl;
	/**
	 * Coordinates are kept as strings, so any numeric use needs parsing.
	 */
	private String lat;
	private String lng;
	/**
	 * The only numeric field; it is 0.0 when the response leaves it out.
	 */
	private float price;
	private String timeFrom;
	private String timeTo;

	public String getUserName() {
		return userName;
	}

	public String getType() {
		return type;
	}

	public String getLevel() {
		return level;
	}

	public String getProject() {
		return project;
	}

	public String getAreaID() {
		return areaID;
	}

	public String getExperience() {
		return experience;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getTimeFrom() {
		return timeFrom;
	}

	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}

	public String getTimeTo() {
		return timeTo;
	}

	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}

}
