/*
 * Draws the 27 entries of LETTERS in equal rows and maps a touch's y to the same row index. choose
 * holds the highlighted index and showBkg whether the shaded backdrop is drawn. dispatchTouchEvent
 * sets both while a finger is down and clears them on release or cancel. onDraw only reads them,
 * so each change is followed by invalidate().
 */
package com.gardebex.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside the city list: "#" and A to Z from top to bottom. Touching or sliding
 * over it reports each letter reached to the listener; the touched letter is drawn highlighted.
 */
public class MyLetterListView extends View {

	/**
	 * Order sets both the drawn row and the index a touch maps to; the first entry is the top row.
	 */
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;
	private boolean showBkg = false;
	private Paint paint = new Paint();

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int height = getHeight();
		int width = getWidth();
		// Integer division; a height of 545 gives rows of 20 and leaves 5 pixels unused at the
		// bottom.
		int singleHeight = height / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Text is 12dp, or 80% of the row height when rows are shorter than that.
			paint.setTextSize(Math.min(12 * density, singleHeight * 0.8f));
			paint.setColor(i == choose ? Color.parseColor("#FF8A00") : Color.parseColor("#666666"));
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// yPos is the text baseline, placed at the bottom edge of row i.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// Same row math as onDraw: height 540 and y 100 give 100 / 540 * 27 = 5.0, index 5, "E".
		// Touches above or below the view can fall outside 0 to 26.
		final int c = (int) (y / getHeight() * LETTERS.length);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showBkg = true;
			// The listener hears only a change of row, so sliding within one row reports once, and
			// out-of-range indexes are ignored.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		default:
			break;
		}
		// Always consumes the event, so this view keeps getting the MOVE and UP events of a
		// gesture it started.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
