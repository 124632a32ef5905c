/*
 * Shows the progress and details of one return or exchange request. ToMe passes the request
 * summary as an extra, and onCreate reads it and prepares the views and loaders. Every resume
 * fetches the detail record for the current user id and request id. On success, setData fills the
 * header fields, lights the progress steps by status, and attaches a one-row adapter that draws
 * the goods from the summary rather than from the reply.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.models.RefundList;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;
import com.dratanix.utils.PublicMethod;
import com.dratanix.view.NoScrollListView;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundDetailActivity extends Activity {
	private ImageView iv_back_public_tt;
	private ImageView iv_tjsq_rd_act;
	private ImageView iv_mjsl_rd_act;
	private TextView tv_title_public_tt;
	private TextView tv_ddbh_rf_act;
	private TextView tv_sqsj_rf_act;
	private TextView tv_mjslsj_rf_act;
	private TextView tv_address_rf_act;
	private TextView tv_bn_rf_act;
	private TextView tv_xdsj_rf_act;
	private TextView tv_fkfs_rf_act;
	private TextView tv_ddjf_rf_act;
	private ImageView iv_thhcg_rd_act;
	private View v_one_rd_act;
	private View v_two_rd_act;
	private NoScrollListView lv_goods_rf_act;
	private LinearLayout ll_address_rf_act;
	/**
	 * Request summary from the launching Intent. It supplies the request id for the URL, the type
	 * that decides whether the address block is shown, and every field of the goods row.
	 */
	private RefundList refundlist;
	private AbHttpUtil mAbHttpUtil;
	private AbImageLoader mAbImageLoader;

	/**
	 * context must be an Activity because it is cast before startActivity. The summary is read
	 * back with getSerializableExtra, so it travels as a Serializable.
	 */
	public static void ToMe(Context context, RefundList refundlist) {
		Intent it = new Intent(context, RefundDetailActivity.class);
		it.putExtra("refundlist", refundlist);
		((Activity) context).startActivity(it);
	}

	private void initView() {

		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		iv_tjsq_rd_act = (ImageView) findViewById(R.id.iv_tjsq_rd_act);
		iv_mjsl_rd_act = (ImageView) findViewById(R.id.iv_mjsl_rd_act);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_ddbh_rf_act = (TextView) findViewById(R.id.tv_ddbh_rf_act);
		tv_sqsj_rf_act = (TextView) findViewById(R.id.tv_sqsj_rf_act);
		tv_mjslsj_rf_act = (TextView) findViewById(R.id.tv_mjslsj_rf_act);
		tv_address_rf_act = (TextView) findViewById(R.id.tv_address_rf_act);
		tv_bn_rf_act = (TextView) findViewById(R.id.tv_bn_rf_act);
		tv_xdsj_rf_act = (TextView) findViewById(R.id.tv_xdsj_rf_act);
		tv_fkfs_rf_act = (TextView) findViewById(R.id.tv_fkfs_rf_act);
		tv_ddjf_rf_act = (TextView) findViewById(R.id.tv_ddjf_rf_act);
		iv_thhcg_rd_act = (ImageView) findViewById(R.id.iv_thhcg_rd_act);
		v_one_rd_act = (View) findViewById(R.id.v_one_rd_act);
		v_two_rd_act = (View) findViewById(R.id.v_two_rd_act);
		lv_goods_rf_act = (NoScrollListView) findViewById(R.id.lv_goods_rf_act);
		ll_address_rf_act = (LinearLayout) findViewById(R.id.ll_address_rf_act);

		iv_back_public_tt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		tv_title_public_tt.setText("退/换货详情");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refundlist = (RefundList) getIntent().getSerializableExtra("refundlist");
		setContentView(R.layout.activity_refunddetail);
		initView();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		mAbImageLoader = AbImageLoader.getInstance(this);
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(this, 80));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(this, 80));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the details are refetched whenever the screen returns to the
		// foreground.
		getData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mAbImageLoader.release();
	}

	private void getData() {
		mAbHttpUtil.get(getUrl(), new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				L.i("start get data refunddetail");
			}

			@Override
			public void onFinish() {
				L.i("finish get data refunddetail");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				L.i("failure get data refunddetail");
				Toast.makeText(RefundDetailActivity.this, " 获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					// get returns the raw value without getString's conversion to text, so only a
					// JSON string "1" counts as success; any other value shows the server's
					// message.
					if (object.get("errorCode").equals("1")) {
						JSONObject data = object.getJSONObject("data");
						setData(data);
					} else {
						Toast.makeText(RefundDetailActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Throws JSONException when a required key is missing: status, order_no, create_time,
	 * brand_name, order_time, pay_type or point. The caller catches it, so fields set before the
	 * failing key keep their new text.
	 */
	private void setData(JSONObject data) throws JSONException {
		String status = data.getString("status");
		// Status "1" lights only the first step and "2" lights both; any other value leaves the
		// progress views as laid out.
		if (status.equals("1")) {
			setJinDu(false);

		} else if (status.equals("2")) {
			setJinDu(true);
		}
		tv_ddbh_rf_act.setText("订单编号：" + data.getString("order_no"));
		tv_sqsj_rf_act.setText("申请时间：" + PublicMethod.FormatTime(data.getString("create_time"), Constant.pattern_one));
		String treat_time;
		// A missing key, a JSON null or the value "0" all give the not-yet-handled placeholder.
		// Any other value is formatted as a time with pattern_one.
		if (data.has("treat_time") && !data.isNull("treat_time")) {
			treat_time = data.getString("treat_time");
			if (treat_time.equals("0")) {
				treat_time = "卖家暂时未处理";

			} else {
				treat_time = PublicMethod.FormatTime(treat_time, Constant.pattern_one);
			}

		} else {
			treat_time = "卖家暂时未处理";
		}
		tv_mjslsj_rf_act.setText("卖家受理时间：" + treat_time);
		// The address block stays visible only for request type "1". It is hidden for any other
		// type, and nothing here shows it again.
		if (!refundlist.getType().equals("1")) {
			ll_address_rf_act.setVisibility(View.GONE);
		}
		tv_bn_rf_act.setText("品牌：" + data.getString("brand_name"));
		tv_xdsj_rf_act.setText(PublicMethod.FormatTime(data.getString("order_time"), Constant.pattern_one));
		String pay_type;
		// pay_type "1" maps to the online-payment label; any other value, including an unknown
		// one, maps to the cash-on-delivery label.
		if (data.getString("pay_type").equals("1")) {
			pay_type = "网上支付";
		} else {
			pay_type = "货到付款";

		}
		tv_fkfs_rf_act.setText(pay_type);
		tv_ddjf_rf_act.setText(data.getString("point"));

		// Each successful fetch sets a fresh adapter, replacing the previous one.
		lv_goods_rf_act.setAdapter(new LvAdapter());
	}

	private String getUrl() {
		// URL is the base URL, "User/refundDetail/", the user id, "/" and the request id, so uid 7
		// and id 42 end in "refundDetail/7/42".
		return MyApplication.getInstance().getBase_Url() + "User/refundDetail/" + Constant.uid + "/" + refundlist.getId();
	}

	/**
	 * Always marks the first connector and the middle step. success also marks the second
	 * connector and the final step. Nothing here resets these colours.
	 */
	private void setJinDu(boolean success) {
		v_one_rd_act.setBackgroundColor(getResources().getColor(R.color.top_bg));
		iv_mjsl_rd_act.setBackgroundResource(R.drawable.circle_double_on);
		if (success) {
			v_two_rd_act.setBackgroundColor(getResources().getColor(R.color.top_bg));
			iv_thhcg_rd_act.setBackgroundResource(R.drawable.circle_double_on);
		}
	}

	/**
	 * Exactly one row, since the summary describes a single goods line.
	 */
	class LvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_lv_bd_act, null);
			}
			ImageView iv_logo_bd_act = AbViewHolder.get(convertView, R.id.iv_logo_bd_act);
			TextView tv_name_bd_act = AbViewHolder.get(convertView, R.id.tv_name_bd_act);
			TextView tv_guige_bd_act = AbViewHolder.get(convertView, R.id.tv_guige_bd_act);
			TextView tv_price_bd_act = AbViewHolder.get(convertView, R.id.tv_price_bd_act);
			TextView tv_pj_bd_act = AbViewHolder.get(convertView, R.id.tv_pj_bd_act);
			mAbImageLoader.display(iv_logo_bd_act, refundlist.getLogo());
			tv_name_bd_act.setText(refundlist.getGoods_name());

			tv_guige_bd_act.setText(refundlist.getSpec_name());
			String price = refundlist.getGoods_price();

			// The text is built with no space before the count, so price "99.00" with nums 2 reads
			// "￥99.00x2".
			SpannableStringBuilder ssb = new SpannableStringBuilder("￥" + price + "x" + refundlist.getNums());
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.top_bg));
			// The span covers "￥" plus the price, e.g. "99.00"
			// colours 6 chars.
			ssb.setSpan(colorSpan, 0, price.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_price_bd_act.setText(ssb);

			// The action label is made visible, given the contact-seller text and its background
			// each time the row is drawn, whatever state a recycled view had.
			tv_pj_bd_act.setVisibility(View.VISIBLE);
			tv_pj_bd_act.setText("联系卖家");
			tv_pj_bd_act.setBackgroundResource(R.drawable.shape_fukuan_bg);
			tv_pj_bd_act.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the dialog with the summary's seller value and 0 as the last argument.
					PublicMethod.showAlertDialog(RefundDetailActivity.this ,refundlist.getSeller(), 0);
				}
			});
			return convertView;
		}

	}
}
