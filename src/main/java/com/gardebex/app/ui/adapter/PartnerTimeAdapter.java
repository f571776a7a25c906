/*
 * Supplies Partner rows as PartnerTimeListItemView instances and holds an optional
 * PartnersTimeSelectAdvise callback, reachable through its getter and setter.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.gardebex.app.model.base.Partner;
import com.gardebex.app.ui.view.PartnerTimeListItemView;

import java.util.List;

public class PartnerTimeAdapter extends ArrayAdapter<Partner> {
	public interface PartnersTimeSelectAdvise{
		boolean beforePartnersTimeSelect(Partner partnertime, boolean fromUserAction);
	}
	private PartnersTimeSelectAdvise mPartnersTimeSelectAdvise;

	public PartnersTimeSelectAdvise getPartnersTimeSelectAdvise() {
		return mPartnersTimeSelectAdvise;
	}


	public void setPartnersTimeSelectAdvise(PartnersTimeSelectAdvise mPartnersTimeSelectAdvise) {
		this.mPartnersTimeSelectAdvise = mPartnersTimeSelectAdvise;
	}


	public PartnerTimeAdapter(Context context, List<Partner> items) {
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call builds a fresh item view, ignoring convertView, hands it this adapter and then
		// the Partner at this position.
		PartnerTimeListItemView g = new PartnerTimeListItemView(getContext());
		g.setAdapter(this);
		g.setPartnerTime(getItem(position));
		return g;
	}
}
