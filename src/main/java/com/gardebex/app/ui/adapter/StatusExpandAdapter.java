/*
 * Presents status entries as a flat expandable list. Each entry is a group with no children, so
 * the child methods return 0, null or false. Each group row shows the entry's string form in
 * item_status_group, reusing the recycled view when one is given.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.gardebex.app.R;
import com.gardebex.app.model.base.OneStatusEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One group row per status entry, with no children. UserTra sets it on its list first (with an
 * empty list) and then replaces it with the TrailAdapter.
 */
public class StatusExpandAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<OneStatusEntity> oneList = new ArrayList<OneStatusEntity>();

	public StatusExpandAdapter(Context context, List<OneStatusEntity> oneList) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null list keeps the empty default, so the group count is 0 rather than a
		// NullPointerException.
		if (oneList != null) {
			// Kept by reference, so later changes to the caller's list show after
			// notifyDataSetChanged.
			this.oneList = oneList;
		}
	}

	@Override
	public int getGroupCount() {
		return oneList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With 0 children per group, the null child values below only satisfy the interface.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return oneList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, which shift when entries are added or removed, so hasStableIds
		// reports false.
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_status_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.status_group_text)).setText(String
				.valueOf(oneList.get(groupPosition)));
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
}
