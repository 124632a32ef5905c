/*
 * Shows the shipping status of one order. The order number arrives as an Intent extra, and every
 * onResume fetches the tracking record for the current user and that order. A successful reply
 * fills state, logistics_number and title and rebuilds list from the top-level exp_msg array.
 * setData() then writes the header texts and attaches a fresh LvAdapter. The adapter draws one row
 * per tracking step and styles the first row differently from the rest. Failed requests and
 * unparseable replies only show a toast.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.models.Logistcs;
import com.dratanix.utils.Constant;
import com.dratanix.utils.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息
 */
public class LogisticsActivity extends Activity{
	private ImageView iv_back_public_tt;
	private TextView tv_title_public_tt,tv_id_logistcs,tv_zt_logistcs,tv_wl_logistcs,tv_dh_logistcs; //运单号
	private ListView lv_xx_logietcs;
	private String order_no="",state = "",logistics_number = "",  title = "";
	/**
	 * Stays null until the first successful reply; the adapter is only attached after the list has
	 * been filled.
	 */
	private List<Logistcs> list; 
	private AbHttpUtil mAbHttpUtil;
	/**
	 * context must be an Activity, because it is cast before startActivity is called.
	 */
	public static void ToMe(Context context,String order_no){
		Intent it=new Intent(context, LogisticsActivity.class);
		it.putExtra("order_no", order_no);
		((Activity)context).startActivity(it);
	}
	private void initView(){
		 iv_back_public_tt=(ImageView) findViewById(R.id.iv_back_public_tt);
		 tv_title_public_tt=(TextView) findViewById(R.id.tv_title_public_tt);
		 tv_id_logistcs=(TextView) findViewById(R.id.tv_id_logistcs);
		 tv_zt_logistcs=(TextView) findViewById(R.id.tv_zt_logistcs);
		 tv_wl_logistcs=(TextView) findViewById(R.id.tv_wl_logistcs);
		tv_dh_logistcs=(TextView) findViewById(R.id.tv_dh_logistcs); 
		lv_xx_logietcs=(ListView) findViewById(R.id.lv_xx_logietcs);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistcs);
		order_no=getIntent().getStringExtra("order_no");
		 mAbHttpUtil= AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		initView();
		iv_back_public_tt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Fetches again on every resume, so coming back to this screen always reloads the tracking
		// data.
		getData();
	}
	private void setData() {
		tv_title_public_tt.setText("物流信息");
		tv_id_logistcs.setText("订单号："+order_no);
		setZt();
		tv_wl_logistcs.setText("物流公司："+title);
		tv_dh_logistcs.setText(logistics_number);
		// Each load sets a new adapter instead of notifying the old one, so the rows always
		// reflect the rebuilt list.
		LvAdapter adapter=new LvAdapter();
		lv_xx_logietcs.setAdapter(adapter);
	}
	private void setZt(){
		String s="订单状态：";
		// Only "1" (in transit) and "2" (out for delivery) are told apart; any other value,
		// including an empty string, shows as signed for. For example, state "5" gives 订单状态：已签收.
		if(state.equals("1")){
			s+="运输中";
		}else if(state.equals("2")){
			s+="派送中";
		}else{
			s+="已签收";
		}
		tv_zt_logistcs.setText(s);
	}
	class LvAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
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
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.item_lv_logistics, null);
			}
			View v_item_log=AbViewHolder.get(convertView, R.id.v_item_log);
			ImageView iv_item_log=AbViewHolder.get(convertView,R.id.iv_item_log);
			TextView tv_item_log=AbViewHolder.get(convertView, R.id.tv_item_log);
			AbViewHolder.get(convertView, R.id.v1_itme_log);
			// Row 0 is the latest entry: it gets the highlighted circle and colour, and the
			// connector view v_item_log is hidden. Later rows show the connector with grey
			// styling. Views are recycled, so both branches must set every property.
			if(position==0){/***第一个元素*****/
				v_item_log.setVisibility(View.GONE);
				iv_item_log.setImageResource(R.drawable.circle_double_on);
				tv_item_log.setTextColor(getResources().getColor(R.color.top_bg));
			}else{
				v_item_log.setVisibility(View.VISIBLE);
				iv_item_log.setImageResource(R.drawable.circle_gray_logistics);
				tv_item_log.setTextColor(getResources().getColor(R.color.font_color_second));
			}
			// Each row shows the step text and its time on two lines.
			String s=list.get(position).getContext()+"\n"+list.get(position).getTime();
			tv_item_log.setText(s);
			return convertView;
		}
	}
	/**
	 * 获取物流信息
	 */
	private void getData(){
		mAbHttpUtil.get(getUrl(), new AbStringHttpResponseListener(){
			@Override
			public void onStart() {
				L.i("start get data logistics");
			}

			@Override
			public void onFinish() {
				L.i("finish get data logistics");
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data logistics");
				Toast.makeText(LogisticsActivity.this, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("start get data logistics");
				try {
					JSONObject jo=new JSONObject(content);
					// Only errorCode "1" updates anything; other codes leave the screen unchanged
					// and show no message.
					if(jo.getString("errorCode").equals("1")){
						JSONObject jo1=jo.getJSONObject("data");
						state=jo1.getString("state");
						logistics_number=jo1.getString("logistics_number");
						title=jo1.getString("title");
						// The list is reused and cleared rather than appended to, so repeated
						// resumes don't pile up old steps.
						if(list==null){
							list=new ArrayList<Logistcs>();
						}else{
							list.clear();
						}
						Gson gg=new Gson();
						
						JsonParser parser = new JsonParser();
				        // The same response text is parsed a second time with Gson, and exp_msg is
				        // read from the root object, not from data.
				        JsonElement el = parser.parse(content);
				        JsonObject jsonObj = el.getAsJsonObject();
				        
				       
				         JsonArray jsonArr= jsonObj.getAsJsonArray("exp_msg");
				        
				           
				        Type listType = new TypeToken<Logistcs>(){}.getType();
				        for (int i = 0; i < jsonArr.size(); i++) {
				        	 JsonElement el1=jsonArr.get(i);
				        	 // Each array element is mapped onto one Logistcs through the type
				        	 // token.
				        	 Logistcs o = gg.fromJson(el1, listType);
				                list.add(o);
						}
				        
						setData();
					}
				
				} catch (JSONException e) {
					L.e("json error--"+e.toString());
					Toast.makeText(LogisticsActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	
	}
	/***
	 * 得到起始url
	 */
	private String getUrl(){
		// The path ends with the logged-in Constant.uid and the order number. For example, uid 12
		// and order A1 give base + User/getLogistics/12/A1.
		return MyApplication.getInstance().getBase_Url()+"User/getLogistics/"+Constant.uid+"/"+order_no;
	}
}
