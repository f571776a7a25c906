package com.gardebex.app.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardebex.app.R;

import java.util.ArrayList;

/**
 * A row of tab buttons. Each tab opens its view as a drop-down below the row (a PopupWindow);
 * tapping the open tab again, or onPressBack, closes it. Views that implement ViewBaseAction are
 * told when they are shown and hidden.
 */
public class ExpandTabView extends LinearLayout {

	private ArrayList<TextView> mToggleButtons = new ArrayList<TextView>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private FrameLayout mPopupContent;
	private PopupWindow mPopupWindow;
	private int selectPosition = -1;

	public ExpandTabView(Context context) {
		super(context);
		init(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		mPopupContent = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.expand_tab_popup,
				null);
		mPopupWindow = new PopupWindow(mPopupContent, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		// The popup takes no focus, so the back key goes to the activity, not to the popup.
		// Closing is left to the tabs and to onPressBack.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(false);
	}

	/**
	 * One tab per title; views.get(i) is the drop-down of tab i. A new call replaces the tabs.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// Any open drop-down is closed while selectPosition still indexes the old views, so hide
		// reaches the view that was shown.
		onPressBack();
		removeAllViews();
		mToggleButtons.clear();
		mViewArray.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Titles or views past the shorter of the two lists are dropped.
		int count = Math.min(textArray.size(), viewArray.size());
		for (int i = 0; i < count; i++) {
			mViewArray.add(viewArray.get(i));
			TextView tButton = (TextView) inflater.inflate(R.layout.expand_tab_toggle, this, false);
			tButton.setText(textArray.get(i));
			// The tag carries the tab's index for the click handler.
			tButton.setTag(i);
			tButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					if (position == selectPosition) {
						onPressBack();
					} else {
						showPopup(position);
					}
				}
			});
			addView(tButton);
			mToggleButtons.add(tButton);
		}
	}

	private void showPopup(int position) {
		// The previous view hears hide before selectPosition moves to the new tab.
		hideCurrentView();
		selectPosition = position;
		View view = mViewArray.get(position);
		// A view can have only one parent, so it is detached from any earlier parent before it
		// goes into the popup.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mPopupContent.removeAllViews();
		mPopupContent.addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// A long list is held to 60% of the screen height.
		int maxHeight = getResources().getDisplayMetrics().heightPixels * 3 / 5;
		mPopupContent.measure(
				MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels,
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
		// For example, a 1920-pixel-tall screen gives a cap of 1152, and content measuring 1152 or
		// more gets exactly that height.
		if (mPopupContent.getMeasuredHeight() >= maxHeight) {
			mPopupWindow.setHeight(maxHeight);
		} else {
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).show();
		}
		for (int i = 0; i < mToggleButtons.size(); i++) {
			setOpened(mToggleButtons.get(i), i == position);
		}
		// Shown anew, so the height fits the view of the newly opened tab.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		mPopupWindow.showAsDropDown(this);
	}

	private void hideCurrentView() {
		// selectPosition is -1 when nothing is open.
		if (selectPosition >= 0 && selectPosition < mViewArray.size()) {
			View view = mViewArray.get(selectPosition);
			if (view instanceof ViewBaseAction) {
				((ViewBaseAction) view).hide();
			}
		}
	}

	private void setOpened(TextView tButton, boolean opened) {
		tButton.setSelected(opened);
		tButton.setTextColor(opened ? 0xFFFF8A00 : 0xFF333333);
		tButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				opened ? R.drawable.dp_shanghua : R.drawable.dp_xiahua, 0);
	}

	/**
	 * Closes the open drop-down. Returns false when none was open.
	 */
	public boolean onPressBack() {
		if (selectPosition < 0) {
			return false;
		}
		hideCurrentView();
		selectPosition = -1;
		for (int i = 0; i < mToggleButtons.size(); i++) {
			setOpened(mToggleButtons.get(i), false);
		}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The drop-down must not outlive the screen that holds the tabs.
		onPressBack();
		super.onDetachedFromWindow();
	}

	public void setTitle(String valueText, int position) {
		// Positions past the last tab are ignored; a negative one throws.
		if (position < mToggleButtons.size()) {
			mToggleButtons.get(position).setText(valueText);
		}
	}

	public String getTitle(int position) {
		if (position < mToggleButtons.size() && mToggleButtons.get(position).getText() != null) {
			return mToggleButtons.get(position).getText().toString();
		}
		// A position past the last tab gives an empty title.
		return "";
	}
}
