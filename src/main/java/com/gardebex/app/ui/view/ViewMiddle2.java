package com.gardebex.app.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardebex.app.R;

/**
 * Drop-down list for a middle tab of an ExpandTabView (and the single route-policy tab of
 * CGNaviActivity): one line per name. Picking a line marks it and reports its value, its name and
 * its index.
 */
public class ViewMiddle2 extends LinearLayout implements ViewBaseAction {

	private ListView mListView;
	private DropListAdapter mAdapter;
	private String[] items;
	private String[] itemValues;
	private int selectedPosition = 0;
	private OnSelectListener mOnSelectListener;

	/**
	 * items are the names shown, itemValues the values reported for them, index by index.
	 */
	public ViewMiddle2(Context context, String[] items, String[] itemValues) {
		super(context);
		this.items = items;
		this.itemValues = itemValues;
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_drop_list, this, true);
		mListView = (ListView) findViewById(R.id.drop_list);
		mAdapter = new DropListAdapter(context);
		mAdapter.setItems(items);
		mAdapter.setSelected(selectedPosition);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;
				mAdapter.setSelected(position);
				mAdapter.notifyDataSetChanged();
				if (mOnSelectListener != null) {
					String value = itemValues != null && position < itemValues.length
							? itemValues[position] : items[position];
					mOnSelectListener.getValue(value, items[position], position, 0);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		/**
		 * distance is the value of the picked line, showText its name, first its index; second is
		 * always 0 for this one-level list.
		 */
		public void getValue(String distance, String showText, int first, int second);
	}

	@Override
	public void show() {
		mListView.setSelection(selectedPosition);
	}

	@Override
	public void hide() {

	}
}
