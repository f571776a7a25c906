/*
 * Shows one shop's check-ins as a list that loads a page at a time from the API. Pulling down
 * reloads the list and pulling up adds the next page. onCreate reads the shop id, binds the views
 * and calls search. search builds a filter, page and sort request for the current row and passes
 * it to checkinsCallback. The refresh listeners set row, isPullUp and isShow before calling
 * search, and the callback reads these flags to replace or extend cur_list, choose the
 * empty-result message, and reset them when the request ends.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.model.base.MyJson;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.ShopCheckins;
import com.gardebex.app.ui.adapter.CheckinAdapter;
import com.gardebex.app.ui.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 展示商家的签到列表
 * 
 */
public class ShopCheckin extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private CheckinAdapter checkinAdapter;
	/**
	 * Holds only the page parsed from the latest response, while cur_list holds the growing list
	 * that the adapter shows.
	 */
	private List<ShopCheckins> shopCheckins = new ArrayList<ShopCheckins>();
	private List<ShopCheckins> cur_list = new ArrayList<ShopCheckins>();
	private PullToRefreshView pullToRefreshView;
	private ListView checkinListView;

	/**
	 * One-based start row of the requested page; each footer refresh adds size, so pages start at
	 * 1, 16, 31 and so on, and a header refresh resets it to 1.
	 */
	private int row = 1;
	private int size = 15;
	private boolean isPullUp = false;
	private API mApi;
	private ImageView bt_back;

	private TextView imessagebox;
	private String shop = "";
	/**
	 * The pull gestures set this so the loading text stays hidden while the pull view shows its
	 * own indicator; it is cleared when a request ends.
	 */
	private boolean isShow = false;
	private Gson gson = new Gson();

	private List<FilterInfo> lfi = new ArrayList<FilterInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_list);

		checkinAdapter = new CheckinAdapter(this);

		mApi = new API(this);
		Intent intent = getIntent();
		// shop keeps its empty default when the intent has no shopId extra.
		if (intent.getStringExtra("shopId") != null) {
			shop = intent.getStringExtra("shopId");
		}

		findviews();		
			search();
		
		
		
	}

	private void findviews() {
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_checkinlist);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);

		checkinListView = (ListView) findViewById(R.id.lv_checkinlist);
		// The divider is drawn from a colour resource and is 15 pixels high, which leaves a gap
		// between items.
		checkinListView.setDivider(getResources().getDrawable(
				R.color.background));

		checkinListView.setDividerHeight(15);

		imessagebox = (TextView) findViewById(R.id.imessagebox);
		
		bt_back = (ImageView) findViewById(R.id.return_list);
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShopCheckin.this.finish();
				
			}
		});

	}

	private APICallbackRoot checkinsCallback = new APICallbackRoot() {
		
		public void onstart(ProgressDialog mProgressDialog) {
			if (!isShow) {
				imessagebox.setVisibility(View.VISIBLE);
				imessagebox.setText("正在加载数据...");
			}
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			imessagebox.setVisibility(View.GONE);
			try {

				if (response.getString("success").equals("true")) {

					shopCheckins = gson.fromJson(
							response.getJSONArray("data").toString(),
							new TypeToken<List<ShopCheckins>>() {
							}.getType());

					// On the first page the parsed list becomes cur_list itself and earlier items
					// are dropped; later pages are appended only while isPullUp is set, so
					// first-page rows are never added twice.
					if (row == 1) {
						cur_list = shopCheckins;
					}

					for (int i = 0; i < shopCheckins.size(); i++) {
						if (isPullUp) {
							cur_list .add(shopCheckins .get(i));
						}
					}
					if (shopCheckins.size() == 0) {
						if (isPullUp) {
							Toast.makeText(ShopCheckin.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();

						} else {
							imessagebox.setVisibility(View.VISIBLE);
							imessagebox.setText("没有查询到签到数据");

						}
					}

					// Cleared after the empty-result check, so an empty footer load still shows the
					// "no more data" toast first.
					isPullUp = false;
					isShow = false;
					checkinAdapter.setListItems(cur_list);
					// The adapter is attached only for the first page; later pages just notify it
					// that items were appended.
					if (row == 1) {
						checkinListView.setAdapter(checkinAdapter);
					}
					checkinAdapter.notifyDataSetChanged();
					// Both indicators are completed because either gesture may have started the
					// request.
					pullToRefreshView.onFooterRefreshComplete();
					pullToRefreshView.onHeaderRefreshComplete();

				} else {
					// A success flag other than "true" takes the same failure path as a parse
					// exception.
					onFailure(null, mProgressDialog, data);
				}

			} catch (Exception e) {
				onFailure(e.getMessage(), mProgressDialog, data);
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			imessagebox.setVisibility(View.VISIBLE);
			imessagebox.setText("数据加载失败,请稍候重试");
			if (isPullUp) {
				// Undoes the footer's increase so the next pull-up asks for the same page again,
				// for example 16 back to 1.
				row -= size;
			}
			isPullUp = false;
			isShow = false;
			pullToRefreshView.onFooterRefreshComplete();
			pullToRefreshView.onHeaderRefreshComplete();

		}
	};

	private void search() {		
		
		lfi.clear();
		// Asks only for this shop's check-ins with status "3", sorted by checkinTime newest first.
		lfi.add(mApi .iniFilterInfo("shop", "=", shop));
		lfi.add(mApi .iniFilterInfo("status", "=", "3"));

		MyJson params = mApi .iniMyJsonByFilterList(mApi .iniPageInfo( row + "", size + ""),
				 lfi, mApi .iniSortInfo("checkinTime", "DESC"), null);
		
		mApi.getShopCheckin(params, this.checkinsCallback);
	}

	/**
	 * Opens CGCheckinActivity for the same shop id; the View argument is not used.
	 */
	public void addShopReviewClick(View v) {
		Intent intent = new Intent(ShopCheckin.this, CGCheckinActivity.class);
		intent.putExtra("shopId", shop);
		startActivity(intent);

	}
	

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		row += size;
		isPullUp = true;
		isShow = true;
		search();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// isPullUp is cleared here, so the result replaces the list rather than appending.
		row = 1;
		isPullUp = false;
		isShow = true;
		search();

	}

}
