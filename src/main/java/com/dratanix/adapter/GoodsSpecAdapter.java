/*
 * Inflates one item_gv_goodssepc cell per string and writes the value, the normal text color and
 * the normal background each time a cell is bound.
 */
package com.dratanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratanix.R;

import java.util.List;

/**
 * One cell per spec value in GoodsSpecDialog's grids. Cells start unselected; the dialog restyles
 * the laid-out cells when one is picked.
 */
public class GoodsSpecAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public GoodsSpecAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replacing the list redraws every cell in the normal style, so any selection the dialog
	 * showed is cleared.
	 */
	public void updataList(List<String> list) {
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
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_goodssepc, parent, false);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_item_gv_goodssepc);
		tv.setText(list.get(position));
		// Styles are reset on every bind because cells are reused; without this, a recycled cell
		// would keep a selected look.
		tv.setTextColor(context.getResources().getColor(R.color.btn_wheel));
		tv.setBackgroundResource(R.drawable.tv_gv_spec_bg_normal);
		return convertView;
	}
}
