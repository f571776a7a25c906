/*
 * Calendar cell for the other adapter type that shows the weekday label over a month-and-day date
 * from getDateByYM. Selection changes the weekday label's background and the date's text color
 * using color resources, while the cell background stays white in both states. The adapter gives
 * it the same single-selection click handling as the normal cell.
 */
package com.gardebex.app.ui.scollercalendar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.util.Utility;

public class ScollerCalendarViewOth  extends RelativeLayout implements IScollerCalendarView {
	private TextView mTvDayOfWeek;
	private TextView mTvDate;
	private ScollerCalendar mSCalendr;


	public ScollerCalendarViewOth(Context context) {
		super(context);
		initView();
	}

	/**
	 * The inflated content is 90 dp wide, but getLayoutParams reports WRAP_CONTENT for the cell
	 * itself.
	 */
	private void initView() {
		View view = inflate(getContext(), R.layout.calendar_viewoth, null);
		addView(view, new android.widget.LinearLayout.LayoutParams(
				Utility.dip2px(getContext(), 90),
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));

		mTvDayOfWeek = (TextView) findViewById(R.id.calendar_othweek);
		mTvDate = (TextView) findViewById(R.id.calendar_othdate);
	}

	/**
	 * Each branch sets both the label background and the date color, so rebinding a cell clears
	 * the styling of its previous item.
	 */
	@Override
	public void setScollerCalendar(ScollerCalendar cal) {
		mTvDayOfWeek.setText(cal.getDayOfWeek());
		mTvDate.setText(cal.getDateByYM());
		mSCalendr = cal;
		if (cal.isSelected()) {
			setBackgroundColor(0xFFFFFFFF);
			mTvDayOfWeek.setBackgroundColor(getResources().getColor(R.color.eplayer_scollercalendar_bgweek_choose));
			mTvDate.setTextColor(getResources().getColor(R.color.eplayer_scollercalendar_date_choose));
		} else {
			setBackgroundColor(0xFFFFFFFF);
			mTvDayOfWeek.setBackgroundColor(getResources().getColor(R.color.eplayer_scollercalendar_bgweek_default));
			mTvDate.setTextColor(getResources().getColor(R.color.eplayer_scollercalendar_date_default));
		}
	}

	@Override
	public ScollerCalendar getScollerCalendar() {
		return mSCalendr;
	}

	/**
	 * Adds 5 dp left and right and 15 dp top and bottom margins, a larger vertical gap than the
	 * extend cell's 10 dp.
	 */
	@Override
	public LinearLayout.LayoutParams getLayoutParams() {
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(Utility.dip2px(getContext(), 5), Utility.dip2px(getContext(), 15),
				Utility.dip2px(getContext(), 5), Utility.dip2px(getContext(), 15));
		return params;
	}

}
