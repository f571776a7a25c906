/*
 * Shows a list of cities fetched from the server, sorted by the first pinyin letter, with four
 * fixed rows in front of them: search, located city, recent cities and hot cities. A tap stores
 * the chosen city name and pid in ApplicationEx and in the "city" preferences. It also records the
 * name in a history of up to ten names kept in the same preferences, then closes the screen.
 * getHistory loads shareCount and historys while the history and hot rows are drawn, and
 * saveHistory later reads them. The adapter builds alphaIndexer and sections, which the side
 * letter bar uses to jump to a letter group and flash that letter in a window overlay; a Handler
 * hides the overlay 1.5 seconds later.
 */
package com.gardebex.app.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardebex.app.model.base.MyJson;
import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallback;
import com.gardebex.app.ui.activity.SearchDictionary;
import com.gardebex.app.ui.adapter.CityProAdapter;
import com.gardebex.app.util.Utility;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市界面
 */
public class CityChoose extends Activity {
	private ListView personList;
	private ArrayList<City> allCity_lists;
	private BaseAdapter adapter;
	private MyLetterListView letterListView;
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private Handler handler;
	private OverlayThread overlayThread;
	private TextView overlay;
	private WindowManager windowManager;
	/**
	 * Text for the located-city row; onCreate always replaces it with the located name or a
	 * failure message.
	 */
	private String lngCityName = "正在定位所在位置..";
	private API mApi;
	private static final String SHARENAME = "search";
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * Number of stored history names, as last loaded by getHistory; the names live under keys
	 * search1 to searchN, with search1 the oldest.
	 */
	private int shareCount = 0;
	/**
	 * History names indexed by key number minus one; only names that match a city in the server
	 * list are filled in.
	 */
	private String[] historys;
	private List<City> hisList;
	ListAdapter.HisViewHolder hisViewHolder;
	ListAdapter.TopViewHolder topViewHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_main);
		mApi = new API(this);
		// One preferences file holds both the chosen city and the visit history.
		sp = getSharedPreferences("city", MODE_PRIVATE);
		edit = sp.edit();
		personList = (ListView) findViewById(R.id.list_view);
		allCity_lists = new ArrayList<City>();
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		if (ApplicationEx.location != null && ApplicationEx.location.getCity() != null
				&& !ApplicationEx.location.getCity().equals("")) {
			// The trailing city suffix is dropped, so a located name such as "武汉市" becomes "武汉"
			// and can match the names in the city list.
			lngCityName = Utility.cityName(ApplicationEx.location.getCity());
		} else {
			lngCityName = "无法获取当前城市!";
		}
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (position == 0) {// 进入搜索界面

					Intent intent = new Intent(CityChoose.this, SearchDictionary.class);
					intent.putParcelableArrayListExtra("city_list", allCity_lists);
					startActivity(intent);

					finish();

				} else if (position == 1) {
					// The located name is used only if it equals a name in the server list, which
					// supplies its pid; otherwise the code falls back to Wuhan with pid "1".
					ApplicationEx.cityName = lngCityName;
					boolean exsit = false;
					for (int i = 0; i < allCity_lists.size(); i++) {
						if (ApplicationEx.cityName.equals(allCity_lists.get(i).getName())) {
							ApplicationEx.cityPid = allCity_lists.get(i).getPid();
							exsit = true;
						}
					}
					if (!exsit) {
						ApplicationEx.cityName = "武汉";
						ApplicationEx.cityPid = "1";
						Toast.makeText(CityChoose.this, "对不起,您选的区域暂不支持,默认显示武汉", Toast.LENGTH_SHORT).show();
					}
					edit.putString("cityName", ApplicationEx.cityName).commit();
					edit.putString("cityPid", ApplicationEx.cityPid).commit();
					saveHistory(ApplicationEx.cityName);
				} else {
					// Rows from index 2 on read the name and pid at the same index in
					// allCity_lists, because the adapter shows that list directly, with the four
					// placeholders in front.
					ApplicationEx.cityName = allCity_lists.get(position).getName();

					ApplicationEx.cityPid = allCity_lists.get(position).getPid();

					edit.putString("cityName", ApplicationEx.cityName).commit();
					edit.putString("cityPid", ApplicationEx.cityPid).commit();
					saveHistory(ApplicationEx.cityName);
				}
				finish();
			}
		});
		personList.setAdapter(adapter);
		initOverlay();
		getCityList();
	}

	// 返回按钮
	public void BtnRegOnClick(View v) {
		finish();
	}

	/*
	 * 列表顶部四行（搜索、定位、最近访问、热门）的占位项
	 */
	public void hotCityInit() {
		// This must run before the server cities are appended, so the placeholders take indices 0
		// to 3, which getItemViewType and the click handler treat as the fixed rows.
		City citysContent = new City("", "-");
		allCity_lists.add(citysContent);
		citysContent = new City("", "-");
		allCity_lists.add(citysContent);
		citysContent = new City("", "-");
		allCity_lists.add(citysContent);
		citysContent = new City("", "-");
		allCity_lists.add(citysContent);
	}

	private void getCityList() {

		// The request carries no filter fields; the reply must hold a "success" string and a
		// "data" array of cities.
		MyJson SendJson = mApi.iniMyJson(null, null, null, null, null);
		mApi.getCity(SendJson, new APICallback() {

			@Override
			public void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data) {
				try {
					if (response.getString("success").equals("true")) {
						Gson gson = new Gson();
						ArrayList<City> list = new ArrayList<City>();
						list = gson.fromJson(response.getJSONArray("data").toString(), 
								new TypeToken<List<City>>() {
						}.getType());
						// Sorting happens before the placeholders are added, so they stay at the
						// top.
						Collections.sort(list, comparator);
						hotCityInit();
						allCity_lists.addAll(list);
						// A fresh adapter rebuilds alphaIndexer and sections from the full list,
						// placeholders included.
						setAdapter(allCity_lists);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	Comparator comparator = new Comparator<City>() {
		public int compare(City o1, City o2) {

			String a = o1.getPinyi().substring(0, 1);
			String b = o2.getPinyi().substring(0, 1);
			int flag = a.compareTo(b);
			if (flag == 0) {
				return a.compareTo(b);
			} else {
				return flag;
			}
		}
	};

	private void setAdapter(List<City> list) {
		adapter = new ListAdapter(this, list);
		personList.setAdapter(adapter);
	}

	public class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<City> list;
		/**
		 * Declared number of row types; getItemViewType returns 0 to 3 for the fixed rows.
		 */
		final int VIEW_TYPE = 5;

		public ListAdapter(Context context, List<City> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;

			// Maps each letter to the first index of its group, and stores the letter in sections
			// at that index only. Example: if index 3 has another letter and indices 4 to 6 hold
			// "anshan", "beijing" and "baoding", then A maps to 4, B maps to 5, and index 6 is
			// skipped.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(i).getPinyi());
				// 前一个首字母
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).getPinyi()) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(list.get(i).getPinyi());
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, so ListView keeps no recycled views for
			// plain city rows.
			int type = -1;

			// Position 0 is the search row (3), 1 the located city (2), 2 the recent cities (1)
			// and 3 the hot cities (0).
			switch (position) {
			case 0:
				type = 3;
				break;
			case 1:
				type = 2;
				break;
			case 2:
				type = 1;
				break;
			case 3:
				type = 0;
				break;
			default:
				break;
			}

			return type;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case 0:
			case 1: {
				if (convertView == null) {
					hisViewHolder = new HisViewHolder();
					convertView = inflater.inflate(R.layout.city_item_hot, null);
					hisViewHolder.alpha = (TextView) convertView.findViewById(R.id.history_tv);
					hisViewHolder.gView = (GridView) convertView.findViewById(R.id.history_gv);
					convertView.setTag(hisViewHolder);
				} else {
					hisViewHolder = (HisViewHolder) convertView.getTag();
				}

				// Reloads shareCount and historys from preferences; the grid adapter uses them
				// here, and a later saveHistory uses them too.
				getHistory();
				hisViewHolder.alpha.setVisibility(View.VISIBLE);
				List<City> mList = new ArrayList<City>();
				if (type == 1) {
					hisViewHolder.alpha.setText("最近访问的城市");
					mList = hisList;
				} else {
					hisViewHolder.alpha.setText("热门城市");
					// A city counts as hot when its isHot value equals "1".
					for (int i = 0; i < allCity_lists.size(); i++) {
						if (null != allCity_lists.get(i).getIsHot() && allCity_lists.get(i).getIsHot().equals("1")) {
							mList.add(allCity_lists.get(i));
						}
					}
				}
				CityProAdapter mpa = new CityProAdapter(CityChoose.this, mList, type, historys, shareCount);
				hisViewHolder.gView.setAdapter(mpa);
				break;
			}
			case 2: {
				if (convertView == null) {
					topViewHolder = new TopViewHolder();
					convertView = inflater.inflate(R.layout.city_item_first, null);
					topViewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
					topViewHolder.name = (TextView) convertView.findViewById(R.id.lng_city);
					convertView.setTag(topViewHolder);
				} else {
					topViewHolder = (TopViewHolder) convertView.getTag();
				}
				topViewHolder.name.setText(lngCityName);
				topViewHolder.alpha.setVisibility(View.VISIBLE);
				topViewHolder.alpha.setText("定位城市");
				break;
			}
			case 3: {
				ShViewHolder holder;
				if (convertView == null) {
					holder = new ShViewHolder();
					convertView = inflater.inflate(R.layout.city_item_search, null);
					convertView.setTag(holder);
				} else {
					holder = (ShViewHolder) convertView.getTag();
				}
				break;
			}
			default: {

				ViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.city_item, null);
					holder = new ViewHolder();
					holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Only positions from 4 reach this branch, so this check always holds and position
				// - 1 always exists.
				if (position >= 1) {
					holder.name.setText(list.get(position).getName());
					String currentStr = getAlpha(list.get(position).getPinyi());
					String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getPinyi()) : " ";
					// A header shows only when the letter differs from the previous row's.
					// Example: "anshan", "beijing", "baoding" show A, then B, then no header.
					if (!previewStr.equals(currentStr)) {
						holder.alpha.setVisibility(View.VISIBLE);

						// Pinyin that starts with a non-letter maps to "#", which is shown under
						// the hot-cities heading.
						if (currentStr.equals("#")) {
							currentStr = "热门城市";
						}
						holder.alpha.setText(currentStr);
					} else {
						holder.alpha.setVisibility(View.GONE);
					}
				}
			}
			}

			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
		}

		private class HisViewHolder {
			TextView alpha;
			GridView gView;
		}

		private class TopViewHolder {
			TextView alpha;
			TextView name;
		}

		private class ShViewHolder {
			EditText editText;
		}
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// A letter with no group in the list has no entry and is ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				personList.setSelection(position);
				// sections holds the group's letter at the group's first index, so this shows the
				// touched letter.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first restarts the 1.5-second countdown for each new
				// letter.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	/**
	 * Keeps at most ten names under search1 to search10, oldest first. A name already present
	 * moves to the newest slot; a new name is appended, or pushes out search1 when ten are stored.
	 */
	private void saveHistory(String searchName) {
		if (TextUtils.equals("", searchName))
			return;
		if (shareCount != 0) {
			// 判断是否存在,存在就调整顺序
			// 判断数量,大于10个,就移除前面的元素
			if (shareCount >= 10) {// 数量大于10,存在重新排列,不存在移除第一个
				boolean isNew = true;
				// historys is zero-based, so index i matches key search(i+1).
				for (int i = 0; i < 10; i++) {
					if (TextUtils.equals(searchName, historys[i])) {
						reOrder(i, searchName);
						isNew = false;
						break;
					}
				}
				if (isNew)
					reOrder(searchName);

			} else { // 数量小于10,存在重新排列,不存在再添加一个
				boolean isNew = true;
				for (int i = 0; i < shareCount; i++) {
					if (TextUtils.equals(searchName, historys[i])) {
						reOrder(i, searchName);
						isNew = false;
						break;
					}
				}
				if (isNew) {
					// Example: with three names stored, the new name goes to search4 and
					// shareCount becomes 4.
					shareCount++;
					edit.putInt("shareCount", shareCount);
					edit.putString(SHARENAME + shareCount, searchName);
				}

			}

		} else {
			// 直接添加
			shareCount++;
			edit.putInt("shareCount", shareCount);
			edit.putString(SHARENAME + shareCount, searchName);
		}
		edit.commit();
	}

	/**
	 * 移除第一个，在队尾追加一个新的，如果超过10个
	 */
	private void reOrder(String searchName) {
		// Shifts every name down one key and drops search1. Example with ten stored: search2 to
		// search10 move to search1 to search9, and the new name takes search10.
		for (int i = 1; i < shareCount; i++) {
			String name = sp.getString(SHARENAME + (i + 1), null);
			edit.putString(SHARENAME + i, name);
		}
		edit.putString(SHARENAME + shareCount, searchName);
		edit.commit();
	}

	/**
	 * 包含重复的，不移除，调整顺序
	 */
	private void reOrder(int i, String searchName) {
		// Moves the name at index i to the newest slot and closes the gap. Example: [A,B,C,D] with
		// i = 1 gives [A,C,D,B], written back to search1 to search4.
		String[] newHistorys = new String[shareCount];
		newHistorys[shareCount - 1] = searchName;
		if (i == 0) {
			for (int j = 0; j < shareCount - 1; j++) {
				newHistorys[j] = sp.getString(SHARENAME + (j + 2), null);
			}
		} else {
			for (int j = 0; j < i; j++) {
				newHistorys[j] = sp.getString(SHARENAME + (j + 1), null);
			}
			for (int j = i; j < shareCount - 1; j++) {
				newHistorys[j] = sp.getString(SHARENAME + (j + 2), null);
			}
		}
		for (int j = 0; j < shareCount; j++) {
			edit.putString(SHARENAME + (j + 1), newHistorys[j]);
		}
		edit.commit();
	}

	/**
	 * 最近访问城市的历史记录
	 */
	private void getHistory() {
		// Reads keys from search(shareCount) down to search1, so hisList is newest first.
		hisList = new ArrayList<City>();
		shareCount = sp.getInt("shareCount", 0);
		if (shareCount > 0) {
			historys = new String[shareCount];
			String sha;
			for (int i = shareCount; i > 0; i--) {
				sha = sp.getString(SHARENAME + i, null);

				if (null != sha && !sha.equals("")) {
					City city = new City();
					city.setName(sha);
					// A stored name is shown only while it still matches a city in the server
					// list, which also supplies its pid.
					for (int j = 0; j < allCity_lists.size(); j++) {
						if (sha.equals(allCity_lists.get(j).getName())) {
							city.setPid(allCity_lists.get(j).getPid());
							hisList.add(city);
							historys[i - 1] = sha;
						}
					}

				}
			}
		}
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.city_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay is neither focusable nor touchable, so touches pass through to the list and
		// letter bar; it stays invisible until a letter is touched.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onDestroy() {
		// The overlay was added straight to the WindowManager, so it is removed here before the
		// activity is destroyed.
		windowManager.removeView(overlay);
		super.onDestroy();
	}

	private String getAlpha(String str) {
		String result = null;
		// "-" maps to "&", a blank string to "#", a leading ASCII letter to its upper case
		// ("beijing" gives "B"), and anything else to "#".
		if (str.equals("-")) {
			result = "&";
		} else {
			if (str == null) {
				result = "#";
			} else {
				if (str.trim().length() == 0)
					result = "#";
				else {
					char c = str.trim().substring(0, 1).charAt(0);
					Pattern pattern = Pattern.compile("^[A-Za-z]+$");
					if (pattern.matcher(c + "").matches()) {
						result = (c + "").toUpperCase();
					} else {
						result = "#";
					}
				}
			}

		}
		return result;
	}
}
