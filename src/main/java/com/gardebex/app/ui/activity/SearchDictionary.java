/*
 * Lets the user search either shops or cities, and keeps a history of up to ten searched names in
 * SharedPreferences. When the launching intent carries a "city_list" extra the screen runs in city
 * mode (type 1): typing filters that list locally, and picking a name stores it as the current
 * city. Otherwise each text change sends a shop-name query whose results replace the list, and a
 * chosen name goes back to the caller as the activity result. History lives under keys
 * search1..searchN, oldest first, with the count under shareCount. saveShare and the two reOrder
 * methods keep that order, and goSearch always ends the activity.
 */
package com.gardebex.app.ui.activity;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.gardebex.app.model.base.Shop;
import com.gardebex.app.ui.view.City;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SearchDictionary extends Activity implements View.OnClickListener {
	private EditText etSearch;
	private ListView lvHistory;
	/**
	 * 运动项目
	 */
	public static final String[] gardebexProjects = new String[] { "游泳", "篮球",
			"足球", "羽毛球", "网球", "健身", "乒乓球" };
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private Context context;
	private String searchName;
	/**
	 * Number of stored history entries, matching the highest searchN key; saveShare caps it at 10.
	 */
	private int shareCount = 0;
	private List<Map<String, String>> list, historyList, webList;
	private SimpleAdapter adapter;
	private ImageView ivDeleteText;
	private TextView tvHistoryClear;
	private API api;
	/**
	 * History as read at start, with historys[k] holding key search(k+1), so index 0 is the oldest
	 * entry; saveShare scans it for duplicates.
	 */
	private String[] historys;
	private List<City> cities = new ArrayList<City>();
	/**
	 * 0 for shop search, 1 for city mode.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_dictionary);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		context = getApplicationContext();
		api = new API(this);
		share = getSharedPreferences("gcSearch", MODE_PRIVATE);
		// getParcelableArrayListExtra returns null when the extra is absent, so only a caller
		// passing city_list switches to city mode and to the separate "city" preferences file.
		if (getIntent().<City>getParcelableArrayListExtra(
				"city_list") != null) {
			type = 1;
			share = getSharedPreferences("city", MODE_PRIVATE);
			cities = getIntent().getParcelableArrayListExtra("city_list");
		}
		// The editor is created after the file is chosen, so all writes go to the file this mode
		// reads from.
		editor = share.edit();
		// initView must run before getShare, which uses tvHistoryClear.
		initView();
		getShare();
	}

	/**
	 * 从share里面得到的搜索记录个数
	 */
	private void getShareCount() {
		shareCount = share.getInt("shareCount", 0);
	}

	/**
	 * SharedPreferences得到用户搜索历史
	 */
	private void getShare() {
		historyList = new ArrayList<Map<String, String>>();
		getShareCount();
		if (shareCount > 0) {
			historys = new String[shareCount];
			// The clear action is enabled only when there are entries; clearClick removes it
			// again.
			tvHistoryClear.setOnClickListener(this);
			// Reading from shareCount down to 1 puts the newest entry first in the displayed list,
			// while historys keeps oldest-first order. For example, search1=A and search2=B give
			// the list B, A and historys [A, B].
			for (int i = shareCount; i > 0; i--) {
				String sha = share.getString("search" + i, null);
				historys[i - 1] = sha;
				Map<String, String> map = new HashMap<String, String>();
				map.put("search", sha);
				historyList.add(map);
			}
			listShow();
		} else {
			tvHistoryClear.setText("无搜索记录！");
		}
	}

	/**
	 * 存搜索名
	 */
	private void saveShare() {
		// TextUtils.equals treats a null searchName as different from "", so only an empty string
		// is skipped.
		if (!TextUtils.equals("", searchName)) {
			if (shareCount != 0) {
				// At the cap only the first 10 slots are checked: a repeated name moves to the end
				// via reOrder(i), and a new name drops the oldest via reOrder().
				if (shareCount >= 10) {
					boolean b = true;
					for (int i = 0; i < 10; i++) {
						if (TextUtils.equals(searchName, historys[i])) {
							reOrder(i);
							b = false;
							break;
						}
					}
					if (b) {
						reOrder();
					}
				} else {
					boolean b = true;
					for (int i = 0; i < shareCount; i++) {
						if (TextUtils.equals(searchName, historys[i])) {
							reOrder(i);
							b = false;
							break;
						}
					}
					// Below the cap a new name is appended as search(shareCount+1), and the new
					// count is written with it.
					if (b) {
						shareCount++;
						editor.putInt("shareCount", shareCount);
						editor.putString("search" + shareCount, searchName);
					}
				}
			} else {
				tvHistoryClear.setText("清除搜索记录...");
				shareCount++;
				editor.putInt("shareCount", shareCount);
				editor.putString("search" + shareCount, searchName);
			}
			editor.commit();
		}
	}

	/**
	 * 重新排序：去掉最早的记录，新记录放到最后
	 */
	private void reOrder() {
		// Each key i takes the value of key i+1 read from share, which still holds the committed
		// values because editor writes are not visible until commit. For example, 10 entries A..J
		// become B..J followed by the new name.
		for (int i = 1; i < shareCount; i++) {
			editor.putString("search" + i,
					share.getString("search" + (i + 1), null));
		}
		editor.putString("search" + shareCount, searchName);
		editor.commit();
	}

	/**
	 * 重新排序：把第i条记录移到最后
	 */
	private void reOrder(int i) {
		// Entries before i keep their places, those after i shift down one, and searchName goes
		// last, e.g. [A, B, C] with i=1 (B) becomes [A, C, B]. The i==0 branch matches the general
		// case with nothing before i.
		String[] newHistorys = new String[shareCount];
		newHistorys[shareCount - 1] = searchName;
		if (i == 0) {
			for (int j = 0; j < shareCount - 1; j++) {
				newHistorys[j] = share.getString("search" + (j + 2), null);
			}
		} else {
			for (int j = 0; j < i; j++) {
				newHistorys[j] = share.getString("search" + (j + 1), null);
			}
			for (int j = i; j < shareCount - 1; j++) {
				newHistorys[j] = share.getString("search" + (j + 2), null);
			}
		}
		for (int j = 0; j < shareCount; j++) {
			editor.putString("search" + (j + 1), newHistorys[j]);
		}

		editor.commit();
	}

	private void initView() {
		tvHistoryClear = (TextView) findViewById(R.id.tv_history_clear);
		lvHistory = (ListView) findViewById(R.id.lv_history_show);
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivDeleteText = (ImageView) findViewById(R.id.img_delete);
		etSearch.setOnEditorActionListener(editorListener);
		etSearch.addTextChangedListener(searchWatcher);
		ivDeleteText.setOnClickListener(this);
		lvHistory.setOnItemClickListener(historyItemClick);
	}

	/**
	 * 列表展示
	 */
	public void listShow() {
		// list refers to historyList itself, so clearClick's removal empties the history data
		// behind the adapter.
		list = historyList;
		adapter = new SimpleAdapter(context,
				list, R.layout.search_history,
				new String[] { "search" }, new int[] { R.id.search_name });
		lvHistory.setAdapter(adapter);
	}

	/**
	 * 返回按钮的点击事件
	 */
	public void btnBack(View v) {
		finish();
	}

	public void searchClick(View v) {

	}

	/**
	 * 显示点击的标签文字
	 * 
	 */
	public void tabSearch(View v) {
		Toast.makeText(context, ((TextView) v).getText().toString(),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 随机取4个不重复的运动项目，用逗号连接
	 */
	private void randomUnm() {
		Random random = new Random();
		String get = "";
		for (int i = 0; i < 4; i++) {
			String text = gardebexProjects[random
					.nextInt(gardebexProjects.length)];
			if (i == 0) {
				get += text;
			} else {
				if (!get.contains(text)) {
					get = get + "," + text;
				} else {
					// Decrementing i redraws this slot when the name is already in the string;
					// with seven distinct names the loop always finds four.
					i--;
				}
			}
		}
	}

	// 清除用户的搜索记录
	@SuppressLint("ShowToast")
	private void clearClick(View v) {
		// only the records: in city mode the same file holds the chosen city
		for (int i = 1; i <= shareCount; i++) {
			editor.remove("search" + i);
		}
		editor.remove("shareCount");
		editor.commit();
		shareCount = 0;
		// Clear is reachable only while the text box is empty, when list is historyList, so this
		// empties the shown history.
		list.removeAll(list);
		adapter.notifyDataSetChanged();
		tvHistoryClear.setText("无搜索记录！");
		// Detaching the listener makes further taps do nothing in this instance.
		tvHistoryClear.setOnClickListener(null);
	}

	/**
	 * edittext监听事件
	 */
	private TextWatcher searchWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// An empty box restores the history list, whichever list was showing before.
			if (s.length() == 0) {
				ivDeleteText.setVisibility(View.GONE);
				tvHistoryClear.setVisibility(View.VISIBLE);
				list = historyList;
				adapter = new SimpleAdapter(context,
						list,
						R.layout.search_history, new String[] { "search" },
						new int[] { R.id.search_name });
				lvHistory.setAdapter(adapter);
			} else {
				ivDeleteText.setVisibility(View.VISIBLE);
				tvHistoryClear.setVisibility(View.GONE);
				if (type == 1) {
					webList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < cities.size(); i++) {
						City city = cities.get(i);
						// City matching is a case-sensitive substring test on the name.
						if (city.getName().indexOf(s.toString()) != -1) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("search", city.getName());
							webList.add(map);
						}
					}
					list = webList;
					adapter = new SimpleAdapter(context,
							list,
							R.layout.search_history, new String[] { "search" },
							new int[] { R.id.search_name });
					lvHistory.setAdapter(adapter);
				} else {
					// In shop mode every text change sends a query carrying ApplicationEx.cityName
					// and the typed text as a single Datac entry; results arrive in callBack.
					String cityName=ApplicationEx.cityName;
					List<Datac> data=new ArrayList<Datac>();
					Datac dc=new Datac();
					dc.cityName = cityName;
					dc.keyWord = s.toString();
					data.add(dc);
					api.getSearchDictionary(api.iniMyJson(null, null, null,null, data), callBack);
				}

			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Plain holder for the city name and keyword, passed in a list as the last argument of
	 * iniMyJson.
	 */
	public class Datac {
		public Datac(String cityName, String keyWord) {
			super();
			this.cityName = cityName;
			this.keyWord = keyWord;
		}

		public Datac() {
			super();
		}

		public String cityName;
		public String keyWord;

	}
	
	private APICallbackRoot callBack = new APICallbackRoot() {

		@Override
		public void onstart(ProgressDialog mProgressDialog) {

		}

		@Override
		public void onSucess(JSONObject response,
				ProgressDialog mProgressDialog, Bundle data) {
			try {
				// Only a response whose success field is "true" updates the list; other responses,
				// parse errors and onFailure leave the current list as it is.
				if (TextUtils.equals("true", response.getString("success"))) {
					Gson gson = new Gson();
					List<Shop> shopList = gson.fromJson(response.getJSONArray("data")
							.toString(), new TypeToken<List<Shop>>() {
					}.getType());
					// Each shop name becomes one row keyed "search", like the history rows, so
					// item clicks read every list the same way.
					webList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < shopList.size(); i++) {
						Shop shop = shopList.get(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("search", shop.getShopName());
						webList.add(map);
					}
					list = webList;
					adapter = new SimpleAdapter(context, list,
							R.layout.search_history, new String[] { "search" },
							new int[] { R.id.search_name });
					lvHistory.setAdapter(adapter);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(String errmes, ProgressDialog mProgressDialog,
				Bundle data) {
			
		}
	};

	

	/**
	 * 点击的监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_delete:
			etSearch.setText("");
			break;
		case R.id.tv_history_clear:
			clearClick(v);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击EditText软键盘上的（搜索、提交）按钮的事件监听
	 */
	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean flag = false;
			// 3 is EditorInfo.IME_ACTION_SEARCH. In city mode the key is consumed without saving
			// or leaving, so names are picked from the list instead; returning true marks the
			// action handled.
			if (actionId == 3) {
				if (type != 1) {
					searchName = etSearch.getText().toString();
					saveShare();
					goSearch();
				}
				flag = true;
			}
			return flag;
		}

	};
	/**
	 * 历史记录的listtiem点击事件
	 */
	private AdapterView.OnItemClickListener historyItemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// list is whichever list is showing (history, city matches or shop names), so position
			// indexes that list.
			searchName = list.get(position).get("search");
			saveShare();
			goSearch();
		}
	};

	private void goSearch() {
		if (type == 1) {
			for (int i = 0; i < cities.size(); i++) {
				// Only an exact name match updates the current city and its pid, persisted in the
				// "city" file; with no match the screen still closes without changing them.
				if (searchName.equals(cities.get(i).getName())) {
					ApplicationEx.cityName = searchName;
					ApplicationEx.cityPid = cities.get(i).getPid();
					editor.putString("cityName", ApplicationEx.cityName)
							.commit();
					editor.putString("cityPid", ApplicationEx.cityPid).commit();
				}
			}
		} else {
			// The intent only carries searchName back to the caller as the result; setResult does
			// not start ShopList.
			Intent intent = new Intent(SearchDictionary.this, ShopList.class);
			intent.putExtra("searchName", searchName);
			this.setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

}
