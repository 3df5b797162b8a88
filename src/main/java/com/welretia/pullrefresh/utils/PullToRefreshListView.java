package com.welretia.pullrefresh.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welretia.R;

/**
 * A ListView under a pull-down refresh header. With scroll loading enabled, a footer row that
 * cannot be clicked is added to the list; when the list comes to rest with its last row shown,
 * more data exists and nothing is loading or refreshing, onPullUpToRefresh is called and the
 * footer shows loading until onPullUpRefreshComplete. Otherwise the footer shows "no more data"
 * or a load-more hint. The ListView gets no header rows, so click positions are row indexes.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private View mFooterLayout;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mFooterAdded;
	private boolean mHasMoreData = true;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	/** False shows "no more data" in the footer, ends a running load, and stops scroll loading. */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		if (!hasMoreData && isPullLoading()) {
			onPullUpRefreshComplete();
		} else {
			onFooterStateChanged();
		}
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		updateFooterAttached();
	}

	/** The footer row is in the list while scroll loading is enabled. */
	private void updateFooterAttached() {
		boolean want = isScrollLoadEnabled();
		ListView listView = getRefreshableView();
		if (want && !mFooterAdded) {
			if (mFooterLayout == null) {
				mFooterLayout = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_load_footer, listView, false);
				mFooterProgress = (ProgressBar) mFooterLayout.findViewById(R.id.pull_to_load_footer_progressbar);
				mFooterHint = (TextView) mFooterLayout.findViewById(R.id.pull_to_load_footer_hint_textview);
			}
			listView.addFooterView(mFooterLayout, null, false);
			mFooterAdded = true;
			onFooterStateChanged();
		} else if (!want && mFooterAdded) {
			listView.removeFooterView(mFooterLayout);
			mFooterAdded = false;
		}
	}

	@Override
	protected void onFooterStateChanged() {
		if (mFooterLayout == null) {
			return;
		}
		if (isPullLoading()) {
			showFooter(true, R.string.pushmsg_center_load_more_ongoing_text);
		} else if (!mHasMoreData) {
			showFooter(false, R.string.pull_to_refresh_no_more_data);
		} else {
			showFooter(false, R.string.pushmsg_center_pull_up_text);
		}
	}

	private void showFooter(boolean progress, int textId) {
		mFooterProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
		mFooterHint.setText(textId);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		if (listView.getCount() == 0 || listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	/** True when the list shows its last row. */
	private boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		int rows = listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
		if (rows <= 0) {
			return false;
		}
		return listView.getLastVisiblePosition() >= listView.getHeaderViewsCount() + rows - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_FLING) {
			return;
		}
		if (isScrollLoadEnabled() && mHasMoreData && !isPullLoading() && !isPullRefreshing()
				&& isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
