// Stands in for the AndBase library: a row of tabs above a ViewPager of framework fragments.
package com.ab.view.sliding;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages are framework fragments added to the hosting activity's FragmentManager, in a pager
 * with an id of its own. Style setters apply to tabs added later. The pager keeps its position
 * when the tabs are rebuilt (removeAllItemViews then addItemViews), and once it is laid out,
 * adding pages creates the current page's view at once.
 */
public class AbSlidingTabView extends LinearLayout {

	private final LinearLayout tabs;
	private final ViewPager pager;
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager.OnPageChangeListener listener;
	private int textColor = Color.BLACK, selectColor = Color.BLACK, tabBackground;
	private int padLeft, padTop, padRight, padBottom;

	public AbSlidingTabView(Context context) {
		this(context, null);
	}

	public AbSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pager = new ViewPager(context);
		pager.setId(View.generateViewId());
		pager.setAdapter(new FragmentAdapter());
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (listener != null) listener.onPageScrolled(position, offset, offsetPixels);
			}

			public void onPageSelected(int position) {
				select(position);
				if (listener != null) listener.onPageSelected(position);
			}

			public void onPageScrollStateChanged(int state) {
				if (listener != null) listener.onPageScrollStateChanged(state);
			}
		});
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ViewPager getViewPager() {
		return pager;
	}

	public void setTabTextColor(int color) {
		textColor = color;
	}

	public void setTabSelectColor(int color) {
		selectColor = color;
	}

	public void setTabBackgroundResource(int res) {
		tabBackground = res;
	}

	public void setTabLayoutBackgroundResource(int res) {
		tabs.setBackgroundResource(res);
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
	}

	/** Adds a tab per text and its page, in list order. */
	public void addItemViews(List<String> tabTexts, List<? extends Fragment> pages) {
		for (String text : tabTexts) {
			final int index = tabs.getChildCount();
			TextView tab = new TextView(getContext());
			tab.setText(text);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padLeft, padTop, padRight, padBottom);
			if (tabBackground != 0) tab.setBackgroundResource(tabBackground);
			tab.setOnClickListener(v -> pager.setCurrentItem(index, false));
			tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		fragments.addAll(pages);
		pager.getAdapter().notifyDataSetChanged();
		select(pager.getCurrentItem());
	}

	/**
	 * Must be followed by addItemViews. The pager is not told until then, so that it keeps its
	 * position.
	 */
	public void removeAllItemViews() {
		tabs.removeAllViews();
		fragments.clear();
	}

	/** Selecting the current page again fires no page change. */
	public void setCurrentItem(int index) {
		pager.setCurrentItem(index);
	}

	/** Gets every page change, besides the tab view's own. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		listener = l;
	}

	private void select(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setTextColor(i == position ? selectColor : textColor);
			tab.setSelected(i == position);
		}
	}

	/** Attaches and detaches the pages as the pager asks, committing at once as it finishes. */
	private class FragmentAdapter extends PagerAdapter {
		private FragmentTransaction transaction;
		private Fragment primary;

		private FragmentTransaction transaction() {
			if (transaction == null) {
				Context c = getContext();
				while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
				transaction = ((Activity) c).getFragmentManager().beginTransaction();
			}
			return transaction;
		}

		public int getCount() {
			return fragments.size();
		}

		public int getItemPosition(Object object) {
			int i = fragments.indexOf(object);
			return i < 0 ? POSITION_NONE : i;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = fragments.get(position);
			if (f.isDetached()) transaction().attach(f);
			else if (!f.isAdded()) transaction().add(container.getId(), f);
			if (f != primary) f.setUserVisibleHint(false);
			return f;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			Fragment f = (Fragment) object;
			if (fragments.contains(f)) transaction().detach(f);
			else transaction().remove(f);
		}

		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (object == primary) return;
			if (primary != null) primary.setUserVisibleHint(false);
			primary = (Fragment) object;
			if (primary != null) primary.setUserVisibleHint(true);
		}

		public void finishUpdate(ViewGroup container) {
			if (transaction == null) return;
			transaction.commitNowAllowingStateLoss();
			transaction = null;
		}

		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}
	}
}
