/*
 * One list row describing a Baidu map route plan. initView inflates the given layout and finds the
 * title, time and distance views; setRouteLine fills them from a RouteLine, naming the plan by its
 * type and index, splitting the duration into hours and minutes, and showing the distance in
 * kilometres or metres.
 */
package com.gardebex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.gardebex.app.R;
import com.gardebex.app.ui.adapter.RouteLineAdapter;

public class RouteLineListItemView extends LinearLayout {

    private RouteLineAdapter mRouteLineAdapter;
    private RouteLine mRouteLine;
    private TextView mTitle;
    private TextView mTime;
    private TextView mDistance;

    public RouteLineListItemView(Context context, int ResID, AttributeSet attrs) {
        super(context, attrs);
        initView(ResID);
    }

    public RouteLineListItemView(Context context) {
        super(context);
        initView(R.layout.route_line_list_item2);
    }

    private void initView(int ResID) {

        View view = inflate(getContext(), ResID, null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mTitle = (TextView) view.findViewById(R.id.rlli_tv_title);
        mTime = (TextView) view.findViewById(R.id.rlli_tv_time);
        mDistance = (TextView) view.findViewById(R.id.rlli_tv_distance);
    }

    public void setRouteLine(RouteLine item, int pos) {
        mRouteLine = item;

        String title = "";
        // The type checks are independent; a route that is none of the three types gets an empty
        // title.
        if (item instanceof TransitRouteLine)
            title += "公交方案" + pos;
        if (item instanceof WalkingRouteLine)
            title += "步行方案" + pos;
        if (item instanceof DrivingRouteLine)
            title += "驾车方案" + pos;

        mTitle.setText(title);

        // The duration is in seconds: 3725 gives hour 1 and minute 2, shown as "时间：1小时2分钟"; under
        // 60 seconds both parts are empty and only the prefix is shown.
        int hour = item.getDuration() / 3600;
        int minute = (item.getDuration() / 60) % 60;

        StringBuilder sbTime = new StringBuilder("时间：");
        sbTime.append(hour > 0 ? hour + "小时" : "");
        sbTime.append(minute > 0 ? minute + "分钟" : "");
        mTime.setText(sbTime);

        // 2500 m gives 2.5, shown as "2.5公里"; 800 m gives 0.8, so the metre branch prints "800
        // 米", left-aligned in five columns.
        float mile = item.getDistance() / 1000F;
        int meter = item.getDistance() % 1000;

        String distance = "距离：";
        // The test is strictly greater than 1, so exactly 1000 m takes the metre branch with meter
        // 0, shown as "0    米".
        if (mile > 1F)
            distance += String.format("%-3.1f公里", mile);
        else
            distance += String.format("%-5d米", meter);

        mDistance.setText(distance);

    }

}
