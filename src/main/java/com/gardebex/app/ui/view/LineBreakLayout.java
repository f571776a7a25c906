/*
 * Wraps visible children into rows, in child order. onMeasure measures each child, starts a new
 * row when the row's width plus the gap plus the child would pass the room inside the padding, and
 * adds up row heights to get its own size. onLayout walks the children again with their measured
 * sizes and the same break test in absolute x, placing each one. Both passes skip GONE children.
 * mSpacing is the gap both between children in a row and between rows.
 */
package com.gardebex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child would not fit in
 * the width. Children are kept apart by a fixed spacing.
 */
public class LineBreakLayout extends ViewGroup {

	private int mSpacing;

	public LineBreakLayout(Context context) {
		super(context);
		init(context);
	}

	public LineBreakLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 6dp rounded to the nearest pixel; at density 2.625 this is 15.75 + 0.5 = 16.25,
		// truncated to 16.
		mSpacing = (int) (6 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width there is no limit, so every child stays on one row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// The lineWidth > 0 test keeps at least one child on each row, so a child wider than
			// the room gets a row of its own. Example: room 300, gap 12, row at 200, next child
			// 100: 200 + 12 + 100 = 312 > 300, so a new row starts.
			if (lineWidth > 0 && lineWidth + mSpacing + cw > maxLineWidth) {
				totalHeight += lineHeight + mSpacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? mSpacing : 0) + cw;
			lineHeight = Math.max(lineHeight, ch);
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		// The last row adds its height without a trailing gap.
		totalHeight += lineHeight;

		// EXACTLY takes the given width; otherwise it is the widest row plus padding, capped by
		// the size under AT_MOST.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// Matches the measure pass: x already includes the gap after the previous child, so x
			// + cw > maxRight is the same overflow test.
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + mSpacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
