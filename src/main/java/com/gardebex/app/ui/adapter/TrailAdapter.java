/*
 * Lists Trail records as childless groups of an expandable list. getGroupView reuses recycled
 * item_trail rows through a ViewHolder tag and writes each trail's day, venue name, type and
 * duration. The child methods return 0, null or false because nothing sits below a group.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.Trail;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's sports trail: one row per used order, with its day, venue, sport and hours. Each
 * trail is a group without children, since UserTra does not let groups open.
 */
public class TrailAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	/**
	 * Empty default so the counts work when no list is passed.
	 */
	private List<Trail> trails = new ArrayList<Trail>();

	/**
	 * The list passed in is kept by reference; UserTra refills it and calls
	 * notifyDataSetChanged.
	 */
	public TrailAdapter(Context context, List<Trail> trails) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null argument keeps the empty list, so getGroupCount returns 0 instead of throwing.
		if (trails != null) {
			this.trails = trails;
		}
	}

	@Override
	public int getGroupCount() {
		return trails.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return trails.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are group positions, which shift when the list is refilled, so hasStableIds reports
		// false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_trail, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder as the tag set in the branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		Trail t = trails.get(groupPosition);
		holder.day.setText(t.getDay());
		holder.cgName.setText(t.getCgName());
		holder.type.setText(t.getType());
		// The hours get the unit 小时 appended, so a duration of 2 shows as 2小时.
		holder.duration.setText(t.getDuration() + "小时");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Caches the four TextViews once per inflated row so that rebinding skips findViewById.
	 */
	class ViewHolder {
		TextView day;
		TextView cgName;
		TextView type;
		TextView duration;

		ViewHolder(View convertView) {
			day = (TextView) convertView.findViewById(R.id.trail_day);
			cgName = (TextView) convertView.findViewById(R.id.trail_cgname);
			type = (TextView) convertView.findViewById(R.id.trail_type);
			duration = (TextView) convertView.findViewById(R.id.trail_duration);
		}
	}
}
