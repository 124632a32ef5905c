/*
 * Shows hot search terms in a CustomListView; tapping one opens search results for that term, then
 * shows the content of Constant.mSearchMenu. onActivityCreated starts with an empty list and
 * attaches the adapter and both listeners. updateList later stores new terms and passes them to
 * the adapter. The click handler reads list when tapped, so it sees whatever was last stored.
 */
package com.dratanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ab.fragment.AbFragment;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.custom.vg.list.OnItemLongClickListener;
import com.dratanix.R;
import com.dratanix.activities.SearchResultActivity;
import com.dratanix.adapter.SearchAutoLvAdapter;
import com.dratanix.models.SearchParams;
import com.dratanix.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class GoodsSearchHotFrg extends AbFragment {
	private CustomListView lv;
	private List<String> list=null;

	private SearchAutoLvAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frg_goods_search_hot, null);
		lv = (CustomListView) view.findViewById(R.id.id_search_hot_customListView);
		return view;

	}
	
/**
 * Needs onCreateView to have run, since it uses lv. On first use it creates and attaches the
 * adapter with the same 10-unit divider sizes; after that it passes the list to updata.
 */
public void updateList(List<String> list){
	this.list=list;
	if (adapter==null) {
		adapter=new SearchAutoLvAdapter(getActivity(), list);
		lv.setDividerHeight(10);
		lv.setDividerWidth(10);
		lv.setAdapter(adapter);
	}else{
		adapter.updata(list);
	}
}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fresh empty list gives taps a non-null list to index before any terms arrive.
		list = new ArrayList<String>();
		ShowSexangleListView();
	}
	
	private void ShowSexangleListView(){
		
		// An adapter is made here only if updateList has not already made one.
		if (adapter==null) {
			adapter=new SearchAutoLvAdapter(getActivity(), list);
			lv.setDividerHeight(10);
			lv.setDividerWidth(10);
			lv.setAdapter(adapter);
		}

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped term becomes the search keyword; the other arguments are fixed zeros
				// and "0" strings.
				SearchParams sp=new SearchParams(list.get(position), 0, 0, 0, 0, "0", "0");
				SearchResultActivity.ToMe(GoodsSearchHotFrg.this.getActivity(), false, sp);
				Constant.mSearchMenu.showContent();
			}
		});
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shows the pressed position in a toast and returns true.
				Toast.makeText(getActivity(), "Long点击了 : "+position, 300).show();
				return true;
			}
		});
	
	}
	
}
