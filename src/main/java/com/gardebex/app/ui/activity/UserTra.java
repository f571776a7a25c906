/*
 * Shows the logged-in user's trail: used orders, each turned into one Trail row in an
 * ExpandableListView inside a PullToRefreshView. getOrders requests a page filtered by userId and
 * isUsed=1 and sorted by usesTime descending. Each UserOrder is converted by getTrailFromOrder
 * into shop name, type, first day and total hours. A header refresh resets row to 1 and rebuilds
 * trails; a footer refresh advances row by size and appends. isPullUp is shared by the refresh
 * handlers and the async callback, and is cleared after each reply.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.model.base.MyJson;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.OneStatusEntity;
import com.gardebex.app.model.base.SortInfo;
import com.gardebex.app.model.base.Trail;
import com.gardebex.app.model.base.UserOrder;
import com.gardebex.app.model.base.UserOrderItem;
import com.gardebex.app.ui.adapter.StatusExpandAdapter;
import com.gardebex.app.ui.adapter.TrailAdapter;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人轨迹
 */
public class UserTra extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView pullToRefreshView;
	private ExpandableListView expandlistView;
	private StatusExpandAdapter statusAdapter;
	private TrailAdapter trailAdapter;
	private Context context;
	private ImageView bt_back;
	private API mApi;

	// 上拉下拉获取数据字段
	private int row = 1;
	/**
	 * row is sent as the first page-info value and size as the second; each footer refresh adds
	 * size, giving rows 1, 21, 41 and so on.
	 */
	private int size = 20;
	/**
	 * True only from a footer refresh until its reply has been handled.
	 */
	private boolean isPullUp = false;

	// 数据
	private List<OneStatusEntity> oneList = new ArrayList<OneStatusEntity>();
	/**
	 * Orders collected across pages; userOderItems holds only the latest reply.
	 */
	private List<UserOrder> cur_list = new ArrayList<UserOrder>();
	private List<UserOrder> userOderItems = new ArrayList<UserOrder>();
	/**
	 * Backs trailAdapter and is changed in place, so notifyDataSetChanged shows the updates.
	 */
	private List<Trail> trails = new ArrayList<Trail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_tra);
		mApi = new API(this);
		context = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		bt_back = (ImageView) findViewById(R.id.return_list);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_reviewlist);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);

		// 2种适配器
		expandlistView = (ExpandableListView) findViewById(R.id.expandlist);
		statusAdapter = new StatusExpandAdapter(context, oneList);
		trailAdapter = new TrailAdapter(this, trails);

		expandlistView.setAdapter(statusAdapter);
		expandlistView.setGroupIndicator(null);// 去组默认箭头图标

		// 一进来就全部展开
		int groupCount = expandlistView.getCount();
		// Expands groups counted while statusAdapter is still attached, before trailAdapter
		// replaces it.
		for (int i = 0; i < groupCount; i++) {
			expandlistView.expandGroup(i);
		}
		expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming the click keeps groups from collapsing; the listener stays on the view
				// after the adapter swap.
				return true;// 默认是false,分组不能被点击
			}
		});
		expandlistView.setAdapter(trailAdapter);
		// Nothing is loaded when no user is logged in.
		if (ApplicationEx.userId != null) {
			getOrders(ApplicationEx.userId);
		}

	}

	/**
	 * 获取我的轨迹数据
	 */
	// 此处针对获取轨迹做一个异步获取
	public void getOrders(String userId) {
		List<FilterInfo> lfis = new ArrayList<FilterInfo>();
		// 做数据筛选
		lfis.add(mApi.iniFilterInfo("userId", "=", userId));
		lfis.add(mApi.iniFilterInfo("isUsed", "=", "1"));
		SortInfo si = mApi.iniSortInfo("usesTime", "DESC");
		// 分页
		MyJson data = mApi.iniMyJsonByFilterList(mApi.iniPageInfo(row + "", size + ""), lfis, si, null);
		mApi.getUserOrder(data, new APICallback() {

			@Override
			public void onstart(ProgressDialog mProgressDialog) {

			}

			@Override
			public void onSucess(JSONObject response,
					ProgressDialog mProgressDialog, Bundle data) {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				try {
					if (response.getString("success").equals("true")) {
						JSONArray result = response.getJSONArray("data");
						Gson gson = new Gson();
						// Gson maps the "data" array straight onto a list of UserOrder.
						userOderItems = gson.fromJson(result.toString(),
								new TypeToken<List<UserOrder>>() {
								}.getType());
						int datasize = userOderItems.size();
						// An empty page only shows a toast on pull-up; otherwise the empty view
						// replaces the list.
						if (datasize == 0) {
							if (isPullUp) {
								Toast.makeText(UserTra.this, "没有更多数据了!",
										Toast.LENGTH_SHORT).show();
							} else {
								findViewById(R.id.uc_empty_data).setVisibility(
										View.VISIBLE);
								expandlistView.setVisibility(View.GONE);
							}
						} else {
							findViewById(R.id.uc_empty_data).setVisibility(
									View.GONE);
							expandlistView.setVisibility(View.VISIBLE);
						}
						// 第一次
						if (row == 1) {
							// On the first page, cur_list becomes the new page and trails is
							// rebuilt from it.
							cur_list = userOderItems;
							trails.clear();
							for (UserOrder o : cur_list) {
								trails.add(getTrailFromOrder(o));
							}
						}
						// 上拉跟多
						if (isPullUp) {
							// Each new order is appended, and then the whole cur_list is
							// rescanned, adding every trail that trails.contains does not already
							// report.
							for (int i = 0; i < datasize; i++) {
								cur_list.add(userOderItems.get(i));
								for (UserOrder o : cur_list) {
									if (!trails.contains(getTrailFromOrder(o))) {
										trails.add(getTrailFromOrder(o));
									}
								}
							}
						}
						// Redraws the list, clears the pull-up flag and ends both refresh
						// indicators, whichever one started the request.
						trailAdapter.notifyDataSetChanged();
						isPullUp = false;
						pullToRefreshView.onHeaderRefreshComplete();
						pullToRefreshView.onFooterRefreshComplete();
					} else {
						// On a server-reported error, its message is shown and the refresh state
						// is reset, leaving the list unchanged.
						String exception = response.getString("exception");
						Toast.makeText(UserTra.this.getApplicationContext(),
								exception, Toast.LENGTH_SHORT).show();
						isPullUp = false;
						pullToRefreshView.onHeaderRefreshComplete();
						pullToRefreshView.onFooterRefreshComplete();
					}
				} catch (Exception e) {
					// Parse errors are only printed.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String errmes,
					ProgressDialog mProgressDialog, Bundle data) {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				// On a transport failure, the refresh state is reset and the existing list kept.
				isPullUp = false;
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
			}
		});
	}

	/**
	 * Builds a separate local list and installs a new TrailAdapter on it; the field trails is
	 * shadowed and left untouched.
	 */
	private void organizeTrails(List<UserOrder> orders) {
		List<Trail> trails = new ArrayList<Trail>();
		if (orders == null || orders.size() == 0) {
			findViewById(R.id.uc_empty_data).setVisibility(View.VISIBLE);
			expandlistView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.uc_empty_data).setVisibility(View.GONE);
			expandlistView.setVisibility(View.VISIBLE);
			for (UserOrder o : orders) {
				trails.add(getTrailFromOrder(o));
			}
		}
		trailAdapter = new TrailAdapter(this, trails);
		expandlistView.setAdapter(trailAdapter);
	}

	/**
	 * Items 09:00–11:30 and 14:00–15:00 add 2.5 + 1 = 3.5 hours, giving "3.5"; exactly 2 hours
	 * gives "2". The day is the first ten characters of the first item's start; an order with no
	 * items leaves the day unset and gives "0".
	 */
	private Trail getTrailFromOrder(UserOrder order) {
		Trail t = new Trail();
		int i = 0;
		t.setCgName(order.getShopName());
		t.setType(order.getShopGoodsTypeName());
		float duration = 0;
		for (UserOrderItem i1 : order.getOrderItems()) {
			if (i == 0) {
				t.setDay(i1.getGoodsTimeFrom().substring(0, 10));
			}
			// 累计时长(小时)
			duration += (Utility.strToCalendar(i1.getGoodsTimeTo())
					.getTimeInMillis() - Utility.strToCalendar(
					i1.getGoodsTimeFrom()).getTimeInMillis()) / 3600000f;
			i++;
		}
		// Whole-hour totals print without decimals; others print with one, using the default
		// locale.
		if ((int) duration == duration)
			t.setDuration(String.format("%d", (int) duration));
		else
			t.setDuration(String.format("%.1f", duration));

		return t;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 上拉刷新
		row += size;
		// row is already advanced, so the request below asks for the next page.
		isPullUp = true;
		getOrders(ApplicationEx.userId);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 下拉刷新
		row = 1;
		// With row back at 1, the reply rebuilds trails from scratch.
		getOrders(ApplicationEx.userId);
	}

}
