/*
 * Shows one notification in a WebView, taking its source from the launching intent's "url",
 * "Content" and "id" extras. When an id is present, the notice is first fetched from the server by
 * that id, and the first record's url and content replace the extras. disWBView then either loads
 * the url as a web page or renders the content as HTML. The url and content fields are shared
 * between the intent path and the server callback.
 */
package com.wp.gardebex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.gardebex.app.model.base.MyJson;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationInfo extends Activity 
{
	private WebView wbView;
	/**
	 * Defaults start empty, but getStringExtra can replace them with null, so the later checks
	 * test for null as well as empty.
	 */
	private String url="",content="",id="";
	private ImageView bt_back;
	private API mApi;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificationinfo);

		wbView = (WebView) findViewById(R.id.wv1);
		WebSettings websetjs = wbView.getSettings();
		websetjs.setJavaScriptEnabled(true);
		websetjs.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetjs.setDomStorageEnabled(true);
		wbView.requestFocus();
		
		WebViewClient wbClient = new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Keeps every followed link inside this WebView; returning true tells the WebView
				// the load was already handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
		};

		wbView.setWebViewClient(wbClient);
		
		mApi=new API(this);
		
		Intent intent=getIntent();
		if(intent!=null)
		{
			url=intent.getStringExtra("url");
			content=intent.getStringExtra("Content");
			id=intent.getStringExtra("id");
			showMess();
		}
		
		bt_back=(ImageView) findViewById(R.id.btn_bak);
		bt_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	}
	private void showMess()
	{
		// A non-empty id takes precedence over any url or content extras, which are overwritten
		// once the server answers.
		if(id!=null&&!id.equals(""))
		{
			getPushMessage();
		}
		else
		{
			disWBView();
		}
	}
	private void disWBView()
	{
		if(url!=null&&!url.equals("")&&url.startsWith("http"))
		{
			wbView.loadUrl(url);
		}
		else
		{
			wbView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		}
	}
	
	private void getPushMessage()
	{
		// Builds a request whose only filter is id = the received id; the other request parts are
		// passed as null.
		MyJson mjson=mApi.iniMyJson(null, mApi.iniFilterInfo("id", "=", id), null, null, null);
		mApi.getNotice(mjson, new APICallbackRoot()
		{
			@Override
			public void onstart(ProgressDialog mProgressDialog) 
			{
				
			}
			
			@Override
			public void onSucess(JSONObject response,ProgressDialog mProgressDialog, Bundle data) 
			{
				try
				{
					if(response.getString("success").equals("true"))
					{
						JSONArray			loginArray= response.getJSONArray("data");
						// Only the first record is used; an empty array leaves the page blank with
						// no message.
						if(loginArray.length()>=1)
						{
							JSONObject		obj		=	(JSONObject) loginArray.get(0);
							url=obj.getString("url");
							content=obj.getString("content");
							disWBView();
						}
					}
					else
					{
						// A duration of 0 equals Toast.LENGTH_SHORT.
						Toast.makeText(getApplicationContext(), response.getString("exception"), 0).show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog,Bundle data) 
			{
				Toast.makeText(getApplicationContext(),"访问服务器失败,请重试", Toast.LENGTH_SHORT).show();
			}

		});
	}
}
