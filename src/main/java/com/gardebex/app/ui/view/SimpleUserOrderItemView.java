/*
 * One list row for an item of a user order. initView inflates the simple_userorderitem_listitem
 * layout and finds four text views. setUserOrderItem fills them with the goods' time span, its
 * real price and either the count or the stadium name, and shows the pay sum when VIP mode is on.
 * setVIP and setMulti are read only during binding, so they must be called before
 * setUserOrderItem.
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
import com.gardebex.app.model.base.UserOrderItem;
import com.gardebex.app.ui.adapter.SimpleUserOrderItemAdapter;
import com.gardebex.app.util.Utility;

public class SimpleUserOrderItemView extends LinearLayout {

    private TextView mTvTimeFromHour;
    private TextView mTvPrice;
    private TextView mTvCount;
    private TextView mTvVIP;
    private SimpleUserOrderItemAdapter mAdapter;
    /**
     * The default of -1 selects the stadium-name branch; only the value 1 shows the count.
     */
    private int isMulti = -1;
    private boolean isVIP = false;

    public SimpleUserOrderItemView(Context context) {
        super(context);
        initView(R.layout.simple_userorderitem_listitem);
    }

    public SimpleUserOrderItemView(Context context, int resId, AttributeSet attrs) {
        super(context, attrs);
        initView(resId);
    }

    public void setVIP(boolean vip) {
        isVIP = vip;
    }

    public void setMulti(int multi) {
        isMulti = multi;
    }

    public void setAdapter(SimpleUserOrderItemAdapter adapter) {
        mAdapter = adapter;
    }

    private void initView(int ResID) {
        // The layout is fixed here, whichever constructor is used.
        View view = inflate(getContext(), R.layout.simple_userorderitem_listitem, null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mTvTimeFromHour = (TextView) findViewById(R.id.goods_timefrom_hour);
        mTvPrice = (TextView) findViewById(R.id.goods_fee);
        mTvCount = (TextView) findViewById(R.id.goods_count);
        mTvVIP = (TextView) findViewById(R.id.goods_vip);
    }

    public void setUserOrderItem(UserOrderItem.Add item) {
        Goods g = item.getGoodsObject();
        mTvTimeFromHour.setText(String.format("%s-%s",
                DateFormat.format("kk:mm", Utility.strToDate(g.getTimeFrom())),
                DateFormat.format("kk:mm", Utility.strToDate(g.getTimeTo()))));

        // Two decimals, so a real price of 25 shows as "25.00".
        mTvPrice.setText(String.format("%.2f", g.getRealPrice()));
        mTvCount.setText(String.format("%d", item.getCount()));

        // The count text set just above is kept only in multi mode; otherwise the same view is
        // overwritten with the stadium name.
        if (isMulti == 1) {
            mTvCount.setText(String.format("%d", item.getCount()));
        } else {
            mTvCount.setText(item.getGoodsObject().getStadiumName());
        }

        // Hidden with GONE, so a non-VIP row takes up no space for this field.
        if (isVIP) {
            mTvVIP.setVisibility(View.VISIBLE);
            mTvVIP.setText(item.getPaySum());
        } else {
            mTvVIP.setVisibility(View.GONE);
        }

    }

}
