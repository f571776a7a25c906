/*
 * Contract for a calendar cell view that the horizontal list binds, sizes and reads back.
 */
package com.gardebex.app.ui.scollercalendar;

import android.widget.LinearLayout;

public interface IScollerCalendarView {
    LinearLayout.LayoutParams getLayoutParams();

    void setScollerCalendar(ScollerCalendar cal);

    ScollerCalendar getScollerCalendar();
}
