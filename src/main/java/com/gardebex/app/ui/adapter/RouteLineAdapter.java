/*
 * Shows route plans in a list. A recycled row is reused only when it is already a
 * RouteLineListItemView; otherwise a new one is built. Each plan is then bound with its 1-based
 * number.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.search.core.RouteLine;
import com.gardebex.app.ui.view.RouteLineListItemView;

import java.util.List;

/**
 * One RouteLineListItemView per route plan; plans are numbered from 1.
 */
public class RouteLineAdapter extends ArrayAdapter<RouteLine> {

	public RouteLineAdapter(Context context, List<RouteLine> items) {
		// No layout resource is passed; getView builds each row itself.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteLineListItemView v;
		if (convertView instanceof RouteLineListItemView) {
			v = (RouteLineListItemView) convertView;
		} else {
			v = new RouteLineListItemView(getContext());
		}
		v.setRouteLine(getItem(position), position + 1);
		return v;
	}
}
