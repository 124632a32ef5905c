/*
 * Lists the user's saved addresses, fetching them from the server each time the screen resumes.
 * The list is either a picker that hands an address id back to the caller, or a way into editing
 * one address. onResume calls getData, which sends a GET to the URL from getUrl. A successful
 * reply fills the shared list field, and setdata then binds a fresh LvAdapter that reads that same
 * field. The header's right icon opens UpAddressActivity, and the next onResume reloads the list
 * so changes made there show up.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.models.Address;
import com.dratanix.utils.Constant;
import com.dratanix.utils.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends Activity implements View.OnClickListener{

	private ImageView iv_back_public_tt;
	private ImageView iv_right_public_tt;
	private TextView  tv_title_public_tt;
	private ListView lv_myaddress_activity;
	private AbHttpUtil mAbHttpUtil;
	private List<Address> list;
	private LvAdapter adapter;
	/**
	 * True only when the caller passes give_me=true; it switches a row tap from opening the editor
	 * to returning that row's id.
	 */
	private boolean is_provide = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i("MyAddressActivity----oncreate");
		setContentView(R.layout.activity_myaddress);
		// Without the extra the field keeps false, so the screen opens in edit mode.
		if (this.getIntent().hasExtra("give_me")) {
			is_provide = this.getIntent().getBooleanExtra("give_me", false);
		}
		iv_right_public_tt=(ImageView) this.findViewById(R.id.iv_right_public_tt);
		iv_back_public_tt=(ImageView) this.findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt=(TextView) this.findViewById(R.id.tv_title_public_tt);
		lv_myaddress_activity=(ListView) findViewById(R.id.lv_myaddress_activity);
		
		iv_right_public_tt.setVisibility(View.VISIBLE);
		tv_title_public_tt.setText("我的地址薄");
		
		iv_right_public_tt.setOnClickListener(this);
		iv_back_public_tt.setOnClickListener(this);
		
		lv_myaddress_activity.setOnItemClickListener(new AdapterView.OnItemClickListener(){			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In picker mode the chosen row's id goes back in the result intent as address_id,
				// with result code 0, and the screen closes.
				if (is_provide) {
					Intent it = new Intent();
					it.putExtra("address_id", list.get(position).getId());
					setResult(0, it);
					finish();
				} else {
					EditAddressActivity.ToMe(MyAddressActivity.this, list.get(position));
				}
				
			}
			});
		
	}
	/**
	 * Reloads on every resume, not only in onCreate, so additions and edits made in the screens
	 * opened from here appear on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();		
		getData();
	}
	/**
	 * Takes the shared AbHttpUtil, gives it a 10-second timeout and sends a GET; the result is
	 * handled only in the listener below.
	 */
	private void getData(){
		L.i("MyAddressActivity---getdata");
		mAbHttpUtil=AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.get(this.getUrl(), new AbStringHttpResponseListener() {
			
			@Override
			public void onStart()
			{
				L.i("start get data myaddress");
				
			}
			
			@Override
			public void onFinish()
			{		
				L.i("finish get data myaddress");
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error)
			{
				L.i("failure get data myaddress");
				Toast.makeText(MyAddressActivity.this, 
						             "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data myaddress");
				try{					
					// The reply must carry errorCode and message strings, and errorCode "1" means
					// success. If either key is missing, a JSONException is logged and list and
					// the adapter stay as they were.
					JSONObject jo=new JSONObject(content);
					String errorCode = jo.getString("errorCode");
					String message = jo.getString("message");
					
					if(errorCode.equals("1")){
						// A new list replaces the old one. The same content is parsed again with
						// Gson's tree parser, and each element of its "data" array is mapped to an
						// Address.
						list=new ArrayList<Address>();
						Gson gson=new Gson();
						JsonParser parser=new JsonParser();
						JsonElement el=parser.parse(content);
						JsonArray ja=el.getAsJsonObject().getAsJsonArray("data");
						Type type=new TypeToken<Address>(){}.getType();
						for(int i=0;i<ja.size();i++){
							JsonElement je=ja.get(i);
							Address add=gson.fromJson(je, type);
							list.add(add);
						}
						// Binds a new adapter on every load instead of notifying the old one.
						setdata();
					}else{	
						Toast.makeText(MyAddressActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					
				}catch(JSONException e){
					L.e("json解析失败---"+e.toString());
				}
			}			
		});		
	}

	/**
	 * Reads the activity's list field directly, so it shows whatever the last successful load
	 * stored. getItem and getItemId both return the position rather than an Address.
	 */
	class LvAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// A null or empty list gives a count of 0, so the ListView asks for no rows before the
			// first load.
			if(list != null && list.size() > 0){
				return list.size();
			}else{
				return 0;
			}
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
			// Inflates only when there is no view to recycle; AbViewHolder.get then finds the text
			// view inside either a new or a reused row.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout
						.item_lv_myaddress, null);
			}
			
			TextView tv_address_myadd_act=AbViewHolder.get(convertView, 
					                                       R.id.tv_address_myadd_act);
			
			// Builds the lines "name tel", area, address and, when present, the zip. Only the
			// first line is colored black: for name "Li" and tel "123", s is "Li 123" and the span
			// covers characters 0 to 6.
			if(list.size() > 0){
				StringBuffer sb = new StringBuffer();
				String s = list.get(position).getName()+" "
									+ list.get(position).getTel();
				sb.append(s);
				sb.append("\n");
				sb.append(list.get(position).getArea_str());
				sb.append("\n");
				sb.append(list.get(position).getAddress());
				
				String yb = list.get(position).getZip();
				if(yb != null){
					sb.append("\n");
					sb.append(yb);
				}
				SpannableStringBuilder builder =
						         new SpannableStringBuilder(sb.toString());
				
			    ForegroundColorSpan blackSpan = 
			    		new ForegroundColorSpan(Color.BLACK);			  
			    builder.setSpan(blackSpan, 0, s.length(), 
			    		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_address_myadd_act.setText(builder);
			}
			return convertView;
		}			
	}
	
	private void setdata(){
		adapter=new LvAdapter();
		lv_myaddress_activity.setAdapter(adapter);
	}
	/**
	 * Joins the base URL, "User/getUserAddress/" and the user id, for example base +
	 * "User/getUserAddress/" + uid.
	 */
	private String getUrl(){
		StringBuilder sb=new StringBuilder();
		sb.append(MyApplication.getInstance().getBase_Url());
		sb.append("User/getUserAddress/");
		sb.append(Constant.uid);
		return sb.toString();
	}
	
	
	/**
	 * Back closes the screen. The right icon opens UpAddressActivity, whose changes are picked up
	 * by onResume on return.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back_public_tt:
			finish();
			break;
		case R.id.iv_right_public_tt:
			Intent it = new Intent(this,UpAddressActivity.class);
			startActivity(it);
			break;						
		}		
	}
	
}
