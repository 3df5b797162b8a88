package com.welretia.pullrefresh.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
 * Loading more (onPullUpToRefresh) is started by subclasses, or by an upward drag at the end of
 * the content when pull loading is enabled; it lasts until onPullUpRefreshComplete.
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

	/** Upward drag at the end of the content, for the footer: none, short, long enough. */
	protected static final int PULL_UP_NONE = 0;
	protected static final int PULL_UP_PULLING = 1;
	protected static final int PULL_UP_READY = 2;

	private static final int DRAG_NONE = 0;
	private static final int DRAG_DOWN = 1;
	private static final int DRAG_UP = 2;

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

	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mPullLoading = false;
	private int mPullUpState = PULL_UP_NONE;

	private OnRefreshListener<T> mRefreshListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mTouchSlop;
	private float mLastDownY;
	private int mDrag = DRAG_NONE;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		View headerContent = mHeaderLayout.findViewById(R.id.pull_to_refresh_header_content);
		mHeaderHint = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mHeaderProgress = (ProgressBar) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_progressbar);
		mLastUpdateLabel = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_last_update_time_text);
		mLastUpdateTime = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_header_time);
		mHeaderHeight = headerContent.getLayoutParams().height;
		if (mHeaderHeight <= 0) {
			mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		}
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

	/** True when the content shows its last row, so loading more may start. */
	protected abstract boolean isReadyForPullUp();

	/** False stops loading more, whether by scrolling or by pulling up. */
	protected boolean hasMoreData() {
		return true;
	}

	/** Called whenever the loading state or the upward drag changes; subclasses update the footer. */
	protected void onFooterStateChanged() {
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** Loading more by dragging up at the end of the content. Off by default. */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	protected boolean isPullLoadEnabled() {
		return mPullLoadEnabled;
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

	protected int getPullUpState() {
		return mPullUpState;
	}

	/** Text under the header hint, such as the time of the last refresh; empty hides it. */
	public void setLastUpdatedLabel(CharSequence label) {
		boolean show = label != null && label.length() > 0;
		mLastUpdateTime.setText(label);
		mLastUpdateTime.setVisibility(show ? View.VISIBLE : View.GONE);
		mLastUpdateLabel.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens the header and starts a refresh as if the user had pulled it, after delayMillis on the
	 * main thread. The header opens at once whether smoothScroll is set or not.
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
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
		mPullUpState = PULL_UP_NONE;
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

	private void setPullUpState(int state) {
		if (mPullUpState != state) {
			mPullUpState = state;
			onFooterStateChanged();
		}
	}

	/** Decides from a move of the finger whether it starts a drag of the header or the footer. */
	private void checkDragStart(float y) {
		float dy = y - mLastDownY;
		if (dy > mTouchSlop && !isPullRefreshing() && isReadyForPullDown()) {
			mDrag = DRAG_DOWN;
			mLastDownY = y;
		} else if (dy < -mTouchSlop && mPullLoadEnabled && !mPullLoading && hasMoreData()
				&& isReadyForPullUp()) {
			mDrag = DRAG_UP;
			mLastDownY = y;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = ev.getY();
			mDrag = DRAG_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDrag == DRAG_NONE) {
				checkDragStart(ev.getY());
			}
			break;
		default:
			break;
		}
		return mDrag != DRAG_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = ev.getY();
			mDrag = DRAG_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDrag == DRAG_NONE) {
				checkDragStart(ev.getY());
			}
			if (mDrag == DRAG_DOWN) {
				int pulled = (int) (Math.max(0, ev.getY() - mLastDownY) / FRICTION);
				setHeaderHeight(pulled);
				setHeaderState(pulled >= mHeaderHeight ? STATE_READY : STATE_NORMAL);
			} else if (mDrag == DRAG_UP) {
				int pulled = (int) (Math.max(0, mLastDownY - ev.getY()) / FRICTION);
				setPullUpState(pulled >= mHeaderHeight ? PULL_UP_READY : PULL_UP_PULLING);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mDrag == DRAG_DOWN) {
				if (release && mHeaderState == STATE_READY) {
					startRefreshing();
				} else {
					setHeaderState(STATE_NORMAL);
					setHeaderHeight(0);
				}
			} else if (mDrag == DRAG_UP) {
				if (release && mPullUpState == PULL_UP_READY) {
					startLoading();
				} else {
					setPullUpState(PULL_UP_NONE);
				}
			}
			mDrag = DRAG_NONE;
			return true;
		default:
			return true;
		}
	}
}
