package com.dratanix.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that, once started, moves to the next page every interval ms, back to the first
 * after the last when cycle is set. Its page change animation runs factor times slower.
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval;
	private boolean cycle;
	private double factor = 1;
	private final Handler handler = new Handler();
	private final SlowScroller scroller;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			int item = getCurrentItem() + 1;
			if (item >= count && cycle)
				item = 0;
			int duration = 0;
			if (count > 1 && item < count) {
				scroller.factor = factor;
				setCurrentItem(item, true);
				scroller.factor = 1;
				duration = scroller.isFinished() ? 0 : scroller.getDuration();
			}
			// The interval is the pause on a page, after the slide.
			handler.postDelayed(this, interval + duration);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new SlowScroller(context);
		try {
			Field f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			f.set(this, scroller);
		} catch (Exception e) {
			// The pager keeps its own scroller: pages still change, at the usual speed.
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	/**
	 * Only mode 0 is used: a drag past the first or last page is left to the pager itself.
	 */
	public void setSlideBorderMode(int mode) {
	}

	public void setAutoScrollDurationFactor(double factor) {
		this.factor = factor;
	}

	public void startAutoScroll() {
		handler.removeCallbacks(next);
		handler.postDelayed(next, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(next);
	}

	private static class SlowScroller extends Scroller {
		double factor = 1;

		SlowScroller(Context context) {
			super(context);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
