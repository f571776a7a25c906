/*
 * Horizontally scrolling strip that lays out every adapter cell in one LinearLayout instead of
 * recycling them. setAdpater makes sure one item is selected, picking the first if none is, and
 * reports that day. It then builds the cells and scrolls to the selection. Later adapter changes
 * reach the strip through a DataSetObserver, which reports the selected day and rebuilds the row
 * from a per-index cache of views. Day-change callbacks are filtered so the listener hears only
 * when the selected Calendar actually differs from the last one reported.
 */
package com.gardebex.app.ui.scollercalendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScollerCalendarListView extends HorizontalScrollView {
    /**
     * onCalendarChanged fires when the selected day changes; onCalendarClick fires only for taps
     * on extend-type cells, which do not change the selection.
     */
    public interface OnCalendarChanged {
        void onCalendarChanged(Calendar calendar);
        void onCalendarClick(Calendar calendar);
    }

    private LinearLayout mContainer;
    private ArrayAdapter<ScollerCalendar> mAdapter;
    private OnCalendarChanged mOnCalendarChanged;
    /**
     * Last day passed to onCalendarChanged, used to drop repeated reports of the same instant.
     */
    private Calendar mLastCalendar;
    /**
     * Grows by index and never shrinks; entry i is rebound to adapter item i on every rebuild, and
     * entries past the current count are left out of the container.
     */
    private List<View> mViewCache = new ArrayList<View>();
    private String nullInfo = "暂无数据";

    public ScollerCalendarListView(Context context) {
        super(context);
        initView();
    }

    public ScollerCalendarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScollerCalendarListView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Only takes effect on the next recalcLayout, because the empty-state TextView copies the text
     * when it is created.
     */
    public void setNullInfo(String nullInfo) {
        this.nullInfo = nullInfo;
    }

    /**
     * HorizontalScrollView accepts one child, so all cells go into this LinearLayout, which is
     * added via super.addView.
     */
    private void initView() {
        mContainer = new LinearLayout(getContext());
        super.addView(mContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        setHorizontalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Register a listener with setOnCalendarChanged before calling this, because changeCalendar
     * records the initial day even when no listener is set and will not report it again.
     */
    public void setAdpater(ArrayAdapter<ScollerCalendar> adapter) {
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                // Reports the first selected item only, then rebuilds the cells so their highlight
                // matches the new selection.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ScollerCalendar sc = mAdapter.getItem(i);
                    if (sc.isSelected()) {
                        changeCalendar(sc.getCalendar());
                        break;
                    }
                }
                recalcLayout();
            }
            @Override
            public void onInvalidated() {
                // Bounded by both sizes, so items that have no cached view yet are skipped until
                // the next recalcLayout.
                for (int i = 0; i < mAdapter.getCount() && i < mViewCache.size(); i++) {
                    // Rebinds the cached views that are on screen, whatever their cell type.
                    IScollerCalendarView view = (IScollerCalendarView) mViewCache.get(i);
                    view.setScollerCalendar(mAdapter.getItem(i));
                }
            }
        });
        Calendar selCal = null;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ScollerCalendar sc = mAdapter.getItem(i);
            if (sc.isSelected()) {
                selCal = sc.getCalendar();
                break;
            }
        }
        // With a non-empty adapter and nothing selected, item 0 is forced to selected, so
        // scrollToSelection and the cells always see one highlighted day.
        if (selCal == null && mAdapter.getCount() > 0) {
            ScollerCalendar sc = mAdapter.getItem(0);
            sc.setSelected(true);
            selCal = sc.getCalendar();
        }
        if (selCal != null) {
            changeCalendar(selCal);
        }
        recalcLayout();
        scrollToSelection();
    }

    /**
     * When nothing is selected the loop ends at getCount, and when index is 0 no scroll is needed.
     * For example, with the selection at index 3 and a first-cell width of 180 px, the strip
     * scrolls to x = 540.
     */
    private void scrollToSelection() {
        int index = 0;
        for (; index < mAdapter.getCount(); index++) {
            ScollerCalendar sc = mAdapter.getItem(index);
            if (sc.isSelected()) {
                break;
            }
        }
        final int offset = index;
        if (index != 0) {
            IScollerCalendarView scv = (IScollerCalendarView) mContainer
                    .getChildAt(0);
            final int width = scv.getLayoutParams().width;
            Handler handler = new Handler();
            // scrollTo clamps against the child's measured width, which is still zero before the
            // first layout pass, so the scroll runs 100 ms later on the calling thread's looper.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollTo(width * offset, 0);
                }
            }, 100);
        }
    }

    private void recalcLayout() {
        mContainer.removeAllViews();
        // The empty view is sized from the strip's current width and height, which are 0 if this
        // runs before the first layout.
        if (mAdapter.getCount() == 0) {
            TextView emptyView = new TextView(getContext());
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText(nullInfo);
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mContainer.addView(emptyView, new LinearLayout.LayoutParams(getWidth(), getHeight()));
        } else {
            mContainer.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (i < mViewCache.size()) {
                    View view = mViewCache.get(i);
                    IScollerCalendarView scv = (IScollerCalendarView) view;
                    scv.setScollerCalendar(mAdapter.getItem(i));
                    mContainer.addView(view, scv.getLayoutParams());
                } else {
                    // A null convertView makes the adapter build a fresh cell, and this view is
                    // then kept in mViewCache for reuse by index.
                    View view = mAdapter.getView(i, null, null);
                    if (view instanceof ScollerCalendarViewEx) {
                        view.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                IScollerCalendarView scv = (IScollerCalendarView) v;
                                if (mOnCalendarChanged != null) {
                                    mOnCalendarChanged.onCalendarClick(scv.getScollerCalendar().getCalendar());
                                }
                            }

                        });
                    }
                    mViewCache.add(view);
                    // addView without params takes the child's getLayoutParams, which every cell
                    // class overrides to supply its own size and margins.
                    mContainer.addView(view);
                }
            }
        }
    }

    public void setOnCalendarChanged(OnCalendarChanged onCalendarChanged) {
        mOnCalendarChanged = onCalendarChanged;
    }

    private void changeCalendar(Calendar cal) {
        // Calendar.compareTo compares time in milliseconds, so a different Calendar object for the
        // same instant is treated as no change.
        if (mLastCalendar != null && cal.compareTo(mLastCalendar) == 0) {
            return;
        }
        mLastCalendar = cal;
        if (mOnCalendarChanged != null) {
            mOnCalendarChanged.onCalendarChanged(cal);
        }
    }
}
