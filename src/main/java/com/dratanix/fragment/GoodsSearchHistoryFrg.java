/*
 * Builds a label list over the field list and refills it from the saved history on every onResume.
 * A tap becomes a search that opens the results screen and switches the search menu to its
 * content.
 */
package com.dratanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ab.fragment.AbFragment;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.activities.SearchResultActivity;
import com.dratanix.adapter.SearchAutoLvAdapter;
import com.dratanix.models.SearchParams;
import com.dratanix.utils.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the search history. Tapping a word searches it as the hot tab does.
 */
public class GoodsSearchHistoryFrg extends AbFragment {
	private CustomListView lv;
	/**
	 * Empty until the first onResume. The click handler reads this field, so it must always be the
	 * list the adapter shows.
	 */
	private List<String> list = new ArrayList<String>();
	private SearchAutoLvAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_goods_search_history, null);
		lv = (CustomListView) view.findViewById(R.id.id_search_history_customListView);
		adapter = new SearchAutoLvAdapter(getActivity(), list);
		lv.setDividerHeight(10);
		lv.setDividerWidth(10);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the tapped word is set; every other search parameter is given as zero.
				SearchParams sp = new SearchParams(list.get(position), 0, 0, 0, 0, "0", "0");
				SearchResultActivity.ToMe(GoodsSearchHistoryFrg.this.getActivity(), false, sp);
				Constant.mSearchMenu.showContent();
			}
		});
		return view;
	}

	/**
	 * Reloads on every resume: the search box adds words while this page stays alive, and a
	 * search returns here through the results screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The field is replaced before updata, so the tap handler and the adapter use the same
		// list.
		list = MyApplication.sp.getSearchHostory();
		adapter.updata(list);
	}

}
