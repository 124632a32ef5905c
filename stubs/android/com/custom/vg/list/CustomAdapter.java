// Stands in for the CustomListView library: the adapter base CustomListView takes.
package com.custom.vg.list;

import android.widget.BaseAdapter;

public abstract class CustomAdapter extends BaseAdapter {
}
