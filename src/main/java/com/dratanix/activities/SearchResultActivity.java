/*
 * Shows goods search results under five sort tabs, opened through ToMe with a SearchParams and a
 * flag that picks the category listing instead of the keyword search. onCreate reads the extras
 * and builds the tabs, and every onResume creates the HTTP client and loads the current tab.
 * getData requests the URL that geturl builds from sp, is_fenlei, cur_choose and Constant.uid,
 * turns the JSON "data" array into goodslist, and gives that one shared list to the fragment of
 * the current tab. Choosing a tab changes the sort in sp and loads again, and the search button
 * puts the typed keyword into sp and loads again.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sliding.AbSlidingTabView;
import com.ab.view.slidingmenu.SlidingMenu;
import com.custom.vg.list.CustomListView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.adapter.SearchAutoLvAdapter;
import com.dratanix.fragment.GoodsSearchResultFragment;
import com.dratanix.fragment.SearchBillFragment;
import com.dratanix.models.GoodsOfSearch;
import com.dratanix.models.SearchParams;
import com.dratanix.utils.Constant;
import com.dratanix.utils.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends FragmentActivity implements OnClickListener {
	
	public static final String SEND_DATA = "sp";
	
	private CustomListView clv_searchresult;
	private SearchAutoLvAdapter adapter;
	
	private AbSlidingTabView mAbSlidingTabView_sr;
	
	private TextView btn_back_title_bar_sf,tv_title_bar_search_filter;
	private EditText et_title_bar_search_filter;
	private Button btn_title_bar_search_filter;
	
	private List<Fragment> mFragments;
	private List<String> list = null;
	private List<GoodsOfSearch> goodslist = null;
	
	private AbHttpUtil mAbHttpUtil = null;
	
	private int cur_fragment = 0;
	private boolean is_fenlei = false;
	
	private int cur_choose = 0;
	
	private SlidingMenu mFilterMenu;
	
	private SearchParams sp;
	
	/**
	 * The context is cast to Activity, so the caller must pass an Activity; sp goes in as a
	 * Serializable extra under SEND_DATA.
	 */
	public static void ToMe(Context context,boolean is_fenlei,SearchParams sp){
		Intent detail = new Intent((Activity)context, SearchResultActivity.class);
		detail.putExtra(SEND_DATA, sp);
		detail.putExtra("is_fenlei", is_fenlei);
		context.startActivity(detail);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i("searchResultactivity---------oncreate");
		setContentView(R.layout.activity_searchresult);
		
		// Without extras the activity falls back to a keyword search with empty or zero params.
		if(this.getIntent().hasExtra(SEND_DATA)){
			sp = (SearchParams)getIntent().getSerializableExtra(SEND_DATA);
			is_fenlei = getIntent().getBooleanExtra("is_fenlei", false);
		}else{
			is_fenlei = false;
			sp = new SearchParams("", 0, 0, 0, 0, "", "");
		}
		
		clv_searchresult = (CustomListView)findViewById(R.id.clv_searchresult);
		mAbSlidingTabView_sr = (AbSlidingTabView)findViewById(R.id.mAbSlidingTabView_sr);
		btn_back_title_bar_sf = (TextView)findViewById(R.id.btn_back_title_bar_sf);
		tv_title_bar_search_filter = (TextView)findViewById(R.id.tv_title_bar_search_filter);
		et_title_bar_search_filter = (EditText)findViewById(R.id.et_title_bar_search_filter);
		btn_title_bar_search_filter = (Button)findViewById(R.id.btn_title_bar_search_filter);
		initAbSlidingTabView();
		
		btn_back_title_bar_sf.setOnClickListener(this);
		btn_title_bar_search_filter.setOnClickListener(this);
		tv_title_bar_search_filter.setOnClickListener(this);
	}
	

	@Override
	protected void onResume() {
		L.i("searchResultactivity---------onresume");
		super.onResume();
		mAbHttpUtil =AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		getData();
	}
	
	/**
	 * Returns null until onResume has run once.
	 */
	public AbHttpUtil getHttpUtil(){
		return mAbHttpUtil;
	}
	
	private void getData(){
		L.i("searchResultactivity---------getdata--geturl()");
		// The tab this request is for; a reply that comes after another tab was chosen is dropped.
		final int tab = cur_fragment;
		mAbHttpUtil.get(geturl(),new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				L.i("start get data"+geturl());
			}
			
			@Override
			public void onFinish() {
				L.i("start get data finish");
			}
			
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				L.i("start get data failure");
				Toast.makeText(SearchResultActivity.this, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
				if (tab != cur_fragment) {
					return;
				}
				// The same goodslist object is emptied and reused for every request, so fragments
				// are all handed one shared list.
				if(goodslist==null){
					goodslist = new ArrayList<GoodsOfSearch>();
				}else{
					goodslist.clear();
				}
				((GoodsSearchResultFragment)mFragments.get(cur_fragment)).setdata(goodslist);
			}	
			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("start get data success");
				if (tab != cur_fragment) {
					return;
				}
				try {
					JSONObject object = new JSONObject(content);
					String errorcode = object.getString("errorCode");
					// A missing "message" throws JSONException, which the catch below tells as a
					// failed request.
					object.getString("message");
					if(goodslist==null){
						goodslist = new ArrayList<GoodsOfSearch>();
					}else{
						goodslist.clear();
					}
					// Any errorCode other than "1" leaves the list empty, and the fragment is
					// still given that empty list.
					if(errorcode.equals("1")){
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						// The body is parsed again with Gson so that each "data" element can be
						// mapped into a GoodsOfSearch.
						JsonArray ja = parser.parse(content).getAsJsonObject().getAsJsonArray("data");
						Type type = new TypeToken<GoodsOfSearch>() {}.getType();

						for (int i = 0; i < ja.size(); i++) {
							JsonElement je = ja.get(i);
							GoodsOfSearch gos = gson.fromJson(je, type);
							goodslist.add(gos);
						}
					}
					((GoodsSearchResultFragment)mFragments.get(cur_fragment)).setdata(goodslist);
				} catch (JSONException e) {
					L.e("JSONObject---"+e.toString());
					// A malformed reply goes down the same path as a network failure: a toast and
					// an empty list.
					onFailure(statusCode, content, e);
				}
			}
		});
	}

	private String geturl(){
		// The category path uses only the category id and the sort, so the typed keyword is not
		// part of it; for example cate_id 12 with cur_choose 5 gives base URL +
		// "Cates/lists/12/5/0/" + uid, while the keyword path appends sp.toString() to
		// "Search/index".
		return is_fenlei?MyApplication.getInstance().getBase_Url()+"Cates/lists/"
		
		+sp.getCate_id()+"/"+cur_choose+"/"+0+"/"+Constant.uid
		
		:MyApplication.getInstance().getBase_Url()+"Search/index"
		
		+sp.toString()+"/"+0+"/"+Constant.uid;
	}
	
	//一些tabslidingview的处理函数
	private void initAbSlidingTabView()
	{
		mAbSlidingTabView_sr.getViewPager().setOffscreenPageLimit(1);      
		// The list index of each fragment is its tab position and the value of cur_fragment, and
		// getData casts the entry back to GoodsSearchResultFragment, so every entry must be of
		// that type.
		mFragments = new ArrayList<Fragment>();    
		//创建
		mFragments.add(new GoodsSearchResultFragment(0));
		mFragments.add(new GoodsSearchResultFragment(1));
		mFragments.add(new GoodsSearchResultFragment(2));
		mFragments.add(new GoodsSearchResultFragment(3));
		mFragments.add(new GoodsSearchResultFragment(4));
		
		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add("默认");
		tabTexts.add("销量");
		tabTexts.add("评分");
		tabTexts.add("价格");
		tabTexts.add("最新");

        mAbSlidingTabView_sr.setTabTextColor(Color.BLACK);
        mAbSlidingTabView_sr.setTabSelectColor(getResources().getColor(R.color.top_bg));
		mAbSlidingTabView_sr.setTabBackgroundResource(R.drawable.tab_top_buttom_line_bg);
        mAbSlidingTabView_sr.setTabLayoutBackgroundResource(R.drawable.slide_top);
        mAbSlidingTabView_sr.setTabPadding(20, 8, 20, 8);  
        mAbSlidingTabView_sr.addItemViews(tabTexts, mFragments); 
        mAbSlidingTabView_sr.setCurrentItem(0);
        // With a limit of 4 on each side, all five pages stay alive, so a fragment keeps its list
        // when the user moves away from its tab.
        mAbSlidingTabView_sr.getViewPager().setOffscreenPageLimit(4);
        mAbSlidingTabView_sr.setOnPageChangeListener(new OnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				cur_fragment = position;
				// Tab 4 maps to sort value 5, while tabs 0 to 3 use their own position; for
				// example tab 3 sets paixu 3 and tab 4 sets paixu 5.
				if(position ==4){
					 sp.setPaixu(5);
					 cur_choose = 5;
				 }else{
					 sp.setPaixu(cur_fragment);
					 cur_choose = position;
				 }
				getData();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
        	
        });
	}
	
	@SuppressWarnings("deprecation")
	private void initSlidingMenu() {
		mFilterMenu = new SlidingMenu(this);
		mFilterMenu.setMode(SlidingMenu.RIGHT);
		mFilterMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mFilterMenu.setShadowWidthRes(R.dimen.shadow_width);
		mFilterMenu.setShadowDrawable(R.drawable.shadow_right);
		mFilterMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mFilterMenu.setFadeDegree(0.35f);
		mFilterMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mFilterMenu.setMenu(R.layout.act_sliding_frg);
		this.getFragmentManager().beginTransaction().replace(R.id.menu_frame, new SearchBillFragment(mFilterMenu)).commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the filter menu if it is open and finishes the activity otherwise.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mFilterMenu != null && mFilterMenu.isMenuShowing()){
				mFilterMenu.showContent();
			}else{
				this.finish();
			}
		}
		return false;
	}


	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.btn_back_title_bar_sf:
			this.finish();
			break;
		case R.id.btn_title_bar_search_filter:
			search();
			break;
		case R.id.tv_title_bar_search_filter:
			if(mFilterMenu != null && !mFilterMenu.isMenuShowing()){
				mFilterMenu.showMenu();
			}else if(mFilterMenu != null){
				mFilterMenu.showContent();
			}
			break;
		}
	}

	
	//搜索
	private void search() {
		// The trimmed text is stored in sp before the reload, so later tab changes keep the same
		// keyword.
		sp.setW_b(et_title_bar_search_filter.getText().toString().trim());
		getData();
	}
}
