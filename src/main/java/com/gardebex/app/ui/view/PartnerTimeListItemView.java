/*
 * One list row showing a partner's booked time slot. initView inflates the fixed
 * partnertime_list_item layout and looks up its two text views, which setPartnerTime then fills
 * with the slot's start and end times and a fixed label. The adapter passed to setAdapter is only
 * stored.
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
import com.gardebex.app.model.base.Partner;
import com.gardebex.app.ui.adapter.PartnerTimeAdapter;
import com.gardebex.app.util.Utility;

public class PartnerTimeListItemView extends LinearLayout {

    private TextView mTvPartnerTimeReserve;
    private TextView mTvTimeSpan;
    private PartnerTimeAdapter mAdapter;
    private Goods mGoods;
    private Partner mPartner;

    public PartnerTimeListItemView(Context context, int resId, AttributeSet attrs) {
        super(context, attrs);
        initView(resId);
    }

    public PartnerTimeListItemView(Context context) {
        super(context);
        initView(R.layout.simple_userorderitem_listitem);
    }

    public void setAdapter(PartnerTimeAdapter adapter) {
        mAdapter = adapter;
    }

    private void initView(int ResID) {

        // The row layout is fixed here, whichever constructor is used.
        View view = inflate(getContext(), R.layout.partnertime_list_item, null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mTvTimeSpan = (TextView) findViewById(R.id.tv_gli_time2);
        mTvPartnerTimeReserve = (TextView) findViewById(R.id.tv_lgi_reserve2);
    }

    public void setPartnerTime(Partner item) {
        mPartner = item;
        // Both ends are parsed by Utility.strToDate and printed with the kk:mm pattern, giving
        // text such as 09:00-10:30.
        mTvTimeSpan.setText(String.format("%s-%s",
                DateFormat.format("kk:mm", Utility.strToDate(item.getTimeFrom())),
                DateFormat.format("kk:mm", Utility.strToDate(item.getTimeTo()))));
        // The label "已被预约" means "already booked" and is set for every partner passed in.
        mTvPartnerTimeReserve.setText("已被预约");
    }

}
