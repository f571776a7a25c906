/*
 * Wider calendar cell that shows the weekday and date on one line, plus the remaining, free and
 * discount counts from its ScollerCalendar. It applies no selection styling, and the adapter gives
 * it no click listener. ScollerCalendarListView attaches one that reports the tapped day through
 * onCalendarClick. Its size wraps its content, with margins supplied through getLayoutParams.
 */
package com.gardebex.app.ui.scollercalendar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.util.Utility;

public class ScollerCalendarViewEx extends RelativeLayout implements IScollerCalendarView {
    private TextView mTvWeekOfDate;
    private TextView mTvNumber;
    private TextView mTvFreeNumber;
    private TextView mTvDiscountNumber;
    private ScollerCalendar mSCalendr;

    public ScollerCalendarViewEx(Context context) {
        super(context);
        initView();
    }

    /**
     * Sized by its content rather than a fixed width, so cell widths follow the inflated layout
     * and the text lengths.
     */
    private void initView() {
        View view = inflate(getContext(), R.layout.calendar_view2, null);
        addView(view, new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
        mTvWeekOfDate = (TextView) findViewById(R.id.calendar_dateofweek);
        mTvNumber = (TextView) findViewById(R.id.remain_number);
        mTvFreeNumber = (TextView) findViewById(R.id.free_number);
        mTvDiscountNumber = (TextView) findViewById(R.id.discount_number);
    }

    /**
     * Stores the item before setting the text, so getScollerCalendar returns it to the list's
     * click handler; the counts are shown as plain decimal integers.
     */
    public void setScollerCalendar(ScollerCalendar cal) {
        mSCalendr = cal;
        mTvWeekOfDate
                .setText(cal.getDayOfWeek() + " " + cal.getDate());
        mTvFreeNumber.setText(Integer.toString(cal.getFreeNumber()));
        mTvDiscountNumber.setText(Integer.toString(cal.getDiscountNumber()));
        mTvNumber.setText(Integer.toString(cal.getRemainNumber()));

    }

    public ScollerCalendar getScollerCalendar() {
        return mSCalendr;
    }

    /**
     * Adds 5 dp left and right and 10 dp top and bottom margins; these apply when the list adds or
     * re-adds the cell.
     */
    @Override
    public LinearLayout.LayoutParams getLayoutParams() {
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(Utility.dip2px(getContext(), 5), Utility.dip2px(getContext(), 10),
                Utility.dip2px(getContext(), 5), Utility.dip2px(getContext(), 10));
        return params;
    }
}
