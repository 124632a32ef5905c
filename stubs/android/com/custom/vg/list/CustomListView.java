// Stands in for the CustomListView library: lays the adapter's views out left to right in wrapping rows.
package com.custom.vg.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomListView extends ViewGroup {
	private CustomAdapter adapter;
	private int dividerWidth, dividerHeight;
	private OnItemClickListener itemClick;
	private OnItemLongClickListener itemLongClick;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Horizontal gap between items, in px. */
	public void setDividerWidth(int width) {
		dividerWidth = width;
		requestLayout();
	}

	/** Vertical gap between rows, in px. */
	public void setDividerHeight(int height) {
		dividerHeight = height;
		requestLayout();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClick = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		itemLongClick = listener;
	}

	public void setAdapter(CustomAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	/** Rebuilds one child per adapter item; the listeners are read when a click happens. */
	private void fill() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View child = adapter.getView(i, null, this);
			child.setOnClickListener(v -> {
				if (itemClick != null) {
					itemClick.onItemClick(null, v, position, adapter.getItemId(position));
				}
			});
			child.setOnLongClickListener(v -> itemLongClick != null
					&& itemLongClick.onItemLongClick(null, v, position, adapter.getItemId(position)));
			addView(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + dividerHeight;
				rowHeight = 0;
			}
			usedWidth = Math.max(usedWidth, x + w);
			x += w + dividerWidth;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + dividerHeight;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y,
					getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + dividerWidth;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
