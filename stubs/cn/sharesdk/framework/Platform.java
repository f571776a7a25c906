/*
 * Stand-in for ShareSDK's Platform (not served by any registry). No sign-in service is reached:
 * authorize() and showUser() answer the listener on the main looper with onCancel, unless a
 * test's own call to the static setTestUser(platformName, userId, token, userName) has given
 * that platform a user; then the user is put in getDb() and the listener gets onComplete
 * (ACTION_AUTHORIZING or ACTION_USER_INFOR) with a map holding "id" and "nickname".
 * setTestUser(platformName, null, null, null) takes the user away.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;

	private static final Map<String, String[]> sTestUsers = new HashMap<String, String[]>();

	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;
	private boolean mSSODisabled;

	/** Gives the platform a user that signs in on authorize and showUser, for tests. */
	public static void setTestUser(String platformName, String userId, String token, String userName) {
		if (userId == null) {
			sTestUsers.remove(platformName);
		} else {
			sTestUsers.put(platformName, new String[] { userId, token, userName });
		}
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return mDb;
	}

	public boolean isValid() {
		return mDb.isValid();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void SSOSetting(boolean disable) {
		mSSODisabled = disable;
	}

	public void authorize() {
		signIn(ACTION_AUTHORIZING);
	}

	/**
	 * The account is ignored, unlike ShareSDK, where a non-null account asks for that user's info,
	 * not the signed-in one's.
	 */
	public void showUser(String account) {
		signIn(ACTION_USER_INFOR);
	}

	public void removeAccount() {
		mDb.removeAccount();
	}

	private void signIn(final int action) {
		final String[] user = sTestUsers.get(getName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (user == null) {
					if (mListener != null) {
						mListener.onCancel(Platform.this, action);
					}
					return;
				}
				mDb.putUser(user[0], user[1], user[2]);
				if (mListener != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", user[0]);
					res.put("nickname", user[2]);
					mListener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	@Override
	public String toString() {
		return getName();
	}
}
