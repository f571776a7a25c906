/*
 * Turns a list of ScollerCalendar items into cell views of one of three kinds, chosen once in the
 * constructor. The normal and other kinds also install click handling that makes the tapped item
 * the only selected one. They then call notifyDataSetChanged, which lets a registered observer
 * such as ScollerCalendarListView rebuild and report the new day. The extend kind sets no click
 * listener here. Each view is tagged with its item, and the click handler reads the item back from
 * that tag.
 */
package com.gardebex.app.ui.scollercalendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ScollerCalendarAdapter extends ArrayAdapter<ScollerCalendar> {
    /**
     * Picks which cell class getView builds: normal gives ScollerCalendarView, extend gives
     * ScollerCalendarViewEx, and other gives ScollerCalendarViewOth.
     */
    public enum CalendarType {
        normal, extend,other
    }

    private CalendarType mCalendarType = CalendarType.normal;
    private Context mContext;

    public ScollerCalendarAdapter(Context context,
                                  List<ScollerCalendar> items, CalendarType calendarType) {
        super(context, 0, items);
        mContext = context;
        mCalendarType = calendarType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (mCalendarType) {
            case extend:
                view = genExtendView(position, convertView, parent);
                break;
            case other:
                view = genOtherView(position, convertView, parent);
                break;
            case normal:
                view = genNormalView(position, convertView, parent);
        }
        return view;
    }

    private View genNormalView(int position, View convertView, ViewGroup parent) {
        // The cast needs convertView to be null or a ScollerCalendarView; ScollerCalendarListView
        // always passes null, so a new cell is built on each call from there.
        IScollerCalendarView view = (ScollerCalendarView) convertView;
        if (view == null) {
            view = new ScollerCalendarView(mContext);
        }

        view.setScollerCalendar(getItem(position));
        View rtView = (View) view;
        // The click listener below reads the item from this tag rather than capturing position.
        rtView.setTag(getItem(position));
        rtView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScollerCalendar wv = (ScollerCalendar) v.getTag();
                // Tapping the day that is already selected does nothing, which avoids a needless
                // notifyDataSetChanged and rebuild.
                if (!wv.isSelected()) {
                    for (int i = 0; i < getCount(); i++) {
                        ScollerCalendar w = getItem(i);
                        // Compares by reference, so exactly the tapped item ends up selected even
                        // if another item holds an equal Calendar.
                        w.setSelected(wv == w);
                    }
                    // Triggers the registered DataSetObserver.onChanged, which in
                    // ScollerCalendarListView reports the newly selected day and re-lays out the
                    // cells.
                    notifyDataSetChanged();
                }
            }
        });
        return rtView;
    }

    /**
     * Returns a cell with no click listener; ScollerCalendarListView attaches one that reports a
     * click without changing the selection.
     */
    private View genExtendView(int position, View convertView, ViewGroup parent) {
        ScollerCalendarViewEx view = (ScollerCalendarViewEx) convertView;
        if (view == null) {
            view = new ScollerCalendarViewEx(mContext);
        }
        view.setScollerCalendar(getItem(position));
        View rtView = (View) view;
        rtView.setTag(getItem(position));

        return rtView;
    }
    private View genOtherView(int position, View convertView, ViewGroup parent) {
        IScollerCalendarView view = (ScollerCalendarViewOth) convertView;
        if (view == null) {
            view = new ScollerCalendarViewOth(mContext);
        }
        view.setScollerCalendar(getItem(position));
        View rtView = (View) view;
        rtView.setTag(getItem(position));
        // Uses the same single-selection logic as the normal cell.
        rtView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScollerCalendar wv = (ScollerCalendar) v.getTag();
                if (!wv.isSelected()) {
                    for (int i = 0; i < getCount(); i++) {
                        ScollerCalendar w = getItem(i);
                        w.setSelected(wv == w);
                    }
                    notifyDataSetChanged();
                }
            }
        });
        return rtView;
    }
}
