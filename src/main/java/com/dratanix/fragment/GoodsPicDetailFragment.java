/*
 * Hosts two child fragments, a product detail page and a spec parameter page, as tabs of an
 * AbSlidingTabView. onCreateView finds the tab view and calls initview, which builds the fragment
 * list, the tab titles and the tab styling. setUrl then passes content to the two children by
 * their position, so it must run after onCreateView has filled the list.
 */
package com.dratanix.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ab.view.sliding.AbSlidingTabView;
import com.dratanix.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsPicDetailFragment extends Fragment {

	/**
	 * Order is fixed: index 0 is ProDetailFragment and index 1 is SpecArgFragment, and setUrl
	 * casts by these indexes.
	 */
	private List<Fragment> list;
	private List<String> tab_list;
	private String pro_detail = "";
	private String spec_url = "";
	private AbSlidingTabView slidingtabview_gsd_fragment;

	/**
	 * pro_detail goes to the first tab's load and spec_url to the second's.
	 */
	public void setUrl(String pro_detail, String spec_url) {
		((ProDetailFragment) list.get(0)).load(pro_detail);
		((SpecArgFragment) list.get(1)).load(spec_url);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_goodspicdetail,
				container, false);
		slidingtabview_gsd_fragment = (AbSlidingTabView) view
				.findViewById(R.id.slidingtabview_gsd_fragment);
		initview();
		return view;

	}

	private void initview() {

		list = new ArrayList<Fragment>();
		list.add(new ProDetailFragment());
		list.add(new SpecArgFragment());

		tab_list = new ArrayList<String>();
		// Titles follow the order of list, one per fragment.
		tab_list.add("产品详情");
		tab_list.add("规格参数");

		// ViewPager treats a limit below 1 as 1, so one neighbouring page is still kept alive.
		slidingtabview_gsd_fragment.getViewPager().setOffscreenPageLimit(0);
		slidingtabview_gsd_fragment.setTabTextColor(Color.BLACK);// 设置tab颜色
		slidingtabview_gsd_fragment.setTabSelectColor(getResources().getColor(
				R.color.top_bg));
		slidingtabview_gsd_fragment
				.setTabBackgroundResource(R.drawable.tab_top_buttom_line_bg);// 设置Tab的样式
		slidingtabview_gsd_fragment
				.setTabLayoutBackgroundResource(R.drawable.search_silding_bg);// 设置Tabs的背景
		// Pages and titles are added last, after all styling is set.
		slidingtabview_gsd_fragment.addItemViews(tab_list, list);
	}

}
