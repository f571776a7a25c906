/*
 * Holds one calendar day for a scrolling date strip, along with a selection flag and three counts
 * that the cell views display. The adapter and the list view read and toggle the selected flag to
 * keep a single highlighted day. The three formatting methods derive their text from the wrapped
 * Calendar each time they are called, so a later setCalendar changes what they return.
 */
package com.gardebex.app.ui.scollercalendar;

import java.util.Calendar;

public class ScollerCalendar {
    private Calendar calendar;
    private boolean selected;
    private int freeNumber;
    private int discountNumber;
    private int remainNumber;

    public ScollerCalendar(Calendar cal) {
        calendar = cal;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK to one of seven fixed labels; any value that is not MONDAY through
     * SATURDAY, in practice SUNDAY, falls to the default branch.
     */
    public String getDayOfWeek() {
        String dayOfWeek;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                dayOfWeek = "星期一";
                break;
            case Calendar.TUESDAY:
                dayOfWeek = "星期二";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = "星期三";
                break;
            case Calendar.THURSDAY:
                dayOfWeek = "星期四";
                break;
            case Calendar.FRIDAY:
                dayOfWeek = "星期五";
                break;
            case Calendar.SATURDAY:
                dayOfWeek = "星期六";
                break;
            default:
                dayOfWeek = "星期天";
                break;
        }


        return dayOfWeek;
    }

    /**
     * Calendar.MONTH is zero-based, so one is added; for example, March 5 has MONTH 2 and formats
     * as "03/05".
     */
    public String getDate() {
        return String.format("%02d/%02d",
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
        );

    }
    /**
     * Uses the same zero-padded month and day as getDate, but puts a character after each number
     * instead of a slash between them.
     */
    public String getDateByYM() {
        return String.format("%02d月%02d日",
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
        );

    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public int getFreeNumber() {
        return freeNumber;
    }

    public void setFreeNumber(int remianNumber) {
        this.freeNumber = remianNumber;
    }

    public int getDiscountNumber() {
        return discountNumber;
    }

    public void setDiscountNumber(int discountNumber) {
        this.discountNumber = discountNumber;
    }

    public int getRemainNumber() {
        return remainNumber;
    }

    public void setRemainNumber(int remainNumber) {
        this.remainNumber = remainNumber;
    }
}
