package com.welretia.pullrefresh.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welretia.R;

/**
 * A vertical LinearLayout holding a refresh header above a scrollable view (the refreshable
 * view). Dragging the content down while it is at its top opens the header; releasing it once
 * the header is fully open starts a refresh, which lasts until onPullDownRefreshComplete.
 * Loading more (onPullUpToRefresh) is started by subclasses; it lasts until onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Header pulled less than its full height: releasing closes it. */
	private static final int STATE_NORMAL = 0;
	/** Header pulled to its full height: releasing starts the refresh. */
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	/** The finger moves this many times farther than the header opens. */
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;

	private View mHeaderLayout;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	private TextView mLastUpdateLabel;
	private TextView mLastUpdateTime;
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;

	private boolean mScrollLoadEnabled = false;
	private boolean mPullLoading = false;

	private OnRefreshListener<T> mRefreshListener;

	private int mTouchSlop;
	private float mLastDownY;
	private boolean mDragging = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		View headerContent = mHeaderLayout.findViewById(R.id.pull_to_refresh_header_content);
		mHeaderHint = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mHeaderProgress = (ProgressBar) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_progressbar);
		mLastUpdateLabel = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_last_update_time_text);
		mLastUpdateTime = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_time);
		mHeaderHeight = headerContent.getLayoutParams().height;
		addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		setLastUpdatedLabel("");
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	/** Creates the scrollable view placed under the header. Runs inside the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the content shows its first row at the top, so a downward drag opens the header. */
	protected abstract boolean isReadyForPullDown();

	/** Called whenever the loading state changes; subclasses update the footer. */
	protected void onFooterStateChanged() {
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** Loading more by dragging up is not offered, so this does nothing. */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
	}

	/** Loading more when the content is scrolled to its end. Off by default. */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	protected boolean isPullRefreshing() {
		return mHeaderState == STATE_REFRESHING;
	}

	protected boolean isPullLoading() {
		return mPullLoading;
	}

	/** Text under the header hint, such as the time of the last refresh; empty hides it. */
	public void setLastUpdatedLabel(CharSequence label) {
		boolean show = label != null && label.length() > 0;
		mLastUpdateTime.setText(label);
		mLastUpdateTime.setVisibility(show ? View.VISIBLE : View.GONE);
		mLastUpdateLabel.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Ends a refresh and closes the header. Does nothing if no refresh is running. */
	public void onPullDownRefreshComplete() {
		if (isPullRefreshing()) {
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	/** Ends loading more. Does nothing if nothing is loading. */
	public void onPullUpRefreshComplete() {
		mPullLoading = false;
		onFooterStateChanged();
	}

	/** Starts a refresh now, unless one is running; tells the listener. */
	protected void startRefreshing() {
		if (isPullRefreshing()) {
			return;
		}
		setHeaderState(STATE_REFRESHING);
		setHeaderHeight(mHeaderHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/** Starts loading more now, unless it is already loading; tells the listener. */
	protected void startLoading() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		onFooterStateChanged();
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderLayout.getLayoutParams();
		params.height = Math.max(0, height);
		mHeaderLayout.setLayoutParams(params);
		mHeaderLayout.setVisibility(params.height > 0 ? View.VISIBLE : View.GONE);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		if (state == STATE_REFRESHING) {
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.pull_to_refresh_header_hint_loading);
		} else {
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(state == STATE_READY ? R.string.pull_to_refresh_header_hint_ready
					: R.string.pull_to_refresh_header_hint_normal);
		}
	}

	/** Decides from a move of the finger whether it starts a drag of the header. */
	private void checkDragStart(float y) {
		if (y - mLastDownY > mTouchSlop && !isPullRefreshing() && isReadyForPullDown()) {
			mDragging = true;
			mLastDownY = y;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				checkDragStart(ev.getY());
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				checkDragStart(ev.getY());
			}
			if (mDragging) {
				int pulled = (int) (Math.max(0, ev.getY() - mLastDownY) / FRICTION);
				setHeaderHeight(pulled);
				setHeaderState(pulled >= mHeaderHeight ? STATE_READY : STATE_NORMAL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mDragging) {
				if (release && mHeaderState == STATE_READY) {
					startRefreshing();
				} else {
					setHeaderState(STATE_NORMAL);
					setHeaderHeight(0);
				}
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}
}
