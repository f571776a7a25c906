/*
 * Lists Partner time slots, each row showing a date, a from-to hour range and a price in yuan. A
 * new row is inflated on every getView call and filled from the list passed to setListItems.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.Partner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SimpleEplayerOrderItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Partner> iItems = new ArrayList<Partner>();
	private Context context;

	public SimpleEplayerOrderItemAdapter(Context context) {
		this.context = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = mInflater.inflate(R.layout.simple_eplayerorderitem_listitem, parent, false);
		ViewHolder holder = (ViewHolder) itemView.getTag();
		if (holder == null) {
			holder = new ViewHolder(itemView);
			itemView.setTag(holder);
		}

		// The date is the device's current date at bind time, not a value from the Partner, and
		// the pattern adds a trailing space.
		holder.ep_yd_date
				.setText(DateFormat.format("yyyy-MM-dd ", new Date()));
		holder.ep_yd_hourtohour
				.setText(iItems.get(position).getTimeFrom() + "-"
						+ iItems.get(position).getTimeTo());
		// getPrice must be numeric text. It is parsed with Float.valueOf and printed with two
		// decimals, so "30" becomes "30.00元".
		holder.ep_yd_price
				.setText(String.format("%.2f",
						Float.valueOf(iItems.get(position).getPrice()))
						+ "元");

		return itemView;
	}

	@Override
	public int getCount() {
		return iItems.size();
	}

	@Override
	public Object getItem(int position) {
		return iItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids do not tell items apart.
		return 0;
	}

	/**
	 * The caller's list itself is stored, so later changes to that list appear the next time rows
	 * are bound.
	 */
	public void setListItems(List<Partner> lit) {
		iItems = lit;
	}

	class ViewHolder {
		TextView ep_yd_date;
		TextView ep_yd_hourtohour;
		TextView ep_yd_price;

		ViewHolder(View view) {
			ep_yd_date = (TextView) view.findViewById(R.id.eplayer_yd_date);
			ep_yd_hourtohour = (TextView) view.findViewById(R.id.eplayer_yd_hourtohour);
			ep_yd_price = (TextView) view.findViewById(R.id.eplayer_yd_price);
		}
	}
}
