/*
 * Shows the signed-in user's page from the event site in a web view, with the stored user name and
 * password sent as a query string. The site's base URL comes from ApplicationEx.EventUrl. When
 * that is null, the URL is fetched once through getAdverts with a type filter of "9", and the
 * "url" of the first item returned is kept in that static field. WebViewClientDemo handles every
 * navigation: "to_login" links open UserLogin, and other links are reloaded, with credentials
 * added only for event-host pages. onPageStarted records refreshUrl for pull-to-refresh, and
 * onPageFinished sets the title and the share button. Page script can call android.share, which
 * posts to the main thread and opens the share UI.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.gardebex.app.model.base.MyJson;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.ui.view.MyWebView;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEvent extends Activity implements PullToRefreshView.OnHeaderRefreshListener,View.OnClickListener {


    private MyWebView wbView;

    private API mApi;
    private ProgressDialog mProgressDialog;

    private PullToRefreshView pullToRefreshView;

    private ImageView bt_back;
    private TextView ititle;
    private Button btn_refresh,btn_share;
    private boolean isToLogin = false;
    /**
     * Built in onCreate and starting with '?'. disWebView appends it directly, and
     * shouldOverrideUrlLoading hands it to Utility.withQuery.
     */
    private String dataString = "";
    /**
     * The URL of the most recently started page, as adjusted in onPageStarted. onHeaderRefresh
     * loads it when the web view has history.
     */
    private String refreshUrl = "";
    private boolean isLoginGoBack=false;//未登录的情况下跳到登录页面，登录成功后直接跳转到原有的页面
    private String  backUrl;//需要跳转的页面
    /**
     * Created during field initialisation on the main thread, so Runnables posted from the
     * JavaScript bridge run on the UI thread.
     */
    private Handler		mHandler =  new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_webview);
        ititle=(TextView) findViewById(R.id.title);
        bt_back=(ImageView) findViewById(R.id.return_list);
        bt_back.setVisibility(View.VISIBLE);
        btn_share=(Button) findViewById(R.id.btn_share);
        findViewById(R.id.btn_refresh).setVisibility(View.GONE);
        btn_share.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        wbView= (MyWebView) findViewById(R.id.wv1);

        // Example: with a base of ".../index/my", disWebView loads
        // ".../index/my?userName=<name>&pwd=<pass>". This assumes the base URL has no query of its
        // own.
        dataString = "?userName=" + ApplicationEx.userNmae + "&pwd=" + ApplicationEx.userPass;

        wbView.setWebViewClient(new WebViewClientDemo());
        // While the soft input state is visible, down and up touches request focus from the touch.
        // Returning false still lets the web view handle the event itself.
        wbView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(getWindow().getAttributes().softInputMode ==  WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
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
        // Passing true also clears disk files, so pages are fetched again rather than served from
        // the cache.
        wbView.clearCache(true);

        ititle.setText("我的活动");
        // On a fresh instance both mApi and isToLogin still hold their initial values here, so
        // this block runs once per creation and loads a page.
        if (mApi == null){
            mApi = new API(UserEvent.this);
            // Page script reaches ToShare through the global name "android", for example
            // android.share(title, desc, icon, url).
            wbView.addJavascriptInterface(new ToShare(), "android");
            mProgressDialog = new ProgressDialog(UserEvent.this);
            if (!isToLogin)
            {
                // A URL already cached by an earlier lookup skips the network call.
                if(ApplicationEx.EventUrl == null )
                    searchMatch();
                else    disWebView( ApplicationEx.EventUrl + "/index/my");
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void disWebView(String url) {
        wbView.loadUrl(url + dataString);
    }

    // 去掉查询参数，避免把账号和密码写进日志
    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        // Example: "a/b?x=1" returns "a/b", and "a/b" is returned unchanged.
        int queryStart = url.indexOf('?');
        return queryStart == -1 ? url : url.substring(0, queryStart);
    }

    // 只有活动站点自己的页面才带上账号和密码
    private static boolean isEventPage(String url) {
        if (url == null || ApplicationEx.EventUrl == null) {
            return false;
        }
        // Hosts are compared case-insensitively. The result is false for a page with no host, such
        // as a relative or javascript: URL, and also when EventUrl has no host.
        String host = Uri.parse(url).getHost();
        String eventHost = Uri.parse(ApplicationEx.EventUrl).getHost();
        return host != null && host.equalsIgnoreCase(eventHost);
    }

    private void searchMatch(){
        // The type "9" filter picks the event-site entry. The dialog shown in onstart is dismissed
        // by onPageFinished once the page loads.
        MyJson myJson = mApi.iniMyJson(null,
                mApi.iniFilterInfo("type", "=", "9"),
                null, null, null);
        mApi.getAdverts(myJson,new APICallback() {
            @Override
            public void onstart(ProgressDialog mProgressDialog) {
                if (UserEvent.this.mProgressDialog != null
                        && !UserEvent.this.mProgressDialog.isShowing()) {
                    UserEvent.this.mProgressDialog.setMessage("正在加载...");
                    UserEvent.this.mProgressDialog.show();
                }
            }

            @Override
            public void onSucess(JSONObject response,
                                 ProgressDialog mProgressDialog, Bundle data) {


                try {
                    // A missing "success" or "data" key throws JSONException. That is caught below
                    // and only printed, so no page loads.
                    if(response.getString("success").equals("true")){
                        JSONArray loginArray = response.getJSONArray("data");
                        if (loginArray == null || loginArray.length() < 1) {

                        } else {
                            JSONObject object = (JSONObject) loginArray.get(0);

                            // Stored in the static field, so later creations and refreshes reuse
                            // it instead of calling the API again.
                            ApplicationEx.EventUrl = object.getString("url");
                            Log.v("EventUrl", ApplicationEx.EventUrl);
                            disWebView(ApplicationEx.EventUrl + "/index/my");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errmes,
                                  ProgressDialog mProgressDialog, Bundle data) {
                if (UserEvent.this.mProgressDialog != null
                        && UserEvent.this.mProgressDialog.isShowing()) {
                    UserEvent.this.mProgressDialog.dismiss();
                }

            }

        });
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

        pullToRefreshView.onHeaderRefreshComplete();
        // With history present, the last started URL is loaded again. Without history, the root
        // page is reloaded, or looked up first when EventUrl is still null.
        if (wbView.canGoBack()) {
            wbView.loadUrl(refreshUrl);
        } else {
            if(!isToLogin)
            {
                if(ApplicationEx.EventUrl == null )
                    searchMatch();
                else    wbView.reload();
            }

        }
    }

    private class WebViewClientDemo extends WebViewClient {
        // 覆盖shouldOverrideUrlLoading 方法
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isLoginGoBack){
                url=backUrl;
                isLoginGoBack=false;
            }


            // Any URL containing "to_login" opens the login screen and is not loaded. backUrl
            // takes everything after the first '='. Example: "s/to_login?back=s/x" gives "s/x".
            if(url.indexOf("to_login")!=-1){
                backUrl=url.substring(url.indexOf("=")+1);
                isToLogin=true;
                Intent intent = new Intent(UserEvent.this, UserLogin.class);
                startActivity(intent);
            }else {
                if(dataString != null){
                    // URLs containing "map" anywhere, and pages off the event host, load
                    // unchanged. Event-host pages are combined with dataString through
                    // Utility.withQuery.
                    if(url.indexOf("map") > -1 || !isEventPage(url)){
                        view.loadUrl(url);
                    }else{
                        view.loadUrl(Utility.withQuery(url, dataString));
                    }
                }

            }
            // Returning true tells the web view the navigation is handled here. The view.loadUrl
            // calls above perform the actual loads.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Log.v("error",errorCode + description + withoutQuery(failingUrl));
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at each page start and dismissed in onPageFinished. The isShowing check keeps
            // redirects from stacking calls.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.setMessage("正在加载...");
                mProgressDialog.show();
            }

            // Only the local url changes. Example: "s/p?opt=logout" becomes
            // "s/p?userName=<name>&pwd=<pass>". That value goes to refreshUrl, so a later refresh
            // loads it, while the page now loading is left as is.
            if(url.indexOf("?opt=logout") != -1){
                if(ApplicationEx.userNmae != null && isEventPage(url)){
                    url = url.replace("?opt=logout", "");
                    url = url + "?userName=" + ApplicationEx.userNmae + "&pwd=" + ApplicationEx.userPass;
                }

            }
            refreshUrl = url;
            // The query is stripped so that credentials stay out of the log.
            Log.v("url:", withoutQuery(url));
        }

        // 加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // A page reached through navigation shows its own title, while the root page shows the
            // fixed heading.
            if(wbView.canGoBack()){
                ititle.setText(wbView.getTitle());
            }else
            {
                ititle.setText("我的活动");
            }

            // The share button appears only when the page title equals this exact text, and is
            // hidden on every other page.
            if (ititle.getText().toString().equals("活动详情"))
            {
                btn_share.setVisibility(View.VISIBLE);
            } else
            {
                btn_share.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }
    }

    final class ToShare {

        //只能 public
        @JavascriptInterface
        public void share(final String title,final String desc,final String icon, final String shareUrl) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //分享
                        Log.v("ToShare", "title:" + title + "   desc:" + desc + "   icon:" + icon + "   shareUrl:" + shareUrl);
                        // The SDK is initialised again on every share, immediately before the
                        // OnekeyShare dialog is built.
                        ShareSDK.initSDK(UserEvent.this);
                        OnekeyShare oks = new OnekeyShare();
// title标题
                        oks.setTitle(title);
// titleUrl跳转链接
                        oks.setTitleUrl(shareUrl);
                        oks.setUrl(shareUrl);
// 分享图片的网络地址
                        oks.setImageUrl(icon);
// text是分享文本
                        oks.setText(desc);
                        oks.setSilent(false);
                        oks.disableSSOWhenAuthorize();
// 启动分享GUI
                        oks.show(UserEvent.this);

                    }
                });

        }
    }
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // The back icon steps back through web history first and only closes the activity at
            // the first page.
            case R.id.return_list:     //返回
                if (wbView.canGoBack()) {
                    wbView.goBack();
                } else {
                    this.finish();
                }
                break;
            case R.id.btn_share:
                // Runs the page's own toShare function. What reaches ToShare.share depends on that
                // page script.
                wbView.loadUrl("javascript:toShare()");
                break;
            default:
                break;
        }
    }

}
