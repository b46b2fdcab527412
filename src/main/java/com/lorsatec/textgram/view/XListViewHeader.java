package com.lorsatec.textgram.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsatec.textgram.R;

/**
 * The pull-to-refresh header of XListView and XScrollView. Its visible height starts at 0 and
 * follows the finger; the content (xlistview_header) sits at its bottom edge.
 */
public class XListViewHeader extends LinearLayout {
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private View mContent;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	private int mState = STATE_NORMAL;
	private ValueAnimator mAnimator;

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
	}

	void setState(int state) {
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			// The arrow points down while pulling and up once releasing would refresh.
			mArrowImageView.setRotation(state == STATE_READY ? 180 : 0);
			mHintTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mState = state;
	}

	void setVisiableHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mContainer.setLayoutParams(lp);
		}
	}

	void animateVisiableHeight(int height) {
		cancelAnimation();
		mAnimator = ValueAnimator.ofInt(getVisiableHeight(), height);
		mAnimator.setDuration(300);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setVisiableHeight((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	void cancelAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	int getVisiableHeight() {
		return mContainer.getLayoutParams().height;
	}

	/**
	 * Height the header needs to show its content in full: pulling past it arms the refresh.
	 */
	int getContentHeight() {
		int height = mContent.getHeight();
		return height > 0 ? height : mContent.getLayoutParams().height;
	}

	void setContentVisible(boolean visible) {
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	void setRefreshTime(String time) {
		mTimeTextView.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	void setShownRefreshTime(boolean shown) {
		findViewById(R.id.xlistview_header_time_ll).setVisibility(shown ? View.VISIBLE : View.GONE);
	}
}
