/*
 * Sends both visibility changes and view creation through load, so subclasses only implement what
 * to do when the page is shown and when it is hidden.
 */
package com.dratanix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of MainActivity's tab pages, which its pager marks with setUserVisibleHint. lazyLoad runs
 * each time the page is shown once its views exist (from onActivityCreated when it was shown
 * before), and Refresh each time it is hidden, even before its views exist.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
			load();
		else
			Refresh();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		load();
	}

	private void load() {
		// Both checks are needed: the hint can arrive before onCreateView, and a view can exist
		// while the page is off screen.
		if (getUserVisibleHint() && getView() != null)
			lazyLoad();
	}

	/** The page is shown: load it. */
	protected abstract void lazyLoad();

	/** The page is hidden. */
	protected abstract void Refresh();
}
