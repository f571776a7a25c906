/*
 * Shows a paged, filterable list of shops for the current city, and opens a shop's detail screen
 * or passes the picked shop to WarAdd.setShop. onCreate reads filter extras from the launching
 * Intent and starts the area request. The area callback starts the category request, and the
 * category callback builds the three filter tabs. onCreate also fires the first shop search.
 * Search rebuilds the server filter list from shared fields (areaFilter, cateFilter, distance,
 * supportYouhui, searchName, isFree, sortFilter) plus the paging fields row and size.
 * shopsCallback either replaces cur_list for the first page or appends to it after a pull-up. Tab
 * picks, pull gestures, the search box and the search screen's result all set those fields first
 * and then call Search.
 */
package com.gardebex.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.Area;
import com.gardebex.app.model.base.AreaSon;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.Shop;
import com.gardebex.app.model.base.ShopCate;
import com.gardebex.app.ui.adapter.ShopAdapter;
import com.gardebex.app.ui.view.ExpandTabView;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.gardebex.app.ui.view.ViewMiddle;
import com.gardebex.app.ui.view.ViewMiddle2;
import com.gardebex.app.ui.view.ViewRight2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements both pull listeners itself, so pull-down and pull-up on pullToRefreshView land in
 * onHeaderRefresh and onFooterRefresh below.
 */
public class ShopList extends Activity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Index 0 is the "全部商区" entry; index i+1 holds area i of areaitems, and its child array holds
	 * that area's sub-area names.
	 */
	private String[][] areaNameChildStr = null;
	private String[] areaNameStr;
	private ImageView bt_back;
	Button btn_filter_region;

	private EditText etSearch;
	private ExpandTabView expandTabView;
	private ShopAdapter ila;

	private TextView imessagebox;
	private ImageView ivDeleteText;

	private API mApi;

	private PullToRefreshView pullToRefreshView;

	/**
	 * Parallel to shopCateValueStr: slot 0 is "全部分类" and slot i+1 is category i of shopcateitems.
	 */
	private String[] shopCateNameStr;

	private String[] shopCateValueStr;

	private TextView tv_search;

	private ViewMiddle viewArea;
	private ViewMiddle2 viewMiddle;
	private ViewRight2 viewRight;

	private ListView listIncidents = null;

	private List<ShopCate> shopcateitems = new ArrayList<ShopCate>();
	private List<Area> areaitems = new ArrayList<Area>();
	private List<Shop> shopItems = new ArrayList<Shop>();
	/**
	 * The list the adapter shows and that item clicks index into; after a first-page load it is
	 * the same object as shopItems.
	 */
	public List<Shop> cur_list = new ArrayList<Shop>();
	private Shop shopItem = new Shop();
	/**
	 * An empty filter string means Search adds no filter for it; sortFilter starts at "sort",
	 * matching the first sort tab title.
	 */
	String areaFilter = "";
	String cateFilter = "";
	String show_text = "";
	String area_name = "";
	String sortFilter = "sort";

	/**
	 * The order here fixes each tab's index: 0 is area, 1 is category and 2 is sort. getPositon
	 * and the switch in onRefresh both rely on it.
	 */
	private ArrayList<View> mViewArray;

	// tag : 系统推荐:sort 离我最近:distance 人气最高:bkNum 评价最好:rate 最近更新:updateTime
	private String[] sortStr = { "系统推荐", "离我最近", "人气最高", "评价最好", "最近更新" };
	/**
	 * Parallel to sortStr; onRefresh turns the picked sort index into the value sent as the sort
	 * field.
	 */
	private String[] sortValueStr = { "sort", "distance", "bkNum", "rate",
			"updateTime" };
	
	/**
	 * Passed as the first paging argument and moved by size: 1, then 16, then 31 on successive
	 * pull-ups; reset to 1 for every new query.
	 */
	private int row = 1;
	private int size = 15;
	/**
	 * True from a pull-up until its response arrives, so onSucess appends the page instead of
	 * replacing the list.
	 */
	private boolean isPullUp = false;
	/**
	 * While false, shopsCallback.onstart shows the loading text. Success and pull gestures set it
	 * true, so pulls rely on the pull view's own indicator.
	 */
	private boolean isShow = false;
	/**
	 * Becomes 1 when the Intent carries any "isFree" string extra (its value is not read), which
	 * adds an isFree filter.
	 */
	private int isFree=0;
	private String distance="";
	private String shopCateString="";
	private String supportYouhui = "";
	private String searchName = "";
	private Gson gson;
	private List<FilterInfo> lfi;
	private ArrayList<String> mTextArray;
	float[] jwd;
	private List<AreaSon> listAreaSons;
	/**
	 * Value 2 (from the Intent) makes an item click hand the shop to WarAdd and close; any other
	 * value opens the detail screen.
	 */
	private int addWar=1;

	
	/**
	 * Collections are created here, before onCreate runs, so Search and the tab builders can use
	 * them at once.
	 */
	public ShopList() {
		this.gson = new Gson();
		this.lfi = new ArrayList<FilterInfo>();
		this.mViewArray = new ArrayList<View>();
		this.mTextArray = new ArrayList<String>();
		this.listAreaSons = new ArrayList<AreaSon>();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 rebinds the adapter and refreshes it, message 3 shows the no-record toast,
			// and messages 2 and 4 do nothing.
			switch (msg.what) {
			case 1:
				// 载入数据
				ShopList.this.listIncidents.setAdapter(ShopList.this.ila);
				ShopList.this.ila.notifyDataSetChanged();
				break;
			case 2:

				break;
			case 3:
				Toast.makeText(ShopList.this, R.string.norecord, Toast.LENGTH_LONG).show();
				break;
			case 4:
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

	};
	/**
	 * Receives every shop page request from Search; row and isPullUp, read at response time,
	 * decide between replacing and appending.
	 */
	private APICallback shopsCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			if(isShow==false) {
				ShopList.this.imessagebox.setVisibility(View.VISIBLE);
				ShopList.this.imessagebox.setText("正在加载数据...");
			}
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog,Bundle data) {
			// Hidden first; it is shown again below only when a first page comes back empty.
			ShopList.this.imessagebox.setVisibility(View.GONE);
			try {
				if (response.getString("success").equals("true")) {
					// 通过Gson将json串转化为List<Vo>
					ShopList.this.shopItems = ShopList.this.gson.fromJson(
							 response.getJSONArray("data").toString(),
							new TypeToken<List<Shop>>() {
							}.getType());
					// For the first page cur_list becomes shopItems itself and isPullUp is
					// cleared, so the loop below adds nothing twice.
					if (row == 1) {
						cur_list = shopItems;
						isPullUp = false;
					}
					// Counted before the loop; zero selects the empty-result message below.
					int sizes = ShopList.this.shopItems.size();
					for (int i = 0; i < shopItems.size(); i++) {
						shopItem = shopItems.get(i);
						if (shopItem.getImgUrl() != null
								&& !shopItem.getImgUrl().trim().equals("")) {
							String imgUrlString = shopItem.getImgUrl();
							// Relative image paths get ApplicationEx.ipOfIMG in front, e.g.
							// "/img/a.jpg" becomes ipOfIMG + "/img/a.jpg"; values starting "http"
							// stay as they are.
							if (!(imgUrlString.substring(0, 4).equals("http"))) {
								shopItem.setImgUrl(ApplicationEx.ipOfIMG
										+ imgUrlString);
							}
						}
						// During a pull-up each shop of the new page is appended to the list
						// already shown.
						if (isPullUp) {
							cur_list.add(shopItem);
						}
					}
					ila.setListItems(cur_list);
					// Only a first page reattaches the adapter; appended pages just notify it.
					if (row == 1) {
						listIncidents.setAdapter(ila);
					}
					ila.notifyDataSetChanged();

					// Both indicators are closed because either gesture may have started this
					// load.
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
					
					// An empty page shows a short toast when paging, but the overlay text when it
					// is the first page.
					if (isPullUp) {
						if (sizes == 0) {
							Toast.makeText(ShopList.this, "没有更多数据了!", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						if (sizes == 0) {
							ShopList.this.imessagebox.setVisibility(View.VISIBLE);
							ShopList.this.imessagebox.setText("没有查询到相关数据!");
						}
					}

					isShow=true;
					isPullUp = false;

				}

			} catch (Exception e) {
				// Parse errors are only printed; no message is shown and the list stays as it was.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String errmes,
				ProgressDialog mProgressDialog,Bundle data) {
			// Failure always shows the overlay text, even during pulls.
			ShopList.this.imessagebox.setVisibility(View.VISIBLE);
			ShopList.this.imessagebox.setText("数据加载失败,请稍候重试");
			// with no network this comes at once, from onCreate, before the pull view is set
			if (pullToRefreshView != null) {
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
			}
			// Undoes the row advance from onFooterRefresh, e.g. 16 back to 1, so the next pull-up
			// asks for the same page again.
			if (isPullUp && row > 1) {
				row -= size;
			}
			isPullUp = false;
		}
	};

	/**
	 * First step of the menu load; success chains into the category request.
	 */
	private APICallback areasCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog,Bundle data) {
			try {
				if (response.getString("success").equals("true")) {
					// 通过Gson将json串转化为List<Vo>
					ShopList.this.areaitems = ShopList.this.gson.fromJson(
							response.getJSONArray("data").toString(),
							new TypeToken<List<Area>>() {
							}.getType());
					// The category request (pid = -1, sorted by sortId ascending) is sent only
					// after the areas arrive, so both lists are ready when the tabs are built.
					ShopList.this.mApi.getShopCates(ShopList.this.mApi.iniMyJson(null,ShopList.this.mApi.iniFilterInfo("pid", "=", "-1"), ShopList.this.mApi.iniSortInfo("sortId", "ASC"), null, null),ShopList.this.shopCatesCallback);

				}

			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(String errmes,
				ProgressDialog mProgressDialog,Bundle data) {
		}
	};
	
	/**
	 * Last step of the menu load: stores the categories and builds the tabs and their listeners.
	 */
	private APICallback shopCatesCallback = new APICallback() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog,Bundle data) {
			try {
				if (response.getString("success").equals("true")) {
					// 通过Gson将json串转化为List<Vo>
					ShopList.this.shopcateitems = ShopList.this.gson.fromJson(
							response.getJSONArray("data").toString(),
							new TypeToken<List<ShopCate>>() {
							}.getType());

					// Must run before initListener_area, which attaches listeners to the views
					// created here.
					ShopList.this.initTabView_area();
					ShopList.this.initListener_area();

					// An empty category list shows a message, but the tabs are still built with
					// only the "全部分类" entry.
					if (ShopList.this.shopcateitems.size() == 0) {
						ShopList.this.imessagebox.setVisibility(View.VISIBLE);
						ShopList.this.imessagebox.setText("没有查询到相关数据");
					}
				}

			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(String errmes,
				ProgressDialog mProgressDialog,Bundle data) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shops_list);

		this.mApi = new API(this);

		// Keeps the keyboard closed when the screen opens, even though etSearch is on it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.tv_search = (TextView) this.findViewById(R.id.tv_search);

		// Request code 1001 is matched in onActivityResult, which applies the returned search
		// term.
		tv_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ShopList.this, SearchDictionary.class);
				startActivityForResult(intent, 1001);

			}
		});

		this.imessagebox = (TextView) this.findViewById(R.id.imessagebox);
		
		final Intent intent = this.getIntent();
		this.bt_back = (ImageView) this.findViewById(R.id.return_list);
		this.bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopList.this.finish();
			}
		});
		
		this.listIncidents = (ListView) this.findViewById(R.id.lv_shoplist);
		this.listIncidents.setDivider(this.getResources().getDrawable(
				R.color.background)); // 设置间隔背景色
		this.listIncidents.setDividerHeight(15); // 设置间隔高度

		this.ila = new ShopAdapter(this);
		// 根据传值执行 搜索 或 获取周围场馆
		if (getIntent().getStringExtra("searchName") != null) {
			this.searchName = getIntent().getStringExtra("searchName");
			tv_search.setText(searchName);
		}
		
		// Any non-null string switches the free filter on.
		if (getIntent().getStringExtra("isFree") != null) {
			isFree = 1;
		}
		
		if (getIntent().getStringExtra("distance") != null) {
			distance = getIntent().getStringExtra("distance");
		}
		
		// The default 1 means a missing extra leaves addWar at 1.
		if (getIntent().getIntExtra("addWar",1) != 1) {
			addWar = getIntent().getIntExtra("addWar",1);
		}
		
		// The category from the Intent seeds both the category filter and, in initTabView_area,
		// the category tab title.
		if (getIntent().getStringExtra("shopCateString") != null) {
			shopCateString = getIntent().getStringExtra("shopCateString");
			cateFilter=shopCateString;
		}
		
		if (getIntent().getStringExtra("supportYouhui") != null) {
			supportYouhui = getIntent().getStringExtra("supportYouhui");
		}
		
		// The adapter gets these flags before any data arrives.
		ila.setIsFree(isFree);
		ila.setSupportYouhui(supportYouhui);
		
		// Search runs here, before pullToRefreshView is looked up below.
		iniMenu();
		Search();
		
		listIncidents.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int positions, long id) {
				// positions indexes cur_list, which is also the adapter's item list.
				shopItem = cur_list.get(positions);
				if (addWar==2){
					WarAdd.setShop(shopItem.getID()+"", shopItem.getShopName());
					ShopList.this.finish();
				} else {
					// The detail screen receives the shop's fields as extras instead of loading
					// them again.
					Intent intent = new Intent(ShopList.this,ChangGuanDetail.class);
					intent.putExtra("shopId", shopItem.getID());
					intent.putExtra("shopName", shopItem.getShopName());
					intent.putExtra("project", shopItem.getProject());
					intent.putExtra("address", shopItem.getAddress());
					intent.putExtra("detail", shopItem.getDetail());
					intent.putExtra("phone", shopItem.getPhone());
					intent.putExtra("ratings",shopItem.getRatings());
					ShopList.this.startActivity(intent);
				}
			}

		});

		// Routes the pull gestures to onHeaderRefresh and onFooterRefresh of this activity.
		this.pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_shoplist);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		
		this.ivDeleteText = (ImageView) this.findViewById(R.id.ivDeleteText);
		this.etSearch = (EditText) findViewById(R.id.etSearch);

		this.ivDeleteText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the box has text.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});

		etSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the search key is consumed; returning false for other actions leaves them
				// to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) etSearch
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					searchName = etSearch.getText().toString();
					// 新的搜索从第一页开始
					row = 1;
					Search();
					flag = true;
				}

				return flag;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds the filter list from scratch on every call, so only the current field values are
	 * sent.
	 */
	public void Search() {
		
		lfi.clear();

		// The cate = -1 and current cityName filters are always sent.
		lfi.add(mApi.iniFilterInfo("cate", "=", "-1"));
		lfi.add(mApi.iniFilterInfo("cityName", "=", ApplicationEx.cityName));

		if (!areaFilter.equals("")) {
			lfi.add(mApi.iniFilterInfo("areaText", "like", areaFilter));
		}
		if (!cateFilter.equals("")) {
			lfi.add(mApi.iniFilterInfo("project", "like", cateFilter));
		}
		if (!distance.equals("")) {
			lfi.add(mApi.iniFilterInfo("distance", "=", distance));
		}
		if (!supportYouhui.equals("")) {
			lfi.add(mApi.iniFilterInfo("supportYouhui", "=", supportYouhui));
		}
		
		if (!searchName.equals("")) {
			lfi.add(mApi.iniFilterInfo("name", "like", searchName));
		}
		// Coordinate filters are added only when ApplicationEx.location is known.
		if (ApplicationEx.location != null) {
			lfi.add(mApi.iniFilterInfo("lng", "=",
					String.valueOf(ApplicationEx.location.getLatitude())));
			lfi.add(mApi.iniFilterInfo("lat", "=",
					String.valueOf(ApplicationEx.location.getLongitude())));
		}
		
		if (isFree == 1) {
			lfi.add(mApi.iniFilterInfo("isFree", "=", "1"));
		}
		
		((ApplicationEx) this.getApplication()).getMyCoord();
		// Requests page row with size items, sorted by sortFilter descending; the answer goes to
		// shopsCallback.
		this.mApi.getShops(this.mApi.iniMyJsonByFilterList(mApi.iniPageInfo(String.valueOf(row), String.valueOf(size)), 
				lfi, mApi.iniSortInfo(sortFilter, "DESC"), null), this.shopsCallback);
	}

	public void onClickHome(View v) {
		ShopList.this.goHome(this);
	}

	/**
	 * Empties the adapter, drops the list view reference and closes the screen.
	 */
	protected void goHome(Context context) {
		ila.removeItems();
		ila.notifyDataSetChanged();
		listIncidents = null;
		finish();
	}

	/**
	 * Resets isShow so the next load shows the overlay. Each tab view passes itself to onRefresh
	 * so getPositon can find its tab.
	 */
	private void initListener_area() {

		isShow = false;

		viewArea.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String showText,int position,int subposition) {
				onRefresh(viewArea, showText, position, subposition);
			}
		});

		viewMiddle.setOnSelectListener(new ViewMiddle2.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText,int position,int subposition) {
				onRefresh(viewMiddle, showText, position, subposition);
			}
		});

		viewRight.setOnSelectListener(new ViewRight2.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText,int position,int subposition) {
				onRefresh(viewRight, showText, position, subposition);
			}
		});

	}

	/**
	 * The selector's group index arrives as subposition and its child index as position. The
	 * method closes the open tab, updates its title, maps the pick into a filter field, clears the
	 * list and reloads from the first page.
	 */
	private void onRefresh(View view, String showText, int subposition,int position) {
		expandTabView.onPressBack();
		
		int positon = getPositon(view);
		
		if (positon >= 0) {
			if (!expandTabView.getTitle(positon).equals(showText)) {
				expandTabView.setTitle(showText, positon);
			}
		}
		switch (positon) {
		case 0:
			// Under "附近" the child text minus its last character becomes distance; for example a
			// child "1000米" gives "1000". The area filter is cleared, so the two filters never
			// combine.
			if (areaNameStr[subposition].equals("附近")) {
				distance = areaNameChildStr[subposition][position].substring(0,
						areaNameChildStr[subposition][position].length() - 1);
				areaFilter = "";
			}else if (areaNameStr[subposition].equals("全部商区")){
				areaFilter = "";
				distance = "";
			}
			else {
				// Any other group uses the picked sub-area name as a like filter on areaText.
				areaFilter = areaNameChildStr[subposition][position];
				distance = "";
			}
			break;
		case 1:
			// Picking "全部分类" removes the category filter; other picks match project with the
			// category name.
			if (shopCateNameStr[subposition].equals("全部分类")) {
				cateFilter = "";
			} else {
				cateFilter = shopCateNameStr[subposition];
			}
			break;
		case 2:
			// Only the sort field changes; the filters are kept.
			sortFilter = sortValueStr[subposition];
			break;
		}
		
		// Clears and rebinds the list so old results vanish before the new first page arrives.
		if (cur_list != null) {
			cur_list.clear();
			ila.setListItems(cur_list);
			listIncidents.setAdapter(ila);
			ila.notifyDataSetChanged();
		}
		// Makes the loading overlay appear for the reload.
		isShow = false;
		// 筛选条件变化后从第一页重新加载
		row = 1;

		Search();
	}

	/**
	 * Compares by identity and returns -1 for a view not in mViewArray. Then no title changes and
	 * no switch case in onRefresh matches.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Loads the areas under ApplicationEx.cityPid, sorted by sortId ascending; the rest of the
	 * menu load follows from areasCallback.
	 */
	public void iniMenu() {
		this.mApi.getAreas(this.mApi.iniMyJson(null, this.mApi.iniFilterInfo("pid", "=", ApplicationEx.cityPid), this.mApi.iniSortInfo("sortId", "ASC"), null, null),
				this.areasCallback);
	}

	/**
	 * The views are built first, then added in tab order 0, 1, 2. mTextArray holds their titles in
	 * the same order.
	 */
	private void initTabView_area() {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);

		setShopAreaView();
		setShopCateView();
		setSortView();

		mViewArray.add(viewArea);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);

		mTextArray.clear();
		// The area title is "全部商区" with no area or distance. A distance from the Intent shows as
		// distance plus "米"; otherwise area_name is shown.
		if (area_name.equals("") && distance.equals("")) {
			mTextArray.add("全部商区");
		} else if (!distance.equals("")) {
			mTextArray.add(distance + "米");
		} else {
			mTextArray.add(area_name);
		}
		// The category from the Intent becomes the title once and is then cleared.
		if (shopCateString.equals("")) {
			mTextArray.add("全部分类");
		} else {
			mTextArray.add(shopCateString);
			shopCateString = "";
		}
		// The sort title matches sortStr[0], which pairs with the default sortFilter "sort".
		mTextArray.add("系统推荐");
		expandTabView.setValue(mTextArray, mViewArray);

	}

	/**
	 * 设置商圈区域View
	 */
	public void setShopAreaView() {

		// Arrays are one longer than areaitems; for example 3 areas give length 4, with slot 0 for
		// the all-areas entry.
		viewArea = new ViewMiddle(this, 1);
		areaNameStr = new String[areaitems.size() + 1];
		areaNameChildStr = new String[areaitems.size() + 1][];
		for (int i = 0; i < areaitems.size(); i++) {
			areaNameStr[i+1] = areaitems.get(i).getShopArea();
			this.listAreaSons.clear();
			listAreaSons = areaitems.get(i).getAreaSons();
			areaNameChildStr[i+1] = new String[listAreaSons.size()];
			for (int j = 0; j < listAreaSons.size(); j++) {
				areaNameChildStr[i+1][j] = listAreaSons.get(j).getShopArea();
			}
		}
		
		// Slot 0 is filled after the loop with the single child "全部商区", so picking it clears the
		// area filters in onRefresh.
		areaNameStr[0]="全部商区";
		areaNameChildStr[0]=new String[1];
		areaNameChildStr[0][0]="全部商区";
		
		viewArea.setValue(areaNameStr, areaNameChildStr);
	}

	/**
	 * 设置商圈分类View
	 */
	public void setShopCateView() {
		// Same one-extra layout as the area arrays; values are category IDs as strings, and slot 0
		// holds "全部分类" in both arrays.
		shopCateNameStr = new String[shopcateitems.size() + 1];
		shopCateValueStr = new String[shopcateitems.size() + 1];
		for (int i = 0; i < shopcateitems.size(); i++) {
			shopCateNameStr[i+1] = shopcateitems.get(i).getCateName();
			shopCateValueStr[i+1] = shopcateitems.get(i).getID()+"";
		}
		
		shopCateNameStr[0]="全部分类";
		shopCateValueStr[0]="全部分类";
		
		viewMiddle = new ViewMiddle2(this, shopCateNameStr, shopCateValueStr);
	}

	/**
	 * The sort tab uses the fixed sortStr and sortValueStr pair.
	 */
	public void setSortView() {
		viewRight = new ViewRight2(this, sortStr, sortValueStr);
	}

	/**
	 * Moves row forward by size, e.g. 1 to 16. isPullUp makes the response append; onFailure moves
	 * row back.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		row += size;
		isPullUp = true;
		isShow = true;
		Search();
	}

	/**
	 * Reloads the first page without clearing first; onSucess replaces cur_list when it arrives.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		row = 1;
		isShow = true;
		Search();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d("ShopList", "onActivityResult-requestCode:"+requestCode+"--resultCode:"+resultCode);
		
		switch (requestCode) {
		// Result of the SearchDictionary screen opened from tv_search.
		case 1001:
			if (resultCode == RESULT_OK) {
				// A new search term resets every filter except sortFilter and starts from the
				// first page.
				if (data.getStringExtra("searchName") != null) {
					
					this.searchName = data.getStringExtra("searchName");
					tv_search.setText(searchName);
					
					row = 1;
					areaFilter = "";
					cateFilter = "";
					distance = "";
					supportYouhui="";
					isFree=0;

					Search();
				}
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * The view's tag holds an image URL; with no tag nothing happens. If the drawable's bounds
	 * equal ApplicationEx.bWidth by bHeight, the real image is loaded from the URL. Otherwise the
	 * detail screen opens for the cur_list entry whose index equals the view's id.
	 */
	public void ImageViewonClick(View view) {
		ImageView image = ((ImageView) view);
		final int width = image.getDrawable().getBounds()
				.width();
		final int height = image.getDrawable().getBounds()
				.height();

		if (view.getTag() == null || view.getTag().toString().length() <= 0) {

		} else {
			final String imageUrl = view.getTag().toString();
			if (width == ApplicationEx.bWidth && height == ApplicationEx.bHeight) {
				// Network downloads are allowed just for this load; the listener denies them again
				// after completion or failure.
				ImageLoader.getInstance().denyNetworkDownloads(false);
				ImageLoader.getInstance().displayImage(imageUrl,
						(ImageView) view, null, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								ImageLoader.getInstance().denyNetworkDownloads(
										true);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ImageLoader.getInstance().denyNetworkDownloads(
										true);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});

			} else {
				// 不为真实图片,需要跳转到场馆详情
				shopItem = cur_list.get(view.getId());
				Intent intent = new Intent(this, ChangGuanDetail.class);
				intent.putExtra("shopId", shopItem.getID());
				intent.putExtra("shopName",shopItem.getShopName());
				intent.putExtra("project", shopItem.getProject());
				intent.putExtra("address", shopItem.getAddress());
				intent.putExtra("detail", shopItem.getDetail());
				intent.putExtra("phone", shopItem.getPhone());
				intent.putExtra("ratings", shopItem.getRatings());
				this.startActivity(intent);
			}
		}
	}
}
