/*
 * Each row is built in code as a vertical LinearLayout holding a letter header and a name. getView
 * decides per row whether the header shows by comparing its letter with the previous row's letter.
 */
package com.dratanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratanix.models.NitiveBrand;
import com.dratanix.utils.DisplayUtils;

import java.util.List;

/**
 * Brands sorted by first letter. The letter heads the first brand of its group. Row i is brand i.
 */
public class GoodsSearchBrandAdapter extends BaseAdapter {

	private Context context;
	private List<NitiveBrand> list;

	public GoodsSearchBrandAdapter(Context context, List<NitiveBrand> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * The new list replaces the old reference. It must keep equal letters together, or the same
	 * letter heads several groups.
	 */
	public void updateListView(List<NitiveBrand> list) {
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
		// Recycled rows are always the LinearLayout built below, so child 0 is the header and
		// child 1 is the name.
		LinearLayout view = (LinearLayout) convertView;
		if (view == null) {
			int pad = DisplayUtils.dip2px(context, 10);
			view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);
			TextView brand_letter = new TextView(context);
			brand_letter.setPadding(pad, pad / 4, pad, pad / 4);
			brand_letter.setBackgroundColor(0xffeeeeee);
			view.addView(brand_letter);
			TextView brand_name = new TextView(context);
			brand_name.setPadding(pad, pad, pad, pad);
			view.addView(brand_name);
		}
		TextView brand_letter = (TextView) view.getChildAt(0);
		TextView brand_name = (TextView) view.getChildAt(1);
		String letter = list.get(position).getFirstLetter();
		// For letters A, A, B the header shows on rows 0 and 2 and is gone on row 1.
		// getFirstLetter must not be null for any row after the first.
		if (position == 0 || !letter.equals(list.get(position - 1).getFirstLetter())) {
			brand_letter.setVisibility(View.VISIBLE);
			brand_letter.setText(letter);
		} else {
			brand_letter.setVisibility(View.GONE);
		}
		brand_name.setText(list.get(position).getName());
		return view;
	}

}
