// Stands in for the CustomListView library.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemLongClickListener {
	/** parent is null: CustomListView is not an AdapterView. */
	boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
}
