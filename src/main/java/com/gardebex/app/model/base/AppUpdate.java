/*
 * Read-only Gson model of the update check. Every field arrives as a string, including the
 * isUpdate flag, and fields stay null when their keys are absent.
 */
package com.gardebex.app.model.base;

/**
 * 应用更新信息(load/AppUpdate): 版本号, 更新说明, 下载地址, 是否强制更新("1")。
 */
public class AppUpdate {
	private String appVersion;
	private String content;
	private String downUrl;
	private String isUpdate;

	public String getAppVersion() {
		return appVersion;
	}

	public String getContent() {
		return content;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public String getIsUpdate() {
		return isUpdate;
	}

}
