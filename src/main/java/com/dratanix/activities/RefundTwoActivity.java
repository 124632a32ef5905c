/*
 * Second step of a return or refund request for one order: it shows the order's items, lets the
 * user pick a quantity and a refund method, checks the form, and posts it to the server. The
 * caller supplies the item list, payment time and order number through the Intent built in ToMe,
 * and onCreate reads them before any view is filled in. initView wires the views and computes the
 * quantity bounds, getData loads a tips text, and onClick routes each tap. A submit tap runs
 * check, which validates the form and stores its values in fields, and only then submit, which
 * sends those fields.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.models.GoodsOfRefund;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;
import com.dratanix.utils.UtilHelper;
import com.dratanix.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：申请退货申请(第二步)
 */
public class RefundTwoActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back_public_tt;
	/**
	 * tv_num_item_lvitem and the two image buttons below belong to the activity layout and set one
	 * quantity shared by all items, not one per list row.
	 */
	private TextView tv_title_public_tt,tv_tips_ft_act,tv_time_rt_act,tv_num_item_lvitem;
	private NoScrollListView lv_rt_act;
	private CheckBox cb_hh_rt_act,cb_th_rt_act,cb_zhtk_rt_act,cb_yhtk_rt_act;
	private ImageView iv_jian_item_lvitem,iv_add_item_lvitem;
	private LinearLayout ll_th_rt_act,ll_zhtk_rt_act;
	private EditText et_wtms_rt_act,et_khm_rt_act,et_khyh_rt_act,et_yhzh_rt_act,et_xxdz_rt_act,et_lxr_rt_act,et_lxdh_rt_act;
	private TextView tv_shdz_rt_act,tv_submit_rt_act;
	private RelativeLayout rl_shdz_rt_act;
	private AbHttpUtil mAbHttpUtil;
	private AbImageLoader mAbImageLoader;
	
	/**
	 * Items of the order, set once in onCreate from the Intent; the adapter, the quantity bounds
	 * and submit all read from it.
	 */
	private List<GoodsOfRefund> listdata;
	/**
	 * sum is the total of every item's num and the upper bound for cur_sum; cur_sum is the
	 * quantity sent as nums and stays between 1 and sum.
	 */
	private int sum = 0,cur_sum = 0;
	
	/**
	 * Filled by check on a passing or partly passing run and read by submit; the three bank fields
	 * are only refreshed when the bank refund option is chosen.
	 */
	private String type="",refund_type="",note="",accept_name="",mobile="",bank_account="",bank_name="",bank="";
	private String time,order_no;
	
	/**
	 * The casts require context to be an Activity and listdata to be an ArrayList, otherwise they
	 * throw ClassCastException before the screen opens.
	 */
	public static void ToMe(Context context, List<GoodsOfRefund> listdata,
			String time, String order_no) {
		Intent it = new Intent(context, RefundTwoActivity.class);
		it.putExtra("time", time);
		it.putParcelableArrayListExtra("listdata", (ArrayList<GoodsOfRefund>) listdata);
		it.putExtra("order_no", order_no);
		((Activity) context).startActivity(it);
		

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extras must be read before initView, which prints time and sums the item counts from
		// listdata.
		order_no = getIntent().getStringExtra("order_no");
		time = getIntent().getStringExtra("time");
		listdata = getIntent().getParcelableArrayListExtra("listdata");
		setContentView(R.layout.activity_refundtwo);
		initView();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10*1000);
		mAbImageLoader = AbImageLoader.getInstance(this);
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(RefundTwoActivity.this, 80));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(RefundTwoActivity.this, 80));
		// The tips request starts only after mAbHttpUtil is created above, since getData uses it.
		getData();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Frees the image loader's resources each time the screen leaves view, balancing the
		// instance taken in onCreate.
		mAbImageLoader.release();
	}

	private void initView() {
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_tips_ft_act = (TextView) findViewById(R.id.tv_tips_ft_act);
		tv_time_rt_act = (TextView) findViewById(R.id.tv_time_rt_act);
		tv_num_item_lvitem = (TextView) findViewById(R.id.tv_num_item_lvitem);
		lv_rt_act = (NoScrollListView) findViewById(R.id.lv_rt_act);
		cb_hh_rt_act = (CheckBox) findViewById(R.id.cb_hh_rt_act);
		cb_th_rt_act = (CheckBox) findViewById(R.id.cb_th_rt_act);
		cb_zhtk_rt_act = (CheckBox) findViewById(R.id.cb_zhtk_rt_act);
		cb_yhtk_rt_act = (CheckBox) findViewById(R.id.cb_yhtk_rt_act);
		iv_jian_item_lvitem = (ImageView) findViewById(R.id.iv_jian_item_lvitem);
		iv_add_item_lvitem = (ImageView) findViewById(R.id.iv_add_item_lvitem);
		et_wtms_rt_act = (EditText) findViewById(R.id.et_wtms_rt_act);
		et_khm_rt_act = (EditText) findViewById(R.id.et_khm_rt_act);
		et_khyh_rt_act = (EditText) findViewById(R.id.et_khyh_rt_act);
		et_yhzh_rt_act = (EditText) findViewById(R.id.et_yhzh_rt_act);
		tv_shdz_rt_act = (TextView) findViewById(R.id.tv_shdz_rt_act);
		tv_submit_rt_act = (TextView) findViewById(R.id.tv_submit_rt_act);
		et_xxdz_rt_act = (EditText) findViewById(R.id.et_xxdz_rt_act);
		et_lxr_rt_act = (EditText) findViewById(R.id.et_lxr_rt_act);
		et_lxdh_rt_act = (EditText) findViewById(R.id.et_lxdh_rt_act);
		ll_th_rt_act = (LinearLayout) findViewById(R.id.ll_th_rt_act);
		ll_zhtk_rt_act = (LinearLayout) findViewById(R.id.ll_zhtk_rt_act);
		rl_shdz_rt_act = (RelativeLayout) findViewById(R.id.rl_shdz_rt_act);
		
		tv_title_public_tt.setText("申请退/换货");
		iv_back_public_tt.setOnClickListener(this);
		tv_time_rt_act.setText("付款时间： " + time);
		
		// The adapter reads listdata directly, so the list shows whatever items came with the
		// Intent.
		lv_rt_act.setAdapter(new LvAdapter());
		
		rl_shdz_rt_act.setVisibility(View.GONE);
		
		cb_hh_rt_act.setOnClickListener(this);
		// Adds the num of every item; for nums "2" and "3" sum becomes 5 and cur_sum starts at 5.
		// A num that is not an integer throws NumberFormatException here.
		for (int i = 0; i < listdata.size(); i++) {
			sum += Integer.parseInt(listdata.get(i).getNum());
		}
		cur_sum = sum;
		System.out.println(sum);
		tv_num_item_lvitem.setText("" + sum);
		
		tv_submit_rt_act.setOnClickListener(this);
		
		iv_jian_item_lvitem.setOnClickListener(this);
		iv_add_item_lvitem.setOnClickListener(this);
		
		// Starts with the return option checked and its layout shown, which in turn checks the
		// account refund box and hides ll_zhtk_rt_act.
		setTuiHuo(true);
		// The two refund boxes act as a pair: checking one unchecks the other. Unchecking a box by
		// hand changes nothing else, so both can end up unchecked, which check then reports.
		cb_zhtk_rt_act.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					cb_yhtk_rt_act.setChecked(false);
					setZhangHuTuiKuan(isChecked);	
				}
				
				
			}
		});
		
		cb_yhtk_rt_act.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if(isChecked)
				{
					cb_zhtk_rt_act.setChecked(false);
					// Passes false, so ll_zhtk_rt_act is shown while the bank refund box is
					// checked.
					setZhangHuTuiKuan(!isChecked);	
				}
				
				
			}
		});
		
	}

	private void getData()
	{
		// Fetches tip number 11 and shows it only when errorCode is "1"; a failed reply or bad
		// JSON leaves the tips text unchanged.
		mAbHttpUtil.get(MyApplication.getInstance().getBase_Url() +"Publics/getTips/11", new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				
				try {
					JSONObject jo = new JSONObject(content);
					if(jo.getString("errorCode").equals("1"))
					{
						String data = jo.getString("data");
						
						// Turns the two-character sequence backslash plus n in the server text
						// into real line breaks.
						tv_tips_ft_act.setText(data.replace("\\n", "\n"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				L.i("start get data refundtwo");
			}
			
			@Override
			public void onFinish() {
				L.i("finish get data refundtwo");
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				L.i("failure get data refundtwo");
				Toast.makeText(RefundTwoActivity.this, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	private void setTuiHuo(boolean is)
	{
		if(is)
		{
			ll_th_rt_act.setVisibility(View.VISIBLE);
			cb_th_rt_act.setChecked(true);
			setZhangHuTuiKuan(true);
		}
		else
		{
			ll_th_rt_act.setVisibility(View.GONE);
		}
	}
	
	/**
	 * true hides ll_zhtk_rt_act and checks the account refund box; false only shows that layout
	 * and leaves the boxes as they are.
	 */
	private void setZhangHuTuiKuan(boolean is)
	{
		if(is)
		{
			ll_zhtk_rt_act.setVisibility(View.GONE);
			cb_zhtk_rt_act.setChecked(true);
		}
		else
		{
			ll_zhtk_rt_act.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_hh_rt_act:
			// The exchange box is unchecked right after every tap, so it never stays selected and
			// check never sets type to "1" in practice.
			Toast.makeText(this, "暂不支持换货", Toast.LENGTH_SHORT).show();
			cb_hh_rt_act.setChecked(false);
			break;
		case R.id.iv_jian_item_lvitem:
			// Decrement stops at 1 and increment stops at sum; with sum 5, repeated taps keep
			// cur_sum within 1 to 5.
			if(cur_sum>1)cur_sum--;
			tv_num_item_lvitem.setText(""+cur_sum);
			break;
		case R.id.iv_add_item_lvitem:
			if(cur_sum<sum)
				cur_sum++;
			tv_num_item_lvitem.setText(""+cur_sum);
			break;
		case R.id.tv_submit_rt_act:
			// submit runs only when check passes, because it relies on the fields check has just
			// filled.
			if(check())
				submit();
			break;
		case R.id.iv_back_public_tt:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Tests rules in a fixed order and stops at the first failure, showing only that message;
	 * returns true only when every rule holds.
	 */
	private boolean check()
	{
		boolean temp = true;
		String message = "";
		// Service type and refund method are checked before any text field is read, so the stored
		// fields keep their previous values when these fail.
		if((!cb_th_rt_act.isChecked())&&(!cb_hh_rt_act.isChecked()))
		{
			temp = false;
			message = "请选择服务类型";
		}
		else if((!cb_zhtk_rt_act.isChecked())&&(!cb_yhtk_rt_act.isChecked()))
		{
			temp = false;
			message = "请选择退款方式";
		}
		else 
		{
			//服务类型
			if(cb_th_rt_act.isChecked())
			{
				//退货
				type = "2";
			}
			else if (cb_hh_rt_act.isChecked()) {
				//换货
				type = "1";
			}
			
			//退款方式
			if(cb_zhtk_rt_act.isChecked())
			{
				//账户退款
				refund_type = "1";
			}
			else {
				//银行退款
				refund_type = "2";
			}
			
			//其它信息
			note = et_wtms_rt_act.getText().toString();
			accept_name = et_lxr_rt_act.getText().toString();
			mobile = et_lxdh_rt_act.getText().toString();
			System.out.println("1-"+note + "-2-"+accept_name+"-3-"+mobile);
			// Only empty strings are rejected; text made of spaces passes these checks.
			if(note.equals(""))
			{
				temp = false;
				message = "请填写问题描述";
			}
			else if(accept_name.equals(""))
			{
				temp = false;
				message = "请填写联系人";
			}
			else if(mobile.equals(""))
			{
				temp = false;
				message = "请填写联系电话";
			}
			else if(!UtilHelper.isPhoneNumberValid(mobile))
			{
				temp = false;
				message = "联系电话不正确";
			}
			else if(refund_type.equals("2"))
			{
				//退款方式为银行退款
				bank = et_khm_rt_act.getText().toString();
				bank_name = et_khyh_rt_act.getText().toString();
				bank_account = et_yhzh_rt_act.getText().toString();
				// Bank details are required only for a bank refund; for an account refund they are
				// neither read nor checked.
				if(bank.equals(""))
				{
					temp = false;
					message = "请填写开户名";
				}
				else if(bank_name.equals(""))
				{
					temp = false;
					message = "请填写开户银行";
				}
				else if(bank_account.equals(""))
				{
					temp = false;
					message = "请填写银行账户";
				}
			}
		}
		
		
		if(!temp)
		{
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		
		
		return temp;
	}
	
	/**
	 * Requires at least one item in listdata, since company_id is taken from the first item and
	 * the id list is trimmed by one character.
	 */
	private void submit()
	{
		
		 
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", Constant.uid);
		params.put("order_id", order_no);
		// cur_sum is one total for the whole request, not a count per goods id.
		params.put("nums", "" + cur_sum);
		params.put("type", type);
		params.put("note", note);
		// All items are assumed to belong to one company, as only the first item's company_id is
		// sent.
		params.put("company_id", listdata.get(0).getCompany_id());
		params.put("refund_type", refund_type);
		params.put("accept_name", accept_name);
		params.put("mobile", mobile);
		String order_goods_id = "";
		// Builds a comma-separated id list; ids 7 and 9 give "7,9," and the substring below drops
		// the trailing comma to leave "7,9".
		for (int i = 0; i < listdata.size(); i++) {
			order_goods_id += listdata.get(i).getGoods_id()+",";
		}
		order_goods_id = order_goods_id.substring(0,order_goods_id.length()-1);
		System.out.println("号--"+order_goods_id);
		//order_id也是order_no
		params.put("order_goods_id", order_goods_id);
		// Bank fields are added only for refund_type "2", matching the rule in check.
		if(refund_type.equals("2"))
		{
			params.put("bank", bank);
			params.put("bank_name", bank_name);
			params.put("bank_account", bank_account);
		}
		mAbHttpUtil.post(MyApplication.getInstance().getBase_Url() + "User/refundApply", params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				
				try {
					JSONObject object = new JSONObject(content);
					String message;
					// Any parsed reply closes the screen. A server error shows the server's
					// message, while a reply that is not JSON leaves the screen open and shows
					// 提交失败.
					if(object.getString("errorCode").equals("1"))
						message = "提交成功";
					else 
						message = object.getString("message");
					
					Toast.makeText(RefundTwoActivity.this, message, Toast.LENGTH_SHORT).show();
					RefundTwoActivity.this.finish();
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RefundTwoActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onStart() {
				L.i("start get data refundtwo");
			}
			
			@Override
			public void onFinish() {
				L.i("finish get data refundtwo");
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				L.i("failure get data refundtwo");
				// A network failure leaves the screen open so the user can submit again.
				Toast.makeText(RefundTwoActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	class LvAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the item; rows read listdata by position directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled row views are reused and their children are looked up through AbViewHolder,
			// which caches them per row view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_lv_refundtwo, null);
			}
			ImageView iv_item_lv_refundtwo = AbViewHolder.get(convertView,R.id.iv_item_lv_refundtwo);
			TextView tv_name_item_lv_refundtwo = AbViewHolder.get(convertView,R.id.tv_name_item_lv_refundtwo);
			TextView tv_price_item_lv_refundtwo = AbViewHolder.get(convertView,R.id.tv_price_item_lv_refundtwo);
			
			mAbImageLoader.display(iv_item_lv_refundtwo, listdata.get(position).getLogo());
			tv_name_item_lv_refundtwo.setText(listdata.get(position).getName()); 
			
			String price = "￥" + listdata.get(position).getPrice();
			String num = " x"+listdata.get(position).getNum();
			// Only the price part is colored: for price "12.5" and num "2" the text is "￥12.5 x2"
			// and the span covers its first 5 characters.
			SpannableStringBuilder sb = new SpannableStringBuilder(price+num);
			ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.top_bg));
			sb.setSpan(fcs, 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_price_item_lv_refundtwo.setText(sb);
			return convertView;
		}
		
	}

}
