/*
 * Supplies Goods rows as GoodsListItemView instances and holds an optional GoodsSelectAdvise
 * callback that other code can read and set.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.gardebex.app.model.base.Goods;
import com.gardebex.app.ui.view.GoodsListItemView;

import java.util.List;

public class GoodsAdapter extends ArrayAdapter<Goods> {
	public interface GoodsSelectAdvise{
		boolean beforeGoodsSelect(Goods goods, boolean fromUserAction);
	}
	
	private GoodsSelectAdvise mGoodsSelectAdvise;
	
	public GoodsSelectAdvise getGoodsSelectAdvise() {
		return mGoodsSelectAdvise;
	}


	public void setGoodsSelectAdvise(GoodsSelectAdvise mGoodsSelectAdvise) {
		this.mGoodsSelectAdvise = mGoodsSelectAdvise;
	}


	public GoodsAdapter(Context context, List<Goods> items) {
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new item view is built for every row, ignoring convertView, and gets this adapter
		// before its Goods is set.
		GoodsListItemView g = new GoodsListItemView(getContext());
		g.setAdapter(this);
		g.setGoods(getItem(position));
		return g;
	}
}
