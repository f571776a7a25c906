/*
 * Supplies a string array as single-TextView rows, inflated from item_drop_list or reused from the
 * recycled view. The row at mSelected gets orange text on white, and every other row gets dark
 * grey text on a transparent background.
 */
package com.gardebex.app.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardebex.app.R;

/**
 * Rows of plain text for the drop-down lists of ExpandTabView (ViewLeft, ViewMiddle, ViewMiddle2,
 * ViewRight2). The selected row is shown in the highlight colour.
 */
class DropListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] mItems = new String[0];
	/**
	 * -1 matches no position, so no row is highlighted until setSelected is called.
	 */
	private int mSelected = -1;

	DropListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	void setItems(String[] items) {
		// Null becomes an empty array, so getCount returns 0 instead of throwing.
		mItems = items == null ? new String[0] : items;
	}

	void setSelected(int selected) {
		mSelected = selected;
	}

	public int getCount() {
		return mItems.length;
	}

	public Object getItem(int position) {
		return mItems[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			tv = (TextView) mInflater.inflate(R.layout.item_drop_list, parent, false);
		} else {
			tv = (TextView) convertView;
		}
		tv.setText(mItems[position]);
		if (position == mSelected) {
			tv.setTextColor(0xFFFF8A00);
			tv.setBackgroundColor(0xFFFFFFFF);
		} else {
			// Both colours are reset here because a reused row may still carry the highlight from
			// an earlier bind.
			tv.setTextColor(0xFF333333);
			tv.setBackgroundColor(0x00000000);
		}
		return tv;
	}
}
