package com.gardebex.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view of the event and information pages. Their pages run script (the share button
 * calls toShare() and the page calls back through the "android" interface), so script and DOM
 * storage are on from the start; the screens set their own clients.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
		init();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings settings = getSettings();
		// Needed for the pages' toShare() and their calls through the "android" interface.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Together with overview mode, the page is laid out at its own viewport width and then
		// zoomed out to the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}
}
