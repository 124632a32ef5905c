/*
 * Inflates frg_goodssearchfilter and returns it without further setup; an optional constructor
 * argument stores a SlidingMenu in mFilterMenu.
 */
package com.dratanix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ab.view.slidingmenu.SlidingMenu;
import com.dratanix.R;

public class GoodsSearchFilterFrg extends Fragment {
	private SlidingMenu mFilterMenu;
	
	/**
	 * Android recreates fragments through the public no-argument constructor, and that path leaves
	 * mFilterMenu null.
	 */
	public GoodsSearchFilterFrg() {
	}
	
	public GoodsSearchFilterFrg(SlidingMenu menu) {
		mFilterMenu=menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frg_goodssearchfilter, container,
				false);

		return view;
	}

}
