package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved server addresses; the one at pos (the server in use) is marked.
 */
public class ServerIPAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> iItems = new ArrayList<String>();
	/**
	 * -1 marks no row, since positions start at 0.
	 */
	private int pos = -1;

	public ServerIPAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A pos outside the list marks no row.
	 */
	public void setPos(int pos) {
		this.pos = pos;
	}

	/**
	 * The list passed in is kept by reference, so the caller's additions, edits and removals show
	 * after notifyDataSetChanged.
	 */
	public void setListItems(List<String> lit) {
		iItems = lit;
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
		// The text and the radio icon are both set on every bind, so a reused row never keeps the
		// mark of the row it showed before.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_server_ip, parent, false);
		}
		((TextView) convertView.findViewById(R.id.server_ip)).setText(iItems.get(position));
		((ImageView) convertView.findViewById(R.id.server_ip_radio)).setImageResource(
				position == pos ? R.drawable.radio_current : R.drawable.radio_nomal);
		return convertView;
	}
}
