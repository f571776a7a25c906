/*
 * Compact calendar cell, 90 dp wide, that shows the weekday label and a "MM/dd" date. It
 * highlights itself with a light background and a colored accent strip when its item is selected.
 * ScollerCalendarAdapter creates it for the normal type, and ScollerCalendarListView rebinds it
 * through IScollerCalendarView.
 */
package com.gardebex.app.ui.scollercalendar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.util.Utility;

public class ScollerCalendarView extends RelativeLayout implements IScollerCalendarView {
    private TextView mTvDayOfWeek;
    private TextView mTvDate;
    private ScollerCalendar mSCalendr;


    public ScollerCalendarView(Context context) {
        super(context);
        initView();
    }

    /**
     * The inflated layout is fixed at 90 dp wide; getLayoutParams returns the same width, so the
     * list's layout and scroll offset agree with it.
     */
    private void initView() {
        View view = inflate(getContext(), R.layout.calendar_view, null);
        addView(view, new android.widget.LinearLayout.LayoutParams(
                Utility.dip2px(getContext(), 90),
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));

        mTvDayOfWeek = (TextView) findViewById(R.id.calendar_dayofweek);
        mTvDate = (TextView) findViewById(R.id.calendar_date);
    }

    /**
     * Both branches set each color, so a recycled cell never keeps a highlight from the item it
     * showed before.
     */
    public void setScollerCalendar(ScollerCalendar cal) {
        mTvDayOfWeek.setText(cal.getDayOfWeek());
        mTvDate.setText(cal.getDate());
        mSCalendr = cal;
        if (cal.isSelected()) {
            setBackgroundColor(0xFFD9F3FF);
            findViewById(R.id.calendar_space2).setBackgroundColor(0xFF1C89DF);
        } else {
            setBackgroundColor(0xFFFFFFFF);
            findViewById(R.id.calendar_space2).setBackgroundColor(0xFFFFFFFF);
        }
    }

    public ScollerCalendar getScollerCalendar() {
        return mSCalendr;
    }

    /**
     * Builds a new params object on each call instead of returning the one attached by the parent;
     * the list uses it when re-adding cached cells and in scrollToSelection.
     */
    @Override
    public LinearLayout.LayoutParams getLayoutParams() {
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Utility.dip2px(getContext(), 90),
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

        return params;
    }
}
