package com.gardebex.app.ui.tablelike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A HorizontalScrollView that tells its listeners each time it scrolls, so that the rows of a
 * table can be kept scrolled together with their header.
 */
public class MyHScrollView extends HorizontalScrollView {

	private List<OnScrollChangedListener> mListeners = new ArrayList<OnScrollChangedListener>();

	public MyHScrollView(Context context) {
		super(context);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A copy is walked, since a listener may remove and add itself on other views meanwhile.
		List<OnScrollChangedListener> listeners = new ArrayList<OnScrollChangedListener>(mListeners);
		for (OnScrollChangedListener listener : listeners) {
			listener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	/**
	 * A listener stays held until RemoveOnScrollChangedListener is called for it.
	 */
	public void AddOnScrollChangedListener(OnScrollChangedListener listener) {
		// A listener is added at most once, so a repeated add does not make it run twice per
		// scroll.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void RemoveOnScrollChangedListener(OnScrollChangedListener listener) {
		// Removing a listener that was never added does nothing.
		mListeners.remove(listener);
	}

	public interface OnScrollChangedListener {
		public void onScrollChanged(View who, int l, int t, int oldl, int oldt);
	}
}
