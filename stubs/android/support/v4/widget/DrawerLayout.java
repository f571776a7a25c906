/*
 * Stand-in for the support library's DrawerLayout, which support-v4 r7 (the version served) does
 * not have: the first child is the content; a child with a horizontal android:layout_gravity
 * (left/right/start/end) is a drawer, hidden until openDrawer(gravity) shows it over the content
 * and closeDrawer(gravity) hides it again. A touch outside an open drawer closes it. No sliding.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (drawerSide(child) != 0) {
			child.setVisibility(View.GONE);
		}
	}

	public void openDrawer(int gravity) {
		View drawer = findDrawer(gravity);
		if (drawer == null) {
			throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
		}
		drawer.setVisibility(View.VISIBLE);
		drawer.bringToFront();
	}

	public void closeDrawer(int gravity) {
		View drawer = findDrawer(gravity);
		if (drawer == null) {
			throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
		}
		drawer.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			boolean closed = false;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (drawerSide(child) != 0 && child.getVisibility() == View.VISIBLE
						&& (ev.getX() < child.getLeft() || ev.getX() >= child.getRight()
								|| ev.getY() < child.getTop() || ev.getY() >= child.getBottom())) {
					child.setVisibility(View.GONE);
					closed = true;
				}
			}
			if (closed) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private View findDrawer(int gravity) {
		int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (drawerSide(child) == side) {
				return child;
			}
		}
		return null;
	}

	/** Gravity.LEFT or Gravity.RIGHT for a drawer, 0 for the content. */
	private int drawerSide(View child) {
		// Here the first child is always the content, even with a side gravity. The support
		// library's DrawerLayout decides by gravity alone.
		if (indexOfChild(child) == 0 || !(child.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return 0;
		}
		int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
		if (gravity == -1) {
			return 0;
		}
		int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
	}
}
