/*
 * Builds the search panel: a text box and button above three tabs for brands, hot searches and
 * search history. onCreateView inflates the layout and builds the tabs. onActivityCreated creates
 * the two lists, wires the search button and fetches the guide data. A successful fetch refills
 * hotlist from the "hot" titles and brandlist from the "data" array. It then pushes the brands to
 * the first tab, and the hot list is pushed to its tab when that tab is selected. initInfo must
 * run before any reply arrives, because setdata reads mFragments.
 */
package com.dratanix.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ab.fragment.AbFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sliding.AbSlidingTabView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.activities.SearchResultActivity;
import com.dratanix.models.Brand;
import com.dratanix.models.SearchParams;
import com.dratanix.utils.Constant;
import com.dratanix.utils.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSlidingFragment extends AbFragment
{

	private View view;
	private AbSlidingTabView mAbSlidingTabView;
	private AbHttpUtil mAbHttpUtil;
	private List<Fragment> mFragments;

	private EditText id_goods_search_et;
	private ImageView id_goods_search_img;

	private List<Brand> brandlist;
	private List<String> hotlist;
	private String input;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// No parent is passed, so the root's layout params are not resolved against container.
		view = inflater.inflate(R.layout.fragment_searchsliding, null);
		id_goods_search_et = (EditText) view
				.findViewById(R.id.id_goods_search_et);
		id_goods_search_img = (ImageView) view
				.findViewById(R.id.id_goods_search_img);
		// The tabs are built during view creation, so mFragments already exists by the time
		// getData's reply calls setdata.
		initInfo();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The lists are created here, before getData is called, because onSuccess clears and fills
		// them.
		brandlist = new ArrayList<Brand>();
		hotlist = new ArrayList<String>();
		id_goods_search_img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Surrounding whitespace is trimmed, so a box holding only spaces counts as empty
				// and shows the toast.
				input = id_goods_search_et.getText().toString().trim();
				if (input != null && !input.equals(""))
				{
					// Before opening the results, the search menu switches back to its content
					// view.
					Constant.mSearchMenu.showContent();
					// The query is written to search history on a separate thread, off the UI
					// thread.
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							MyApplication.sp.setSearchHostory(input);
						}
					}).start();

					// Only the keyword comes from the user; the other SearchParams values are
					// fixed at 0 and "0".
					SearchParams sp = new SearchParams(input, 0, 0, 0, 0, "0",
							"0");
					SearchResultActivity.ToMe(getActivity(), false, sp);
				}
				else
				{
					Toast.makeText(getActivity(), "没有输入内容",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		getData();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The box is emptied on every resume, so returning from the results shows no old query.
		id_goods_search_et.setText("");
	}

	private String getUrl()
	{
		return MyApplication.getInstance().getBase_Url()
				+ "Search/getGuide";
	}

	public void getData()
	{
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mAbHttpUtil.get(getUrl(), new AbStringHttpResponseListener()
		{

			@Override
			public void onStart()
			{
				L.i("start get data searchslidingfragment");
			}

			@Override
			public void onFinish()
			{

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				L.i("failure get data searchslidingfragment");
				Toast.makeText(getActivity(), "获取失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content)
			{
				L.i("获取成功---" + content);
				try
				{
					JSONObject object = new JSONObject(content);
					String errorcode = object.getString("errorCode");
					String message = object.getString("message");
					if (errorcode.equals("1"))
					{
						// Both lists are cleared before refilling, so a repeated fetch does not
						// duplicate entries.
						hotlist.clear();
						brandlist.clear();
						// Each "hot" entry contributes only its title string; an entry without
						// title throws JSONException, which is logged below.
						JSONArray array = object.getJSONArray("hot");
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject o = (JSONObject) array.get(i);
							String title = o.getString("title");
							hotlist.add(title);
						}
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						// The same reply text is parsed a second time with Gson, and each element
						// of "data" is mapped to a Brand.
						JsonArray ja = parser.parse(content).getAsJsonObject()
								.getAsJsonArray("data");
						Type type = new TypeToken<Brand>()
						{
						}.getType();
						for (int i = 0; i < ja.size(); i++)
						{
							JsonElement je = ja.get(i);
							Brand b = gson.fromJson(je, type);
							brandlist.add(b);
						}
						// Only the brand tab is refreshed on load; the hot tab gets hotlist when
						// it is selected.
						setdata();
					}
					else
					{
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					L.e(e.toString());
				}
			}
		});
	}

	/**
	 * Assumes mFragments.get(0) is the GoodsSearchBrandFrg that initInfo added first.
	 */
	private void setdata()
	{
		((GoodsSearchBrandFrg) mFragments.get(0)).updateList(brandlist);
	}

	private void initInfo()
	{
		mAbSlidingTabView = (AbSlidingTabView) view
				.findViewById(R.id.mAbSlidingTabView);
		// With three tabs, a limit of 3 keeps every page retained instead of destroyed when it is
		// off screen.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(3);

		GoodsSearchBrandFrg page1 = new GoodsSearchBrandFrg();
		GoodsSearchHotFrg page2 = new GoodsSearchHotFrg();
		GoodsSearchHistoryFrg page3 = new GoodsSearchHistoryFrg();
		// Tab order is brand, hot, history, and the casts in setdata and onPageSelected rely on
		// this order.
		mFragments = new ArrayList<Fragment>();
		mFragments.add(page1);
		mFragments.add(page2);
		mFragments.add(page3);

		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add("品牌");
		tabTexts.add("热门搜索");
		tabTexts.add("历史搜索");
		mAbSlidingTabView.setTabTextColor(Color.BLACK);
		mAbSlidingTabView.setTabSelectColor(getResources().getColor(
				R.color.top_bg));
		mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_top_buttom_line_bg);
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.search_silding_bg);
		mAbSlidingTabView
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
				{

					@Override
					public void onPageSelected(int position)
					{
						// Selecting tab 0 pushes brandlist and tab 1 pushes hotlist; tab 2,
						// history, receives nothing here.
						if (position == 0)
						{
							((GoodsSearchBrandFrg) mFragments.get(0))
									.updateList(brandlist);
						}
						else if (position == 1)
						{
							((GoodsSearchHotFrg) mFragments.get(1))
									.updateList(hotlist);
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2)
					{

					}

					@Override
					public void onPageScrollStateChanged(int arg0)
					{

					}
				});
		// Tab titles pair with fragments by index, so both lists must stay the same length and
		// order.
		mAbSlidingTabView.addItemViews(tabTexts, mFragments);

	}
}
