/*
 * Static helpers for image files, with no shared state. getImageFilePath turns a picked Uri into a
 * file path, copying the content into the temp directory from Constant when the media store has no
 * path. compressFile downsamples by powers of two, turns the bitmap upright through ratingImage,
 * and writes PNG or size-bounded JPEG bytes from toJpeg. The remaining methods create directories,
 * save PNGs and ask the media scanner to index a file.
 */
package com.gardebex.app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片文件工具: 临时目录, 取路径, 压缩, 旋转和保存。
 */
public class ImageFileUtils {

	/** compressFile(String, String) 的默认最长边(像素)和最大体积(KB) */
	private static final int DEFAULT_MAX_SIDE = 1280;
	private static final int DEFAULT_MAX_KB = 200;

	/**
	 * 临时图片目录, 以 "/" 结尾。
	 */
	public static String getImageTmpDir() {
		return Constant.TEMP_SDCARD_DIR;
	}

	/**
	 * 目录不存在时创建它(含上级目录)。
	 */
	public static void setMkdir(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * 由 Uri 取图片文件的路径: file 形式直接取路径; content 形式先查媒体库的 DATA 列, 查不到时把内容复制到临时目录。
	 * 都取不到时返回 null。
	 */
	public static String getImageFilePath(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Only the DATA column is asked for, so cursor column 0 is that path.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when the Uri is not a file Uri and the media store gave no path or failed.
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			if (is == null) {
				return null;
			}
			setMkdir(getImageTmpDir());
			String type = context.getContentResolver().getType(uri);
			// Any type other than PNG, including an unknown one, is saved with a .jpg extension.
			String ext = "image/png".equals(type) ? ".png" : ".jpg";
			// The file is named by the current time in milliseconds.
			File file = new File(getImageTmpDir(), System.currentTimeMillis() + ext);
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通知媒体库扫描新拍的照片, 让它出现在相册里。
	 */
	public static void addImageGallery(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(file));
		context.sendBroadcast(intent);
	}

	/**
	 * 按默认的最长边和体积压缩图片, 存到 newPath。
	 */
	public static File compressFile(String path, String newPath) {
		return compressFile(path, newPath, DEFAULT_MAX_SIDE, DEFAULT_MAX_KB);
	}

	/**
	 * 把 path 的图片缩到最长边不超过 maxSide 像素, 按 EXIF 方向转正, 存到 newPath:
	 * 以 .png 结尾存为 PNG, 否则存为 JPEG 并降低质量直到不超过 maxKB。
	 * 图片无法解码时返回原文件。
	 */
	public static File compressFile(String path, String newPath, int maxSide, int maxKB) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until both sides fit. Example: 4000x3000 with maxSide 1280 gives
		// 4000, then 2000, then 1000 at sample 4, so it decodes at about 1000x750. If the bounds
		// read failed, the sizes are negative, the loop does not run and the decode below returns
		// null.
		while (opts.outWidth / sample > maxSide || opts.outHeight / sample > maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			// Returns the source file, not newPath, so callers get a readable image path either
			// way.
			return new File(path);
		}
		// Rotation works on the downsampled bitmap, so its cost is bounded by maxSide.
		Bitmap rotated = ratingImage(path, bitmap);
		File file = new File(newPath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			byte[] data;
			if (newPath.toLowerCase().endsWith(".png")) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				rotated.compress(Bitmap.CompressFormat.PNG, 100, baos);
				data = baos.toByteArray();
			} else {
				data = toJpeg(rotated, maxKB);
			}
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (IOException e) {
			// A write failure is thrown as an unchecked exception instead of being printed, as the
			// other methods here do.
			throw new RuntimeException(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 把图片压成不超过 100KB 的 JPEG 再解码回来。
	 */
	public static Bitmap compressImage(Bitmap image) {
		byte[] data = toJpeg(image, 100);
		// Returns a new bitmap decoded from the JPEG bytes; the input bitmap is left as it is.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, null);
	}

	/**
	 * 按图片文件的 EXIF 方向把 bitmap 转正; 不需要旋转时返回原 bitmap。
	 */
	public static Bitmap ratingImage(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as NORMAL, which leaves degree at 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// At 90 or 270 degrees width and height swap; filtering is on for the resample.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把图片存为 PNG 文件(需要时创建目录)。
	 */
	public static void savePngImage(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static byte[] toJpeg(Bitmap bitmap, int maxKB) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Integer division truncates the size to whole KB, so with maxKB 200 up to 205,823 bytes
		// passes. Quality drops 100, 90, down to 10 and stops there even if the result is still
		// larger.
		while (baos.size() / 1024 > maxKB && quality > 10) {
			// Clears the previous attempt so the stream holds only the newest encoding.
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}
}
