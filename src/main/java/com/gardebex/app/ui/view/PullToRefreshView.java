package com.gardebex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardebex.app.R;

/**
 * 下拉刷新、上拉加载的容器。
 * 
 * Holds one scrolling child (a ListView, ScrollView, GridView or WebView with
 * layout_height="match_parent"). A header sits above it, hidden by a negative top margin, and a
 * footer below it. Pulling down while the child is at its top moves the header in; pulling up
 * while the child is at its end moves the footer in. Touches are taken from the child only once
 * such a pull has started, so the child scrolls and clicks as usual otherwise.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Each of header and footer holds one of these. The values are only compared.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	/**
	 * Which end the current pull moves, set when the pull starts.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private View mContentView;

	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState;
	private int mLastMotionY;
	private int mTouchSlop;
	private boolean mEnableFooter = true;
	/**
	 * True from the move that starts a pull until the finger is lifted or the gesture is
	 * cancelled.
	 */
	private boolean mPulling = false;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// Not attached yet, so the layout params from the XML are kept for measureHeight.
		mHeaderView = inflater.inflate(R.layout.ptr_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.ptr_header_text);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.ptr_header_progress);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// Every pull is expressed through this one margin. 0 shows the header. -(header + footer)
		// scrolls everything up so the footer is fully shown.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);

		mFooterView = inflater.inflate(R.layout.ptr_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.ptr_footer_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.ptr_footer_progress);
		mFooterViewHeight = measureHeight(mFooterView);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer goes after the child from the layout; with the fixed height it is laid out
		// below the child, off screen until the header margin pulls everything up.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// The children are now header (0), the child from the layout (1) and footer (last).
		// Without a layout child mContentView stays null and no pull ever starts.
		if (getChildCount() > 2) {
			mContentView = getChildAt(1);
		}
		if (!mEnableFooter) {
			mFooterView.setVisibility(View.GONE);
		}
	}

	private int measureHeight(View child) {
		android.view.ViewGroup.LayoutParams p = child.getLayoutParams();
		// Unbounded unless the layout gives a fixed height.
		int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (p != null && p.height > 0) {
			height = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		}
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), height);
		return child.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// Returning true takes the rest of the gesture from the child.
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				mPulling = true;
				// The header then moves from here, so the slop distance is not added to it.
				mLastMotionY = y;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * A pull starts when the child cannot scroll further in the pulled direction and a listener is
	 * set for that end. Nothing starts while a refresh is still running.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mContentView == null) {
			return false;
		}
		if (deltaY > 0 && mOnHeaderRefreshListener != null
				&& !mContentView.canScrollVertically(-1)) {
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		if (deltaY < 0 && mEnableFooter && mOnFooterRefreshListener != null
				&& !mContentView.canScrollVertically(1)) {
			mPullState = PULL_UP_STATE;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While either end is refreshing, touches are not consumed here.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// The child did not take the touch, so the events come here directly: a pull starts
			// the same way as in onInterceptTouchEvent.
			if (!mPulling) {
				if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
					mPulling = true;
					mLastMotionY = y;
				}
				break;
			}
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPulling) {
				break;
			}
			mPulling = false;
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				// Header fully shown.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				// The footer is fully shown at -(header + footer). With heights of 60 and 50, the
				// margin must reach -110.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			break;
		default:
			break;
		}
		// Consuming DOWN keeps the following moves coming here when the child does not take the
		// touch.
		return true;
	}

	/**
	 * The header follows half of the finger's travel; once fully in view, letting go refreshes.
	 */
	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText("松开后刷新");
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText("下拉刷新");
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText("松开后加载");
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText("上拉加载更多");
			mFooterState = PULL_TO_REFRESH;
		}
	}

	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Half of the finger travel, so a 100 px drag moves 50 px. The cast truncates toward zero,
		// so -60 + 0.5 gives -59 while -60 - 0.5 gives -60.
		float newTopMargin = params.topMargin + deltaY * 0.5f;
		// A pull down is not turned into a pull up by moving back past the start, and the other
		// way round.
		if (mPullState == PULL_DOWN_STATE && newTopMargin < -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		if (mPullState == PULL_UP_STATE && newTopMargin > -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		return params.topMargin;
	}

	private void headerRefreshing() {
		// The state is set before the listener runs, so a listener that calls
		// onHeaderRefreshComplete at once ends in PULL_TO_REFRESH.
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderTextView.setText("正在刷新...");
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the footer in view while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterTextView.setText("正在加载...");
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// setLayoutParams requests a new layout, which is what moves the header, child and footer.
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		return params.topMargin;
	}

	/**
	 * Hides the header again after a pull-down refresh.
	 */
	public void onHeaderRefreshComplete() {
		// While the footer is loading, the margin stays where that load put it.
		if (mFooterState != REFRESHING) {
			setHeaderTopMargin(-mHeaderViewHeight);
		}
		mHeaderTextView.setText("下拉刷新");
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * Hides the footer again after a pull-up load.
	 */
	public void onFooterRefreshComplete() {
		// While the header is refreshing, the margin stays at 0.
		if (mHeaderState != REFRESHING) {
			setHeaderTopMargin(-mHeaderViewHeight);
		}
		mFooterTextView.setText("上拉加载更多");
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterState = PULL_TO_REFRESH;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	/**
	 * enableFooter false turns pulling up off, for screens that only refresh from the top.
	 */
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener,
			boolean enableFooter) {
		mOnHeaderRefreshListener = headerRefreshListener;
		mEnableFooter = enableFooter;
		// GONE takes the footer out of the layout entirely.
		mFooterView.setVisibility(enableFooter ? View.VISIBLE : View.GONE);
	}

	/**
	 * Pulling up also needs the footer to be enabled.
	 */
	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}
}
