/*
 * Renders one bookable goods item with its time span, price text, and remaining and reserved
 * counts. Add and remove buttons move one unit between the two counts. setAdapter must be called
 * before a button is tapped. Each tap first asks the adapter's goods-select advice (true for add,
 * false for remove); when it agrees, the Goods is changed and notifyDataSetChanged redraws the
 * list.
 */
package com.gardebex.app.ui.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.Goods;
import com.gardebex.app.ui.adapter.GoodsAdapter;
import com.gardebex.app.util.Utility;

public class GoodsListItemView extends LinearLayout {
	private Goods mGoods;
	private TextView mTvTimeSpan, mTvRealPrice, mTvGoodsRemain, mTvGoodsReserve;
	private GoodsAdapter mAdapter;

	public GoodsListItemView(Context context, int resource, AttributeSet attrs) {
		super(context, attrs);
		initView(resource);
	}

	public GoodsListItemView(Context context) {
		super(context);
		initView(R.layout.simple_userorderitem_listitem);

	}

	public void setAdapter(GoodsAdapter adapter) {
		mAdapter = adapter;
	}
	
	private void initView(int resource) {
		View view = inflate(getContext(), R.layout.goods_list_item, null);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mTvTimeSpan = (TextView) findViewById(R.id.tv_gli_time);
		mTvRealPrice = (TextView) findViewById(R.id.tv_lgi_realprice);
		mTvGoodsRemain = (TextView) findViewById(R.id.tv_lgi_remain);
		mTvGoodsReserve = (TextView) findViewById(R.id.tv_lgi_reserve);
		findViewById(R.id.btn_gli_add).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Adding needs a bound item, at least one unit remaining and the adapter's
						// approval; removing needs at least one unit reserved.
						if (mGoods != null && mGoods.getRemainNum() > 0
								&& mAdapter.getGoodsSelectAdvise()
										.beforeGoodsSelect(mGoods, true)) {
							mGoods.setRemainNum(mGoods.getRemainNum() - 1);
							mGoods.setReverseNum(mGoods.getReverseNum() + 1);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
		
		findViewById(R.id.btn_gli_del).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mGoods != null
								&& mGoods.getReverseNum() > 0
								&& mAdapter.getGoodsSelectAdvise()
										.beforeGoodsSelect(mGoods, false)) {
							mGoods.setRemainNum(mGoods.getRemainNum() + 1);
							mGoods.setReverseNum(mGoods.getReverseNum() - 1);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	public void setGoods(Goods item) {
		mGoods = item;

		// "kk" in Android's DateFormat gives hours 01 to 24, so a 9:00 to 10:30 slot reads
		// "09:00-10:30".
		mTvTimeSpan.setText(String.format("%s-%s", android.text.format.DateFormat
				.format("kk:mm",
						Utility.strToDate(item.getTimeFrom())).toString(),
						android.text.format.DateFormat
				.format("kk:mm",
						Utility.strToDate(item.getTimeTo())).toString()));

		// The member check comes first, so a lowPrice of -1 shows the member label even when
		// realPrice is 0.
		if (item.getLowPrice() == -1) {//会员价
			mTvRealPrice.setText("场馆会员");
		} else if (item.getRealPrice() == 0) {
			mTvRealPrice.setText("免费");
		} else if (item.getLowPrice() == 0
				|| item.getLowPrice() == item.getRealPrice()) {
			mTvRealPrice.setText(String.format("%.2f", item.getRealPrice()));
		} else {
			// A range shows when lowPrice is set and differs from realPrice; for example, 20 and
			// 35.5 give "￥20.00-35.50".
			mTvRealPrice.setText(String.format("￥%.2f",item.getLowPrice()) + "-"
					+ String.format("%.2f", item.getRealPrice()));
		}
		mTvGoodsRemain.setText(String.format("%d", item.getRemainNum()));
		mTvGoodsReserve.setText(String.format("%d", item.getReverseNum()));
	}
}
