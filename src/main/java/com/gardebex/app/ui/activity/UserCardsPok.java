/*
 * Menu of card screens: membership list, health card, a discount page and a red-packet page.
 * onCreate fires two advert queries, type "7" and type "11", and the first result's "url" of each
 * fills urlString and urlStringRed. The two web-backed entries open their screens only once that
 * URL has arrived, and otherwise show a not-yet-open toast. All clicks go through the single
 * onClick switch.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCardsPok extends Activity implements View.OnClickListener {


    private API mApi;
    /**
     * An empty string means the URL has not arrived; tapping the matching entry then only shows a
     * toast.
     */
    private String urlString ="",
                   urlStringRed="";
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_cards_pok);
		mApi = new API(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Both fields start empty in a new instance, so both queries run each time the activity is
		// created.
		if(urlString.equals("")) searchYouHui();
		if(urlStringRed.equals("")) searchRedPoket();

		findViewById(R.id.btn_reg).setOnClickListener(this);
		findViewById(R.id.vip_ll).setOnClickListener(this);
		findViewById(R.id.youhui_ll).setOnClickListener(this);
		findViewById(R.id.red_card_ll).setOnClickListener(this);
		findViewById(R.id.health_card_ll).setOnClickListener(this);
	}

	private void searchYouHui(){
		mApi.getAdverts(mApi.iniMyJson(null, mApi.iniFilterInfo("type", "=","7"), null,
				null, null), new APICallback() {

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
			}

			@Override
			public void onSucess(org.json.JSONObject response,
								 ProgressDialog mProgressDialog, Bundle data) {
				try {
					if (response.getString("success").equals("true")) {
						JSONArray loginArray = response.getJSONArray("data");
						// Only the first advert is used; an empty array leaves urlString empty,
						// and a missing key throws and is only logged.
						if (loginArray != null && loginArray.length() >= 1) {
							JSONObject object = (JSONObject) loginArray.get(0);
							// Set from the callback, so a tap before the reply arrives still sees
							// the empty string.
							urlString = object.getString("url");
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

	private void searchRedPoket(){
		// Same as searchYouHui but with advert type "11", filling urlStringRed.
		mApi.getAdverts(mApi.iniMyJson(null, mApi.iniFilterInfo("type", "=","11"), null,
				null, null), new APICallback() {

			@Override
			public void onstart(ProgressDialog mProgressDialog) {
			}

			@Override
			public void onSucess(org.json.JSONObject response,
								 ProgressDialog mProgressDialog, Bundle data) {
				try {
					if (response.getString("success").equals("true")) {
						JSONArray loginArray = response.getJSONArray("data");
						if (loginArray != null && loginArray.length() >= 1) {
							JSONObject object = (JSONObject) loginArray.get(0);
							urlStringRed = object.getString("url");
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
	public void onClick(View arg0) {
		// Dispatches on the ids registered in onCreate; any other id does nothing.
		switch (arg0.getId()) {
			case R.id.btn_reg:
				this.finish();
				break;
			case R.id.vip_ll:
				Intent intent = new Intent(this, UserVipList.class);
		        this.startActivity(intent);
				break;
			case R.id.health_card_ll:
				Intent intent2 = new Intent(this, UserHealthCard.class);
				this.startActivity(intent2);
				break;
			case R.id.youhui_ll:
				// The fetched URL is passed to UserYouHui as the "url" extra.
				if (!urlString.equals("")) {
					Intent intent1 = new Intent(this, UserYouHui.class);
					intent1.putExtra("url", urlString);
					this.startActivity(intent1);
				}else{
					Toast.makeText(this,"暂未开放,敬请期待",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.red_card_ll:
				// Same rule for the red-packet screen, UserRedPoket.
				if (!urlStringRed.equals("")) {
					Intent intent3 = new Intent(this, UserRedPoket.class);
					intent3.putExtra("url", urlStringRed);
					this.startActivity(intent3);
				}else{
					Toast.makeText(this,"暂未开放,敬请期待",Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
