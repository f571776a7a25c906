/*
 * Shows a paged, filterable list of wars fetched from the server, in one of four modes chosen by
 * the "warTypeLeaderId" intent extra. Startup is a chain: the war-status list is fetched first,
 * and its callback fetches sport categories. Only that second callback builds the filter tabs,
 * wires their listeners, reveals the tab bar and issues the first list request. Every list load
 * goes through getWarList, which rebuilds the filters from the shared filter fields, the search
 * box and the paging counter. warCallback then either replaces or extends cur_list, and tab picks,
 * the search action and pull gestures only change that shared state before calling getWarList
 * again.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.gardebex.app.model.base.SortInfo;
import com.gardebex.app.model.base.War;
import com.gardebex.app.model.base.WarStatus;
import com.gardebex.app.ui.adapter.WarAdapter;
import com.gardebex.app.ui.view.ExpandTabView;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.gardebex.app.ui.view.ViewLeft;
import com.gardebex.app.ui.view.ViewMiddle2;
import com.gardebex.app.ui.view.ViewRight2;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 约战列表
 *
 */
public class WarList extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	/**
	 * Paging value sent as the first page-info argument. It starts at 1 and rises by size on each
	 * pull-up, so successive loads send 1, 11, 21 with size 10.
	 */
	private int row = 1;
	/**
	 * Page size sent with every list request; it is also the step added to row when loading more.
	 */
	private int size = 10;
	private ViewLeft viewLeft;
	private ViewRight2 viewRight;
	private ViewMiddle2 viewMiddle;
	private PullToRefreshView pullToRefreshView;
	/**
	 * True while a pull-up load is pending, so warCallback appends the returned wars to cur_list.
	 */
	private boolean isPullUp = false;
	/**
	 * When true, warCallback.onstart skips the "loading" message; pull gestures set it, while tab
	 * changes clear it.
	 */
	private boolean isShow = false;
	private List<War> userOrderItems = new ArrayList<War>();
	private Gson gson = new Gson();
	private ListView warListView;
	private TextView imessagebox;
	private WarAdapter warAdapter;
	/**
	 * List currently bound to the adapter; it is null until the first successful load, replaced on
	 * each row == 1 response and appended to on pull-up.
	 */
	private List<War> cur_list;
	/**
	 * Index into cur_list of the last tapped war, read from the tapped row's tag; onActivityResult
	 * writes the returned war back at this index.
	 */
	private int point;
	private War userOrder;
	private API mApi;
	// 筛选部分
	private ExpandTabView expandTabView;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<String> mTextArray = new ArrayList<String>();
	private List<ShopCate> shopcateitems = new ArrayList<ShopCate>();
	private List<WarStatus> OrderStatusItems = new ArrayList<WarStatus>();
	/**
	 * Paired name/value arrays for the tab drop-downs: the name at index i is shown and the value
	 * at the same index becomes the filter. The status and category arrays are built from server
	 * data at runtime, and the rest are fixed.
	 */
	private String[] shopCateNameStr, shopCateValueStr, StatusNameStr,
			StatusValueStr, warCateNameStr = { "约战", "应战" }, warCateValueStr = {
					"homeWarband.id", "guestWarband.id" },
			warTypeNameStr = { "约战类型", "个人挑战", "团队约战" },
			warTypeValueStr = { "", "1", "2" }, warSortNameStr = {
					"最近约战", "最新发布" }, warSortValueStr = { "warTime",
							"createTime" };
	/**
	 * Current filter selections read by getWarList, where an empty string means no filter.
	 * warTypeFilter and warSortFilter start at index 0 of their value arrays, which means no type
	 * filter and sorting by warTime.
	 */
	private String cateFilter = "", warCateFilter = "",
			warTypeFilter = warTypeValueStr[0],
			warSortFilter = warSortValueStr[0], statusFilter = "";
	/**
	 * Rebuilt from scratch on every getWarList call.
	 */
	private List<FilterInfo> lfi = new ArrayList<FilterInfo>();

	// topbar
	private EditText etSearch;
	private ImageView ivDeleteText;

	/* 通过intent获取传递信息 */
	private int warTypeLeaderId = 1;
	/* 按队长过滤时使用的字段 */
	private String warLeaderId = "homeWarband.leader.id";
	/* 军团ID */
	private String warbandId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.war_list);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mApi = new API(this);
		warAdapter = new WarAdapter(this);
		imessagebox = (TextView) findViewById(R.id.imessagebox);
		warListView = (ListView) findViewById(R.id.lv_warlist);
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		etSearch = (EditText) findViewById(R.id.etSearch);
		findViewById(R.id.return_list).setOnClickListener(this);
		ivDeleteText.setOnClickListener(this);
		etSearch.addTextChangedListener(searchWatcher);
		etSearch.setOnEditorActionListener(editorListener);
		warListView.setDivider(getResources().getDrawable(R.color.background));
		warListView.setDividerHeight(15);
		if (getIntent() != null) {
			// A missing extra yields mode 3. Modes 1 and 2 show only wars whose home or guest
			// warband leader is the current user. Mode 3 is the open list, limited to status "1"
			// with the adapter's add-war flag on. Mode 4 lists one warband's wars, starting on its
			// home wars.
			warTypeLeaderId = getIntent().getIntExtra("warTypeLeaderId", 3);
			switch (warTypeLeaderId) {
			case 1:
				warLeaderId = "homeWarband.leader.id";
				break;
			case 2:
				warLeaderId = "guestWarband.leader.id";
				break;
			case 3:
				statusFilter = "1";
				warAdapter.setIsAddWar(true);
				break;
			case 4:
				warbandId = getIntent().getStringExtra("warbandId");
				warCateFilter = "homeWarband.id";
				break;
			}
		}
		warListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The list index comes from the tag stored on the home-name view, not from the
				// click's position argument.
				point = (Integer) view.findViewById(R.id.warband_home_name_tv).getTag();
				userOrder = cur_list.get(point);
				Intent intent = new Intent(WarList.this, WarDetail.class);
				intent.putExtra("roleType", warTypeLeaderId);
				intent.putExtra("war", userOrder);
				// onActivityResult checks only the result code, and a result of 1 replaces this
				// entry with the returned war.
				startActivityForResult(intent, 0);
			}
		});
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_warlist);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		// Stays hidden until shopCatesCallback has built the tabs, so no filter can be picked
		// before the status and category data exist.
		expandTabView.setVisibility(View.GONE);
		initTabView();

	}

	private void initTabView() {
		// Starts the startup chain; the status list comes back in OrderStatusCallback.
		mApi.getWarStatus(mApi.iniMyJson(null, null, null, null, null), OrderStatusCallback);
	}

	/**
	 * Tab layout for modes 1 and 2: sport category on the left, war status on the right.
	 */
	private void initTabView_area() {
		setOrderStatusView();

		setShopCateView();
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		mTextArray.clear();
		mTextArray.add("全部类型");
		mTextArray.add("全部状态");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(mTextArray.get(0), 0);
		expandTabView.setTitle(mTextArray.get(1), 1);
	}

	/**
	 * Tab layout for mode 3: sport category, war type in the middle and sort order on the right.
	 * There is no status tab, so statusFilter keeps the "1" set in onCreate.
	 */
	private void initTabView_area_addWar() {

		setShopCateView();
		setWarTypeView();
		setWarSortView();
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		mTextArray.clear();
		mTextArray.add("运动类型");
		mTextArray.add("约战类型");
		mTextArray.add("最近约战");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(mTextArray.get(0), 0);
	}

	/**
	 * Tab layout for mode 4: home or guest side on the left, status on the right.
	 */
	private void initTabView_warband() {
		setWarCateView();
		setOrderStatusView();
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		mTextArray.clear();
		mTextArray.add("约战");
		mTextArray.add("全部状态");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(mTextArray.get(0), 0);
		expandTabView.setTitle(mTextArray.get(1), 1);
	}

	public void setWarCateView() {
		viewLeft = new ViewLeft(this, warCateNameStr, warCateValueStr);
	}

	public void setOrderStatusView() {
		// Index 0 is the "all statuses" sentinel, so both arrays are one longer than the server
		// list. With 3 statuses both have length 4, and the items fill indices 1 to 3. onRefresh
		// clears statusFilter when the sentinel name is picked.
		StatusNameStr = new String[OrderStatusItems.size() + 1];
		StatusValueStr = new String[OrderStatusItems.size() + 1];
		for (int i = 0; i < OrderStatusItems.size(); i++) {
			StatusNameStr[i + 1] = OrderStatusItems.get(i).getStatusName();
			StatusValueStr[i + 1] = OrderStatusItems.get(i).getId() + "";
		}
		StatusNameStr[0] = "全部状态";
		StatusValueStr[0] = "全部状态";
		viewRight = new ViewRight2(this, StatusNameStr, StatusValueStr);
	}

	public void setWarTypeView() {
		viewMiddle = new ViewMiddle2(this, warTypeNameStr, warTypeValueStr);
	}

	public void setWarSortView() {
		viewRight = new ViewRight2(this, warSortNameStr, warSortValueStr);
	}

	public void setShopCateView() {
		// Same layout as the status arrays: index 0 holds the "运动类型" sentinel, which onRefresh
		// maps to an empty cateFilter.
		shopCateNameStr = new String[shopcateitems.size() + 1];
		shopCateValueStr = new String[shopcateitems.size() + 1];
		for (int i = 0; i < shopcateitems.size(); i++) {
			shopCateNameStr[i + 1] = shopcateitems.get(i).getCateName();
			shopCateValueStr[i + 1] = shopcateitems.get(i).getID() + "";
		}
		shopCateNameStr[0] = "运动类型";
		shopCateValueStr[0] = "运动类型";
		viewLeft = new ViewLeft(this, shopCateNameStr, shopCateValueStr);
	}

	/**
	 * 初始化监听器。
	 */
	private void initListener() {

		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText, int first, int second) {
				onRefresh(viewLeft, showText, first, second);
			}
		});
		// viewMiddle is only created in mode 3, so its listener is attached only then.
		if (warTypeLeaderId == 3)
			viewMiddle.setOnSelectListener(new ViewMiddle2.OnSelectListener() {

				@Override
				public void getValue(String distance, String showText, int first, int second) {
					onRefresh(viewMiddle, showText, first, second);
				}
			});
		viewRight.setOnSelectListener(new ViewRight2.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText, int first, int second) {
				onRefresh(viewRight, showText, first, second);
			}
		});
	}

	/**
	 * Closes the open drop-down and updates the tab title. It then maps the chosen index first
	 * into one filter field by tab position and mode. Finally it clears the shown list and reloads
	 * from row 1 with the loading message enabled.
	 */
	private void onRefresh(View view, String showText, int first, int second) {
		expandTabView.onPressBack();
		// Position follows the order the views were added to mViewArray; -1 means the view is not
		// a tab, so no filter field changes.
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		switch (position) {
		case 0:
			switch (warTypeLeaderId) {
			case 1:
			case 2:
			case 3:
				// Example: picking the first real category (first = 1) sets cateFilter to
				// shopCateValueStr[1], that category's id, while first = 0 clears it.
				if (shopCateNameStr[first].equals("运动类型"))
					cateFilter = "";
				else
					cateFilter = shopCateValueStr[first];
				break;
			case 4:
				// In mode 4 the left tab chooses which side's id field is matched against
				// warbandId.
				warCateFilter = warCateValueStr[first];
				break;

			}
			break;
		case 1:
			// Position 1 is war type in mode 3 and status in every other mode.
			if (warTypeLeaderId == 3) {
				warTypeFilter = warTypeValueStr[first];
			} else {

				if (StatusNameStr[first].equals("全部状态"))
					statusFilter = "";
				else
					statusFilter = StatusValueStr[first];
			}
			break;
		case 2:
			warSortFilter = warSortValueStr[first];
			break;

		}
		// cur_list is null before the first successful response, so there is nothing to clear
		// then.
		if (cur_list != null) {
			cur_list.clear();
			warAdapter.setListItems(cur_list);
			warListView.setAdapter(warAdapter);
			warAdapter.notifyDataSetChanged();
		}
		row = 1;
		isPullUp = false;
		isShow = false;
		getWarList();
	}

	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	private void getWarList() {
		// 过滤条件
		lfi.clear();
		// 排序字段
		SortInfo sortInfo = mApi.iniSortInfo("createTime", "DESC");
		// The default order is createTime descending, and mode 3 may override it.
		switch (warTypeLeaderId) {
		case 1:
		case 2:
			/* 只筛当前用户的约战 */
			lfi.add(mApi.iniFilterInfo(warLeaderId, "=", ApplicationEx.userId));
			break;
		case 3:
			/* 约战列表 */
			if (warSortFilter.equals(warSortValueStr[0])) {
				// warTime (closest war) sorts ascending, and createTime (latest posted) sorts
				// descending.
				sortInfo = mApi.iniSortInfo(warSortFilter, "ASC");
			} else {
				sortInfo = mApi.iniSortInfo(warSortFilter, "DESC");
			}
			if (!warTypeFilter.equals("")) {
				lfi.add(mApi.iniFilterInfo("homeWarband.type.id", "=", warTypeFilter));
			}
			break;
		case 4:
			/* 只筛军团 */
			lfi.add(mApi.iniFilterInfo(warCateFilter, "=", warbandId));
			break;
		}

		// 标题包含搜索关键字
		if (!etSearch.getText().toString().trim().equals(""))
			lfi.add(mApi.iniFilterInfo("title", "like", etSearch.getText().toString().trim()));

		// 状态过滤
		if (!statusFilter.equals(""))
			lfi.add(mApi.iniFilterInfo("status.id", "=", statusFilter));
		// 运动类型过滤
		if (!cateFilter.equals(""))
			lfi.add(mApi.iniFilterInfo("homeWarband.cateID.id", "=", cateFilter));

		// The search, status and category filters are added after the mode filter when non-empty,
		// and the search uses a "like" match on the trimmed title. Example: in mode 3 with type
		// "1" and search text, the filters are homeWarband.type.id = 1, title like the text, then
		// status.id = 1.
		mApi.getWar(mApi.iniMyJsonByFilterList(
				mApi.iniPageInfo(String.valueOf(row), String.valueOf(size)), lfi, sortInfo, null),
				warCallback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 with a returned intent is handled, and it overwrites the tapped entry
		// in place.
		if (data != null) {
			switch (resultCode) {
			case 1:
				cur_list.set(point, (War) data.getSerializableExtra("war"));
				warAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 搜索框监听器。
	 */
	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Reacts only to the keyboard's search action by hiding the keyboard and reloading
			// from row 1. Returning true consumes that action, while other actions return false.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				InputMethodManager imm = (InputMethodManager) etSearch.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// 搜索约战
				row = 1;
				isPullUp = false;
				getWarList();
				return true;
			}
			return false;
		}
	};
	/**
	 * 搜索框文本变化监听器。
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only toggles the clear icon; typing alone does not start a query.
			if (s.length() == 0) {
				ivDeleteText.setVisibility(android.view.View.GONE);
			} else {
				ivDeleteText.setVisibility(android.view.View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	private APICallback warCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			// The loading text shows only for loads started with isShow false, such as the first
			// load and tab changes.
			if (!isShow) {
				imessagebox.setVisibility(View.VISIBLE);
				imessagebox.setText("正在加载数据...");
			}
		}

		@Override
		public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
			imessagebox.setVisibility(View.GONE);
			try {
				// The response must carry "success" as the string "true"; otherwise its
				// "exception" text is shown in the message box.
				if (response.getString("success").equals("true")) {
					userOrderItems = gson.fromJson(response.getJSONArray("data").toString(),
							new TypeToken<List<War>>() {
							}.getType());
					// row == 1 marks a fresh first page: the parsed list becomes cur_list and the
					// adapter is set again. On later pages only the append loop below changes
					// cur_list.
					if (row == 1) {
						cur_list = userOrderItems;
					}
					// This local size hides the page-size field and holds the count of wars in
					// this response. Example: a pull-up returning 10 wars grows cur_list from 10
					// to 20.
					int size = userOrderItems.size();
					for (int i = 0; i < size; i++) {
						if (isPullUp)
							cur_list.add(userOrderItems.get(i));
					}
					warAdapter.setListItems(cur_list);
					if (row == 1)
						warListView.setAdapter(warAdapter);
					warAdapter.notifyDataSetChanged();
					// Both refresh indicators are finished, whichever gesture started the load.
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
					// An empty pull-up page gives a toast, while an empty first page gives the "no
					// records" message instead.
					if (isPullUp) {
						if (size == 0) {
							Toast.makeText(WarList.this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
						}
					} else {
						if (size == 0) {
							imessagebox.setVisibility(View.VISIBLE);
							imessagebox.setText("没有查询到战斗记录!");
						}
					}

					// Resetting isPullUp ends the current append, and a later pull-up sets it
					// again.
					isShow = false;
					isPullUp = false;
				} else {
					String exception = response.getString("exception");
					imessagebox.setVisibility(View.VISIBLE);
					imessagebox.setText(exception);
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
				}
			} catch (Exception e) {
				// Parse and view errors here are only logged under the tag "warList".
				Log.w("warList", "Exception=" + e.toString());
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {
			// A network failure shows a retry message and stops both refresh indicators, leaving
			// cur_list as it was.
			imessagebox.setVisibility(View.VISIBLE);
			imessagebox.setText("数据加载失败,请稍候重试");
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		}
	};
	private APICallback OrderStatusCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {

		}

		@Override
		public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
			try {
				// On success the status list is stored and the category request follows, asking
				// for parent id "-2" in sortId order. On failure or an exception nothing further
				// runs, so the tab bar stays hidden and no list is requested.
				if (response.getString("success").equals("true")) {
					OrderStatusItems = gson.fromJson(response.getJSONArray("data").toString(),
							new TypeToken<List<WarStatus>>() {
							}.getType());
					mApi.getShopCates(mApi.iniMyJson(null,
							mApi.iniFilterInfo("pid", "=", "-2"),
							mApi.iniSortInfo("sortId", "ASC"), null, null), shopCatesCallback);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {

		}
	};
	private APICallback shopCatesCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {

		}

		@Override
		public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
			try {
				if (response.getString("success").equals("true")) {
					shopcateitems = gson.fromJson(response.getJSONArray("data").toString(),
							new TypeToken<List<ShopCate>>() {
							}.getType());
					// The mode picks the tab layout, which is built only once both the status and
					// category lists are held.
					switch (warTypeLeaderId) {
					case 1:
					case 2:
						initTabView_area();
						break;
					case 3:
						initTabView_area_addWar();
						break;
					case 4:
						initTabView_warband();
						break;
					}
					// The listeners need the views created just above, so this call must follow
					// the layout call; the list itself is loaded only after this.
					initListener();
					expandTabView.setVisibility(View.VISIBLE);
					getWarList();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data) {

		}
	};

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Advances by the page size, giving 1, 11, 21 with size 10, and isShow suppresses the
		// loading text.
		row = row + size;
		isPullUp = true;
		isShow = true;
		getWarList();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restarts from row 1 so that warCallback replaces cur_list instead of appending.
		row = 1;
		isPullUp = false;
		isShow = true;
		getWarList();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_list:
			finish();
			break;
		case R.id.ivDeleteText:

			// Clearing the text hides the icon through searchWatcher but does not reload the list.
			etSearch.setText("");
		}

	}

}
