/*
 * Paths are built once, when the class is first loaded, from the external storage root at that
 * moment.
 */
package com.gardebex.app.util;

import android.os.Environment;

/**
 * 常量: SD卡上的临时图片目录和启动广告图片目录(都以 "/" 结尾)。
 */
public class Constant {

	public static final String TEMP_SDCARD_DIR = Environment.getExternalStorageDirectory().getPath()
			+ "/gardebex/temp/";

	public static final String START_ADVERT_SDCARD_DIR = Environment.getExternalStorageDirectory().getPath()
			+ "/gardebex/advert/";
}
