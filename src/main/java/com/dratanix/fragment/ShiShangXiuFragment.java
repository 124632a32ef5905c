/*
 * Shows a bare TextView with fixed text. The factory creates a fresh instance on every call and
 * stores the position as an argument; lazyLoad and Refresh do nothing.
 */
package com.dratanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ShiShangXiuFragment extends BaseFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		TextView tv = new TextView(getActivity());
		tv.setText("时尚秀");
		return tv;
	}

	public static ShiShangXiuFragment getnewInstance(int position)
	{
		// Unlike MyFragment's factory, this one returns a new fragment each time rather than a
		// shared one.
		ShiShangXiuFragment ssx = new ShiShangXiuFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		ssx.setArguments(bundle);
		return ssx;
	}

	@Override
	protected void lazyLoad()
	{

	}

	@Override
	protected void Refresh()
	{
	}
}
