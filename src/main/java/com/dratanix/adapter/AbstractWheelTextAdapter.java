/*
 * Subclasses supply only the item count and getItemText. getItem builds or reuses a row view,
 * finds its text view and writes the text, and returns null for indexes outside the items.
 */
package com.dratanix.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters that show a text per item. The item view is inflated from
 * itemResource (a plain TextView while it is 0), and its view itemTextResource (the item view
 * itself while it is 0) shows getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	private Context context;
	private int itemResource;
	private int itemTextResource;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, 0, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	/**
	 * Only views created after this call use the new layout; a reused convertView keeps the layout
	 * it was built from.
	 */
	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	/**
	 * Unlike the layout, this also applies to reused views, because the text view is looked up on
	 * every getItem call.
	 */
	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	/**
	 * Null for an index outside the items; a null text shows as "".
	 */
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		// A passed-in view is reused as it is, so it must come from the same layout.
		if (convertView == null)
			convertView = itemResource == 0 ? new TextView(context)
					: LayoutInflater.from(context).inflate(itemResource, parent, false);
		View tv = itemTextResource == 0 ? convertView : convertView.findViewById(itemTextResource);
		// If the id is not found or is not a TextView, the view is returned with its text
		// untouched.
		if (tv instanceof TextView) {
			CharSequence text = getItemText(index);
			((TextView) tv).setText(text == null ? "" : text);
		}
		return convertView;
	}

	/** No empty item view: the wheel leaves the rows beyond the items blank. */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	/** Nothing is announced: the wheel reads the items afresh on every draw. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
