/*
 * Lists the reviews of one goods item under four tabs (all, good, medium, bad), each backed by its
 * own GoodsCommentFragment. The tab index doubles as the review type in the request URL. onResume
 * and every page change call getData for the current tab. A successful reply stores the four
 * counts, rebuilds the tab labels with them, and gives the parsed reviews to that tab's fragment,
 * while empty or error replies show the empty view. mAbHttpUtil is created in onResume, so getData
 * relies on onResume having run before any page change.
 */
package com.dratanix.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dratanix.fragment.GoodsCommentFragment;
import com.dratanix.models.GoodsComment;
import com.dratanix.utils.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝贝评价主页面 商品的评价列表
 */
public class GoodsCommentsActivity extends FragmentActivity {

	/**
	 * Index of the selected tab, also the type number sent to the server and the fragment that
	 * gets the data.
	 */
	private int cur_fragment = 0; // 记录当前fragment位置
	public static final String GOODS_ID="goods_id";
	
	/**
	 * Counts shown in the tab labels; all four stay 0 until the first successful reply.
	 */
	private int all_num=0;
	private int goodcount=0;
	private int mediumcount=0;
	private int differcount=0;
	
	private String goods_id="";
	private AbHttpUtil mAbHttpUtil = null;
	/** ViewPager切换页面集合 */
	private List<Fragment> mFragments;
	private AbSlidingTabView mAbSlidingTabView_gc; // 滑动布局
	private TextView btn_back_title_bar_gc;
	private TextView tv_empty_gc;
	
	/**
	 * One list reused for every reply: cleared when it has items, created on first use.
	 */
	private List<GoodsComment> list_data;

	public static void ToMe(Context context,String goods_id) {
		Intent intent = new Intent(context, GoodsCommentsActivity.class);
		intent.putExtra(GOODS_ID, goods_id);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodscomments);
		goods_id = getIntent().getStringExtra(GOODS_ID);
		
		mAbSlidingTabView_gc = (AbSlidingTabView) findViewById(R.id.mAbSlidingTabView_gc);
		btn_back_title_bar_gc = (TextView) findViewById(R.id.btn_back_title_bar_gc);
		tv_empty_gc=(TextView) findViewById(R.id.tv_empty_gc);
		btn_back_title_bar_gc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Keeps one page on each side of the visible one alive in the pager.
		mAbSlidingTabView_gc.getViewPager().setOffscreenPageLimit(1);
		mFragments = new ArrayList<Fragment>();

		// The four fragments are added in the same order as the labels in setTabView, so index 0
		// is all reviews and 3 is bad ones.
		GoodsCommentFragment f1 = new GoodsCommentFragment();
		mFragments.add(f1);

		GoodsCommentFragment f2 = new GoodsCommentFragment();
		mFragments.add(f2);

		GoodsCommentFragment f3 = new GoodsCommentFragment();
		mFragments.add(f3);
		
		GoodsCommentFragment f4 =new GoodsCommentFragment();
		mFragments.add(f4);

		mAbSlidingTabView_gc.setTabTextColor(Color.BLACK);
		mAbSlidingTabView_gc.setTabSelectColor(getResources().getColor(
				R.color.top_bg));
		mAbSlidingTabView_gc.setTabBackgroundResource(R.drawable.tab_top_buttom_line_bg);
		mAbSlidingTabView_gc
				.setTabLayoutBackgroundResource(R.drawable.slide_top);
		mAbSlidingTabView_gc.setTabPadding(20, 8, 20, 8);

		mAbSlidingTabView_gc
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						// 页面选择响应函数
						cur_fragment = arg0;
						// Each tab change fetches that tab's type, so switching tabs always
						// reloads from the server.
						getData(cur_fragment);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						// 滑动过程打开函数
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						// 滑动状态改变函数
					}
				});

	}

	/**
	 * Labels put the count on a second line, e.g. a total of 12 gives "全部评价 " then 12 below it;
	 * the views are rebuilt and the selected tab restored.
	 */
	private void setTabView() {
		List<String> tabTexts=new ArrayList<String>();
		tabTexts.add("全部评价 \n" + all_num);
		tabTexts.add("好评 \n" + goodcount);
		tabTexts.add("中评 \n" + mediumcount);
		tabTexts.add("差评 \n" + differcount);
		mAbSlidingTabView_gc.removeAllItemViews();
		mAbSlidingTabView_gc.addItemViews(tabTexts, mFragments);
		mAbSlidingTabView_gc.setCurrentItem(cur_fragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		// Every resume reloads the current tab's type.
		getData(cur_fragment);
	}

	/**
	 * With goods_id "37" and type 2, this yields the base URL followed by
	 * "Goods/getGoodsComments/37/2".
	 */
	private String getUrl(int type){
		return MyApplication.getInstance().getBase_Url()
				+ "Goods/getGoodsComments/" + goods_id + "/"+type;
	}
	
	private void getData(int type) {
		
		// The tab this request is for; a reply that comes after another tab was chosen is dropped.
		final int tab = type;
		mAbHttpUtil.get(getUrl(type),
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						L.i("start get data goodscomments");
					}

					@Override
					public void onFinish() {
						L.i("finish get data goodscomments");
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						L.i("failure get data goodscomments");
						Toast.makeText(GoodsCommentsActivity.this,
								"获取失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						L.i("success get data goodscomments");
						if (tab != cur_fragment) {
							return;
						}
						JSONObject object;
						try {
							object = new JSONObject(content);
							String errorCode = object.getString("errorCode");
							String message = object.getString("message");
							// A missing or null data field shows the empty view whatever the
							// errorCode.
							if (object.has("data")&&!object.isNull("data")) {
								if (errorCode.equals("1")) {
									// total and the three counts are read as strings and parsed,
									// so each must hold an integer.
									all_num=Integer.parseInt(object.getString("total"));
									goodcount=Integer.parseInt(object.getString("goodcount"));
									mediumcount=Integer.parseInt(object.getString("mediumcount"));
									differcount=Integer.parseInt(object.getString("differcount"));

									if (list_data != null
											&& list_data.size() > 0) {
										list_data.clear();
									} else {
										list_data = new ArrayList<GoodsComment>();
									}
									Gson gson = new Gson();
									JsonParser parser = new JsonParser();
									// The same reply is parsed again with Gson to take data as an
									// array and map each element to a GoodsComment.
									JsonArray ja = parser.parse(content)
											.getAsJsonObject()
											.getAsJsonArray("data");
									Type type = new TypeToken<GoodsComment>() {}.getType();
									for (int i = 0;i < ja.size(); i++) {
										JsonElement je = ja.get(i);
										GoodsComment gc = gson.fromJson(je,type);
										list_data.add(gc);
									}
									//fragment展示数据
									setTabView();
									((GoodsCommentFragment)mFragments.get(cur_fragment)).setdata(list_data);
									tv_empty_gc.setVisibility(View.GONE);
								}else if(errorCode.equals("3")){
									// errorCode "3" means there are no reviews of this type, shown
									// by the empty view.
									tv_empty_gc.setVisibility(View.VISIBLE);
								} else {
									Toast.makeText(GoodsCommentsActivity.this,
											message, Toast.LENGTH_SHORT)
											.show();
								}
							}else{
								tv_empty_gc.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							// A malformed reply is only logged; the screen keeps whatever it
							// showed before.
							L.e("json解析失败--" + e.toString());
						}

					}
				});

	}
}
