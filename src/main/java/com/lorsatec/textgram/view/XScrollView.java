package com.lorsatec.textgram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports reaching its bottom (onLoadMore), the end of each scroll
 * (onScrollStop) and, with a header set and pull refresh on, a pull-down past the header's content
 * height at the top (onPullRefresh, in progress until stopRefresh). The header is a view inside
 * the scrolled content, normally its first row.
 */
public class XScrollView extends ScrollView {
	/** The header grows this many times slower than the finger. */
	private static final float OFFSET_RADIO = 1.8f;
	/** A scroll counts as stopped after this many ms without movement. */
	private static final int SCROLL_STOP_DELAY = 100;

	public interface IXScrollViewListener {
		public void onPullRefresh();

		public void onLoadMore();

		public void onScrollStop();
	}

	private IXScrollViewListener mListener;
	private XListViewHeader mHeaderView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private float mLastY = -1;
	private boolean mTouching = false;
	private boolean mAtBottom = false;

	private final Runnable mScrollStopCheck = new Runnable() {
		@Override
		public void run() {
			// While the finger is down the scroll is not over; ACTION_UP checks again.
			if (!mTouching && mListener != null) {
				mListener.onScrollStop();
			}
		}
	};

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void setEnablePullRefresh(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setHeaderView(XListViewHeader header) {
		mHeaderView = header;
	}

	public void setIXScrollViewListener(IXScrollViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			mHeaderView.animateVisiableHeight(0);
		}
	}

	/**
	 * Watches the whole gesture here rather than in onTouchEvent, so a pull also works over
	 * clickable rows and over content too short to scroll.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean pulling = false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouching = true;
			mLastY = ev.getRawY();
			if (mHeaderView != null) {
				mHeaderView.cancelAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mHeaderView != null && mEnablePullRefresh && getScrollY() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				pulling = true;
				mHeaderView.setVisiableHeight(mHeaderView.getVisiableHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderView.getContentHeight()
							? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			mLastY = -1;
			if (mHeaderView != null) {
				int height = mHeaderView.getVisiableHeight();
				int contentHeight = mHeaderView.getContentHeight();
				if (mEnablePullRefresh && !mPullRefreshing && height > contentHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListener != null) {
						mListener.onPullRefresh();
					}
				}
				if (height > 0 && !(mPullRefreshing && height <= contentHeight)) {
					mHeaderView.animateVisiableHeight(mPullRefreshing ? contentHeight : 0);
				}
			}
			removeCallbacks(mScrollStopCheck);
			postDelayed(mScrollStopCheck, SCROLL_STOP_DELAY);
			break;
		default:
			break;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (pulling) {
			// The header takes the movement; the content stays at the top.
			scrollTo(0, 0);
		}
		return handled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		removeCallbacks(mScrollStopCheck);
		postDelayed(mScrollStopCheck, SCROLL_STOP_DELAY);
		View child = getChildAt(0);
		boolean atBottom = child != null && child.getBottom() <= t + getHeight() - getPaddingBottom();
		// Reported once each time the bottom is reached.
		if (atBottom && !mAtBottom && mListener != null) {
			mListener.onLoadMore();
		}
		mAtBottom = atBottom;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollStopCheck);
		super.onDetachedFromWindow();
	}
}
