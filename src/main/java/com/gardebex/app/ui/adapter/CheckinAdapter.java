/*
 * Feeds a ListView with check-in rows from a list the caller owns. getView inflates item_checkin
 * only when no recycled row is passed in. It caches the row's three text views in a ViewHolder
 * stored as the row's tag, so recycled rows skip the view lookups.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.ShopCheckins;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a venue's check-ins: who checked in, what they wrote and when.
 */
public class CheckinAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so the list shows no rows until setListItems is called.
	 */
	private List<ShopCheckins> iItems = new ArrayList<ShopCheckins>();

	public CheckinAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list passed in is kept by reference, so items the caller appends later show after
	 * notifyDataSetChanged.
	 */
	public void setListItems(List<ShopCheckins> lit) {
		iItems = lit;
	}

	public int getCount() {
		return iItems.size();
	}

	public Object getItem(int position) {
		return iItems.get(position);
	}

	/**
	 * Positions double as ids, so ids are not stable across list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_checkin, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on every call, because a recycled row still shows the previous item's
		// text.
		ShopCheckins item = iItems.get(position);
		holder.userName.setText(item.getUserName());
		holder.content.setText(item.getContent());
		holder.time.setText(item.getCheckinTime());
		return convertView;
	}

	class ViewHolder {
		TextView userName;
		TextView content;
		TextView time;

		ViewHolder(View convertView) {
			userName = (TextView) convertView.findViewById(R.id.checkin_username);
			content = (TextView) convertView.findViewById(R.id.checkin_content);
			time = (TextView) convertView.findViewById(R.id.checkin_time);
		}
	}
}
