/*
 * Holds one city's name, pid, pinyin and hot flag, and can be written to and rebuilt from a
 * Parcel. writeToParcel and createFromParcel use the same field order (name, pid, pinyi, isHot).
 * Both must be changed together when a field is added.
 */
package com.gardebex.app.ui.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 城市(load/City): 名称, 编号 pid, 拼音(按首字母分组)和是否热门("1")。
 * 城市列表经 Intent 传给 SearchDictionary, 所以是 Parcelable。
 */
public class City implements Parcelable {

	private String name;
	private String pid;
	private String pinyi;
	/**
	 * Gson fills isHot from the JSON key "isHot.id" rather than from the field name.
	 */
	@SerializedName("isHot.id")
	private String isHot;

	/**
	 * Used by createFromParcel, which then sets the fields directly.
	 */
	public City() {
	}

	public City(String name, String pinyi) {
		this.name = name;
		this.pinyi = pinyi;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPinyi() {
		return pinyi;
	}

	public String getIsHot() {
		return isHot;
	}

	@Override
	public int describeContents() {
		// 0 because only strings are written, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(pid);
		dest.writeString(pinyi);
		dest.writeString(isHot);
	}

	/**
	 * Reads the four strings in the order writeToParcel wrote them; a different order would put
	 * values into the wrong fields.
	 */
	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {

		@Override
		public City createFromParcel(Parcel source) {
			City city = new City();
			city.name = source.readString();
			city.pid = source.readString();
			city.pinyi = source.readString();
			city.isHot = source.readString();
			return city;
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
