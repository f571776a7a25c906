/*
 * Hosts a WebView page whose start URL comes from the "url" intent extra, and appends the
 * logged-in user name, password and location as query parameters unless the "type" extra is true.
 * WebViewClientDemo handles every link tap itself: "to_login" links open UserLogin and remember a
 * return URL, tel: links open the dialer, same-host links get the parameters, and other links load
 * unchanged. When the activity resumes after login, iniData rebuilds the parameters and sets
 * isLoginGoBack, so the next tapped link is replaced by the saved return URL. Page callbacks
 * switch the back, refresh and share buttons and drive the progress bar. A JavaScript bridge named
 * "android" lets the page open a share dialog, and a pending file-chooser callback is answered in
 * onActivityResult with a picked or captured image.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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
import com.gardebex.app.ui.view.MyWebView;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

import java.io.File;

public class HotMatch extends Activity implements View.OnClickListener{
	
	private ImageView bt_back;
	private Button btn_refresh;
	private TextView ititle;
	private MyWebView wbView;
	/**
	 * URL first loaded; iniData checks it for "?" to pick the separator, and isSameHost compares
	 * link hosts against it.
	 */
	private String urlString;;
	private Button btn_share;
	private ProgressBar progressbar;
	/**
	 * isToLogin is set when a to_login link opens the login screen; iniData turns it into
	 * isLoginGoBack once a user name exists, and shouldOverrideUrlLoading consumes isLoginGoBack
	 * on the next link.
	 */
	private boolean isToLogin=false;
	private boolean isLoginGoBack=false;
	private String backUrl;
	/**
	 * Query suffix appended to loaded URLs, starting with "?" or "&"; stays empty when advert is
	 * true.
	 */
	private String dataString="";
	private Handler mHandler = new Handler();
	/**
	 * Request code for the chooser; onActivityResult answers the pending upload for any request
	 * code while one is set.
	 */
	protected int FILECHOOSER_RESULTCODE=1;
	private API mApi;
	/**
	 * Pending upload callback; non-null while a chooser is open, and openFileChooser ignores new
	 * requests until it is cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Output file handed to the camera; read back when the camera returns without a data Intent.
	 */
	private String mCameraFilePath;
	/**
	 * Taken from the "type" extra; true skips iniData's parameter building, so URLs load as given.
	 */
	private boolean advert=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_webview);
		
		ititle=(TextView) findViewById(R.id.title);
		bt_back=(ImageView) findViewById(R.id.return_list);
		btn_share=(Button) findViewById(R.id.btn_share);
		btn_refresh=(Button) findViewById(R.id.btn_refresh);
		progressbar = (ProgressBar) findViewById(R.id.webProgress);
		btn_refresh.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		
		wbView=(MyWebView) findViewById(R.id.wv1);
		wbView.setWebViewClient(new WebViewClientDemo());
		wbView.setWebChromeClient(new WebChromeClientDemo());
		// While the soft input state is visible, down and up touches pull focus into the view;
		// returning false still lets the WebView handle the event.
		wbView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getWindow().getAttributes().softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
	                switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
						v.requestFocusFromTouch();
	                    break;	
	                }
	            }
				return false;
			}
		
		});
		// Initial button state only; onPageFinished sets it again after each page.
		if (wbView.canGoBack()){
			bt_back.setVisibility(View.VISIBLE);
		}else {
			bt_back.setVisibility(View.GONE);
		}
        wbView.clearCache(true);
		// mApi is null for each new instance, so this runs once per creation and registers the
		// bridge before the first load.
		if(mApi==null){
			mApi=new API(this);
			wbView.addJavascriptInterface(new ToShare(), "android");
			if(!isToLogin&&getIntent().getStringExtra("url")!=null){
				urlString=getIntent().getStringExtra("url");
				advert=getIntent().getBooleanExtra("type", false);
				disWebView(urlString);
			}
		}		
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only while a chooser request is pending.
		if (mUploadMessage != null) {  
			// Cancelled or failed results give null.
			Uri result = data == null || resultCode != RESULT_OK ? null
                : data.getData();  
			// A camera writing to EXTRA_OUTPUT can return OK with no data Intent, so the saved
			// file path is checked instead.
			if (result == null && data == null  
                    && resultCode == RESULT_OK) {  
                File cameraFile = new File(mCameraFilePath);  	
                if (cameraFile.exists()) {  
                    result = Uri.fromFile(cameraFile);  
                    // Broadcast to the media scanner that we have a new photo  
                    // so it will be added into the gallery for the user.  
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));  
                }  
            }	        
	        // The callback gets a value even on cancel (null), then is cleared so the next chooser
	        // can open.
	        mUploadMessage.onReceiveValue(result);  
	        mUploadMessage = null;  
	    }  

	}

	@Override
	public void onResume() {
		// Runs on every resume so later links pick up a login or logout done in another screen.
		iniData();
		Log.v("dataString:", maskPassword(dataString));
		super.onResume();		
	}

	// 日志中隐藏密码参数
	private static String maskPassword(String text){
		if(text==null){
			return null;
		}
		return text.replaceAll("pwd=[^&]*", "pwd=***");
	}

	private void iniData(){
		if(!advert){
			if(ApplicationEx.userNmae==null){
				dataString="?opt=logout";
			}else{
				// Entering here right after a to_login trip marks the next link to be redirected
				// to backUrl.
				if(isToLogin){
					isLoginGoBack=true;
					isToLogin=false;
				}
				dataString="?"+"userName="+ApplicationEx.userNmae+"&"+"pwd="+ApplicationEx.userPass;
			}
			if(ApplicationEx.location!=null){
				dataString+="&lng="+ApplicationEx.location.getLatitude()+"&lat="+ApplicationEx.location.getLongitude()+"&city="+ApplicationEx.cityName;
			}
			if(urlString!=null&&urlString.indexOf("?")!=-1){
				// substring(1) drops the leading "?" before prefixing "&".
				dataString="&"+dataString.substring(1);
 			}
		}
	}
	
	/**
	 * Chooser whose main intent is a gallery pick, with the camera offered as an extra initial
	 * option.
	 */
	private Intent createDefaultOpenableIntent() {  
		Intent i = new Intent(Intent.ACTION_PICK, null);  
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
        Intent chooser = createChooserIntent(createCameraIntent());  
        chooser.putExtra(Intent.EXTRA_INTENT, i);  
        return chooser;  
    }  

	private  Intent createChooserIntent(Intent... intents) {  
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);  
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);  
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择");  
        return chooser;  
    }  
	
	/**
	 * Each call sets mCameraFilePath to a new file in the public DCIM folder, named by the current
	 * time in milliseconds.
	 */
	private Intent createCameraIntent() {  
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        File externalDataDir = Environment.getExternalStoragePublicDirectory(  
                Environment.DIRECTORY_DCIM);  
        mCameraFilePath = externalDataDir.getPath() + File.separator + System.currentTimeMillis()  
                + ".jpg";  
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,  
                Uri.fromFile(new File(mCameraFilePath)));  
        return cameraIntent;  
    }  
	
	/**
	 * Recomputes the suffix first so it matches the current login state, then appends it to url as
	 * plain text.
	 */
	private void disWebView(String url) {
		iniData();
		wbView.loadUrl(url+dataString);
	}

	// 仅对与初始页面同一主机的链接附加用户参数
	private boolean isSameHost(String url){
		if(url==null||urlString==null){
			return false;
		}
		String host=Uri.parse(url).getHost();
		String baseHost=Uri.parse(urlString).getHost();
		return host!=null&&baseHost!=null&&host.equalsIgnoreCase(baseHost);
	}

	/**
	 * Methods called from page JavaScript through the "android" bridge; they run off the UI
	 * thread, so the share dialog is posted to mHandler, which was created with the activity.
	 */
	final class ToShare{
		
		@JavascriptInterface
		public void share(String title,String desc,String icon,String shareUrl){
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.v("ToShare", "title:"+title+"   desc:"+desc+"   icon:"+icon+"   shareUrl:"+shareUrl);
					ShareSDK.initSDK(HotMatch.this);
					OnekeyShare oks = new OnekeyShare();
					oks.setTitle(title);
					oks.setTitleUrl(shareUrl);
					oks.setUrl(shareUrl);
					oks.setImageUrl(icon);
					oks.setText(desc);
					oks.setSilent(false);
					oks.disableSSOWhenAuthorize();				
					oks.show(HotMatch.this);
				}
			});
			
		}
	}
	
	private class WebViewClientDemo extends WebViewClient {

		/*
		 * 在点击请求的是链接是才会调用，重写此方法返回true表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
		 */
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(isLoginGoBack){
				url=backUrl;
				isLoginGoBack=false;
			}
			if(url.indexOf("to_login")!=-1){
				backUrl=url.substring(url.indexOf("=")+1);
				isToLogin=true;
				Intent intent =new Intent(HotMatch.this,UserLogin.class);
				startActivity(intent);
			}else
			/*****************跳转到手机拨号系统进行电话拨号********************/
			if(url.startsWith("tel:"))
			{
			    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));  
			    startActivity(intent);
			}
			else if(dataString!=null){
				// Links containing "map" anywhere, and links to other hosts, load without the user
				// parameters.
				if(url.indexOf("map")>-1||!isSameHost(url)){
					view.loadUrl(url);
				}
				else{
					// Same-host links get dataString merged in through Utility.withQuery.
					view.loadUrl(Utility.withQuery(url, dataString));
				}					
			}
			return true;
		}


		/**
		 * webview加载错误时调用
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			Log.v("error", maskPassword(errorCode+description+failingUrl));
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * 页面开始加载时调用
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The rewritten url is used only by the log line below; the page being loaded stays as
			// it is.
			if(url.indexOf("?opt=logout")!=-1&&ApplicationEx.userNmae!=null){
				url=url.replace("?opt=logout", "")+"?userName="+ApplicationEx.userNmae+"&pwd="+ApplicationEx.userPass;
			}
			Log.d("ScoreURL:", maskPassword(url));
		}

		/**
		 * 页面加载完成时调用
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// With history, back shows and refresh hides; on the first page it is the other way
			// round.
			if(wbView.canGoBack()){
				bt_back.setVisibility(View.VISIBLE);	
				btn_refresh.setVisibility(View.GONE);
			}
			else {
				bt_back.setVisibility(View.GONE);
				btn_refresh.setVisibility(View.VISIBLE);
			}
			// The share button shows only on URLs containing "sharebtn"; tapping it runs the
			// page's toShare() script.
			if(url.indexOf("sharebtn")!=-1){
				btn_share.setVisibility(View.VISIBLE);
			}else{
				btn_share.setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}

	}
	
	private class WebChromeClientDemo extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressbar.setProgress(newProgress);
			// At 100 the bar hides; any lower value shows it again.
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
			} else {
				if (progressbar.getVisibility() == View.GONE)
					progressbar.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * 收到网页标题时调用，显示在标题栏
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			ititle.setText(title);
		}
	
	    public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
	        openFileChooser(uploadMsg, "");
	        
	    }  
	  
	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {  
	        // A request made while another is pending is ignored.
	        if (mUploadMessage == null) {  
	            mUploadMessage = uploadMsg;
	            startActivityForResult(createDefaultOpenableIntent(),FILECHOOSER_RESULTCODE);  
	          
	        }  
	    }

	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,  
	                                String capture) {  
	        openFileChooser(uploadMsg, "");
	    }  
	}
	

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.return_list:
				// Back only steps through web history; it never finishes the activity.
				if(wbView.canGoBack()){
					wbView.goBack();
				}
				break;
			case R.id.btn_refresh:
				wbView.reload();
				break;
			case R.id.btn_share:
				wbView.loadUrl("javascript:toShare()");
				break;
		default:
			break;
		}
		
	}
}
