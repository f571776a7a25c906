/*
 * Adapts a list of UserOrderItem.Add entries by building a new SimpleUserOrderItemView for each
 * position. Each view receives the adapter-wide multi and VIP settings and a reference back to
 * this adapter before it receives the item itself.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.gardebex.app.model.base.UserOrderItem;
import com.gardebex.app.ui.view.SimpleUserOrderItemView;

import java.util.List;

public class SimpleUserOrderItemAdapter extends ArrayAdapter<UserOrderItem.Add> {
	private int multi = -1;
	private boolean isVIP = false;

	public SimpleUserOrderItemAdapter(Context context, List<UserOrderItem.Add> items) {
		// getView builds its own view, so resource id 0 is not used for list rows.
		super(context, 0, items);
	}

	public void setVIP(boolean isVIP) {
		this.isVIP = isVIP;
	}

    public void setMulti(int multi) {
        this.multi = multi;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleUserOrderItemView itemView = new SimpleUserOrderItemView(getContext());
        itemView.setMulti(multi);
        itemView.setVIP(isVIP);
        itemView.setAdapter(this);
		itemView.setUserOrderItem(getItem(position));
		return itemView;
	}
}
