/*
 * Shows city titles in a wheel view, where the item count is the list size and each index maps to
 * that city's title.
 */
package com.dratanix.adapter;

import android.content.Context;

import com.dratanix.models.City;

import java.util.List;

/**
 * 滚轮数组适配器.
 */
public class ArrayWheelAdapter extends AbstractWheelTextAdapter {
	// items
	private List<City> list;

	/**
	 * 构造函数.
	 * 
	 * @param context
	 *            the current context
	 * @param l
	 *            the items
	 */
	public ArrayWheelAdapter(Context context, List<City> l) {
		super(context);

		this.list = l;
	}

	
	@Override
	public CharSequence getItemText(int index) {
		
		// An index outside 0 to size−1 gives null rather than throwing.
		return  (index >= 0 && index < list.size()) ? list.get(index).getTitle():
					null;
	}
	
	@Override
	public int getItemsCount() {
		return list.size();
	}

}
