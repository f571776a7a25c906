/*
 * Plans and lists routes between two coordinates with the Baidu RoutePlanSearch service, in three
 * modes: transit, driving and walking. onCreate reads the endpoints from the Intent extras,
 * registers one result listener, builds the list and buttons, starts a transit search, and then
 * builds the policy dropdowns. Results are cached: transit and driving lines are stored per policy
 * text in two maps, and walking lines in one field. Switching mode or policy reuses a cached list,
 * or sends a request whose callback fills the shared adapter. Tapping a route stores it in the
 * application cache and opens CGRouteLineActivity with the endpoints. initView must run before any
 * search method, because they all use mAdapter and the three buttons.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption.DrivingPolicy;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRoutePlanOption.TransitPolicy;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.gardebex.app.R;
import com.gardebex.app.ui.adapter.RouteLineAdapter;
import com.gardebex.app.ui.view.ExpandTabView;
import com.gardebex.app.ui.view.ViewMiddle2;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 寻路界面
 */
public class CGNaviActivity extends Activity  {

	/**
	 * One search instance serves all three modes; its results come back through the listener set
	 * in onCreate, and it is released in onDestroy.
	 */
	private RoutePlanSearch mSearch;
	private ListView mRouteLineList;
	private RouteLineAdapter mAdapter;
	private Button mBtnSearchBus;
	private Button mBtnSearchDrive;
	private Button mBtnSearchWalk;
	private ProgressDialog mProgressDialog;
	private ExpandTabView mExpandTabView1;
	private ExpandTabView mExpandTabView2;
	private ViewMiddle2 mDrivePolicyView;
	private ViewMiddle2 mBusPolicyView;
	/**
	 * Null until a walking search succeeds; searchWalk sends a request only while this is null and
	 * later reuses it.
	 */
	private List<? extends RouteLine> mWalkRouteLines;
	// 起点
	private String mFrAddr = "";
	/**
	 * Stays null when the activity starts without extras; every search and the route click read
	 * it.
	 */
	private LatLng mFrCoord;
	private String city = "";
	// 终点
	private String mToAddr = "";
	private LatLng mToCoord;
	// cg场地名称
	private String mCgName;
	/**
	 * Keyed by the policy display text; a missing key means that policy has not been searched yet,
	 * so searchDrive sends a request.
	 */
	private Map<String, List<? extends RouteLine>> mDriveRouteLines = new HashMap<String, List<? extends RouteLine>>();
	private Map<String, List<? extends RouteLine>> mBusRouteLines = new HashMap<String, List<? extends RouteLine>>();
	/**
	 * Must equal one of the strings in resetTabView, or getDrivePolicy falls back to
	 * distance-first.
	 */
	private String mDrivePolicy = "最短距离";
	/**
	 * Must equal one of the transit strings in resetTabView, or getBusPolicy falls back to
	 * transfer-first.
	 */
	private String mBusPolicy = "最少换乘";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cg_navi);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null ) {
			// cg场地名称
			mCgName = bundle.getString("cgName");
			// 城市
			city = bundle.getString("city");
			// 起点名称
			mFrAddr = bundle.getString("frAddr");
			// 终点名称
			mToAddr = bundle.getString("toAddr");
			// 起点坐标
			mFrCoord = new LatLng(bundle.getDouble("frLat"), bundle.getDouble("frLng"));
			// 终点坐标
			mToCoord = new LatLng(bundle.getDouble("toLat"), bundle.getDouble("toLng"));
		}
		Log.i(CGNaviActivity.class.getName(), "city:"+city+", from:"+mFrAddr+",to:"+mToAddr);
		mSearch = RoutePlanSearch.newInstance();
		// Each callback first dismisses the progress dialog, shows a toast for a null or failed
		// result and returns, and on success caches the lines and replaces the adapter contents.
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				hideProgress();
				if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR))
					Toast.makeText(CGNaviActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();

				// Every error code, the ambiguous-address one included, returns here, so the cache
				// stays null and the next tap on walking searches again.
				if ((result == null) || (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) || 
						(result.error != SearchResult.ERRORNO.NO_ERROR)) {
					return;
				}
				mWalkRouteLines = result.getRouteLines();
				mAdapter.clear();
				mAdapter.addAll(result.getRouteLines());
				mAdapter.notifyDataSetChanged();
			}

			public void onGetTransitRouteResult(TransitRouteResult result) {
				hideProgress();
				if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR))
					Toast.makeText(CGNaviActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();

				if ((result == null) || (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) || 
						(result.error != SearchResult.ERRORNO.NO_ERROR)) {
					return;
				}
				// The key is the policy in effect when the result arrives, so the lines are cached
				// under whatever mBusPolicy holds at that moment.
				mBusRouteLines.put(mBusPolicy, result.getRouteLines());
				mAdapter.clear();
				mAdapter.addAll(result.getRouteLines());
				mAdapter.notifyDataSetChanged();
			}

			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				hideProgress();
				if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR))
					Toast.makeText(CGNaviActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				if ((result == null) || (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) || 
						(result.error != SearchResult.ERRORNO.NO_ERROR)) {
					return;
				}
				// Cached under the driving policy current at callback time, so searchDrive can
				// reuse it for that policy.
				mDriveRouteLines.put(mDrivePolicy, result.getRouteLines());
				mAdapter.clear();
				mAdapter.addAll(result.getRouteLines());
				mAdapter.notifyDataSetChanged();
			}
		});

        // 数据校验
        ensureValidate();
		// 本Activity主要UI
		initView();
		// 搜索公交线路
		searchBus();
		// 初始化文字显示
		resetTabView();
	}
	
	/**
	 * 对数据进行校验
	 */
	private void ensureValidate() {
        // Bundle.getString returns null for an absent key; these lines turn such values into empty
        // strings before they go into the route Intent.
        city = city == null ? "" : city;
        mFrAddr = mFrAddr == null ? "" : mFrAddr;
        mToAddr = mToAddr == null ? "" : mToAddr;
	}
	
	/**
	 * “返回”按钮的点击事件
	 */
	public void onBack(View view) {
		// Closes the screen and reports RESULT_CANCELED to a caller that used
		// startActivityForResult.
		setResult(Activity.RESULT_CANCELED);
		this.finish();
	}

	/**
	 * 初始化主UI
	 */
	private void initView() {
		// The adapter starts empty; the search methods and result callbacks are the only code that
		// fills it.
		List<RouteLine> data = new ArrayList<RouteLine>();
		mAdapter = new RouteLineAdapter(this, data);

		mRouteLineList = (ListView) findViewById(R.id.route_line_list);
		mRouteLineList.setAdapter(mAdapter);
		mRouteLineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				ApplicationEx app = (ApplicationEx)getApplication();
                // The clicked RouteLine goes through the application cache under "naviResult", not
                // through the Intent extras.
                app.setCache("naviResult",  parent.getItemAtPosition(position));
				final Intent intent = new Intent(CGNaviActivity.this,
						CGRouteLineActivity.class);
				// cg场地名称
				intent.putExtra("cgName", mCgName);
				// 终点名称
				intent.putExtra("toAddr", mToAddr);
				// Coordinates travel as separate doubles under the same keys onCreate reads.
				intent.putExtra("toLng", mToCoord.longitude);
				intent.putExtra("toLat", mToCoord.latitude);
				// 起点名称
				intent.putExtra("frAddr", mFrAddr);
				intent.putExtra("frLng", mFrCoord.longitude);
				intent.putExtra("frLat", mFrCoord.latitude);
				CGNaviActivity.this.startActivity(intent);
			}
		});
		
		// 获取底部控件

		// 汽车
		mBtnSearchDrive = (Button) findViewById(R.id.btn_search_car);
		// 公交
		mBtnSearchBus = (Button) findViewById(R.id.btn_search_bus);
		// 步行
		mBtnSearchWalk = (Button) findViewById(R.id.btn_search_walk);

	}

	/**
	 * 初始化路径的显示策略
	 */
	private void resetTabView() {
		// Display texts and values are identical, and the chosen showText becomes the policy,
		// which getBusPolicy and getDrivePolicy match by exact string.
		final String[] busPolicys = { "不含地铁", "时间优先", "最少换乘", "最少步行距离" };
		final String[] busPolicyValues = { "不含地铁", "时间优先", "最少换乘", "最少步行距离" };
		final String[] drivePolicys = { "躲避拥堵", "最短距离", "较少费用", "时间优先" };
		final String[] drivePolicyValues = { "躲避拥堵", "最短距离", "较少费用", "时间优先" };
		
		
		// 公交与地铁策略
		if(mExpandTabView1 == null) {
			mExpandTabView1 = (ExpandTabView) findViewById(R.id.expandtabview1);
			mExpandTabView2 = (ExpandTabView) findViewById(R.id.expandtabview2);
	
			ArrayList<String> bus_selectItem = new ArrayList<String>();
			bus_selectItem.add(busPolicys[0]);
			mBusPolicyView = new ViewMiddle2(this, busPolicys, busPolicyValues);
			ArrayList<View> buses_mViewArray = new ArrayList<View>();
			buses_mViewArray.add(mBusPolicyView);
			mBusPolicyView
					.setOnSelectListener(new ViewMiddle2.OnSelectListener() {
						@Override
						public void getValue(String distance, String showText, int pos, int anotherPos) {
							mExpandTabView1.setTitle(showText, 0);
							mExpandTabView1.onPressBack();	
							// Changing the policy triggers a new search, which reuses cached lines
							// if this policy was already fetched.
							mBusPolicy = showText;
							searchBus();
						}
					});
			mExpandTabView1.setValue(bus_selectItem, buses_mViewArray);
			// The title is set from the current policy ("最少换乘" at start), which overrides the
			// first-entry item given to setValue.
			mExpandTabView1.setTitle(mBusPolicy, 0);
			
			// 汽车策略
			ArrayList<String> drive_selectItem = new ArrayList<String>();
			drive_selectItem.add(drivePolicys[0]);
			mDrivePolicyView = new ViewMiddle2(this, drivePolicys, drivePolicyValues);
			ArrayList<View> drive_mViewArray = new ArrayList<View>();
			drive_mViewArray.add(mDrivePolicyView);
			mDrivePolicyView
					.setOnSelectListener(new ViewMiddle2.OnSelectListener() {
						@Override
						public void getValue(String distance, String showText, int pos, int anotherPos) {
							mExpandTabView2.setTitle(showText, 0);
							mExpandTabView2.onPressBack();	
							// Changing the driving policy calls searchDrive, which uses the map
							// entry for the new policy text if one exists.
							mDrivePolicy = showText;
							searchDrive();
						}
					});
			mExpandTabView2.setValue(drive_selectItem, drive_mViewArray);
			mExpandTabView2.setTitle(mDrivePolicy, 0);
		}
		
		// 公交策略显示
		if(mBtnSearchBus.isSelected()) {
			mExpandTabView1.setVisibility(View.VISIBLE);
			mExpandTabView2.setVisibility(View.GONE);
		}
		
		// 汽车策略显示
		if(mBtnSearchDrive.isSelected()) {
			mExpandTabView1.setVisibility(View.GONE);
			mExpandTabView2.setVisibility(View.VISIBLE);
		}
		
		// 步行时不显示策略
		if(mBtnSearchWalk.isSelected()) {
			mExpandTabView1.setVisibility(View.GONE);
			mExpandTabView2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 搜索公交
	 */
	public void onSearchBus(View view) {
		// Both dropdowns are collapsed before the mode changes.
		mExpandTabView1.onPressBack();
		mExpandTabView2.onPressBack();	
		searchBus();
		// Runs after the search method, because visibility depends on the button selection that
		// the search method has just set.
		resetTabView();
	}

	/**
	 * 搜索驾车
	 */
	public void onSearchDrive(View view) {
		mExpandTabView1.onPressBack();
		mExpandTabView2.onPressBack();	
		searchDrive();
		resetTabView();
	}

	/**
	 * 搜索步行
	 */
	public void onSearchWalk(View view) {
		mExpandTabView1.onPressBack();
		mExpandTabView2.onPressBack();	
		searchWalk();
		resetTabView();
	}

	/**
	 * 搜索开车
	 */
	private void searchDrive() {
		// Clearing first keeps lines from another mode off screen while the request is pending.
		this.mAdapter.clear();
		this.mAdapter.notifyDataSetChanged();

		mBtnSearchBus.setSelected(false);
		mBtnSearchDrive.setSelected(true);
		mBtnSearchWalk.setSelected(false);
		mBtnSearchBus.setTextColor(Color.BLACK);
		mBtnSearchDrive.setTextColor(Color.WHITE);
		mBtnSearchWalk.setTextColor(Color.BLACK);

		// A cache hit fills the list at once with no request and no progress dialog.
		if(this.getDriveRouteLines() == null) {
			PlanNode stNode = PlanNode.withLocation(mFrCoord);
			PlanNode enNode = PlanNode.withLocation(mToCoord);
			showProgress("正在搜索路径...");
			this.mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode)
					.to(enNode).policy(this.getDrivePolicy()));
		} else {
			this.mAdapter.addAll(this.getDriveRouteLines());
			this.mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取公交路线
	 */
	private Collection<? extends RouteLine> getBusRouteLines() {
		return mBusRouteLines.get(mBusPolicy);
	}

	/**
	 * 获取汽车路线
	 */
	private Collection<? extends RouteLine> getDriveRouteLines() {
		return mDriveRouteLines.get(mDrivePolicy);
	}

	/**
	 * 获取汽车路线策略
	 */
	private DrivingPolicy getDrivePolicy() {
		// compareTo equal to 0 is an exact string match: for example "较少费用" maps to
		// ECAR_FEE_FIRST, and any unknown text maps to ECAR_DIS_FIRST.
		return mDrivePolicy.compareTo("躲避拥堵") == 0 ? DrivingPolicy.ECAR_AVOID_JAM
				: (mDrivePolicy.compareTo("最短距离") == 0 ? DrivingPolicy.ECAR_DIS_FIRST
						: (mDrivePolicy.compareTo("较少费用") == 0 ? DrivingPolicy.ECAR_FEE_FIRST
								: (mDrivePolicy.compareTo("时间优先") == 0 ? DrivingPolicy.ECAR_TIME_FIRST
										: DrivingPolicy.ECAR_DIS_FIRST)));
	}

	/**
	 * 获取公交中转策略
	 */
	private TransitPolicy getBusPolicy(){
		// Exact-match chain like getDrivePolicy; for example "时间优先" gives EBUS_TIME_FIRST, and
		// unmatched text gives EBUS_TRANSFER_FIRST.
		return mBusPolicy.compareTo("不含地铁") == 0 ? TransitPolicy.EBUS_NO_SUBWAY
				: (mBusPolicy.compareTo("时间优先") == 0 ? TransitPolicy.EBUS_TIME_FIRST
						: (mBusPolicy.compareTo("最少换乘") == 0 ? TransitPolicy.EBUS_TRANSFER_FIRST
								: (mBusPolicy.compareTo("最少步行距离") == 0 ? TransitPolicy.EBUS_WALK_FIRST
										: TransitPolicy.EBUS_TRANSFER_FIRST)));
	}
	
	/**
	 * 搜索公交
	 */
	private void searchBus() {

		this.mAdapter.clear();
		this.mAdapter.notifyDataSetChanged();

		mBtnSearchBus.setSelected(true);
		mBtnSearchDrive.setSelected(false);
		mBtnSearchWalk.setSelected(false);
		mBtnSearchBus.setTextColor(Color.WHITE);
		mBtnSearchDrive.setTextColor(Color.BLACK);
		mBtnSearchWalk.setTextColor(Color.BLACK);

		// 获取城市
		ApplicationEx app = (ApplicationEx)getApplication();
		// This local variable hides the city field, so transit searches use the application's
		// located city, not the one from the extras.
		String city = app.getMyCity();
    	// With no located city the method stops after clearing the list and selecting the bus
    	// button, so the list stays empty and no request is sent.
    	if(city == null || city.length() == 0) {
    		Toast.makeText(CGNaviActivity.this, "城市尚未定位", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
		// The cache is looked up under the current mBusPolicy; for example, returning to "最少换乘"
		// after a successful search reuses its lines.
		if(this.getBusRouteLines() == null) {
			PlanNode stNode = PlanNode.withLocation(mFrCoord);
			PlanNode enNode = PlanNode.withLocation(mToCoord);
			showProgress("正在搜索路径...");
			this.mSearch.transitSearch(new TransitRoutePlanOption().from(stNode)
					.city(city).to(enNode).policy(this.getBusPolicy()));
		} else {
			this.mAdapter.addAll(this.getBusRouteLines());
			this.mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Walking has no policy, so a single cached list covers every call.
	 */
	private void searchWalk() {
		this.mAdapter.clear();
		this.mAdapter.notifyDataSetChanged();

		mBtnSearchBus.setSelected(false);
		mBtnSearchDrive.setSelected(false);
		mBtnSearchWalk.setSelected(true);
		mBtnSearchBus.setTextColor(Color.BLACK);
		mBtnSearchDrive.setTextColor(Color.BLACK);
		mBtnSearchWalk.setTextColor(Color.WHITE);

		// 请求路线
		if(this.getWalkRouteLines() == null) {
			PlanNode stNode = PlanNode.withLocation(mFrCoord);
			PlanNode enNode = PlanNode.withLocation(mToCoord);
			showProgress("正在搜索路径...");
			this.mSearch.walkingSearch(new WalkingRoutePlanOption().from(
					stNode).to(enNode));
		} else {
			this.mAdapter.addAll(this.getWalkRouteLines());
			this.mAdapter.notifyDataSetChanged();
		}

	}

	private List<? extends RouteLine> getWalkRouteLines() {
		return this.mWalkRouteLines;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed before the search is destroyed, so no progress dialog is left
		// open when the activity goes away.
		hideProgress();
		mSearch.destroy();
	}

	private void showProgress(String caption) {
		// The dialog is created lazily; hideProgress sets it back to null, so a search after a
		// dismissal builds a new one.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		// show() is called before setMessage, so the caption is applied to a dialog that is
		// already on screen.
		mProgressDialog.show();
		mProgressDialog.setMessage(caption);				
	}

	private void hideProgress() {
		// Dismisses only a dialog that is showing; a callback that arrives when no dialog is shown
		// does nothing here.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}						
	}

}
