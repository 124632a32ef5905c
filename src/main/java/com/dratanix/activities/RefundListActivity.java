/*
 * Shows the user's return and exchange requests as a list. Each time the screen resumes, getData
 * requests one page from the server. A success response carrying errorCode "1" refills the shared
 * listdata from its "data" array, and setData then installs a new adapter. The adapter draws each
 * row and sends taps to the detail screen or the seller dialog. The image loader is set up in
 * onCreate and released in onStop.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.models.RefundList;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;
import com.dratanix.utils.PublicMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 退/换货列表
 */
public class RefundListActivity extends Activity {
	private ImageView iv_back_public_tt;
	private TextView tv_title_public_tt;
	private ListView lv_rl_act;
	
	/**
	 * Only getUrl reads cur_page and nothing in this class changes it, so every request is for
	 * page 1.
	 */
	private int cur_page=1;
	/**
	 * Stays null until the first successful response. getCount is safe because the adapter is only
	 * attached after this list is filled.
	 */
	private List<RefundList> listdata;
	
	private AbHttpUtil mAbHttpUtil = null;
	private AbImageLoader mAbImageLoader=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refundlist);
		iv_back_public_tt=(ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt=(TextView) findViewById(R.id.tv_title_public_tt);
		lv_rl_act=(ListView) findViewById(R.id.lv_rl_act);
		tv_title_public_tt.setText("退/换货");
		
		iv_back_public_tt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RefundListActivity.this.finish();
			}
		});
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		mAbImageLoader = AbImageLoader.getInstance(this);
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(this, 80));
        mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(this, 80));
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the list each time the user comes back,
		// for example from the detail screen.
		getData();
	}
	
	private void setData(){
		// A new adapter is attached on every load. It reads listdata by reference.
		lv_rl_act.setAdapter(new LvAdapter());
	}
	
	class LvAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself, not the RefundList at that index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if(v==null){
				v=getLayoutInflater().inflate(R.layout.item_lv_refundlist, null);
			}
			TextView tv_ddbh_item_lv_fl=(TextView) AbViewHolder.get(v, R.id.tv_ddbh_item_lv_fl);
			TextView tv_zhuangtai_item_lv_fl=(TextView) AbViewHolder.get(v, R.id.tv_zhuangtai_item_lv_fl);
			ImageView iv_logo_item_lv_fl=(ImageView) AbViewHolder.get(v, R.id.iv_logo_item_lv_fl);
			TextView tv_name_item_lv_fl=(TextView) AbViewHolder.get(v, R.id.tv_name_item_lv_fl);
			TextView tv_price_item_lv_fl=(TextView) AbViewHolder.get(v, R.id.tv_price_item_lv_fl);
			TextView tv_brand_item_lv_fl=(TextView) AbViewHolder.get(v, R.id.tv_brand_item_lv_fl);
			TextView tv_ckxq_item_lv_fl=(TextView) AbViewHolder.get(v, R.id.tv_ckxq_item_lv_fl);
			TextView tv_call_item_lv_fl=(TextView) AbViewHolder.get(v, R.id.tv_call_item_lv_fl);
			
			tv_ddbh_item_lv_fl.setText("订单编号："+listdata.get(position).getOrder_no());
			
			// Status "1" maps to "accepted by seller" and "2" to "return/exchange succeeded". Any
			// other value keeps the default "request submitted".
			String zhuangtai="已提交申请";
			String zt=listdata.get(position).getStatus();
			if(zt.equals("1")){
				zhuangtai="卖家已受理";
			}else if(zt.equals("2")){
				zhuangtai="退换货成功";
			}
			tv_zhuangtai_item_lv_fl.setText(zhuangtai);
			mAbImageLoader.display(iv_logo_item_lv_fl, listdata.get(position).getLogo());
			tv_name_item_lv_fl.setText(listdata.get(position).getGoods_name());
			String price="￥"+listdata.get(position).getGoods_price();
			String num=" x"+listdata.get(position).getNums();
			// Example: price "￥25" and num " x2" give "￥25 x2". The colour span covers characters
			// 0 to 3, so only the price takes the top_bg colour.
			SpannableStringBuilder sb=new SpannableStringBuilder(price+num);
			sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.top_bg)), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_price_item_lv_fl.setText(sb);
			tv_brand_item_lv_fl.setText(listdata.get(position).getBrand_name());
			// The position is kept as the tag, so the listener reads the row's current index when
			// clicked. A recycled view would otherwise act on a stale item.
			tv_ckxq_item_lv_fl.setTag(position);
			tv_ckxq_item_lv_fl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int p=(Integer) v.getTag();
					RefundDetailActivity.ToMe(RefundListActivity.this, listdata.get(p));
				}
			});
			// The seller string rides on the tag and is passed unchanged to showAlertDialog when
			// the view is tapped.
			tv_call_item_lv_fl.setTag(listdata.get(position).getSeller());
			tv_call_item_lv_fl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PublicMethod.showAlertDialog(RefundListActivity.this, (String) v.getTag(), 0);
				}
			});
			return v;
		}
	}
	
	private String getUrl(){
		StringBuilder url=new StringBuilder();
		// Builds base URL + "User/getRefund/" + uid + "/" + page, for example
		// ".../User/getRefund/42/1".
		url.append(MyApplication.getInstance().getBase_Url()).append("User/getRefund/").append(Constant.uid).append("/").append(cur_page);
		return url.toString();
	}
	
	private void getData(){
		mAbHttpUtil.get(getUrl(), new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				L.i("start get data refundlist");
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				L.i("failure get data refundlist");
				Toast.makeText(RefundListActivity.this, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json=new JSONObject(content);
					String error=json.getString("errorCode");
					// Any errorCode other than "1" leaves the current list and adapter untouched
					// and shows no message.
					if(error.equals("1")){
						Gson gson=new Gson();
						// The same list instance is kept and cleared, so repeated resumes replace
						// the entries instead of adding duplicates.
						if(listdata==null){
							listdata=new ArrayList<RefundList>();
						}else{
							listdata.clear();
						}
						JsonParser parser = new JsonParser();
						// The body is parsed a second time with Gson's parser to reach the "data"
						// array, which is mapped to RefundList one element at a time.
						JsonArray ja=parser.parse(content).getAsJsonObject().getAsJsonArray("data");
						Type type=new TypeToken<RefundList>(){}.getType();
						for(int i=0;i<ja.size();i++){
							JsonElement je=ja.get(i);
							RefundList rl=gson.fromJson(je, type);
							listdata.add(rl);
						}
						setData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Releasing here pairs with the reload in onResume, which displays the images again.
		mAbImageLoader.release();//释放图片缓冲容器
	}
}
