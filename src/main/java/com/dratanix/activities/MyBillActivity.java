/*
 * Shows the user's orders in four swipeable tabs, each backed by a BillFragment, and loads the
 * current tab's orders on resume and whenever the page changes. cur_fragment is the selected tab,
 * and it also goes into request URLs as a 1-based status. listdata holds the rows last loaded for
 * that tab. The public actions (cancel, delete, pay, confirm receipt) each send one request. All
 * but pay then change listdata and push it into the current tab's fragment through setdata.
 * delbill and confirmSh index listdata by a row position, so they rely on listdata matching what
 * that fragment shows.
 */
package com.dratanix.activities;

import android.app.Fragment;
import android.content.Intent;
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
import com.dratanix.fragment.BillFragment;
import com.dratanix.models.Bill;
import com.dratanix.utils.Constant;
import com.dratanix.utils.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBillActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView iv_back_public_tt;
	private ImageView iv_right_public_tt;
	private ImageView iv_right1_public_tt;
	private TextView  tv_title_public_tt;
	private AbSlidingTabView mAbSlidingTabView_mb;
	/**
	 * Index in this list equals tab index and cur_fragment, so mFragments.get(cur_fragment) is the
	 * visible tab's fragment.
	 */
	private List<Fragment> mFragments;
	/**
	 * Tab index 0 to 3, which the cur_fragment intent extra can preset; URLs send it plus one.
	 */
	private int cur_fragment = 0; //当前fragment
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Replaced by getData, refilled in place by undobill, and changed row by row by delbill and
	 * confirmSh.
	 */
	private List<Bill> listdata;
	/**
	 * Page number sent in the getOrders and undoOrder URLs; nothing in this class changes it from
	 * 1.
	 */
	private int cur_page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybill);
		// One HTTP helper with a 10-second timeout, built here and reused by every request in this
		// class.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		
		if(this.getIntent().hasExtra("cur_fragment")){
			cur_fragment = this.getIntent().getIntExtra("cur_fragment", 0);
		}
		iv_back_public_tt=(ImageView) this.findViewById(R.id.iv_back_public_tt);
		iv_right_public_tt=(ImageView) this.findViewById(R.id.iv_right_public_tt);
		iv_right1_public_tt=(ImageView) this.findViewById(R.id.iv_right1_public_tt);
		tv_title_public_tt=(TextView) this.findViewById(R.id.tv_title_public_tt);
		mAbSlidingTabView_mb=(AbSlidingTabView) this.
				                           findViewById(R.id.mAbSlidingTabView_mb);
		
		iv_right_public_tt.setImageResource(R.drawable.more_normal);
		iv_back_public_tt.setOnClickListener(this);
		iv_right_public_tt.setOnClickListener(this);
		iv_right1_public_tt.setOnClickListener(this);
		tv_title_public_tt.setText("我的订单");
		
		// Must run before onResume's getData, because that request's success handler reads
		// mFragments.
		initAbSlidingTabView();
		
		
		
	}
	@Override
	protected void onResume() {		
		super.onResume();
		getData();
	}
	private void initAbSlidingTabView(){
        // A limit of 4 is more than the other three pages need, so all four fragments stay
        // attached while the user switches tabs.
        mAbSlidingTabView_mb.getViewPager().
                                 setOffscreenPageLimit(4);
        mFragments = new ArrayList<Fragment>();
        // Each fragment's constructor argument equals its tab index, matching the label order:
        // all, awaiting payment, awaiting receipt, awaiting review.
        BillFragment fragment1 = new BillFragment(0);
        BillFragment fragment2 = new BillFragment(1);
        BillFragment fragment3 = new BillFragment(2);
        BillFragment fragment4 = new BillFragment(3);
        mFragments.add(fragment1);
        mFragments.add(fragment2);
        mFragments.add(fragment3);
        mFragments.add(fragment4);
        
		List<String> tabTexts = new ArrayList<String>();
        tabTexts.add("全部");
        tabTexts.add("待付款");
        tabTexts.add("待收货");
        tabTexts.add("待评价");
        mAbSlidingTabView_mb.setTabTextColor(Color.BLACK);
        mAbSlidingTabView_mb.setTabSelectColor(this.getResources().
        		                                   getColor(R.color.top_bg));
        mAbSlidingTabView_mb.setTabBackgroundResource(
        		                       R.drawable.tab_top_buttom_line_bg);
        mAbSlidingTabView_mb.setTabLayoutBackgroundResource(R.drawable.slide_top);        
      mAbSlidingTabView_mb.setTabPadding(20, 8, 20, 8);
        mAbSlidingTabView_mb.addItemViews(tabTexts, mFragments);
        
        
        // cur_fragment is updated before getData, so both the URL and the stale-reply check use
        // the newly shown tab.
        mAbSlidingTabView_mb.setOnPageChangeListener
        (new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				cur_fragment = arg0;
				MyBillActivity.this.getData();
				System.out.println("huandong--");
			}			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {						
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {					
			}
		});
        // Sets the tab strip and the pager to the starting tab.
        mAbSlidingTabView_mb.setCurrentItem(cur_fragment);
        mAbSlidingTabView_mb.getViewPager().setCurrentItem(cur_fragment);
	}
	
	private void getData() {        		
		// Records which tab this request is for; the reply is compared with cur_fragment again
		// when it arrives.
		final int tab = cur_fragment;
		mAbHttpUtil.get(this.getUrl(), 
				new AbStringHttpResponseListener() {
				@Override
				public void onStart() {
					L.i("start get data mybill");
				}
				@Override
				public void onFinish() {	
				}
				@Override
				public void onFailure(int statusCode, 
						String content,Throwable error) {
					L.i("failure get data mybill");
					Toast.makeText(MyBillActivity.this, "获取失败，请检查网络", 
							                    Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					// A reply for a tab left meanwhile is dropped; that tab loads again when shown.
					if(tab != cur_fragment) return;
					// A new empty list replaces listdata before parsing, so listdata stays empty
					// unless a reply with errorCode "1" parses.
					listdata=new ArrayList<Bill>();
					
					try{
						JSONObject o=new JSONObject(content);
						if(o.getString("errorCode").equals("1")){
							Gson gson=new Gson();
							JsonParser parser=new JsonParser();
							JsonElement el=parser.parse(content);
							JsonArray ja=el.getAsJsonObject().getAsJsonArray("data");
							Type type=new TypeToken<Bill>(){}.getType();
							for(int i=0;i<ja.size();i++){
								JsonElement je=ja.get(i);
								Bill bill=gson.fromJson(je, type);
								listdata.add(bill);
							}
							// Reselects the current tab and gives its fragment the new rows.
							mAbSlidingTabView_mb.setCurrentItem(cur_fragment);
							((BillFragment) mFragments.get(cur_fragment)).setdata(listdata);
						}else{
							Toast.makeText(MyBillActivity.this, o.getString("message"), Toast.LENGTH_SHORT).show();
						}
						
					}catch(JSONException e){
						L.i("json错误---"+e.toString());
					}					
				}			
			});		
	}
	/**
	 * Builds base + "User/getOrders/" + uid + "/" + (tab + 1) + "/" + page; for the
	 * awaiting-receipt tab (index 2) on page 1 the URL ends in "/3/1".
	 */
	private String getUrl(){
		StringBuilder sb=new StringBuilder();
		sb.append(MyApplication.getInstance().getBase_Url());
		sb.append("User/getOrders/");
		sb.append(Constant.uid);
		sb.append("/");
		sb.append(cur_fragment+1);
		sb.append("/");
		sb.append(cur_page+"");
		return sb.toString();
	}
	
	
		
	/**
	 * Only the back icon has a case; clicks on the two right icons match nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back_public_tt:
			finish();
			break;
		}
	}
	/**
	 * Cancels order no_bill. The URL also carries the tab status and page, and a successful reply
	 * brings the refreshed list for that tab.
	 */
	public void undobill(String no_bill){
		String url = MyApplication.getInstance().getBase_Url() + "User/undoOrder/"+Constant.uid+"/"+
		               no_bill+"/"+(cur_fragment+1)+"/"+cur_page;
		final int tab = cur_fragment;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {			
			@Override
			public void onStart() {
				L.i("start get data mybill");
			}			
			@Override
			public void onFinish() {
				L.i("finish get data mybill");
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data mybill");
				Toast.makeText(MyBillActivity.this, "取消失败，请检查网络", 
						             Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					String errorCode = object.getString("errorCode");
					// The list of a tab left meanwhile is dropped, as in getData.
					if(errorCode.equals("1") && tab != cur_fragment) return;
					if(errorCode.equals("1")){
						mAbSlidingTabView_mb.setCurrentItem(cur_fragment);
						Gson gson=new Gson();
						JsonParser parser=new JsonParser();
						JsonElement el=parser.parse(content);
						JsonArray ja=el.getAsJsonObject().getAsJsonArray("data");
						Type type=new TypeToken<Bill>(){}.getType();
						// Clears and refills the same list object already handed to the fragment,
						// rather than replacing it.
						listdata.clear();
						for(int i=0;i<ja.size();i++){
							JsonElement je=ja.get(i);
							Bill bill=gson.fromJson(je, type);
							listdata.add(bill);
						}
						((BillFragment) mFragments.get(cur_fragment)).setdata(listdata);
						
					}else{
						Toast.makeText(MyBillActivity.this, 
								object.getString("message"), 
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					L.e("Json解析错误");
					
				}
			}
		});
	}
	/**
	 * position indexes listdata as the fragment shows it. On success the row is removed locally
	 * and the tab redrawn, with no reload from the server.
	 */
	public void delbill(final int position, String no_bill){
		String url = MyApplication.getInstance().getBase_Url() + "User/delOrder/"+Constant.uid+"/"+
	               no_bill;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {			
			@Override
			public void onStart() {
				L.i("start get data mybill");
			}			
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data mybill");
				Toast.makeText(MyBillActivity.this, 
						             "删除失败，请检查网络", 
						             Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					String errorCode = object.getString("errorCode");
					if(errorCode.equals("1")){
						listdata.remove(position);
						((BillFragment) mFragments.get(cur_fragment)).setdata(listdata);
					}else{
						Toast.makeText(MyBillActivity.this, 
								object.getString("message"), 
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					L.e("json错误--"+e.toString());
					
				}
			}
		});
	}
	
	/**
	 * POSTs uid and the order number to Pay/beforePay/<order number>. On success it opens
	 * PayActivity with the whole data object as a JSON string under "fillorder", plus its
	 * accept_name, mobile, address and total_fee values. A missing key throws, and the error is
	 * logged without navigating.
	 */
	public void msfk(String user_order_no){
		String url = MyApplication.getInstance().getBase_Url() + "Pay/beforePay/"+ user_order_no;
		
		AbRequestParams params = new AbRequestParams();
		params.put("uid", Constant.uid);
		params.put("no", user_order_no);
		
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {			
			@Override
			public void onStart() {
				L.i("start get data mybill");
			}			
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data mybill");
				Toast.makeText(MyBillActivity.this, 
						             "付款失败，请检查网络", 
						             Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jo = new JSONObject(content);
					String errorCode = jo.getString("errorCode");
					if(errorCode.equals("1")){
						JSONObject data = jo.getJSONObject("data");
						Intent it = new Intent(MyBillActivity.this,PayActivity.class);
						it.putExtra("fillorder", data.toString());
						it.putExtra("name", data.getString("accept_name"));
						it.putExtra("tel", data.getString("mobile"));
						it.putExtra("address", data.getString("address"));
						it.putExtra("money", data.getString("total_fee"));
						startActivity(it);
					}else{
						Toast.makeText(MyBillActivity.this, 
								jo.getString("message"), 
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					L.e("json解析错误---" + e.toString());
				}				 				
			}
		});
	}
	
	/**
	 * On success the row at position gets type 10 locally and the tab is redrawn, with no reload
	 * from the server; JSON errors only print a stack trace.
	 */
	public void confirmSh(final int position,String order_no){
		String url = MyApplication.getInstance().getBase_Url() + "User/confirmOrder/"+
		             Constant.uid+"/"+order_no;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {			
			@Override
			public void onStart() {				
			}
			
			@Override
			public void onFinish() {				
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data mybill");
				Toast.makeText(MyBillActivity.this, 
						             "确认失败失败，请检查网络"
						             , Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try{
					JSONObject jo = new JSONObject(content);
					String errorCode = jo.getString("errorCode");
					if(errorCode.equals("1")){
						listdata.get(position).setType(10);
						((BillFragment) mFragments.get(cur_fragment)).setdata(listdata);
					}else{
						Toast.makeText(MyBillActivity.this, 
								jo.getString("message"), 
								Toast.LENGTH_SHORT).show();
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
