/*
 * Sends API requests and reports each outcome to an APICallbackRoot. sendRequest checks
 * connectivity, caches the app version name, then routes signed POSTs and parameterless GETs to a
 * lazily created Volley queue and every other method/parameter combination to an HttpGetTask.
 * Volley responses are passed through removeBOM and parsed into a JSONObject for onSucess; empty
 * bodies, parse errors and transport errors go to onFailure. Callbacks read the data field when
 * they fire, so calling setData while a request is pending changes the Bundle that request
 * reports.
 */
package com.gardebex.app.io.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.wp.gardebex.app.ApplicationEx;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class HttpClient {

	/**
	 * Created on the first sendRequest and reused afterwards; doPost and doGet add to it, so they
	 * rely on sendRequest having run first.
	 */
	private RequestQueue mQueue;// 声明RequestQueue
	private HttpGetTask myHttpGetTask;
	private String apiVersion = "1.2";
	/**
	 * client, text and sign are overwritten on each signed POST and keep only the latest values.
	 */
	private String client = "";
	private String text = "";
	private String sign="";
	/**
	 * Only forwarded to HttpGetTask; the Volley paths ignore it.
	 */
	public boolean hasdialog=true;//true--弹出对话框。false--不弹出对话
	private Context contextClient;
	private Bundle data;
	public HttpClient(Context contextClient) {
		this.contextClient = contextClient;
	}
	public void setData(Bundle data){
		this.data=data;
	}
	public void setHasdialog(boolean hasdialog) {
		this.hasdialog = hasdialog;
	}

	// 异步请求方式调用方法
	public void sendRequest(String actionurl,
			APICallbackRoot caBack_Httpresponse, String method,
			HashMap<String, Object> postParems, HashMap<String, File> files) {
		// The version name is looked up once and cached in the static ApplicationEx.verName; if
		// the lookup fails, the error is only printed and the request still goes ahead.
		if (ApplicationEx.verName == null || ApplicationEx.verName.equals("")) {
			try {
				PackageManager pm = contextClient.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(contextClient.getPackageName(), 0);
				ApplicationEx.verName = pi.versionName;

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Without a connection no request is made, and onFailure gets a null dialog.
		if (isNetworkConnected(contextClient)) {

			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(contextClient);
				mQueue.start();

			}

			// One dialog per client, shared by all requests and handed to onstart and to the
			// result callbacks.
			if (mProgressBar == null) {
				createProgressDialog();
			}

			// opt, hdr and _json must all be present and non-null here, otherwise toString throws
			// a NullPointerException.
			if ("post".equalsIgnoreCase(method) && postParems != null) {
				String opt = postParems.get("opt").toString();
				String hdr = postParems.get("hdr").toString();
				String json = postParems.get("_json").toString();
				client = "android" + ApplicationEx.verName;
				// For example, opt=login, hdr=h1, _json={} and verName 2.0 give
				// "opt=login&hdr=h1&v=1.2&client=android2.0&_json={}".
				text = "opt=" + opt + "&hdr=" + hdr + "&v=" + apiVersion
						+ "&client=" + client + "&_json=" + json;
				// The key is appended with no separator, and the UTF-8 bytes are hashed to a
				// 32-character lowercase MD5 hex string.
				sign=DigestUtils.md5Hex(getContentBytes(text+ApplicationEx.key, "utf-8"));
				// These puts change the caller's own map, which getParams later sends in full.
				postParems.put("sign", sign);

				postParems.put("v", apiVersion);
				postParems.put("client", client);
				doPost(actionurl, postParems, caBack_Httpresponse);

			} else if ("get".equalsIgnoreCase(method) && postParems == null) {
				doGet(actionurl, caBack_Httpresponse);
			} else {
				myHttpGetTask = new HttpGetTask(contextClient,
						caBack_Httpresponse, hasdialog);
				myHttpGetTask.setMethod(method);
				myHttpGetTask.setData1(data);//传值
				if ("post".equalsIgnoreCase(method) && postParems != null) {

					myHttpGetTask.setPostParems(postParems);
				}
				if ("post".equalsIgnoreCase(method) && files != null) {

					myHttpGetTask.setFiles(files);
				}
				myHttpGetTask.execute(actionurl);
			}

		} else {
			caBack_Httpresponse.onFailure("网络连接不可用，请检查网络！", null, data);
		}

	}

	private void createProgressDialog() {
		mProgressBar = new ProgressDialog(contextClient);
		mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressBar.setMessage("加载中...");
		mProgressBar.setIndeterminate(false);
		mProgressBar.setCancelable(false);
	}

	// 创建一个ProgressDialog
	private ProgressDialog mProgressBar;

	public void doPost(String actionurl,
			final HashMap<String, Object> postParems,
			final APICallbackRoot apiCallback) {

		// With no context nothing is sent and no callback runs at all.
		if (contextClient == null) {
			mProgressBar = null;
		} else {
		// onstart runs synchronously, before the request is queued.
		apiCallback.onstart(mProgressBar);
		Log.d("Post", actionurl);
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				actionurl, new Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						if (contextClient == null) {
							mProgressBar = null;
						}
						if (!"".equals(response)) {
							try {

								// The try block also wraps onSucess, so an exception thrown by the
								// callback itself leads to onFailure after onSucess.
								String responseString = HttpGetTask.removeBOM(response);
								JSONObject mJSONObjectResult = new JSONObject(
										responseString);
								Log.d("Response", response);
								apiCallback.onSucess(mJSONObjectResult,
										mProgressBar, data);
								
							} catch (Exception e) {
								Log.d("Exception", "e1=" + e.toString());
								apiCallback.onFailure("联网发生错误,请检查网络!",
										mProgressBar, data);
							}
						} else {
							apiCallback.onFailure("联网发生错误,请检查网络!",
									mProgressBar, data);
						}
						
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						if (contextClient == null) {
							mProgressBar = null;
						}
						apiCallback.onFailure("联网发生错误,请检查网络!",
								mProgressBar, data);
					}
				}) {
			// Every value is converted with toString, so a null value throws here; Volley
			// form-encodes this map as the POST body.
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> map = new HashMap<String, String>();
				for (Map.Entry<String, Object> entry : postParems.entrySet()) {
					map.put(entry.getKey(), entry.getValue().toString());
				}
				Log.d("Params", map.toString());
				return map;
			}
		};

		mQueue.add(postRequest);
		}

	}

	/**
	 * Same flow as doPost, without a body: empty responses, unparseable JSON and errors all end in
	 * onFailure.
	 */
	public void doGet(String actionurl, final APICallbackRoot apiCallback) {

		if (contextClient == null) {
			mProgressBar = null;
		} else {
		apiCallback.onstart(mProgressBar);
		Log.d("Get", actionurl);
		StringRequest postRequest = new StringRequest(Request.Method.GET,
				actionurl, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (contextClient == null) {
							mProgressBar = null;
						}
						if (!"".equals(response)) {
							try {
								
								String responseString = HttpGetTask.removeBOM(response);
								JSONObject mJSONObjectResult = new JSONObject(
										responseString);
								Log.d("Response", response);
								apiCallback.onSucess(mJSONObjectResult,
										mProgressBar, data);
							} catch (Exception e) {
								Log.d("Exception", "e1=" + e.toString());
								apiCallback.onFailure("联网发生错误,请检查网络!",
										mProgressBar, data);
							}
						} else {
							apiCallback.onFailure("联网发生错误,请检查网络!",
									mProgressBar, data);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						if (contextClient == null) {
							mProgressBar = null;
						}
						apiCallback.onFailure("联网发生错误,请检查网络!",
								mProgressBar, data);
					}
				});
		mQueue.add(postRequest);
		}

	}

	/**
	 * A null or empty charset falls back to the platform default; an unsupported name becomes an
	 * unchecked RuntimeException. sendRequest always passes "utf-8".
	 */
	private byte[] getContentBytes(String content, String charset)
			throws RuntimeException {
		if (charset != null && !"".equals(charset)) {

			try {
				return content.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:"
						+ charset);
			}

		} else {
			return content.getBytes();
		}
	}

	public boolean isNetworkConnected(Context context) {
		// 1.获取网络管理器
		boolean result = false;
		// Returns false for a null context or when there is no active network; it returns true
		// only when that network is available and connected or connecting.
		if (context != null) {

			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 2.获取网络信息
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				Log.i("HttpClient", "mNetworkInfo==" + mNetworkInfo);
				// 3.判断网络是否可用
				if (mNetworkInfo.isAvailable()
						&& mNetworkInfo.isConnectedOrConnecting()) {
					result = true;

				} else {
					result = false;
				}

			}
		}
		return result;
	}

}
