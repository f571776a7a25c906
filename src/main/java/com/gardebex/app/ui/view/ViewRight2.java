package com.gardebex.app.ui.view;

import android.content.Context;

/**
 * Drop-down list for the last tab of an ExpandTabView: one line per name, as ViewLeft.
 */
public class ViewRight2 extends ViewLeft {

	/**
	 * Behaves exactly as ViewLeft; only the type differs.
	 */
	public ViewRight2(Context context, String[] items, String[] itemValues) {
		super(context, items, itemValues);
	}
}
