/*
 * Searches shops by a typed name, shows the results in a pull-to-refresh list and keeps a private
 * history of distinct search terms. A search from the button or the keyboard's search action
 * resets paging, calls Search to build a filter list and send it through API, and then records the
 * term. A header pull reloads the first page and a footer pull requests the next. The shared
 * callback replaces the list on the first page and appends on later ones, with row and isPullUp
 * carrying paging state between request and callback. Tapping a row opens ChangGuanDetail with
 * that shop's fields.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.model.base.FilterInfo;
import com.gardebex.app.model.base.Shop;
import com.gardebex.app.ui.adapter.ShopAdapter;
import com.gardebex.app.ui.view.PullToRefreshView;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchList extends Activity implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private ListView listIncidents = null;

	/**
	 * Holds only the most recent response's shops; cur_list is what the adapter shows and grows
	 * across pages.
	 */
	private List<Shop> shopItems = new ArrayList<Shop>();
	private List<Shop> cur_list = new ArrayList<Shop>();
	private String areaFilter = "";
	private String cateFilter = "";
	private String sortFilter = "sort";
	/**
	 * Paging start sent with each request: 1 for the first page, then advanced by size on each
	 * footer pull, so with size 15 the second request sends 16 and the third 31.
	 */
	private int row = 1;
	private int size = 15;
	private ShopAdapter ila;
	/**
	 * Set by a footer pull so the callback appends to cur_list instead of replacing it; cleared
	 * after success or failure.
	 */
	private boolean isPullUp = false;
	/**
	 * Search adds an isFree filter only when this is 1, and supportYouhui only when non-empty;
	 * both are also handed to the adapter.
	 */
	private int isFree = 0;
	private String distance = "";
	private String supportYouhui = "";
	private String searchName = "";
	
	private API mApi;
	private Shop shopItem;
	
	private PullToRefreshView pullToRefreshView;
	private EditText etSearch;
	private ImageView ivDeleteText;
	private Button btn_search;
	
	/**
	 * The "gcSearch" preferences store the history as keys search0, search1, ... plus a count
	 * under shareCount.
	 */
	private static final String SHARECOUNT = "shareCount";
	private static final String SEARCH_PREFIX = "search";
	private SharedPreferences share;
	private SharedPreferences.Editor editor;

	private static final int MODE = MODE_PRIVATE;
	private String[] searchs;
	private int shareCount = 0;

	private View.OnClickListener searchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gcSearch();
		}
	};
	/**
	 * Returns true only for the search action so the event is consumed; false lets other actions
	 * get their default handling.
	 */
	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean result = true;
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				gcSearch();
			} else {
				result = false;
			}
			return result;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);

		mApi = new API(this);
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);// 键盘一直显示

		initView();

		// Loads the stored count and builds searchs before any new search is saved, since
		// saveShare writes at index shareCount.
		share = getSharedPreferences("gcSearch", MODE);
		editor = share.edit();
		getShareCount();
		shareAdaptation();

		ila = new ShopAdapter(this);
		ila.setIsFree(isFree);
		ila.setSupportYouhui(supportYouhui);

		listIncidents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int positions, long id) {
				// The index is taken from cur_list, the list last given to the adapter, so
				// positions match the displayed rows.
				shopItem = cur_list.get(positions);
				Intent intent = new Intent(SearchList.this, ChangGuanDetail.class);
				intent.putExtra("shopId", shopItem.getID());
				intent.putExtra("shopName", shopItem.getShopName());
				intent.putExtra("project", shopItem.getProject());
				intent.putExtra("address", shopItem.getAddress());
				intent.putExtra("detail", shopItem.getDetail());
				intent.putExtra("phone", shopItem.getPhone());
				intent.putExtra("ratings", shopItem.getRatings());
				startActivity(intent);
			}
		});
	}

	private void getShareCount() {
		shareCount = share.getInt(SHARECOUNT, 0);
	}

	/**
	 * Rereads the count and fills searchs newest first: with a count of 3, searchs[0] is search2,
	 * searchs[1] search1 and searchs[2] search0. With a count of 0, searchs is left unchanged.
	 */
	private void shareAdaptation() {
		getShareCount();
		if (shareCount > 0) {
			searchs = new String[shareCount];
			for (int i = shareCount - 1, j = 0; i >= 0; i--, j++) {
				searchs[j] = share.getString(SEARCH_PREFIX + i, null);
			}

		}
	}

	private void saveShare(String search) {
		// 如果搜索记录不存在，则存入；否则不存储
		boolean isNew = true;
		// Scans every stored key; a term already present, an empty one included, is not written
		// again.
		for (int i = 0; i < shareCount; i++) {
			if (TextUtils.equals(share.getString(SEARCH_PREFIX + i, null),
					search)) {
				isNew = false;
				break;
			}
		}
		if (isNew) {
			// The new term goes to the next free index and the count is bumped in the same commit;
			// shareAdaptation then refreshes shareCount so the next save uses the following index.
			editor.putString(SEARCH_PREFIX + shareCount, search);
			editor.putInt(SHARECOUNT, shareCount + 1);
			editor.commit();
			shareAdaptation();
		}

	}

	private void gcSearch() {

		InputMethodManager inputMethodManager = (InputMethodManager) etSearch
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);

		// Hides the keyboard using the focused view's window token before running the search.
		inputMethodManager.hideSoftInputFromWindow(
				this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		searchName = etSearch.getText().toString();
		// Resetting row to 1 makes the callback replace cur_list rather than append. saveShare is
		// called unconditionally after Search, so the term is recorded even when the request
		// fails.
		row = 1;
		Search();
		saveShare(searchName);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		listIncidents = (ListView) findViewById(R.id.lv_shoplist);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptrv_shoplist);

		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);

		ivDeleteText = (ImageView) findViewById(R.id.img_delete);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(searchClick);
		ivDeleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		etSearch.addTextChangedListener(searchWatcher);
		etSearch.setOnEditorActionListener(editorListener);

	}

	/**
	 * Builds the filters: cate "=" -1 and the current city are always sent. Area, category,
	 * distance, supportYouhui and name are added only when non-empty, location values only when
	 * ApplicationEx.location is set, and isFree only when it is 1. The request carries row, size
	 * and a descending sort on sortFilter.
	 */
	public void Search() {
		List<FilterInfo> lfi = new ArrayList<FilterInfo>();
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
		
		if (ApplicationEx.location != null) {
		lfi.add(mApi.iniFilterInfo("lng", "=", ApplicationEx.location.getLatitude()+""));
		lfi.add(mApi.iniFilterInfo("lat", "=", ApplicationEx.location.getLongitude()+""));
		}
		
		if (isFree == 1) {
			lfi.add(mApi.iniFilterInfo("isFree", "=", "1"));
		}

		// getMyCoord is called on the application before the request is issued.
		ApplicationEx mApp = (ApplicationEx) getApplication();
		mApp.getMyCoord();
		mApi.getShops(mApi.iniMyJsonByFilterList(mApi.iniPageInfo(
				row + "",
				size + ""), lfi, mApi.iniSortInfo(
				sortFilter, "DESC"), null), shopsCallback);

	}

	public void onClickHome(View v) {
		goHome(this);
		return;
	}

	protected void goHome(Context context) {
		// Empties the adapter and refreshes the list before the activity finishes.
		ila.removeItems();
		ila.notifyDataSetChanged();
		listIncidents = null;
		finish();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Advances the page start by one page size and flags the request as a pull-up so results
		// are appended.
		row += size;
		isPullUp = true;
		Search();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull reloads from the first page, replacing the list.
		row = 1;
		Search();
	}

	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The delete icon shows only while the field has text.
			if (s.length() == 0) {
				ivDeleteText.setVisibility(View.GONE);
			} else {
				ivDeleteText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private APICallback shopsCallback = new APICallback() {
		@Override
		public void onstart(ProgressDialog mProgressDialog) {
			mProgressDialog.show();
			mProgressDialog.setMessage("正在加载...");
		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			// The dialog is closed before the response is read.
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			try {
				String success = response.getString("success");
				// Only a response whose success field is the string "true" changes the list;
				// otherwise the list and refresh indicators stay as they were.
				if (success.equals("true")) {
					// -------------------json串转换为列表--api代码
					Gson gson = new Gson();
					shopItems = gson.fromJson(response.getJSONArray("data").toString(),
							new TypeToken<List<Shop>>() {}.getType());
					// On the first page the parsed list itself becomes cur_list, so the URL
					// rewrites below apply directly to the shown items.
					if (row == 1) {
						cur_list = shopItems;
					}
					for (int i = 0; i < shopItems.size(); i++) {
						shopItem = shopItems.get(i);
						if (shopItem.getImgUrl() != null
								&& !shopItem.getImgUrl().trim().equals("")) {
							String imgUrlString = shopItem.getImgUrl();
							// Image paths not starting with http are treated as relative and
							// prefixed with ApplicationEx.ipOfIMG.
							if (!imgUrlString.substring(0, 4)
									.equals("http")) {
								shopItem.setImgUrl(ApplicationEx.ipOfIMG
										+ imgUrlString);
							}
						}

						// Each new shop is appended only for a footer load past the first page.
						if (isPullUp && row != 1) {
							cur_list.add(shopItems.get(i));
						}
					}
					isPullUp = false;
					ila.setListItems(cur_list);
					// The adapter is attached only on the first page; later pages just notify it
					// of the grown list.
					if (row == 1) {
						listIncidents.setAdapter(ila);
					}
					ila.notifyDataSetChanged();
					// Both indicators are completed because this one callback serves header and
					// footer loads.
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {

			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			// Undoes the footer's advance so the next pull asks for the same page again; for
			// example, row 16 drops back to 1.
			if (isPullUp) {
				row -= size;
				isPullUp = false;
			}
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		}
	};

	public void btnBack(View v) {
		finish();
	}
}
