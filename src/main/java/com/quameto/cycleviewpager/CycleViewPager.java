/*
 * Fragment that pages through image views, optionally looping and auto-advancing, with one
 * indicator dot per real image. setData copies the caller's views and infos, and bindData builds
 * the dots, click listeners and adapter once both the data and the inflated ViewPager exist,
 * whichever arrives second. In cycle mode positions 0 and last hold copies, so toRealIndex shifts
 * positions down by one and onPageScrollStateChanged jumps off a copy once scrolling stops.
 * Auto-advance runs wheelRunnable on a handler; it is rescheduled after each run and on resume,
 * cancelled on pause, and skipped while the user drags.
 */
package com.quameto.cycleviewpager;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quameto.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图控件. In cycle mode the views list holds a copy of the last image first and a copy of the
 * first image last; landing on a copy jumps without animation to the real page it shows.
 */
public class CycleViewPager extends Fragment implements OnPageChangeListener {

	public interface ImageCycleViewListener {
		void onImageClick(String info, int position, View imageView);
	}

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private final List<ImageView> views = new ArrayList<ImageView>();
	private final List<String> infos = new ArrayList<String>();
	/**
	 * Empty until bindData runs, so showIndicator does nothing before data is bound.
	 */
	private ImageView[] indicators = new ImageView[0];
	private ImageCycleViewListener listener;
	private CycleViewPagerHandler handler;
	private boolean isCycle = false;
	private boolean isWheel = false;
	private boolean isDragging = false;
	/**
	 * Kept so that a layout inflated after setIndicatorCenter still centres the dots.
	 */
	private boolean indicatorCenter = false;
	/**
	 * Delay in milliseconds between auto-advance steps.
	 */
	private int time = 5000;
	/**
	 * Last selected pager position, counting the copy pages in cycle mode.
	 */
	private int currentPosition = 0;

	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (viewPager != null && !isDragging && views.size() > 1) {
				int current = viewPager.getCurrentItem();
				// On the trailing copy, first jump to position 1, which shows the same image, so
				// the animated step moves on to position 2; with views [copy, A, B, C, copy], 4
				// becomes 1, then 2.
				if (isCycle && current >= views.size() - 1) {
					viewPager.setCurrentItem(1, false);
					current = 1;
				}
				int next = current + 1;
				// Reached only outside cycle mode: after the last page it wraps to page 0, so with
				// three pages, 2 goes to 0.
				if (next >= views.size()) {
					next = 0;
				}
				viewPager.setCurrentItem(next, true);
			}
			// Rescheduled even when nothing moved, so the loop continues until scheduleWheel finds
			// isWheel false or the fragment not resumed.
			scheduleWheel();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet,
				container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view
				.findViewById(R.id.layout_viewpager_indicator);
		viewPager.setOnPageChangeListener(this);
		if (indicatorCenter) {
			indicatorLayout.setGravity(Gravity.CENTER);
		}
		// Data set before the view existed is bound now.
		if (!views.isEmpty()) {
			bindData();
		}
		return view;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/** 设置是否循环，在调用setData方法前调用 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	/** Replaces any pages shown before. */
	public void setData(List<ImageView> views, List<String> infos,
			ImageCycleViewListener listener) {
		// The lists are copied, so later changes to the caller's lists do not reach the pager.
		this.views.clear();
		this.infos.clear();
		if (views != null) {
			this.views.addAll(views);
		}
		if (infos != null) {
			this.infos.addAll(infos);
		}
		this.listener = listener;
		// Before onCreateView there is no pager yet; onCreateView binds the data then.
		if (viewPager != null) {
			bindData();
		}
	}

	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		scheduleWheel();
	}

	/** 轮播间隔，毫秒 */
	public void setTime(int time) {
		this.time = time;
		scheduleWheel();
	}

	public void setIndicatorCenter() {
		indicatorCenter = true;
		if (indicatorLayout != null) {
			indicatorLayout.setGravity(Gravity.CENTER);
		}
	}

	private void bindData() {
		// Cycling needs two copies plus at least one real image, so with fewer than three views
		// isCycle is switched off.
		if (isCycle && views.size() < 3) {
			isCycle = false;
		}
		for (int i = 0; i < views.size(); i++) {
			final ImageView imageView = views.get(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the info of the real image together with the raw pager position,
					// which in cycle mode is one higher than the real index.
					if (listener != null && !infos.isEmpty()) {
						listener.onImageClick(
								infos.get(toRealIndex(currentPosition)),
								currentPosition, v);
					}
				}
			});
		}
		// One dot per real image: five views in cycle mode give three dots.
		int count = isCycle ? views.size() - 2 : views.size();
		indicatorLayout.removeAllViews();
		indicators = new ImageView[count];
		LayoutInflater inflater = LayoutInflater.from(viewPager.getContext());
		for (int i = 0; i < count; i++) {
			View item = inflater.inflate(R.layout.view_cycle_viewpager_indicator,
					indicatorLayout, false);
			indicators[i] = (ImageView) item.findViewById(R.id.image_indicator);
			indicatorLayout.addView(item);
		}
		// The adapter gets its own copy of the list, so a later setData does not change the pages
		// under an adapter still in use.
		viewPager.setAdapter(new ViewPagerAdapter(new ArrayList<ImageView>(views)));
		// Cycle mode starts on position 1, the first real image.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		showIndicator(toRealIndex(currentPosition));
	}

	/** Maps a page position to its index in infos. */
	private int toRealIndex(int position) {
		if (!isCycle) {
			// Outside cycle mode the position is the index, clamped to the range of infos; with
			// empty infos the result is 0.
			return Math.max(0, Math.min(position, infos.size() - 1));
		}
		int count = views.size() - 2;
		// With count real images, position 1 maps to 0 and the copies wrap around: for count 3,
		// positions 0 to 4 give 2, 0, 1, 2, 0.
		int index = (position - 1 + count) % count;
		// Clamped so that having fewer infos than images cannot index past the end of infos.
		return Math.min(index, infos.size() - 1);
	}

	private void showIndicator(int index) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setImageResource(i == index ? R.drawable.icon_point_pre
					: R.drawable.icon_point);
		}
	}

	private void scheduleWheel() {
		// The handler is created on first use because getActivity is null until the fragment is
		// attached; until then, scheduling does nothing.
		if (handler == null) {
			if (getActivity() == null) {
				return;
			}
			handler = new CycleViewPagerHandler(getActivity());
		}
		// Removing first keeps at most one run pending, however often this is called.
		handler.removeCallbacks(wheelRunnable);
		// A setWheel call made before the fragment resumes posts nothing here; onResume schedules
		// the run instead.
		if (isWheel && isResumed()) {
			handler.postDelayed(wheelRunnable, time);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		scheduleWheel();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			handler.removeCallbacks(wheelRunnable);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		showIndicator(toRealIndex(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// A drag pauses auto-advance, because wheelRunnable checks isDragging; the run is
		// rescheduled once the drag settles.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isDragging = true;
			return;
		}
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			if (isDragging) {
				isDragging = false;
				scheduleWheel();
			}
			if (isCycle) {
				int last = views.size() - 1;
				// Once settled on a copy, jump without animation to the real page it shows:
				// position 0 goes to last - 1, and position last goes to 1.
				if (currentPosition == 0) {
					viewPager.setCurrentItem(last - 1, false);
				} else if (currentPosition == last) {
					viewPager.setCurrentItem(1, false);
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	private static class ViewPagerAdapter extends PagerAdapter {
		private final List<ImageView> pages;

		ViewPagerAdapter(List<ImageView> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is itself the key returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
