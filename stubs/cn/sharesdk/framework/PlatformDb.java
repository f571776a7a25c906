/*
 * Stand-in for ShareSDK's PlatformDb (not served by any registry): the signed-in account of one
 * platform (user id, token, user name). exportData gives it as a JSON string and importData
 * takes such a string back, as the app does to keep a binding across logins.
 */
package cn.sharesdk.framework;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformDb {

	private String mUserId;
	private String mToken;
	private String mUserName;

	PlatformDb() {
	}

	public String getUserId() {
		return mUserId;
	}

	public String getToken() {
		return mToken;
	}

	public String getUserName() {
		return mUserName;
	}

	void putUser(String userId, String token, String userName) {
		mUserId = userId;
		mToken = token;
		mUserName = userName;
	}

	boolean isValid() {
		return mUserId != null && mUserId.length() > 0 && mToken != null && mToken.length() > 0;
	}

	void removeAccount() {
		putUser(null, null, null);
	}

	public String exportData() {
		JSONObject json = new JSONObject();
		try {
			json.put("userID", mUserId == null ? "" : mUserId);
			json.put("token", mToken == null ? "" : mToken);
			json.put("nickname", mUserName == null ? "" : mUserName);
		} catch (JSONException e) {
			return "";
		}
		return json.toString();
	}

	/** An empty or unreadable string leaves the account as it is. */
	public void importData(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			putUser(json.optString("userID", null), json.optString("token", null), json.optString("nickname", null));
		} catch (JSONException e) {
		}
	}
}
