/*
 * Serves a fixed list of GridView pages to a ViewPager. The page object is the GridView itself, so
 * instantiateItem adds it to the container and returns it, isViewFromObject compares by identity,
 * and destroyItem detaches it again.
 */
package com.gardebex.app.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Pages of the home screen's category pager, one GridView each, in the order given.
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private ArrayList<GridView> array;

	/**
	 * The context is not kept, and the list is held by reference.
	 */
	public MyViewPagerAdapter(Context context, ArrayList<GridView> array) {
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(array.get(position));
		return array.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
