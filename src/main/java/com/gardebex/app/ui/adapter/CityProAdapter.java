/*
 * Shows a short list of cities from the constructor's list and, when one is tapped, records it as
 * the current city. The city name and pid go into static fields on ApplicationEx and into the
 * "city" preferences, then the hosting Activity is finished. The name is also added to a search
 * history kept in the same preferences as keys search1 to searchN, with the count stored under
 * shareCount. The history array and count passed to the constructor say which names already exist.
 */
package com.gardebex.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.ui.view.City;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

public class CityProAdapter extends BaseAdapter {

	private Context mContext;
	private List<City> mList;
	private SharedPreferences sp;
	private Editor edit;
	/**
	 * Saved history names as given by the caller; only read, to find the chosen name, with index i
	 * matching key search(i+1).
	 */
	private String[] historys;
	/**
	 * Number of history slots in use; saveHistory raises it by one when a new name is appended and
	 * persists it under shareCount.
	 */
	private int shareCount = 0;
	private static final String SHARENAME = "search";

	public CityProAdapter(Context context, List<City> list, int type,
			String[] historys, int shareCount) {
		mContext = context;
		this.mList = new ArrayList<City>();
		sp = (SharedPreferences) mContext.getSharedPreferences("city",
				Context.MODE_PRIVATE);
		edit = sp.edit();
		this.historys = historys;
		this.shareCount = shareCount;
		int temp;
		// Type 0 keeps at most the first 9 cities and any other type at most 3, so a list of 12
		// with type 1 shows its first 3.
		if (type == 0) {
			temp = 9;
		} else {

			temp = 3;
		}
		for (int i = 0; i < list.size(); i++) {
			if (i < temp) {
				mList.add(list.get(i));
			}
		}
		// An empty source list gets one placeholder City, so the view shows a single row whose
		// name is the same text the click handler checks to ignore taps.
		if (list.size() == 0) {
			City city = new City();
			city.setName("暂无");
			mList.add(city);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.city_pro_item, parent, false);
		}
		// The listener is set each time a row is shown, so a reused row acts on its current position.
		convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Taps on the placeholder do nothing; otherwise the choice is stored, recorded
					// in history and the host finished, so mContext must be an Activity for the
					// cast to succeed.
					if (!mList.get(position).getName().equals("暂无")) {
						ApplicationEx.cityName = mList.get(position).getName();
						ApplicationEx.cityPid = mList.get(position).getPid();
						edit.putString("cityName", ApplicationEx.cityName)
								.commit();
						edit.putString("cityPid", ApplicationEx.cityPid)
								.commit();
						saveHistory(ApplicationEx.cityName);
						((Activity) mContext).finish();
					}
				}
			});
		TextView name = (TextView) convertView.findViewById(R.id.tvProName);
		City scInfo = mList.get(position);
		name.setText(scInfo.getName());
		return convertView;
	}

	/**
	 * Empty names are skipped. A name found among the first min(shareCount, 10) history entries is
	 * moved to the last slot. A new name is appended while fewer than 10 exist, so count 3 writes
	 * search4 and sets count 4; at 10 or more, reOrder(String) drops the oldest.
	 */
	private void saveHistory(String search) {
		if (!TextUtils.equals("", search)) {
			if (shareCount != 0) {
				if (shareCount >= 10) {
					boolean normal = true;
					for (int i = 0; i < 10; i++) {
						if (TextUtils.equals(search, historys[i])) {
							reOrder(i, search);
							normal = false;
							break;
						}
					}
					if (normal) {
						reOrder(search);
					}
				} else {
					boolean normal = true;
					for (int i = 0; i < shareCount; i++) {
						if (TextUtils.equals(search, historys[i])) {
							reOrder(i, search);
							normal = false;
							break;
						}
					}
					if (normal) {
						shareCount++;
						edit.putInt("shareCount", shareCount);
						edit.putString("search" + shareCount, search);
					}
				}
			} else {
				shareCount++;
				edit.putInt("shareCount", shareCount);
				edit.putString("search" + shareCount, search);
			}
			edit.commit();
		}

	}
	
	/**
	 * Shifts each slot down one, search2 into search1 and so on, losing the first, then writes
	 * search into slot search<shareCount>; the count stays the same.
	 */
	private void reOrder(String search) {
		for (int i = 1; i < shareCount; i++) {
			edit.putString("search" + (i), sp.getString("search" + (i+1), null));
		}
		edit.putString("search" + shareCount, search);
		edit.commit();
	}
	
	/**
	 * Rebuilds every slot so the matched entry moves to the end and later ones move up one. With
	 * shareCount 4 and position 1 the slots become old search1, old search3, old search4, then
	 * search; the position 0 branch gives the same result as the general loops.
	 */
	private void reOrder(int position,String search) {
		String[] temHistory = new String[shareCount];
		temHistory[shareCount - 1] = search;
		if (position == 0) {
			for (int i = 0; i < shareCount - 1; i++) {
				temHistory[i] = sp.getString("search" + (i + 2), null);
			}
		} else {
			for (int i = 0; i < position; i++) {
				temHistory[i] = sp.getString("search" + (i + 1), null);
			}
			for (int i = position; i < shareCount - 1; i++) {
				temHistory[i] = sp.getString("search" + (i + 2), null);
			}
		}
		for (int i = 0; i < shareCount; i++) {
			edit.putString("search" + (i + 1), temHistory[i]);
		}
		edit.commit();
	}
}
