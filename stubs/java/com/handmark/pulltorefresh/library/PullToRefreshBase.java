/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh, the fork the
 * app was written against, which no registry serves): only the members the app calls. A pull at the top
 * (or setRefreshing) calls onPullDownToRefresh; a pull at the end in Mode.BOTH (or setFooterRefreshing)
 * calls onPullUpToRefresh; onRefreshComplete hides the loading views again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/**
		 * Only two modes, where the library also has DISABLED, PULL_FROM_END and
		 * MANUAL_REFRESH_ONLY.
		 */
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The header or footer shown while pulling and refreshing. */
	public static class LoadingLayout extends TextView {
		private CharSequence mLabel;

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			int p = (int) (10 * context.getResources().getDisplayMetrics().density);
			setPadding(p, p, p, p);
			setVisibility(View.GONE);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mLabel = label;
		}

		void show(String state) {
			setText(mLabel == null ? state : state + "\n" + mLabel);
			setVisibility(View.VISIBLE);
		}
	}

	private static final float FRICTION = 2f;

	protected T mRefreshableView;
	private LoadingLayout mHeader;
	private LoadingLayout mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private boolean mScrollingWhileRefreshing = true;
	private boolean mBuilt;
	private float mDownY;
	private int mPull; // >0 pulling down, <0 pulling up, 0 not dragging
	private boolean mDragging;
	private final int mTouchSlop;
	private final int mThreshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A fixed 60dp pull starts a refresh, where the library uses the loading layout's own
		// height.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addLoadingViews(mHeader, mFooter);
		mBuilt = true;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Places the loading views; the list puts them inside itself as header and footer rows. */
	protected void addLoadingViews(View header, View footer) {
		super.addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Children given in layout XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mBuilt && mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final LoadingLayout getLoadingLayoutProxy() {
		// Only the header comes back, so setLastUpdatedLabel leaves the footer unchanged; the
		// library's proxy covers both ends.
		return mHeader;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allow) {
		mScrollingWhileRefreshing = allow;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Starts a refresh from the top, as a pull down does. */
	public final void setRefreshing() {
		startRefreshing(true);
	}

	/** Starts loading more at the end, as a pull up does. */
	public final void setFooterRefreshing() {
		startRefreshing(false);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	private void startRefreshing(boolean fromStart) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		(fromStart ? mHeader : mFooter).show("正在加载...");
		if (mListener != null) {
			if (fromStart) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing && !mScrollingWhileRefreshing) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (!mRefreshing && ((dy > mTouchSlop && isReadyForPullStart())
					|| (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()))) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing && !mScrollingWhileRefreshing) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return isReadyForPullStart() || isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing) {
				// The pull only changes the label text; the library also scrolls the whole layout
				// by it.
				mPull = Math.round((ev.getY() - mDownY) / FRICTION);
				if (mPull > 0 && isReadyForPullStart()) {
					mHeader.show(mPull >= mThreshold ? "松开刷新" : "下拉刷新");
				} else if (mPull < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
					mFooter.show(-mPull >= mThreshold ? "松开加载" : "上拉加载");
				} else {
					mPull = 0;
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pull = mPull;
			mPull = 0;
			mDragging = false;
			if (!mRefreshing) {
				onRefreshComplete();
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(pull) >= mThreshold) {
					startRefreshing(pull > 0);
				}
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
