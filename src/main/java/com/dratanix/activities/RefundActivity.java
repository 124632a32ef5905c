/*
 * Lets the user pick which goods of a received order to return or exchange, then passes the picked
 * items to the next step. ToMe packs the order number, creation time and goods into the Intent.
 * onCreate unpacks them, fills the header, and builds a list whose rows line up with a parallel
 * list of boolean selection flags. Each resume refetches the tips text. Pressing next filters the
 * goods by those flags and hands them, with the formatted time and order number, to
 * RefundTwoActivity.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.models.GoodsOfRefund;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;
import com.dratanix.view.NoScrollListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends Activity implements OnClickListener {
	private AbHttpUtil mAbHttpUtil;
	private ImageView iv_back_public_tt;
	private TextView tv_title_public_tt;
	private TextView tv_ddbh_refund_act;
	private TextView tv_xdsj_refund_act;
	private TextView tv_pszt_refund_act;
	private TextView tv_tips_refund_act;
	private TextView tv_next_refund_act;
	private NoScrollListView lv_refund_act;
	/**
	 * Order creation time as received: a decimal count of seconds since the epoch, as initView's
	 * conversion expects.
	 */
	private String create_time;
	/**
	 * Formatted creation time, forwarded to the next screen.
	 */
	private String time = "";
	private String order_no;
	private AbImageLoader mAbImageLoader;
	private List<GoodsOfRefund> listdata;
	/**
	 * One flag per entry of listdata, at the same index; true means the row is selected.
	 */
	private List<Boolean> check;

	/**
	 * context must be an Activity and listdata an ArrayList, since both are cast; otherwise a
	 * ClassCastException is thrown.
	 */
	public static void ToMe(Context context, List<GoodsOfRefund> listdata, String time, String order_no) {
		Intent it = new Intent(context, RefundActivity.class);
		it.putExtra("time", time);
		it.putParcelableArrayListExtra("listdata", (ArrayList<GoodsOfRefund>) listdata);
		it.putExtra("order_no", order_no);
		((Activity) context).startActivity(it);
	}

	private void initView() {
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_ddbh_refund_act = (TextView) findViewById(R.id.tv_ddbh_refund_act);
		tv_xdsj_refund_act = (TextView) findViewById(R.id.tv_xdsj_refund_act);
		tv_pszt_refund_act = (TextView) findViewById(R.id.tv_pszt_refund_act);
		tv_tips_refund_act = (TextView) findViewById(R.id.tv_tips_refund_act);
		tv_next_refund_act = (TextView) findViewById(R.id.tv_next_refund_act);
		lv_refund_act = (NoScrollListView) findViewById(R.id.lv_refund_act);
		iv_back_public_tt.setOnClickListener(this);
		tv_next_refund_act.setOnClickListener(this);
		tv_title_public_tt.setText("申请退/换货");
		tv_ddbh_refund_act.setText("订单编号：" + order_no);
		// Seconds times 1000L gives milliseconds, and the long literal keeps the product from
		// overflowing int: "1500000000" becomes 1500000000000 ms. A missing or non-numeric extra
		// makes parseInt throw NumberFormatException.
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Integer.parseInt(create_time) * 1000l));
		tv_xdsj_refund_act.setText("下单时间：" + time);
		tv_pszt_refund_act.setText("配送状态：已收货");
	}

	private void setData() {
		// All flags start false and must be sized to listdata before the adapter or the click
		// handler read them.
		check = new ArrayList<Boolean>();
		for (int i = 0; i < listdata.size(); i++) {
			check.add(false);
		}
		lv_refund_act.setAdapter(new LvAdapter());

		lv_refund_act.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the flag for the clicked position, then copies it to the CheckBox inside
				// the child view at the same index of the list.
				check.set(position, !check.get(position));
				System.out.println("check size *-" + check.size());
				CheckBox cb_item_lv_refund = (CheckBox) ((ViewGroup) parent.getChildAt(position)).findViewById(R.id.cb_item_lv_refund);
				cb_item_lv_refund.setChecked(check.get(position));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		create_time = getIntent().getStringExtra("time");
		listdata = getIntent().getParcelableArrayListExtra("listdata");
		order_no = getIntent().getStringExtra("order_no");
		setContentView(R.layout.activity_refund);
		initView();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		mAbImageLoader = AbImageLoader.getInstance(this);
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(this, 80));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(this, 80));
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only after creation, so the tips are refetched each time the
		// screen returns to the foreground.
		getData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mAbImageLoader.release();
	}

	private void getData() {
		mAbHttpUtil.get(MyApplication.getInstance().getBase_Url() + "Publics/getTips/10", new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				L.i("start get data refund");
			}

			@Override
			public void onFinish() {
				L.i("finish get data refund");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				L.i("failure get data refund");
				Toast.makeText(RefundActivity.this, "获取失败，请检车网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jo = new JSONObject(content);
					// A reply whose errorCode is not "1" leaves the tips view unchanged and shows
					// nothing.
					if (jo.getString("errorCode").equals("1")) {
						String data = jo.getString("data");
						// Turns each two-character sequence of a backslash followed by n into a
						// real line break, so the tips can span several lines.
						data = data.replace("\\n", "\n");
						tv_tips_refund_act.setText(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_public_tt:
			finish();
			break;
		case R.id.tv_next_refund_act:
			// Goes on only when at least one row is flagged. The list passed on is rebuilt from
			// the flags at click time.
			if (check().size() > 0) {
				RefundTwoActivity.ToMe(this, check(), time, order_no);
			} else {
				Toast.makeText(this, "请选择退/换货商品", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Collects the goods whose flag is true, in list order. With flags [false, true, true] it
	 * returns items 1 and 2; with no flags it returns an empty list.
	 */
	private List<GoodsOfRefund> check() {
		List<GoodsOfRefund> temp = new ArrayList<GoodsOfRefund>();
		System.out.println(temp.size() + "---" + check.size());
		for (int i = 0; i < check.size(); i++) {
			if (check.get(i)) {
				temp.add(listdata.get(i));
			}
		}
		return temp;
	}

	class LvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listdata.size();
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
				convertView = getLayoutInflater().inflate(R.layout.item_lv_refund, null);
			}
			ImageView iv_item_lv_refund = AbViewHolder.get(convertView, R.id.iv_item_lv_refund);
			TextView tv_name_item_lv_refund = AbViewHolder.get(convertView, R.id.tv_name_item_lv_refund);
			TextView tv_price_item_lv_refund = AbViewHolder.get(convertView, R.id.tv_price_item_lv_refund);
			mAbImageLoader.display(iv_item_lv_refund, listdata.get(position).getLogo());
			tv_name_item_lv_refund.setText(listdata.get(position).getName());
			String price = "￥" + listdata.get(position).getPrice();
			String num = " x" + listdata.get(position).getNum();
			// Price "12.50" and num 2 give "￥12.50 x2". The span ends at price.length(), which
			// already counts the currency sign, so "￥12.50" is coloured and " x2" is not.
			SpannableStringBuilder sb = new SpannableStringBuilder(price + num);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.top_bg));
			sb.setSpan(colorSpan, 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_price_item_lv_refund.setText(sb);
			return convertView;
		}

	}
}
