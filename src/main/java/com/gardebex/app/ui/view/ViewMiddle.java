package com.gardebex.app.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardebex.app.R;

/**
 * Two-level drop-down list for an ExpandTabView: groups on the left, the children of the marked
 * group on the right. Picking a child reports its name with the group and child indexes.
 */
public class ViewMiddle extends LinearLayout implements ViewBaseAction {

	private ListView groupListView;
	private ListView childListView;
	private DropListAdapter groupAdapter;
	private DropListAdapter childAdapter;
	private String[] groups = new String[0];
	private String[][] children = new String[0][];
	/**
	 * groupPosition is the group whose children are shown now. selectedGroup and selectedChild are
	 * the last pick, -1 for none. They differ once the user browses another group without picking.
	 */
	private int groupPosition;
	private int selectedGroup = -1;
	private int selectedChild = -1;
	private OnSelectListener mOnSelectListener;

	/**
	 * groupPosition is the group marked when the list first opens.
	 */
	public ViewMiddle(Context context, int groupPosition) {
		super(context);
		this.groupPosition = groupPosition;
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_drop_list2, this, true);
		groupListView = (ListView) findViewById(R.id.drop_group_list);
		childListView = (ListView) findViewById(R.id.drop_child_list);
		groupAdapter = new DropListAdapter(context);
		childAdapter = new DropListAdapter(context);
		groupListView.setAdapter(groupAdapter);
		childListView.setAdapter(childAdapter);

		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showGroup(position);
			}
		});
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pick belongs to the group currently shown.
				selectedGroup = groupPosition;
				selectedChild = position;
				childAdapter.setSelected(position);
				childAdapter.notifyDataSetChanged();
				if (mOnSelectListener != null) {
					// A child can only be clicked when children has a row for groupPosition, so
					// this index is within range.
					mOnSelectListener.getValue(children[groupPosition][position], groupPosition, position);
				}
			}
		});
	}

	/**
	 * groups[i] is the name of group i and children[i] the names under it.
	 */
	public void setValue(String[] groups, String[][] children) {
		// null is treated as empty.
		this.groups = groups == null ? new String[0] : groups;
		this.children = children == null ? new String[0][] : children;
		groupAdapter.setItems(this.groups);
		groupAdapter.notifyDataSetChanged();
		// New data clears the earlier pick.
		selectedGroup = -1;
		selectedChild = -1;
		// An out-of-range start group falls back to 0. With no groups, 0 is still shown, and it
		// has children only if children has a row 0.
		if (groupPosition >= this.groups.length) {
			groupPosition = 0;
		}
		showGroup(groupPosition);
	}

	private void showGroup(int position) {
		groupPosition = position;
		groupAdapter.setSelected(position);
		groupAdapter.notifyDataSetChanged();
		// A group with no row in children shows an empty child list.
		childAdapter.setItems(position < children.length ? children[position] : null);
		// A child is marked only in the group it was picked from.
		childAdapter.setSelected(position == selectedGroup ? selectedChild : -1);
		childAdapter.notifyDataSetChanged();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		/**
		 * showText is the picked child's name, position its group and subposition its index in
		 * that group.
		 */
		public void getValue(String showText, int position, int subposition);
	}

	@Override
	public void show() {
		// Reopening returns to the group of the last pick. Without a pick, the group last browsed
		// stays shown.
		if (selectedGroup >= 0 && selectedGroup < groups.length) {
			showGroup(selectedGroup);
		}
		groupListView.setSelection(groupPosition);
	}

	@Override
	public void hide() {

	}
}
