/*
 * Draws the standard horizontal bar, then writes the current progress and maximum, centred, over
 * it with a paint set up once in init().
 */
package com.gardebex.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal bar of a warband's score towards its next level, with "score/maximum" written
 * across its middle.
 */
public class WarbandProgressBar extends ProgressBar {

	private Paint mPaint;
	private Rect mBounds = new Rect();

	public WarbandProgressBar(Context context) {
		// Passing the horizontal style attribute makes the code-built bar a horizontal bar rather
		// than the default spinner.
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		init();
	}

	public WarbandProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFF333333);
		// Uses scaledDensity, so 11sp follows the user's font-size setting.
		mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = getProgress() + "/" + getMax();
		mPaint.getTextBounds(text, 0, text.length(), mBounds);
		// Centres the measured text; a 200 px wide bar with 40 px of text starts it at x = 80.
		float x = (getWidth() - mBounds.width()) / 2f;
		// y is the baseline, so half the text height is added to centre the glyphs vertically.
		float y = (getHeight() + mBounds.height()) / 2f;
		canvas.drawText(text, x, y, mPaint);
	}
}
