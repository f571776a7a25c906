/*
 * Shows a paged list of warbands that can be filtered by category and by status, and opens a
 * detail screen for a tapped entry. onCreate requests the first page and, separately, the shop
 * categories. Only when the categories arrive are the two filter tabs built, wired to onRefresh
 * and made visible. Every list request goes through getWarbanList, which reads the shared fields
 * row, size, statusFilter and cateFilter. warbandCallback then uses row and isPullUp to decide
 * whether to replace or extend cur_list. Pull-down, pull-up and a filter change differ only in how
 * they set row, isPullUp and isShow before that call.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.ShopCate;
import com.gardebex.app.model.base.Warband;
import com.gardebex.app.ui.adapter.WarBandAdapter;
import com.gardebex.app.ui.view.ExpandTabView;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.gardebex.app.ui.view.ViewLeft;
import com.gardebex.app.ui.view.ViewRight2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WarBandJoinList extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	private ImageView bt_back;
	private PullToRefreshView pullToRefreshView;
	private ListView warBandListView;
	private WarBandAdapter warBandAdapter;
	private TextView imessagebox;
	private API mApi;
	/**
	 * Offset of the first record of the current page, starting at 1 and moving by size: 1, 11, 21
	 * for pages of 10.
	 */
	private int row = 1;
	private int size = 10;
	private boolean isPullUp = false;
	/**
	 * When true, onstart skips the loading text; the pull gestures set it, and a successful load
	 * resets it.
	 */
	private boolean isShow = false;
	/**
	 * Holds only the most recently parsed page; cur_list is the list the adapter shows.
	 */
	private List<Warband> userOrderItems = new ArrayList<Warband>();
	private List<Warband> cur_list;
	private Warband userOrder;
	private Gson gson = new Gson();

	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewRight2 viewRight;

	private int point;

	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<String> mTextArray = new ArrayList<String>();

	private List<ShopCate> shopcateitems = new ArrayList<ShopCate>();
	private String[] shopCateNameStr;
	private String[] shopCateValueStr;
	/**
	 * Status tab labels and the filter values sent for them, paired by index; statusFilter starts
	 * at the first value, so the list initially loads that status.
	 */
	private String[] StatusNameStr = { "招募中", "已满员" };
	private String[] StatusValueStr = { "1", "6" };

	/**
	 * Empty means no category filter is sent.
	 */
	private String cateFilter = "";
	private String statusFilter = "1";
	private List<FilterInfo> lfi = new ArrayList<FilterInfo>();

	// 店铺分类callback
	private com.gardebex.app.io.net.APICallback shopCatesCallback = new com.gardebex.app.io.net.APICallback() {
		@Override
		public void onstart(ProgressDialog mProgressDialog) {

		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			try {
				// The tab views need the category names, so they are built and their listeners
				// attached only here; on a failed response or a thrown exception the tab bar stays
				// hidden.
				if (response.getString("success").equals("true")) {
					shopcateitems = gson.fromJson(
							response.getJSONArray("data").toString(),
							new TypeToken<List<ShopCate>>() {
							}.getType());
					initTabView_area();
					initListener();
					expandTabView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
		}

	};
	// 战队列表callback
	private APICallback warbandCallback = new APICallback() {
		@Override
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
					userOrderItems = gson.fromJson(
							response.getJSONArray("data").toString(),
							new TypeToken<List<Warband>>() {
							}.getType());

					// On the first page cur_list becomes the parsed list itself; on later pages
					// the parsed items are appended to it, so cur_list accumulates every page
					// loaded since the last reset.
					if (row == 1) {
						cur_list = userOrderItems;
					}
					// This local size is the number of items returned, shadowing the page-size
					// field; it decides the empty-result messages below.
					int size = userOrderItems.size();
					for (int i = 0; i < size; i++) {
						if (isPullUp) {
							cur_list.add(userOrderItems.get(i));
						}
					}
					warBandAdapter.setListItems(cur_list);
					warBandAdapter.setIsJoin(true);
					// The adapter is set only for the first page; appended pages just notify, so
					// the list keeps its scroll position.
					if (row == 1) {
						warBandListView.setAdapter(warBandAdapter);
					}
					warBandAdapter.notifyDataSetChanged();
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
					// An empty pull-up page only shows a toast, while an empty first page shows
					// the no-records message in the message box.
					if (isPullUp) {
						if (size == 0) {
							Toast.makeText(WarBandJoinList.this, "没有更多数据了!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (size == 0) {
							imessagebox.setVisibility(View.VISIBLE);
							imessagebox.setText("没有查询到战队记录!");
						}
					}
					isShow = false;
					isPullUp = false;
				} else {
					String exception = response.getString("exception");
					imessagebox.setVisibility(View.VISIBLE);
					imessagebox.setText(exception);
				}

			} catch (Exception e) {
				Log.w("warbandList", "Exception=" + e.toString());
			}

		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			imessagebox.setVisibility(View.VISIBLE);
			imessagebox.setText("数据加载失败,请稍候重试");
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
			if (isPullUp) {
				// Undoes the offset step from onFooterRefresh, e.g. 11 back to 1, so the next
				// pull-up asks for the same page again.
				row = row - size;
				isPullUp = false;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.warband_list_join);

		mApi = new API(this);
		imessagebox = (TextView) findViewById(R.id.imessagebox);
		warBandListView = (ListView) findViewById(R.id.lv_warbandlist);
		warBandListView.setDivider(getResources().getDrawable(
				R.color.background));
		warBandListView.setDividerHeight(15);
		warBandAdapter = new WarBandAdapter(this);

		bt_back = (ImageView) findViewById(R.id.return_list);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		warBandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positions, long id) {
				// The index into cur_list is the Integer tag on the row's name view, not the
				// positions argument; the tag on role_iv is passed along as roleType.
				point = (Integer) view.findViewById(R.id.warband_name_tv)
						.getTag();
				userOrder = (Warband) cur_list.get(point);

				Intent intent = new Intent(WarBandJoinList.this,
						WarBandDetail.class);
				intent.putExtra("roleType",
						(Integer) view.findViewById(R.id.role_iv).getTag());
				// The Warband object itself is put in the intent, so it reaches WarBandDetail as
				// an extra.
				intent.putExtra("warband", userOrder);
				startActivityForResult(intent, 0);
			}
		});

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_warbandlist);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);

		// The list loads with the default status filter and no category filter, before any tabs
		// exist.
		getWarbanList();

		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		expandTabView.setVisibility(View.GONE);
		initTabView();
	}

	private void initTabView() {
		// Asks for categories filtered on pid = -2, sorted by sortId ascending; the answer arrives
		// in shopCatesCallback.
		mApi.getShopCates(
				mApi.iniMyJson(null, mApi.iniFilterInfo("pid", "=", "-2"),
						mApi.iniSortInfo("sortId", "ASC"), null, null),
				shopCatesCallback);
	}

	private void initTabView_area() {
		setOrderStatusView();
		setShopCateView();

		// Order matters: getPositon returns the index in mViewArray, and onRefresh treats 0 as the
		// category view and 1 as the status view.
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		mTextArray.clear();
		// Initial titles match the default filters: every category and the first status.
		mTextArray.add("全部类型");
		mTextArray.add("招募中");

		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(mTextArray.get(0), 0);
		expandTabView.setTitle(mTextArray.get(1), 1);
	}

	public void setOrderStatusView() {
		viewRight = new ViewRight2(this, StatusNameStr, StatusValueStr);
	}

	public void setShopCateView() {
		// Slot 0 is a catch-all entry, so category i is stored at i + 1; with three categories the
		// arrays have length 4.
		shopCateNameStr = new String[shopcateitems.size() + 1];
		shopCateValueStr = new String[shopcateitems.size() + 1];
		for (int i = 0; i < shopcateitems.size(); i++) {
			shopCateNameStr[i + 1] = shopcateitems.get(i).getCateName();
			shopCateValueStr[i + 1] = String.valueOf(shopcateitems.get(i)
					.getID());
		}
		shopCateNameStr[0] = "全部类型";
		shopCateValueStr[0] = "全部类型";
		viewLeft = new ViewLeft(this, shopCateNameStr, shopCateValueStr);
	}

	private void initListener() {

		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText, int first,
					int second) {
				onRefresh(viewLeft, showText, first, second);
			}
		});
		viewRight.setOnSelectListener(new ViewRight2.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText, int first,
					int second) {
				onRefresh(viewRight, showText, first, second);
			}
		});

	}

	private void onRefresh(View view, String showText, int first, int second) {
		// Closes the open tab before the choice is applied.
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		switch (position) {
		case 0:
			// first indexes the arrays built by setShopCateView; choosing slot 0 clears the
			// category filter.
			if (shopCateNameStr[first].equals("全部类型")) {
				cateFilter = "";
			} else {
				cateFilter = shopCateValueStr[first];
			}
			break;
		case 1:
			statusFilter = StatusValueStr[first];
			break;
		}
		// cur_list is null until the first page arrives; otherwise it is emptied at once, so rows
		// from the old filter are not shown while the new query runs.
		if (cur_list != null) {
			cur_list.clear();
			warBandAdapter.setListItems(cur_list);
			warBandListView.setAdapter(warBandAdapter);
			warBandAdapter.notifyDataSetChanged();
		}
		// Back to the first page, so the callback replaces the list instead of appending.
		row = 1;
		// Left false so onstart shows the loading text. isPullUp is reset for a first-page load.
		isShow = false;
		isPullUp = false;
		getWarbanList();
	}

	/**
	 * Compares by identity and returns -1 for a view that was never added; onRefresh then skips
	 * the title update and changes no filter.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	private void getWarbanList() {
		lfi.clear();
		// Status is always filtered, category only when one is chosen; both come from the fields,
		// so a pull gesture reuses the current tab choices.
		lfi.add(mApi.iniFilterInfo("status.id", "=", statusFilter));
		if (!cateFilter.equals(""))
			lfi.add(mApi.iniFilterInfo("cateID.id", "=", cateFilter));
		mApi.getWarband(mApi.iniMyJsonByFilterList(
				mApi.iniPageInfo(String.valueOf(row), String.valueOf(size)),
				lfi, null, null), warbandCallback);
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Moves to the next page, e.g. row 1 to 11; onFailure undoes this step if the request
		// fails.
		row = row + size;
		isPullUp = true;
		isShow = true;
		getWarbanList();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads from the start, and the callback replaces cur_list because row is 1.
		row = 1;
		isPullUp = false;
		isShow = true;
		getWarbanList();
	}

}
