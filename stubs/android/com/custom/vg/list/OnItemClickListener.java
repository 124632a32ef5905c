// Stands in for the CustomListView library.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {
	/** parent is null: CustomListView is not an AdapterView. */
	void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
