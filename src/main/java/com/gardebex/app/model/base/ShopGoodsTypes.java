/*
 * Serializable Gson model of a goods type offered by a shop, with id, days, name, remark, a
 * category name and a multiPlayer int. The static getDrawableIdByCategoryName turns a category
 * name into an Android drawable resource id for its icon. It checks the name against fixed strings
 * one after another and falls back to the football icon when nothing matches.
 */
package com.gardebex.app.model.base;

import com.google.gson.annotations.SerializedName;
import com.gardebex.app.R;

import java.io.Serializable;

public class ShopGoodsTypes implements Serializable {

	private static final long serialVersionUID = -4626098943441030457L;
	private String id;
	private String days;
	private String name;
	private String remark;

	/**
	 * Both annotated keys are matched literally as single member names, dots included.
	 */
	@SerializedName(value = "cate.cateName")
	private String cateName;

	/**
	 * An absent key leaves multiPlayer at 0.
	 */
	@SerializedName(value = "multiPlayer.id")
	private int multiPlayer;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getMultiPlayer() {
		return multiPlayer;
	}

	public void setMultiPlayer(int multiPlayer) {
		this.multiPlayer = multiPlayer;
	}

	/**
	 * compareTo(name) == 0 holds only for exactly equal strings, so each branch is an exact match
	 * and the first hit wins. A null name throws NullPointerException from String.compareTo.
	 * Passing the string in the first test returns ico_basketball_small, and an unmatched string
	 * returns ico_football_small.
	 */
	public static int getDrawableIdByCategoryName(String name) {
		// Default result; the explicit football branch further down returns this same id.
		int resourceId = R.drawable.ico_football_small;
		if ("篮球".compareTo(name) == 0) {
			resourceId = R.drawable.ico_basketball_small;
		} else if ("台球".compareTo(name) == 0) {
			resourceId = R.drawable.ico_billiard_small;
		} else if ("保龄球".compareTo(name) == 0) {
			resourceId = R.drawable.ico_bowling;
		} else if ("足球".compareTo(name) == 0) {
			resourceId = R.drawable.ico_football_small;
		} else if ("高尔夫".compareTo(name) == 0) {
			resourceId = R.drawable.ico_golf_small;
		} else if ("乒乓球".compareTo(name) == 0) {
			resourceId = R.drawable.ico_gym_pingpong;
		} else if ("羽毛球".compareTo(name) == 0) {
			resourceId = R.drawable.ico_gym_shuttlecock;
		} else if ("健身".compareTo(name) == 0) {
			resourceId = R.drawable.ico_gym_small;
		} else if ("游泳".compareTo(name) == 0) {
			resourceId = R.drawable.ico_gym_swimming;
		} else if ("空手道".compareTo(name) == 0 || "跆拳道".compareTo(name) == 0) {
			resourceId = R.drawable.ico_kickboxing_small;
		} else if ("网球".compareTo(name) == 0) {
			resourceId = R.drawable.ico_tennis_small;
		} else if ("武术".compareTo(name) == 0) {
			resourceId = R.drawable.ico_wushu_small;
		} else if ("瑜伽".compareTo(name) == 0) {
			resourceId = R.drawable.ico_yoga_small;
		} else if ("田径场".compareTo(name) == 0) {
			resourceId = R.drawable.ico_athletics_small;
		} else if ("排球".compareTo(name) == 0) {
			resourceId = R.drawable.ico_volleybal_small;
		} else if ("溜冰".compareTo(name) == 0) {
			resourceId = R.drawable.ico_skating_small;
		} else if ("舞蹈".compareTo(name) == 0) {
			resourceId = R.drawable.ico_dance_small;
		} else if ("壁球".compareTo(name) == 0) {
			resourceId = R.drawable.ico_squash_small;
		}
		return resourceId;
	}
}
