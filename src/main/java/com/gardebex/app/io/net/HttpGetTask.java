/*
 * Sends one HTTP request in the background to the URL passed as the first execute argument and
 * reports a parsed JSON object to an APICallbackRoot on the main thread. Set setMethod,
 * setPostParems, setFiles and setData1 before execute. onPreExecute builds the progress dialog,
 * only for an Activity context, and calls onstart. doInBackground returns the UTF-8 body or null.
 * onPostExecute dismisses the dialog and calls onSucess or onFailure. The dialog and the data
 * bundle are handed to every callback; the dialog is null for a non-Activity context.
 */
package com.gardebex.app.io.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用 HttpURLConnection 在后台发请求: GET, 表单 POST, 或带文件时的 multipart POST。
 * 回复去掉 BOM 后解析为 JSON, 在主线程调用回调的 onstart/onSucess/onFailure。
 */
public class HttpGetTask extends AsyncTask<String, Void, String> {

	/**
	 * One message covers every failure: network error, non-200 status, empty body and JSON that
	 * will not parse.
	 */
	private static final String ERROR_MESSAGE = "联网发生错误,请检查网络!";

	private String twoHyphens = "--";
	/**
	 * Fixed multipart boundary, used both in the Content-Type header and between parts.
	 */
	private String boundary = "****************fD4fH3gL0hK7aI6";
	private String lineEnd = "\r\n";

	private Context mContext;
	private APICallbackRoot mCallback;
	private boolean hasdialog;
	private ProgressDialog mProgressDialog;
	/**
	 * Starts as GET. Any method that does not equal API.POST_METHOD, ignoring case, is sent as
	 * GET.
	 */
	private String method = API.GET_METHOD;
	private Bundle data;
	private HashMap<String, Object> postParems;
	private HashMap<String, File> files;

	public HttpGetTask(Context context, APICallbackRoot callback, boolean hasdialog) {
		this.mContext = context;
		this.mCallback = callback;
		this.hasdialog = hasdialog;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setData1(Bundle data) {
		this.data = data;
	}

	public void setPostParems(HashMap<String, Object> postParems) {
		this.postParems = postParems;
	}

	public void setFiles(HashMap<String, File> files) {
		this.files = files;
	}

	/**
	 * 去掉开头的 BOM(U+FEFF)。
	 */
	public static String removeBOM(String data) {
		// Null and empty strings come back unchanged; only a leading U+FEFF is cut.
		if (data != null && data.length() > 0 && data.charAt(0) == '\uFEFF') {
			return data.substring(1);
		}
		return data;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is built for any Activity context but shown only when hasdialog is set and
		// the activity is not finishing, so callbacks get a non-null dialog even when it stays
		// hidden.
		if (mContext instanceof Activity) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			if (hasdialog && !((Activity) mContext).isFinishing()) {
				mProgressDialog.show();
			}
		}
		// onstart is called on every execution, with a null dialog when the context is not an
		// Activity.
		mCallback.onstart(mProgressDialog);
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			String actionUrl = params[0];
			boolean post = API.POST_METHOD.equalsIgnoreCase(method);
			if (!post && postParems != null) {
				actionUrl += (actionUrl.contains("?") ? "&" : "?") + formBody();
			}
			conn = (HttpURLConnection) new URL(actionUrl).openConnection();
			// A connect longer than 20 s or a read stall longer than 30 s throws, the catch
			// returns null, and the callback gets onFailure.
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				// Multipart is used only when at least one file is set. Otherwise the body is
				// URL-encoded parameters, which is empty when postParems is null.
				if (files != null && files.size() > 0) {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					writeMultipart(dos);
					dos.flush();
					dos.close();
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					OutputStream os = conn.getOutputStream();
					os.write(formBody().getBytes("utf-8"));
					os.flush();
					os.close();
				}
			} else {
				conn.setRequestMethod("GET");
			}
			// Any status other than 200 returns null without reading the body, so error pages
			// never reach onSucess.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			return baos.toString("utf-8");
		} catch (Exception e) {
			Log.d("HttpGetTask", "e=" + e.toString());
			return null;
		} finally {
			// Runs on every path, including early returns and exceptions, so the connection is
			// always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// The dialog is dismissed only when hasdialog is set; with hasdialog false it was never
		// shown.
		if (hasdialog && mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (result == null || "".equals(result)) {
			mCallback.onFailure(ERROR_MESSAGE, mProgressDialog, data);
			return;
		}
		JSONObject json;
		try {
			// Strips the BOM so the text starts at the opening brace that JSONObject expects.
			json = new JSONObject(removeBOM(result));
		} catch (Exception e) {
			Log.d("HttpGetTask", "e=" + e.toString());
			mCallback.onFailure(ERROR_MESSAGE, mProgressDialog, data);
			return;
		}
		// Any valid JSON object counts as success here; checking the server's own success field is
		// left to the callback.
		mCallback.onSucess(json, mProgressDialog, data);
	}

	private String formBody() throws Exception {
		StringBuilder sb = new StringBuilder();
		if (postParems != null) {
			for (Map.Entry<String, Object> entry : postParems.entrySet()) {
				// Puts & between pairs; the pair order follows HashMap iteration, not the order of
				// insertion.
				if (sb.length() > 0) {
					sb.append("&");
				}
				// Keys and values are URL-encoded as UTF-8. Values go through String.valueOf, so a
				// null value is sent as the text "null".
				sb.append(URLEncoder.encode(entry.getKey(), "utf-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the text fields first, then each file, then the closing delimiter. It is reached only
	 * when files is non-empty, as checked in doInBackground.
	 */
	private void writeMultipart(DataOutputStream dos) throws Exception {
		if (postParems != null) {
			for (Map.Entry<String, Object> entry : postParems.entrySet()) {
				StringBuilder sb = new StringBuilder();
				sb.append(twoHyphens + boundary + lineEnd);
				// writeBytes keeps only the low byte of each char of this header, while the field
				// value after it is written as UTF-8 bytes.
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd);
				sb.append("Content-Type: text/plain; charset=utf-8" + lineEnd);
				sb.append(lineEnd);
				dos.writeBytes(sb.toString());
				dos.write(String.valueOf(entry.getValue()).getBytes("utf-8"));
				dos.writeBytes(lineEnd);
			}
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			File file = entry.getValue();
			StringBuilder sb = new StringBuilder();
			sb.append(twoHyphens + boundary + lineEnd);
			sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
					+ file.getName() + "\"" + lineEnd);
			// Every file part is labelled image/pjpeg, whatever the file holds.
			sb.append("Content-Type: image/pjpeg" + lineEnd);
			sb.append(lineEnd);
			// File part headers are written as UTF-8 bytes, so a non-ASCII file name keeps its
			// full encoding.
			dos.write(sb.toString().getBytes("utf-8"));
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[2048];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, len);
			}
			fis.close();
			dos.writeBytes(lineEnd);
		}
		// The final delimiter is the boundary with two hyphens on each side, which ends the body.
		dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	}
}
