/*
 * Stateless static helpers: QR code bitmaps drawn with ZXing, dp/px rounding, version and
 * query-string handling, date parsing, downsampled bitmap loading, and starting the camera or
 * gallery. The activity and fragment variants of the picture starters share the two private intent
 * builders, so both send the same intent and request code, and the reply reaches the caller's
 * onActivityResult. No method keeps state between calls apart from the photo directory that
 * getCameraIntent creates.
 */
package com.gardebex.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 公用方法: 二维码, 尺寸换算, 日期解析和取图片(拍照/相册)。
 */
public class Utility {

	/** 拍照的请求码, 照片存在 Constant.TEMP_SDCARD_DIR 下 */
	private static final int REQUEST_CAMERA = 5;
	/** 从相册选图的请求码, 结果的 getData() 是所选图片 */
	private static final int REQUEST_LOCAL = 7;

	/**
	 * 生成内容为 text 的二维码图片, 边长为屏幕宽度的三分之二。
	 */
	public static Bitmap Create2DCode(Context context, String text) throws WriterException {
		// Empty input fails before encoding, so callers handle one exception type for both empty
		// text and encoder failures.
		if (text == null || text.length() == 0) {
			throw new WriterException("no text to encode");
		}
		// Multiply before dividing so integer math keeps precision, e.g. 1080 px wide gives 1080 *
		// 2 / 3 = 720 px per side; the 300 px fallback covers a display that reports no width.
		int size = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;
		if (size <= 0) {
			size = 300;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII text such as Chinese go into the code as UTF-8 bytes, so a reader
		// that decodes UTF-8 gets the same string back.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		// The buffer uses the matrix's own dimensions, not size, so pixels and bitmap always agree
		// with what the encoder returned.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index: a set module becomes opaque black and every other cell opaque
				// white.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest for non-negative values, e.g. 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px. A negative result is truncated toward zero instead.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 定位到的城市名去掉末尾的"市",如"武汉市"为"武汉",与城市列表中的名称一致
	 */
	public static String cityName(String locatedCity) {
		// Only one trailing 市 is dropped; a null argument throws NullPointerException.
		return locatedCity.endsWith("市") ? locatedCity.substring(0, locatedCity.length() - 1) : locatedCity;
	}

	/**
	 * 按段比较版本号,如"1.10"大于"1.9",缺少的段当作 0
	 */
	public static int compareVersion(String a, String b) {
		// Each segment is parsed as a BigDecimal, so a non-numeric segment throws
		// NumberFormatException. Example: "1.10" vs "1.9" compares 1 with 1, then 10 with 9, and
		// returns a positive value; "1" vs "1.0" pads the missing segment with 0 and returns 0.
		String[] a1 = a.trim().split("\\.");
		String[] b1 = b.trim().split("\\.");
		for (int i = 0; i < Math.max(a1.length, b1.length); i++) {
			BigDecimal a2 = i < a1.length ? new BigDecimal(a1[i].trim()) : BigDecimal.ZERO;
			BigDecimal b2 = i < b1.length ? new BigDecimal(b1[i].trim()) : BigDecimal.ZERO;
			int c = a2.compareTo(b2);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * 把以"?"或"&"开头的参数串接到链接后面:链接已有查询参数时用"&",否则用"?"
	 */
	public static String withQuery(String url, String params) {
		// The first character of params is always dropped as its separator, e.g. url "a?x=1" with
		// "?y=2" gives "a?x=1&y=2", and "a" with "&y=2" gives "a?y=2". Empty params return url
		// unchanged.
		return params.length() == 0 ? url : url + (url.indexOf('?') != -1 ? "&" : "?") + params.substring(1);
	}

	/**
	 * 像素转为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same half-up rounding as dip2px, applied after dividing by density.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 解析 "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd" 形式的时间, 无法解析时返回 null。
	 */
	public static Date strToDate(String str) {
		if (str == null) {
			return null;
		}
		// Longest pattern first: SimpleDateFormat.parse(String) stops at the end of a matching
		// prefix, so trying the date-only pattern first would accept a full timestamp and drop its
		// time. A new formatter per attempt avoids sharing a non-thread-safe SimpleDateFormat, and
		// it parses in the default time zone.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern).parse(str.trim());
			} catch (ParseException e) {
				// 换下一种格式
			}
		}
		return null;
	}

	/**
	 * 同 strToDate, 结果为 Calendar; 无法解析时返回 null。
	 */
	public static Calendar strToCalendar(String str) {
		Date date = strToDate(str);
		if (date == null) {
			return null;
		}
		// The Calendar uses the default time zone and locale, matching the zone strToDate parsed
		// in.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * 读取 SD 卡上的图片, 按像素总数 maxNumOfPixels 缩小采样; 读不到时返回 null。
	 */
	public static Bitmap getBitmapFromSDcard(String path, int maxNumOfPixels) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds, this decode only fills outWidth and outHeight and allocates no
		// pixels. If the file cannot be decoded the sizes are not positive and sample stays 1.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (opts.outWidth > 0 && opts.outHeight > 0 && maxNumOfPixels > 0) {
			// The long cast keeps a large width times height from overflowing int. Example:
			// 4000x3000 with a 1,000,000 limit goes 12M, then 2000x1500 = 3M, then 1000x750 =
			// 750k, ending at sample 4. Powers of two match how inSampleSize is applied.
			while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > maxNumOfPixels) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// Returns null when the full decode fails.
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 拍照, 照片存为 Constant.TEMP_SDCARD_DIR 下的 fileName, 结果回到 activity 的请求码 5。
	 */
	public static void getPictureFromCamera(Activity activity, String fileName) {
		activity.startActivityForResult(getCameraIntent(fileName), REQUEST_CAMERA);
	}

	/**
	 * 从相册选图, 结果回到 activity 的请求码 7。
	 */
	public static void getPictureFormLocal(Activity activity) {
		activity.startActivityForResult(getLocalIntent(), REQUEST_LOCAL);
	}

	/**
	 * 同 getPictureFromCamera, 结果回到 fragment。
	 */
	public static void getPictureFromCamera_fragment(Fragment fragment, FragmentActivity activity,
			String fileName) {
		fragment.startActivityForResult(getCameraIntent(fileName), REQUEST_CAMERA);
	}

	/**
	 * 同 getPictureFormLocal, 结果回到 fragment。
	 */
	public static void getPictureFormLocal_fragment(Fragment fragment, FragmentActivity activity) {
		fragment.startActivityForResult(getLocalIntent(), REQUEST_LOCAL);
	}

	private static Intent getCameraIntent(String fileName) {
		File dir = new File(Constant.TEMP_SDCARD_DIR);
		// The directory must exist before the camera app writes the photo there; a file of the
		// same name is overwritten.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, fileName)));
		return intent;
	}

	private static Intent getLocalIntent() {
		// ACTION_PICK over the external images collection returns the chosen image's content Uri
		// as the result intent's data.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}
}
