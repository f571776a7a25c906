/*
 * Shows each EplayerFilter as one row of two texts, its name and its chosen value, from the list
 * given to the constructor.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.EplayerFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the sparring-partner filter drawer: the filter's name and its chosen value.
 */
public class EplayerFilterAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<EplayerFilter> iItems = new ArrayList<EplayerFilter>();

	public EplayerFilterAdapter(Context context, List<EplayerFilter> items) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null list leaves the empty default. A non-null list is kept by reference, so the
		// caller's later edits show after notifyDataSetChanged.
		if (items != null) {
			iItems = items;
		}
	}

	public int getCount() {
		return iItems.size();
	}

	public Object getItem(int position) {
		return iItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are reused when offered, but no holder is kept, so the two text views are
			// looked up again on each call.
			convertView = mInflater.inflate(R.layout.item_eplayer_filter, parent, false);
		}
		EplayerFilter item = iItems.get(position);
		((TextView) convertView.findViewById(R.id.eplayer_filter_name)).setText(item.getFilterName());
		((TextView) convertView.findViewById(R.id.eplayer_filter_value)).setText(item.getFilterValue());
		return convertView;
	}
}
