// Stands in for the AndBase library: child lookups cached on a recycled row view.
package com.ab.util;

import android.util.SparseArray;
import android.view.View;

public final class AbViewHolder {

	/** Finds the child once per row; the cache is kept in the row's tag. Null if absent. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> held = (SparseArray<View>) view.getTag();
		if (held == null) {
			held = new SparseArray<View>();
			view.setTag(held);
		}
		View child = held.get(id);
		if (child == null) {
			child = view.findViewById(id);
			held.put(id, child);
		}
		return (T) child;
	}
}
