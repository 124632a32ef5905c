/*
 * Inflates fragment_searchbill. The second constructor stores a SlidingMenu handed in by the
 * caller.
 */
package com.dratanix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ab.view.slidingmenu.SlidingMenu;
import com.dratanix.R;

public class SearchBillFragment extends Fragment
{

	private SlidingMenu mFilterMenu;

	/**
	 * The framework uses this no-argument constructor when it recreates the fragment, which leaves
	 * mFilterMenu null.
	 */
	public SearchBillFragment()
	{
	}

	public SearchBillFragment(SlidingMenu mFilterMenu)
	{
		this.mFilterMenu = mFilterMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater
				.inflate(R.layout.fragment_searchbill, container, false);
		return view;
	}

}
