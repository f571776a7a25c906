/*
 * Shows an event web page in a WebView hosted by the tab activity, fetching the page URL through
 * the adverts API when it is not yet known and appending login and location query parameters to
 * it. Intercepted links are routed by content: login links open the login screen and remember a
 * return URL, tel: links start a view intent, and other links are reloaded, gaining the query
 * string only on the event host. onResume rebuilds that query string from app-wide user and
 * location state, and the isToLogin and isLoginGoBack flags carry the return URL across the login
 * round trip. Page callbacks drive the title, progress bar, back, refresh and share buttons and
 * the tab bar, a JavaScript bridge named "android" opens a share sheet, and a chooser lets page
 * file inputs receive a gallery image or camera photo.
 */
package com.gardebex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.ui.activity.TabMainFraActivity;
import com.gardebex.app.ui.activity.UserLogin;
import com.gardebex.app.ui.view.MyWebView;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class Match extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		View.OnClickListener {

	/**
	 * Set when a to_login link opens the login screen; while true, onActivityCreated and
	 * onHeaderRefresh skip loading the event page, and iniData clears it once a user name exists.
	 */
	private boolean isToLogin = false;
	/**
	 * When true, the next intercepted link is replaced by backUrl and the flag is cleared.
	 */
	private boolean isLoginGoBack = false;
	private TabMainFraActivity tfa;
	private FragmentTabHost fth;
	/**
	 * Root view inflated once and reused, so the WebView and its history survive the fragment's
	 * view being recreated.
	 */
	private View main;
	private MyWebView wbView;
	private PullToRefreshView pullToRefreshView;
	private ProgressBar progressbar;
	private Button btn_refresh, btn_share;
	private ImageView bt_back;
	/**
	 * Text after the first '=' of the last to_login URL.
	 */
	private String backUrl;
	// 记录url变更来源
	/**
	 * isRefresh标记url变化是否是刷新事件引起
	 */
	private boolean isRefresh = false;

	// 记录网址参数
	private String dataString = "", refreshUrl = "";
	private TextView ititle;
	private API mApi;
	/**
	 * Created on the thread that builds the fragment, and used to move bridge calls from the
	 * WebView's JavaScript thread onto it.
	 */
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (main == null) {
			main = inflater.inflate(R.layout.match_webview, container, false);
			ititle = (TextView) main.findViewById(R.id.title);
			bt_back = (ImageView) main.findViewById(R.id.return_list);
			btn_share = (Button) main.findViewById(R.id.btn_share);
			btn_refresh = (Button) main.findViewById(R.id.btn_refresh);

			progressbar = (ProgressBar) main.findViewById(R.id.webProgress);
			btn_refresh.setOnClickListener(this);
			btn_share.setOnClickListener(this);
			bt_back.setOnClickListener(this);
			wbView = (MyWebView) main.findViewById(R.id.wv1);
			// The hosting activity must be a TabMainFraActivity, or this cast throws.
			tfa = (TabMainFraActivity) getActivity();
			fth = tfa.getFragmentTabHost();
			wbView.setWebViewClient(new WebViewClientDemo());
			wbView.setWebChromeClient(new WebChromeClientDemo());
			// While the soft keyboard state is visible, down and up touches make the view take
			// focus; returning false still lets the WebView handle the touch.
			wbView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {

						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_DOWN:
							v.requestFocusFromTouch();
							break;
						}
					}
					return false;
				}
			});

		}
		// Because main is reused, it may still be attached to the previous container, and adding a
		// view that already has a parent throws IllegalStateException.
		ViewGroup parentGroup = (ViewGroup) main.getParent();
		if (parentGroup != null) {
			parentGroup.removeView(main);
		}

		return main;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (wbView.canGoBack()) {
			bt_back.setVisibility(View.VISIBLE);
		} else {
			bt_back.setVisibility(View.GONE);
		}
		// 清除本地缓存cache
		wbView.clearCache(true);
		ititle.setText("活动");
		// The null check makes bridge registration and the first load run once per fragment
		// instance, even when onActivityCreated runs again.
		if (mApi == null) {
			mApi = new API(getActivity());
			wbView.addJavascriptInterface(new ToShare(), "android");
			if (!isToLogin) {
				if (ApplicationEx.EventUrl == null) {
					searchMatch();
				} else {
					disWebView(ApplicationEx.EventUrl);
				}
			}
		}
	}

	/**
	 * Called from page JavaScript as android.share(title, desc, icon, shareUrl) on a background
	 * thread; posting to mHandler runs the share sheet on the main thread.
	 */
	final class ToShare {

		@JavascriptInterface
		public void share(final String title, final String desc,
				final String icon, final String shareUrl) {
			mHandler.post(new Runnable() {
				public void run() {
					Log.v("ToShare", "title:" + title + "   desc:" + desc
							+ "   icon:" + icon + "   shareUrl:" + shareUrl);
					ShareSDK.initSDK(getActivity());
					OnekeyShare oks = new OnekeyShare();
					oks.setTitle(title);
					oks.setTitleUrl(shareUrl);

					oks.setUrl(shareUrl);
					oks.setImageUrl(icon);
					oks.setText(desc);
					oks.setSilent(false);
					oks.disableSSOWhenAuthorize();
					oks.show(getActivity());
				}
			});
		}
	}

	// 文件上传部分
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Rewritten each time a camera intent is built, then read back in onActivityResult.
	 */
	private String mCameraFilePath;

	// Specify the Image Select Request Code
	protected int FILECHOOSER_RESULTCODE = 1;

	/**
	 * Any result is passed to the pending callback, null on cancel, and the callback is then
	 * cleared so the next file request can open a chooser.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mUploadMessage == null)
			return;
		Uri result = data == null || resultCode != Activity.RESULT_OK ? null
				: data.getData();

		// 拍照返回时没有数据，改用相机输出文件
		if (result == null && data == null && resultCode == Activity.RESULT_OK) {
			File cameraFile = new File(mCameraFilePath);
			if (cameraFile.exists()) {
				result = Uri.fromFile(cameraFile);
				// Scan the file on the SD card
				getActivity().sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								result));
			}
		}
		mUploadMessage.onReceiveValue(result);
		mUploadMessage = null;

	}

	/**
	 * The openFileChooser overloads are not overrides; they are the hidden callbacks older WebView
	 * versions call for file inputs.
	 */
	private class WebChromeClientDemo extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressbar.setProgress(newProgress);
			// At 100 the bar hides; any lower value shows it again.
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
			} else {
				if (progressbar.getVisibility() == View.GONE) {
					progressbar.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressChanged(view, newProgress);

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page title may be replaced later in onPageFinished.
			ititle.setText(title);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			// A request that arrives while an earlier callback is still pending is ignored.
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				startActivityForResult(createDefaultOpenableIntent(),
						FILECHOOSER_RESULTCODE);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			// Accept type and capture are dropped, so all three forms open the same chooser.
			openFileChooser(uploadMsg, "");
		}

	}

	// 选择图库图片或拍照
	private Intent createDefaultOpenableIntent() {
		// The gallery pick goes in as the main intent and the camera intent as an initial extra
		// choice, so the chooser offers both.
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		Intent chooser = createChooserIntent(createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
		return chooser;
	}

	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		mCameraFilePath = externalDataDir.getPath()
				+ System.currentTimeMillis() + ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(mCameraFilePath)));
		return cameraIntent;
	}

	// 文件上传部分结束
	private class WebViewClientDemo extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 if (isLoginGoBack) {
				 url = backUrl;
				 isLoginGoBack = false;
			 }
			if (url.indexOf("to_login") != -1) {
				// For example "h/a?to_login=h/b" gives backUrl "h/b"; without '=' indexOf is -1
				// and the whole URL is kept.
				backUrl = url.substring(url.indexOf("=") + 1);
				isToLogin = true;
				Intent intent = new Intent(getActivity(), UserLogin.class);
				startActivity(intent);
			} else if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(intent);
			} else {
				if (dataString != null) {
					// URLs containing "map" anywhere, and URLs off the event host, load unchanged;
					// only event-host URLs get dataString merged in via Utility.withQuery.
					if(url.indexOf("map")>-1){
						// 地图页面不附加参数
						view.loadUrl(url);
					}else if(!isEventHost(url)){
						view.loadUrl(url);
					}else{
						view.loadUrl(Utility.withQuery(url, dataString));
					}
					
				}
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.v("error", errorCode + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Only refreshUrl is rewritten, not the loading page: "h/p?opt=logout" with user "a"
			// and password "b" becomes "h/p?userName=a&pwd=b".
			if(url.indexOf("?opt=logout")!=-1&&ApplicationEx.userNmae!=null&&isEventHost(url)){
				url = url.replace("?opt=logout", "");
				url+="?userName="+ApplicationEx.userNmae+"&pwd="+ApplicationEx.userPass;
			}
			refreshUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Loads started by a refresh leave the tab bar as it is; the flag is reset after every
			// finished page.
			if (!isRefresh) {
				if (wbView.canGoBack()) {
					fth.getTabWidget().setVisibility(View.GONE);
				} else {
					fth.getTabWidget().setVisibility(View.VISIBLE);
				}
			}
			isRefresh = false;
			
			if(url.indexOf("detail")!=-1){
				ititle.setText("活动详情");
			}
			if (wbView.canGoBack()) {
				bt_back.setVisibility(View.VISIBLE);
				btn_refresh.setVisibility(View.GONE);
			} else {
				// With no back history the title always returns to the default, overriding the
				// detail title set just above.
				ititle.setText("活动");
				bt_back.setVisibility(View.GONE);
				btn_refresh.setVisibility(View.VISIBLE);
			}
			// Share shows on the detail title or when the URL contains "sharebtn".
			if(ititle.getText().toString().equals("活动详情")||url.indexOf("sharebtn")!=-1){
				btn_share.setVisibility(View.VISIBLE);
			}else{
				btn_share.setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}
	}

	@Override
	public void onResume() {
		// Rebuilt on every resume, so login changes and the return-URL flags are in place before
		// the next load.
		iniData();
		super.onResume();
	}

	private void iniData() {
		// Logged out gives "?opt=logout"; with user "a" and password "b" it gives
		// "?userName=a&pwd=b", followed by the lng, lat and city pairs when a location is known.
		if (ApplicationEx.userNmae == null) {
			dataString = "?opt=logout";
		} else {
			if (isToLogin) {
				isLoginGoBack = true;
				isToLogin = false;
			}
			dataString = "?userName=" + ApplicationEx.userNmae + "&pwd="
					+ ApplicationEx.userPass;
		}
		if (ApplicationEx.location != null) {
			dataString += "&lng=" + ApplicationEx.location.getLatitude()
					+ "&lat=" + ApplicationEx.location.getLongitude()
					+ "&city=" + ApplicationEx.cityName;
		}
	}

	private void disWebView(String Url) {
		iniData();
		wbView.loadUrl(Url + dataString);
	}

	/**
	 * Compares hosts case-insensitively; false for a null URL, an unknown event URL, or a URL
	 * without a host.
	 */
	private boolean isEventHost(String url) {
		if (url == null || ApplicationEx.EventUrl == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String eventHost = Uri.parse(ApplicationEx.EventUrl).getHost();
		return host != null && host.equalsIgnoreCase(eventHost);
	}

	private void searchMatch() {
		// Requests adverts filtered by type = "9"; the url of the first entry becomes the event
		// URL and is loaded.
		mApi.getAdverts(mApi.iniMyJson(null,
				mApi.iniFilterInfo("type", "=", "9"), null, null, null), new APICallback() {

			@Override
			public void onstart(ProgressDialog mProgressDialog) {

			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				try {
					if (response.getString("success").equals("true")) {
						JSONArray loginArray = response.getJSONArray("data");
						// An empty array or a failure leaves EventUrl null, so the next refresh or
						// button press asks again.
						if (loginArray != null && loginArray.length() >= 1) {
							ApplicationEx.EventUrl = ((JSONObject) loginArray
									.get(0)).getString("url");
							Log.v("EventUrl:", ApplicationEx.EventUrl);
							disWebView(ApplicationEx.EventUrl);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String errmes,
					ProgressDialog mProgressDialog, Bundle data) {

			}

		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header is released at once, before the page has loaded.
		pullToRefreshView.onHeaderRefreshComplete();
		isRefresh = true;
		// With history, the last started page is reloaded; otherwise the event root is reloaded,
		// or fetched if still unknown.
		if (wbView.canGoBack()) {
			wbView.loadUrl(refreshUrl);
		} else {
			if(!isToLogin){
				if (ApplicationEx.EventUrl == null) {
					searchMatch();
				} else {
					disWebView(ApplicationEx.EventUrl);
				}
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.return_list:
			if (wbView.canGoBack()) {
				wbView.goBack();
			}
			break;
		case R.id.btn_refresh:
			isRefresh = true;
			if (ApplicationEx.EventUrl == null) {
				searchMatch();
			} else {
				wbView.reload();
			}
			break;
		case R.id.btn_share:
			// Runs the page's own toShare() function.
			wbView.loadUrl("javascript:toShare()");
			break;
		default:
			break;
		}
	}

}
