/*
 * Stand-in for ShareSDK's OnekeyShare (not served by any registry). No share service is reached:
 * show() keeps this share as the last one shown (getLastShown, for tests) and, unless silent,
 * shows a dialog with what would be shared; nothing is sent.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {

	private static OnekeyShare sLastShown;

	private String mTitle;
	private String mTitleUrl;
	private String mUrl;
	private String mText;
	private String mImageUrl;
	private String mPlatform;
	private boolean mSilent;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
		mTitleUrl = titleUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public void setSilent(boolean silent) {
		mSilent = silent;
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	/**
	 * Does nothing here; in OnekeyShare it makes authorizing go through the web rather than the
	 * platform's app.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void show(Context context) {
		sLastShown = this;
		if (mSilent) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(mPlatform == null ? "分享" : "分享到" + mPlatform)
				.setMessage((mTitle == null ? "" : mTitle + "\n") + (mText == null ? "" : mText))
				.setNegativeButton("关闭", null)
				.show();
	}

	/** The last share shown, or null. */
	public static OnekeyShare getLastShown() {
		return sLastShown;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getTitleUrl() {
		return mTitleUrl;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getText() {
		return mText;
	}

	public String getImageUrl() {
		return mImageUrl;
	}
}
