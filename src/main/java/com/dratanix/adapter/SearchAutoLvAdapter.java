/*
 * Each label is a padded TextView built in code, and it is reused by cast when the list view
 * passes it back.
 */
package com.dratanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.custom.vg.list.CustomAdapter;
import com.dratanix.utils.DisplayUtils;

import java.util.List;

/**
 * Search words as labels for a CustomListView. Item i shows word i, so clicks index the same list.
 */
public class SearchAutoLvAdapter extends CustomAdapter {

	private Context context;
	private List<String> list;

	public SearchAutoLvAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Holders of the old list must switch to the new one too, because clicks index their own list
	 * by the same positions.
	 */
	public void updata(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			int pad = DisplayUtils.dip2px(context, 8);
			// Vertical padding is half the horizontal padding in integer pixels: 16 px across
			// gives 8 px at top and bottom.
			tv.setPadding(pad, pad / 2, pad, pad / 2);
			tv.setBackgroundColor(0xffeeeeee);
			tv.setTextColor(0xff333333);
		}
		tv.setText(list.get(position));
		return tv;
	}

}
