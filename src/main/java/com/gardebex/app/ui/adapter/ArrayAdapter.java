package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base of the adapters that hold a list of T and build their own rows in getView. The list passed
 * in is kept, not copied, so the caller's list and the adapter's are the same. clear and addAll do
 * not notify; callers call notifyDataSetChanged afterwards.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mObjects;

	/**
	 * resource is 0 for every subclass here: each builds its rows in code.
	 */
	public ArrayAdapter(Context context, int resource, List<T> objects) {
		mContext = context;
		// A null list gets a fresh list that is not shared with the caller.
		mObjects = objects == null ? new ArrayList<T>() : objects;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	public void clear() {
		mObjects.clear();
	}

	public void addAll(Collection<? extends T> collection) {
		mObjects.addAll(collection);
	}

	/**
	 * An empty call adds nothing; items keep their given order.
	 */
	public void addAll(T... items) {
		Collections.addAll(mObjects, items);
	}
}
