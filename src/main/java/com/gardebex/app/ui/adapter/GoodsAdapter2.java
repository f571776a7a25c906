package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardebex.app.model.base.Goods;
import com.gardebex.app.util.Utility;

import java.util.List;

/**
 * Shows each goods item as a centred TextView holding its real price with two decimals; for
 * example, 12.5 is shown as "12.50".
 */
public class GoodsAdapter2 extends ArrayAdapter<com.gardebex.app.model.base.Goods> {
	
	
	public GoodsAdapter2(Context context, List<Goods> items) {
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Goods goods = getItem(position);
		TextView v = new TextView(getContext());
		// The size is 40 by 56 dip, converted to pixels by Utility.dip2px, and a new view is built
		// for every row.
		v.setHeight(Utility.dip2px(getContext(), 40));
		v.setWidth(Utility.dip2px(getContext(), 56));
		v.setGravity(Gravity.CENTER);
		v.setText(String.format("%.2f", goods.getRealPrice()));
		return v;
	}
}
