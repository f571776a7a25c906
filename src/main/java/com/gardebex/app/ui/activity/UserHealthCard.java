/*
 * Looks up the health-card page URL through getAdverts with a type filter of "10" and loads the
 * "url" of the first item returned, adding the user id and password as a query. The lookup runs on
 * every creation and its result is not cached. Both the back key and the back icon close the
 * activity instead of stepping through web history.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.app.model.base.MyJson;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.ui.view.MyWebView;
import com.wp.gardebex.app.ApplicationEx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHealthCard extends Activity {
	private MyWebView wbView;
	private TextView ititle;
	private ImageView bt_back;
	private API mApi;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_score);
		ititle=(TextView) findViewById(R.id.title);
		wbView=(MyWebView) findViewById(R.id.wv1);
		wbView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the first press of Back, with a repeat count of 0, is consumed, and it
				// finishes the activity. Every other key returns false to the web view.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (event.getRepeatCount() == 0)) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							finish();
							return true;
						default:
							break;
					}
				}
				return false;
			}
		});
		bt_back=(ImageView) findViewById(R.id.return_list);
		ititle.setText("我的健康卡");
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mApi = new API(UserHealthCard.this);
		searchHealthCard();
	}

	private void disWebView() {

			// "?" is appended directly, so the fetched url must carry no query of its own.
			wbView.loadUrl(url + "?userid=" + ApplicationEx.userId + "&pwd=" + ApplicationEx.userPass);

	}

	private void searchHealthCard(){
		MyJson myJson = mApi.iniMyJson(null,
				mApi.iniFilterInfo("type", "=", "10"),
				null, null, null);
		mApi.getAdverts(myJson, new APICallback() {
			@Override
			public void onstart(ProgressDialog mProgressDialog) {

			}

			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {


				try {
					// A missing key throws JSONException, which is only printed. An empty "data"
					// array also leaves the web view blank.
					if(response.getString("success").equals("true")){
						JSONArray loginArray = response.getJSONArray("data");
						if (loginArray == null || loginArray.length() < 1) {

						} else {
							JSONObject object = (JSONObject) loginArray.get(0);

							url =object.getString("url");
							disWebView();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {

			}

		});
	}

}
