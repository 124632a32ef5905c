// Stands in for the AndBase library: a swipeable slide show with page dots.
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** addView(View) and removeAllViews() add and remove pages, which fill the view. */
public class AbSlidingPlayView extends FrameLayout {

	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	private final List<View> pages = new ArrayList<View>();
	private final ViewPager pager;
	private final LinearLayout nav;
	private AbOnItemClickListener listener;

	public AbSlidingPlayView(Context context) {
		this(context, null);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return pages.size();
			}

			public int getItemPosition(Object object) {
				int i = pages.indexOf(object);
				return i < 0 ? POSITION_NONE : i;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				dots();
			}
		});
		super.addView(pager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		nav = new LinearLayout(context);
		nav.setGravity(Gravity.CENTER_HORIZONTAL);
		super.addView(nav, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
	}

	/** Horizontal gravity of the page dots. */
	public void setNavHorizontalGravity(int gravity) {
		nav.setGravity(gravity);
	}

	/** Adds a page. */
	@Override
	public void addView(View page) {
		pages.add(page);
		page.setOnClickListener(v -> {
			if (listener != null) listener.onClick(pages.indexOf(v));
		});
		pager.getAdapter().notifyDataSetChanged();
		dots();
	}

	/** Removes every page. */
	@Override
	public void removeAllViews() {
		pages.clear();
		pager.getAdapter().notifyDataSetChanged();
		dots();
	}

	public void setOnItemClickListener(AbOnItemClickListener l) {
		listener = l;
	}

	/** A white dot for the current page, grey ones for the others. */
	private void dots() {
		nav.removeAllViews();
		int d = Math.round(8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pages.size(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == pager.getCurrentItem() ? Color.WHITE : Color.GRAY);
			View v = new View(getContext());
			v.setBackground(dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(d, d);
			lp.setMargins(d / 2, d, d / 2, d);
			nav.addView(v, lp);
		}
	}
}
