/*
 * Lists brands in a ListView, each entry filed under the upper-case first letter of its pinyin.
 * updateList turns incoming Brand objects into sorted NitiveBrand entries through filledData,
 * stores them in list and hands them to the adapter. Tapping a row opens search results for that
 * brand, then shows the content of Constant.mSearchMenu. filterData narrows the current list by a
 * name substring or pinyin prefix.
 */
package com.dratanix.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.fragment.AbFragment;
import com.ab.util.AbCharacterParser;
import com.dratanix.R;
import com.dratanix.activities.SearchResultActivity;
import com.dratanix.adapter.GoodsSearchBrandAdapter;
import com.dratanix.models.Brand;
import com.dratanix.models.NitiveBrand;
import com.dratanix.models.SearchParams;
import com.dratanix.utils.Constant;
import com.dratanix.view.LetterFilterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoodsSearchBrandFrg extends AbFragment {
	/**
	 * Empty from onCreateView on, replaced by updateList; the click handler indexes it by row
	 * position.
	 */
	private List<NitiveBrand> list = null;
	private ListView mListView = null;
	private GoodsSearchBrandAdapter gsbAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_goods_search_brand, null);
		mListView = (ListView) v.findViewById(R.id.listView);
		LetterFilterListView letterView = (LetterFilterListView) v
				.findViewById(R.id.letterView);
		list = new ArrayList<NitiveBrand>();
		gsbAdapter = new GoodsSearchBrandAdapter(getActivity(),list);
		mListView.setAdapter(gsbAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// The tapped brand's id is parsed as an int, so a non-numeric id throws
				// NumberFormatException; the remaining arguments are fixed values.
				SearchParams sp=new SearchParams(list.get(arg2).getBrand_id(), 1, 0, 0, Integer.parseInt(list.get(arg2).getId()), "0", "0");
				SearchResultActivity.ToMe(GoodsSearchBrandFrg.this.getActivity(), false, sp);
				Constant.mSearchMenu.showContent();
				
			}
		});

		return v;
	}

	/**
	 * Does nothing before onCreateView, since list is still null then. The old list is cleared
	 * before a new one is built from brandlist and given to the adapter.
	 */
	public void updateList(List<Brand> brandlist) {
		if (list!=null) {
			list.clear();
			list = filledData(brandlist);
			gsbAdapter.updateListView(list);
		}
		
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param brandlist
	 */
	private List<NitiveBrand> filledData(List<Brand> brandlist) {
		// One NitiveBrand is made per Brand, copying its name and id.
		List<NitiveBrand> newList = new ArrayList<NitiveBrand>();
		AbCharacterParser characterParser = AbCharacterParser.getInstance();

		for (int i = 0; i < brandlist.size(); i++) {
			NitiveBrand brand = new NitiveBrand();
			brand.setName(brandlist.get(i).getBrand_name());
			brand.setId(brandlist.get(i).getId());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(brandlist.get(i).getBrand_name());
			// Takes the first pinyin character in upper case. A name such as "3M" gives "3", which
			// fails the [A-Z] test and is filed under "#"; an empty pinyin string makes substring
			// throw.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				brand.setFirstLetter(sortString.toUpperCase());
			} else {
				brand.setFirstLetter("#");
			}

			newList.add(brand);
		}
		// 根据a-z进行排序
		Collections.sort(newList);
		return newList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Matching is case-sensitive: "ab" keeps a brand whose name contains "ab" or whose pinyin
		// starts with "ab". An empty or null filter skips the loop, so the adapter gets an empty
		// list.
		AbCharacterParser characterParser = AbCharacterParser.getInstance();
		List<NitiveBrand> filterDateList = new ArrayList<NitiveBrand>();

		if (!TextUtils.isEmpty(filterStr)) {
			for (NitiveBrand brand : list) {

				String name = brand.getName();

				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr)) {
					filterDateList.add(brand);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList);
		gsbAdapter.updateListView(filterDateList);
	}

}
