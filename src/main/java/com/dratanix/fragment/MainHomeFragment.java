/*
 * Builds the home tab: a category grid, a goods grid, a fixed shortcut grid, an auto-scrolling
 * banner with dot indicators and a web view. onCreateView binds the views, and onActivityCreated
 * attaches adapters and listeners over an empty placeholder model. lazyLoad then fetches the index
 * JSON, parses it with Gson and pushes it into both grid adapters, the hot-search text and the
 * banner. A timer from lazyLoad posts message 0 to the handler, which redraws the category grid
 * only while isvisible is true. Refresh, onPause and onStop stop the banner or release the grid
 * adapters, and onDestroy cancels the timer.
 */
package com.dratanix.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbViewHolder;
import com.google.gson.Gson;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.activities.CollectGoodsActivity;
import com.dratanix.activities.GoodsDetailActivity;
import com.dratanix.activities.LoginActivity;
import com.dratanix.activities.MainActivity;
import com.dratanix.activities.MyBillActivity;
import com.dratanix.activities.SearchResultActivity;
import com.dratanix.activities.WebActivity;
import com.dratanix.adapter.GridView1Adapter;
import com.dratanix.adapter.GridViewAdapter;
import com.dratanix.adapter.ImageViewAdapter;
import com.dratanix.models.GoodsDarenModle;
import com.dratanix.models.SearchParams;
import com.dratanix.utils.Constant;
import com.dratanix.utils.L;
import com.dratanix.utils.UtilHelper;
import com.dratanix.view.AutoScrollViewPager;
import com.dratanix.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks on the category grid, gridview; the other two grids get their own anonymous
 * listeners.
 */
public class MainHomeFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private NoScrollGridView gridview;
	private NoScrollGridView gridview1;
	private NoScrollGridView gridview3;
	/**
	 * Banner ad count from the last successful response; it sizes the tips array in initBanner and
	 * stays 0 until data arrives.
	 */
	private int NUM_IMG = 0;
	/**
	 * Static, so it is shared by every instance; onActivityCreated and each successful response
	 * replace it.
	 */
	private static GoodsDarenModle list = null;
	private GridViewAdapter gvAdapter;
	private GridView1Adapter gv1Adapter;
	private RelativeLayout rv_mainhome_search;
	private TextView tv_top_hotsearch;

	private AutoScrollViewPager mBannerView;
	private ImageViewAdapter imageAdapter;
	private ViewGroup group;
	private ImageView[] tips;
	private Timer timer;
	private WebView wv_mh_frg;
	/**
	 * Set true by lazyLoad and false by Refresh; it gates the timer-driven redraw in the handler.
	 */
	private boolean isvisible = false;

	/**
	 * Cached instance that getnewInstance hands out on every call.
	 */
	private static MainHomeFragment mhf;

	/**
	 * Timer ticks arrive on a background thread, so they post here, and this callback runs on the
	 * looper of the thread that built the fragment.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0 && isvisible) {
				// Flips the shared flag, then redraws the grid so its adapter reads the new value.
				Constant.cur_img = !Constant.cur_img;
				gvAdapter.notifyDataSetChanged();
			}
			// Returning false leaves the message unhandled, so Handler.handleMessage still runs
			// after this callback.
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.e("mainhomefragment---onCreateView");
		View view = inflater.inflate(R.layout.fragment_mainhome, container,
				false);
		gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
		gridview1 = (NoScrollGridView) view.findViewById(R.id.gridview1);
		gridview3 = (NoScrollGridView) view.findViewById(R.id.gridview3);
		rv_mainhome_search = (RelativeLayout) view
				.findViewById(R.id.rv_mainhome_search);
		tv_top_hotsearch = (TextView) view.findViewById(R.id.tv_top_hotsearch);
		mBannerView = (AutoScrollViewPager) view
				.findViewById(R.id.bannerPager_homepage);
		group = (ViewGroup) view.findViewById(R.id.viewGroup_homepage);
		wv_mh_frg = (WebView) view.findViewById(R.id.wv_mh_frg);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		L.e("mainhomefragment---onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		list = new GoodsDarenModle("", new ArrayList<>(),
				new ArrayList<>(), new ArrayList<>(),
				"", "");// 这里要防止空指针异常
		// Both grid adapters receive this placeholder until lazyLoad passes them the parsed model
		// through updata.
		gvAdapter = new GridViewAdapter(getActivity(), list);
		gridview.setAdapter(gvAdapter);
		gridview.setOnItemClickListener(this);
		// 第三个gv
		gridview3.setAdapter(new gv3Adapter());
		gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions follow the order of Constant.gv3. Positions 0 and 1 open the login
				// screen while uid is empty, position 2 only shows a toast, and position 3
				// switches MainActivity to the WODE tab.
				if (position == 0) {
					// 我的收藏
					if (Constant.uid.equals("")) {
						Intent it = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(it);
					} else {
						Intent it = new Intent(getActivity(),
								CollectGoodsActivity.class);
						startActivity(it);
					}
				} else if (position == 1) {
					if (Constant.uid.equals("")) {
						Intent it = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(it);
					} else {
						Intent it = new Intent(getActivity(),
								MyBillActivity.class);
						startActivity(it);
					}
				} else if (position == 2) {
					Toast.makeText(getActivity(),"暂未开放，敬请期待~",Toast.LENGTH_SHORT).show();
				} else if (position ==3) {
					//设置页面显示
					((MainActivity)getActivity()).setChoose(Constant.WODE);
				}
			}
		});
		gv1Adapter = new GridView1Adapter(getActivity(), list);
		gridview1.setAdapter(gv1Adapter);
		gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The goods id is the tag on the tv_des_gv1 child of the clicked cell, not a field
				// of the adapter.
				String goods_id = (String) view.findViewById(R.id.tv_des_gv1)
						.getTag();
				GoodsDetailActivity.ToMe(getActivity(), goods_id);
			}
		});
		mBannerView.setInterval(2000);// 切换时间
		// The banner keeps a 1280:512 ratio; a 1080 px wide screen gives 1080 * 512 / 1280 = 432
		// px. Multiplying before dividing keeps integer precision.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Constant.Screen_W,
				Constant.Screen_W * 512 / 1280);
		mBannerView.setLayoutParams(params);
		mBannerView.setCycle(true);
		mBannerView
				.setSlideBorderMode(0);
		mBannerView.setAutoScrollDurationFactor(10);
		mBannerView.setCurrentItem(0);
		mBannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setImageBackground(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mBannerView.startAutoScroll();

		rv_mainhome_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu is created on first use. Closing it also clears Constant.mSearchMenu,
				// so the next click asks MainActivity for a new one.
				if (Constant.mSearchMenu == null) {
					Constant.mSearchMenu = ((MainActivity) getActivity())
							.setSearchMenu();
				}
				if (Constant.mSearchMenu.isMenuShowing()) {
					Constant.mSearchMenu.showContent();
					Constant.mSearchMenu = null;
				} else
					Constant.mSearchMenu.showMenu();
			}
		});
		// Alpha 0 makes the web view background fully transparent.
		wv_mh_frg.setBackgroundColor(Color.argb(0, 0, 0, 0));
		wv_mh_frg.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebActivity.ToMe(getActivity(), url);
				return true;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.e("mainhomefragment---onCreate");
	}

	/**
	 * Each call replaces the arguments of the cached instance with a new Bundle that holds pos.
	 */
	public static MainHomeFragment getnewInstance(int pos) {
		if (mhf == null)
			mhf = new MainHomeFragment();
		Bundle bdl = new Bundle();
		bdl.putInt("position", pos);
		mhf.setArguments(bdl);
		return mhf;
	}

	private String getUrl() {
		return MyApplication.getInstance().getBase_Url() + "Index/getIndexList/"
				+ Constant.uid;
	}

	/**
	 * 来自gridview，跳到搜索goods
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The category id is a String stored under R.id.tags; a non-numeric tag makes parseInt
		// throw NumberFormatException.
		String cate_id = (String) (view.getTag(R.id.tags));
		SearchParams sp = new SearchParams("", 0, 0, Integer.parseInt(cate_id),
				0, "0", "0");
		SearchResultActivity.ToMe(getActivity(), true, sp);
	}

	private void setImageBackground(int selectItems) {
		// Highlights only the dot at selectItems; a position outside the array leaves every dot
		// normal.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.point_select);
			} else {
				tips[i].setBackgroundResource(R.drawable.point_normal);
			}
		}
	}

	private void initBanner() {
		// The dots are rebuilt from NUM_IMG on each load; with zero ads the array is empty and no
		// dots are added.
		tips = new ImageView[NUM_IMG];
		if (group != null)
			group.removeAllViews();
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.point_select);
			} else {
				tips[i].setBackgroundResource(R.drawable.point_normal);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			group.addView(imageView, layoutParams);
		}

		// Each load builds a new adapter, so lazyLoad must call setData after this method returns.
		imageAdapter = new ImageViewAdapter(getActivity().getSupportFragmentManager());
		mBannerView.setAdapter(imageAdapter);
	}

	@Override
	protected void lazyLoad() {
		L.e("mainhomefragment---lazyLoad");
		isvisible = true;
		// The cast requires the host activity to be MainActivity, which also supplies the shared
		// HTTP helper.
		AbHttpUtil mAbHttpUtil = ((MainActivity) getActivity())
				.getHttpUtil();
		mAbHttpUtil.get(getUrl(), new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {

			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				// A null or empty body is ignored, so the grids keep their previous data.
				if (!UtilHelper.isNullOrEmpty(content)) {
					Gson gson = new Gson();
					list = gson.fromJson(content, GoodsDarenModle.class);
					gvAdapter.updata(list);
					gv1Adapter.updata(list);
					// 热搜词静态存储
					Constant.HotSearch = list.getTags();
					tv_top_hotsearch.setText(list.getTags());
					// 初始化开启/更新轮播
					NUM_IMG = list.getAd().size();
					initBanner();
					imageAdapter.setData(list.getAd());
					wv_mh_frg.loadUrl(MyApplication.getInstance().getBase_Url()
							+ "Index/hotActivity");
				}
			}
			
			@Override
			public void onFinish() {

			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data mainhome");
				Toast.makeText(getActivity(), "获取失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		});

		// At most one timer exists at a time; its first tick comes after 5 seconds and then one
		// every 30 seconds.
		if(timer==null){
			timer = new Timer();
			
			L.i("mainhomefragment-------create timer to change pic");
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}, 5 * 1000, 30 * 1000);

		}
		// Restarts the banner that Refresh or onPause stopped.
		if (mBannerView != null)
			mBannerView.startAutoScroll();
	}

	@Override
	protected void Refresh() {
		L.e("mainhomefragment---Refresh");
		// The timer keeps running after this; clearing the flag only makes its ticks skip the
		// redraw.
		isvisible = false;
		if (mBannerView != null){
			mBannerView.stopAutoScroll();
			gvAdapter.release();
			gv1Adapter.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();	
		if (mBannerView != null)
			mBannerView.stopAutoScroll();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		L.e("mainhomefragment---onStop");
		// Releases the adapters even when Refresh has already done so.
		gvAdapter.release();
		gv1Adapter.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The next lazyLoad makes a new timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	class gv3Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from Constant.gv3, and getView indexes Constant.img3 with the same
			// position, so img3 must be at least as long.
			return Constant.gv3.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater(null).inflate(
						R.layout.item_gv3_mainhome, null);
			}
			TextView tv_item_gv3_main = AbViewHolder.get(convertView,
					R.id.tv_item_gv3_main);
			tv_item_gv3_main.setText(Constant.gv3[position]);
			Drawable img = getResources().getDrawable(Constant.img3[position]);
			// setCompoundDrawables draws the image with the bounds it already has, so they are set
			// to 72 by 72 pixels first.
			img.setBounds(0, 0, 72, 72);  
			tv_item_gv3_main.setCompoundDrawables(null,img , null, null);
			return convertView;
		}
	}
}
