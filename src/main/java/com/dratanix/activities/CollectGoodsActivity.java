/*
 * Shows the user's collected goods under three tabs, each backed by a CollectGoodsFragment built
 * with its tab index. Selecting a tab stores its index in cur_fragment and refetches, and onResume
 * also refetches. A successful response fills listdata, rebuilds the tab labels from the count
 * fields, and hands the list to the current fragment. Edit mode and deletion are handled by the
 * current fragment, which receives the is_del toggle and the delete click through setIsDel and
 * DoDel.
 */
package com.dratanix.activities;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sliding.AbSlidingTabView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.fragment.CollectGoodsFragment;
import com.dratanix.models.GoodsList;
import com.dratanix.utils.Constant;
import com.dratanix.utils.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectGoodsActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView iv_back_public_tt,iv_right_public_tt;
	private TextView tv_title_public_tt,tv_del_cg_act,tv_right_public_tt;
	private AbSlidingTabView mAbSlidingTabView_cg;
	/**
	 * Three fragments held in tab order; cur_fragment indexes into this list.
	 */
	private List<Fragment> mFragments;
	private List<GoodsList> listdata;
	/**
	 * Index of the selected tab, sent in the fetch URL and used to pick which fragment gets the
	 * data and the edit commands.
	 */
	private int cur_fragment=0;
	private int cur_page=0;
	private boolean is_del=false;
	/**
	 * Count parsed from the response field "all" and shown on the first tab label.
	 */
	private int qbsp=0;
	private String jjsp="";
	private String yxjsp="";
	/**
	 * Parsed from the response field "total_rows" on each successful fetch.
	 */
	private int all=1;
	private AbHttpUtil mAbHttpUtil;
	
	private void initView(){
		iv_back_public_tt=(ImageView) findViewById(R.id.iv_back_public_tt);
		tv_right_public_tt=(TextView) findViewById(R.id.tv_right_public_tt);
		tv_title_public_tt=(TextView) findViewById(R.id.tv_title_public_tt);
		tv_del_cg_act=(TextView) findViewById(R.id.tv_del_cg_act);
		mAbSlidingTabView_cg=(AbSlidingTabView) findViewById(R.id.mAbSlidingTabView_cg);
		
		iv_back_public_tt.setOnClickListener(this);
		tv_right_public_tt.setOnClickListener(this);
		tv_del_cg_act.setOnClickListener(this);
		
		tv_title_public_tt.setText("收藏的商品");
		setdel(false);
	}
	
	private void setdel(boolean is){
		if(is){
			tv_right_public_tt.setText("完成");
			tv_del_cg_act.setVisibility(View.VISIBLE);
		}else{
			tv_right_public_tt.setText("编辑");
			tv_del_cg_act.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Exposes the shared HTTP helper, which is set in onCreate.
	 */
	public AbHttpUtil getHttpUtil(){
		return mAbHttpUtil;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collectgoods);
		initView();
		initAbSlidingTabView();
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
	}
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}
	/**
	 * Path is "User/getCollectGoods/" + uid + "/" + tab index + "/" + page, so the tab choice
	 * decides which subset the server returns.
	 */
	private String getUrl(){
		return MyApplication.getInstance().getBase_Url()+"User/getCollectGoods/"+Constant.uid+"/"+cur_fragment+"/"+cur_page;
	}
	private void getData(){
		AbRequestParams params=new AbRequestParams();
		// The POST body carries "data" as an empty JSON array string, "[]".
		params.put("data", new JSONArray().toString());
		mAbHttpUtil.post(getUrl(),params,new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data collectbrand");
				try {
					JSONObject object=new JSONObject(content);
					// errorCode "1" fills the list and updates the counts; "2" gives the current
					// fragment an empty list; any other value hides the edit button and shows a
					// toast.
					if(object.getString("errorCode").equals("1")){
						if(listdata==null){
							listdata=new ArrayList<GoodsList>();
						}else{
							listdata.clear();
						}
						Gson gson=new Gson();
						JsonParser parser=new JsonParser();
						JsonArray ja=parser.parse(content).getAsJsonObject().getAsJsonArray("data");
						Type type = new TypeToken<GoodsList>() {}.getType();
						for (int i = 0; i < ja.size(); i++) {
							JsonElement je = ja.get(i);
							GoodsList gl = gson.fromJson(je, type);
							listdata.add(gl);
						}
						
						// The two int fields are parsed from strings, while the middle and last
						// tab counts are kept as strings.
						all=Integer.parseInt(object.getString("total_rows"));
						jjsp=object.getString("reduce_num");
						yxjsp=object.getString("shelves_num");
						qbsp=Integer.parseInt(object.getString("all"));
						// Tab labels are rebuilt before the data is passed on, so the counts shown
						// match this response.
						setTab();
						
						((CollectGoodsFragment)mFragments.get(cur_fragment)).setdata(listdata);
						
						if(listdata.size()!=0){
							tv_right_public_tt.setVisibility(View.VISIBLE);
						}else{
							tv_right_public_tt.setVisibility(View.GONE);
						}
					}else if(object.getString("errorCode").equals("2")){
						if(listdata==null){
							listdata=new ArrayList<GoodsList>();
						}else{
							listdata.clear();
						}
						tv_right_public_tt.setVisibility(View.GONE);
						((CollectGoodsFragment)mFragments.get(cur_fragment)).setdata(listdata);
					}else{
						tv_right_public_tt.setVisibility(View.GONE);
						Toast.makeText(CollectGoodsActivity.this, "暂无收藏的商品", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				L.i("start get data collectgoods");
			}
			@Override
			public void onFinish() {
				L.i("finish get data collectbrand");
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				L.i("failure get data collectbrand");
				tv_right_public_tt.setVisibility(View.GONE);
				Toast.makeText(CollectGoodsActivity.this, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 初始化TAB
	 */
	private void initAbSlidingTabView() {
		// Keeps one page on each side alive next to the current tab.
		mAbSlidingTabView_cg.getViewPager().setOffscreenPageLimit(1);
		mFragments = new ArrayList<Fragment>();
		// Each fragment gets its tab index, which matches the value sent in the URL for that tab.
		mFragments.add(new CollectGoodsFragment(0));
		mFragments.add(new CollectGoodsFragment(1));
		mFragments.add(new CollectGoodsFragment(2));
		mAbSlidingTabView_cg.setTabTextColor(Color.BLACK);
		mAbSlidingTabView_cg.setTabSelectColor(getResources().getColor(R.color.top_bg));
		mAbSlidingTabView_cg.setTabBackgroundResource(R.drawable.tab_top_buttom_line_bg);
		mAbSlidingTabView_cg.setTabLayoutBackgroundResource(R.drawable.slide_top);
		mAbSlidingTabView_cg.setTabPadding(20, 8, 20, 8);
		// Each page change records the new tab and fetches its goods.
		mAbSlidingTabView_cg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				cur_fragment=position;
				getData();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// Selects the stored tab both on the tab strip and on its ViewPager.
		mAbSlidingTabView_cg.setCurrentItem(cur_fragment); 
		mAbSlidingTabView_cg.getViewPager().setCurrentItem(cur_fragment); 
	}
	/**
	 * Labels are the tab name, a newline, then the count, for example "降价商品\n5".
	 */
	private void setTab(){
		List<String> tabTexts = new ArrayList<String>();
		String s="全部商品\n"+qbsp;
		String s1="降价商品\n"+jjsp;
		String s2="已下架商品\n"+yxjsp;
		tabTexts.add(s);
		tabTexts.add(s1);
		tabTexts.add(s2);
		// Clears the old tab views before adding them again with the same fragments, then
		// reselects the current tab so rebuilding does not move the user.
		mAbSlidingTabView_cg.removeAllItemViews();
		mAbSlidingTabView_cg.addItemViews(tabTexts,mFragments);
		mAbSlidingTabView_cg.setCurrentItem(cur_fragment); 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Deletion is handled by the fragment on the current tab.
		case R.id.tv_del_cg_act:
			((CollectGoodsFragment)mFragments.get(cur_fragment)).DoDel();
			break;
		case R.id.iv_back_public_tt:
			// Back leaves the screen outside edit mode; inside it, back ends edit mode and tells
			// the current fragment.
			if(!is_del){
				finish();
			}else{
				is_del=false;
				setdel(false);
				((CollectGoodsFragment)mFragments.get(cur_fragment)).setIsDel(is_del);
			}
			break;
		case R.id.tv_right_public_tt:
			// Toggles edit mode and passes the new state only to the fragment on the current tab.
			if(!is_del){
				setdel(true);
				is_del=true;
				((CollectGoodsFragment)mFragments.get(cur_fragment)).setIsDel(is_del);
			}else{
				setdel(false);
				is_del=false;
				((CollectGoodsFragment)mFragments.get(cur_fragment)).setIsDel(is_del);
			}
			break;
		default:
			break;
		}
	}
}
