package com.gardebex.app.ui.view;

import android.content.Context;

/**
 * Drop-down list for a middle tab of an ExpandTabView (and the single route-policy tab of
 * CGNaviActivity): one line per name, as ViewLeft.
 */
public class ViewMiddle2 extends ViewLeft {

	/**
	 * Behaves exactly as ViewLeft; only the type differs.
	 */
	public ViewMiddle2(Context context, String[] items, String[] itemValues) {
		super(context, items, itemValues);
	}
}
