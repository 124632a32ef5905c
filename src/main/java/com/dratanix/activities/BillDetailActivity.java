/*
 * Shows the detail screen for one order and lets the user act on it according to its status. ToMe
 * passes the order numbers and status code as intent extras, and onCreate reads them. Each
 * onResume calls getData, which fetches the order; a successful response is kept in object, and
 * setData fills the views and the goods list from it. The status code zhuangtai decides which
 * action buttons setStatus shows, and onClick picks an action from a button's current text:
 * cancelling, deleting, confirming receipt, paying, or opening the logistics, refund or review
 * screens.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.models.GoodsOfBill;
import com.dratanix.models.GoodsOfBillDetail;
import com.dratanix.models.GoodsOfRefund;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;
import com.dratanix.view.NoScrollListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks itself, so initView registers this activity as the listener for the back arrow
 * and the four buttons.
 */
public class BillDetailActivity extends AbActivity implements View.OnClickListener {
	private ImageView iv_back_public_tt;
	private TextView tv_title_public_tt;
	private TextView tv_jycg_bd_act;
	private TextView tv_ddje_bd_act;
	private TextView tv_yf_bd_act;
	private TextView tv_psgs_bd_act;
	private TextView tv_address_bd_act;
	private TextView tv_qsxx_bd_act;
	private TextView tv_bn_bd_act;
	private TextView tv_xdsj_bd_act;
	private TextView tv_fkfs_bd_act;
	private TextView tv_ddjf_bd_act;
	private TextView tv_fpxx_bd_act;
	private TextView tv_ddh_bd_act;
	/**
	 * 第一个按钮
	 */
	private TextView tv_one_bd_act;
	/**
	 * 第二个按钮
	 */
	private TextView tv_two_bd_act;
	/**
	 * 第三个按钮
	 */
	private TextView tv_three_bd_act;
	/**
	 * 第四个按钮
	 */
	private TextView tv_four_bd_act;
	/**
	 * Request timeout is set to 10000 ms in onCreate; all five server calls here share this
	 * instance.
	 */
	private AbHttpUtil mAbHttpUtil;
	private AbImageLoader mAbImageLoader;
	private NoScrollListView lv_goods_bd_act;
	/**
	 * 订单号
	 */
	private String order_no = "";
	/**
	 * Order number sent to the pay endpoint by msfk; the other requests use order_no instead.
	 */
	private String user_order_no = "";
	/**
	 * Rebuilt from order_goods on every setData call and null until the first one; LvAdapter, the
	 * refund click and the review click all index into it.
	 */
	private List<GoodsOfBillDetail> goodslist;
	private String create_time = "";
	/**
	 * The data object of the last successful detail response; null until getData succeeds, after
	 * which setData and the refund click read it.
	 */
	private JSONObject object = null;
	/**
	 * 订单所属公司的ID
	 */
	private String Company_id = "";
	/**
	 * 分割线
	 */
	private View v_line_bd_act;
	/**
	 * 订单状态
	 */
	private int zhuangtai;

	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_jycg_bd_act = (TextView) findViewById(R.id.tv_jycg_bd_act);
		tv_ddje_bd_act = (TextView) findViewById(R.id.tv_ddje_bd_act);
		tv_yf_bd_act = (TextView) findViewById(R.id.tv_yf_bd_act);
		tv_psgs_bd_act = (TextView) findViewById(R.id.tv_psgs_bd_act);
		tv_address_bd_act = (TextView) findViewById(R.id.tv_address_bd_act);
		tv_qsxx_bd_act = (TextView) findViewById(R.id.tv_qsxx_bd_act);
		tv_bn_bd_act = (TextView) findViewById(R.id.tv_bn_bd_act);
		tv_xdsj_bd_act = (TextView) findViewById(R.id.tv_xdsj_bd_act);
		tv_fkfs_bd_act = (TextView) findViewById(R.id.tv_fkfs_bd_act);
		tv_ddjf_bd_act = (TextView) findViewById(R.id.tv_ddjf_bd_act);
		tv_fpxx_bd_act = (TextView) findViewById(R.id.tv_fpxx_bd_act);
		tv_ddh_bd_act = (TextView) findViewById(R.id.tv_ddh_bd_act);
		tv_one_bd_act = (TextView) findViewById(R.id.tv_one_bd_act);
		tv_two_bd_act = (TextView) findViewById(R.id.tv_two_bd_act);
		tv_three_bd_act = (TextView) findViewById(R.id.tv_three_bd_act);
		tv_four_bd_act = (TextView) findViewById(R.id.tv_four_bd_act);
		v_line_bd_act = findViewById(R.id.v_line_bd_act);
		lv_goods_bd_act = (NoScrollListView) findViewById(R.id.lv_goods_bd_act);
		iv_back_public_tt.setOnClickListener(this);
		tv_one_bd_act.setOnClickListener(this);
		tv_two_bd_act.setOnClickListener(this);
		tv_three_bd_act.setOnClickListener(this);
		tv_four_bd_act.setOnClickListener(this);
		tv_title_public_tt.setText("订单详情");
	}

	/**
	 * 跳转到本界面
	 * 
	 * @param context
	 * @param order_no
	 */
	public static void ToMe(Context context, String order_no, String user_order_no, int zhuangtai) {
		// The context is cast to Activity, so callers must pass an Activity or the cast throws
		// ClassCastException.
		Intent it = new Intent(context, BillDetailActivity.class);
		it.putExtra("order_no", order_no);
		it.putExtra("zhuangtai", zhuangtai);
		it.putExtra("user_order_no", user_order_no);
		((Activity) context).startActivity(it);
	}

	/**
	 * 设置数据
	 */
	private void setData() throws JSONException {
		System.out.println(object.toString());

		// Runs first so the status text and buttons reflect zhuangtai even if a later missing key
		// throws JSONException, which the callers catch and log, leaving the remaining views
		// unfilled.
		setStatus();
		/*-----------------------设置订单金额-------------------------------*/
		String real_amount = object.getString("real_amount");
		tv_ddje_bd_act.setText("订单金额（不含运费）：￥" + real_amount);
		/*-----------------------设置运费-------------------------------*/
		String real_freight = object.getString("real_freight");
		tv_yf_bd_act.setText("运费：￥" + real_freight);
		/*-----------------------设置配送公司-------------------------------*/
		String title = object.getString("title");
		// An empty carrier name is shown as 暂无.
		if (title.equals("")) {
			title = "暂无";
		}
		tv_psgs_bd_act.setText("配送公司：" + title);
		/*-----------------------设置地址-------------------------------*/
		String address = "收货人：" + object.getString("accept_name") + "\t\t";
		address += object.getString("mobile") + "\n";
		address += "收货地址：" + object.getString("address");
		tv_address_bd_act.setText(address);
		/*-----------------------设置签收信息-------------------------------*/
		JSONArray exp_msg = object.getJSONArray("exp_msg");
		// Only the first entry of exp_msg is shown; an empty array hides both the sign-off label
		// and the divider above it.
		if (exp_msg.length() == 0) {
			tv_qsxx_bd_act.setVisibility(View.GONE);
			v_line_bd_act.setVisibility(View.GONE);
		} else {
			tv_qsxx_bd_act.setVisibility(View.VISIBLE);
			v_line_bd_act.setVisibility(View.VISIBLE);
			String top = "签收信息\n";
			String nr = exp_msg.getJSONObject(0).getString("context");
			String time = "\n" + exp_msg.getJSONObject(0).getString("time");
			SpannableStringBuilder ssb = new SpannableStringBuilder(top + nr + time);
			// Only the message body is coloured: with top "签收信息\n" of length 5 and a 10-character
			// body, the span covers [5, 15) and the time line stays plain.
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.top_bg)), top.length(),
					top.length() + nr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_qsxx_bd_act.setText(ssb);
		}
		/*-----------------------设置品牌-------------------------------*/
		String brand = object.getString("brand");
		tv_bn_bd_act.setText("品牌：" + brand);
		/*-----------------------设置商品-------------------------------*/

		Company_id = object.getString("company_id");
		goodslist = new ArrayList<GoodsOfBillDetail>();
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		// The org.json object is re-serialised and parsed with Gson so that each order_goods
		// element can be mapped onto GoodsOfBillDetail.
		JsonObject job = parser.parse(object.toString()).getAsJsonObject();
		JsonArray ja = job.getAsJsonArray("order_goods");
		Type type = new TypeToken<GoodsOfBillDetail>() {
		}.getType();
		for (int i = 0; i < ja.size(); i++) {
			JsonElement je = ja.get(i);
			GoodsOfBillDetail gobd = gson.fromJson(je, type);
			goodslist.add(gobd);
		}
		// A new adapter is attached on every call, so the list always reflects the fresh goodslist
		// and the current zhuangtai.
		lv_goods_bd_act.setAdapter(new LvAdapter());

		/*-----------------------设置下单时间-------------------------------*/
		create_time = new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date(Integer.parseInt(object
				.getString("create_time")) * 1000L));
		tv_xdsj_bd_act.setText(create_time);
		/*-----------------------设置付款方式-------------------------------*/
		String pay_type = object.getString("pay_type");
		// Only "1" means online payment; any other value is shown as cash on delivery.
		if (pay_type.equals("1")) {
			tv_fkfs_bd_act.setText("网上支付");
		} else {
			tv_fkfs_bd_act.setText("货到付款");
		}
		/*-----------------------设置订单积分-------------------------------*/
		int points = object.getInt("points");
		tv_ddjf_bd_act.setText(points + "分");
		/*-----------------------设置发票信息-------------------------------*/
		if (object.has("invoice_title") && !object.isNull("invoice_title")) {
			String invoice_title = object.getString("invoice_title");
			tv_fpxx_bd_act.setText(invoice_title);
		} else {
			tv_fpxx_bd_act.setText("不开发票");
		}
		/*-----------------------设置订单号-------------------------------*/
		String order_no = object.getString("order_no");
		tv_ddh_bd_act.setText(order_no);
	}

	/**
	 * @param tv
	 *            TextView
	 * @param text
	 *            要设置的文本
	 * @param type
	 *            选择哪种样式，1为突出显示，其他为普通
	 */
	private void settext(TextView tv, String text, int type) {
		// Type 1 gives the highlighted colour and background, and any other value gives the plain
		// style; either way the view is made visible.
		if (type == 1) {
			tv.setTextColor(getResources().getColor(R.color.top_bg));
			tv.setBackgroundResource(R.drawable.shape_fukuan_bg);
		} else {
			tv.setTextColor(getResources().getColor(R.color.line_goodsdetail));
			tv.setBackgroundResource(R.drawable.shape_tuihuo_bg);
		}
		tv.setText(text);
		tv.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置当前状态显示
	 */
	private void setStatus() {
		// Statuses not listed, including the -1 default, leave the status text empty and touch no
		// button; 60 to 62 set text only.
		String text = "";
		if (zhuangtai == 0) {
			text = "异常订单";
			// settext only ever makes views visible, so a button shown earlier stays visible when
			// the status changes unless code elsewhere hides it.
			settext(tv_four_bd_act, "删除订单", 2);
		} else if (zhuangtai == 2) {
			text = "待付款";
			settext(tv_three_bd_act, "马上付款", 1);
			settext(tv_four_bd_act, "取消订单", 2);
		} else if (zhuangtai == 3) {
			text = "待发货";
			settext(tv_four_bd_act, "取消订单", 2);
		} else if (zhuangtai == 4) {
			text = "待收货";
			settext(tv_three_bd_act, "查看物流", 1);
			settext(tv_four_bd_act, "确认收货", 1);
		} else if (zhuangtai == 5) {
			text = "失效订单";
			settext(tv_four_bd_act, "删除订单", 2);
		} else if (zhuangtai == 7) {
			text = "取消订单";
			settext(tv_four_bd_act, "删除订单", 2);
		} else if (zhuangtai == 10 || zhuangtai == 11) {
			text = "交易成功";
			settext(tv_four_bd_act, "删除订单", 2);
			// After a successful trade the third button becomes a refund request; calling settext
			// with type 2 restyles it even if it was highlighted before.
			settext(tv_three_bd_act, "申请退/换货", 2);
		} else if (zhuangtai == 12) {
			text = "交易完成";
			settext(tv_four_bd_act, "删除订单", 2);
		} else if (zhuangtai == 60) {
			text = "申请中";
		} else if (zhuangtai == 61) {
			text = "正在受理";
		} else if (zhuangtai == 62) {
			text = "退/换成功";
		}
		tv_jycg_bd_act.setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView needs the content view inflated first, or every findViewById here returns null.
		setContentView(R.layout.activity_billdetail);

		initView();

		order_no = getIntent().getStringExtra("order_no");
		zhuangtai = getIntent().getIntExtra("zhuangtai", -1);
		user_order_no = getIntent().getStringExtra("user_order_no");
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		mAbImageLoader = AbImageLoader.getInstance(this);
		// Requests 80 dp square images for the product thumbnails shown by LvAdapter.
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(this, 80));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(this, 80));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the pay, refund or review screen shows the
		// order's current state.
		getData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		L.i("billdetail-----stop");
		mAbImageLoader.release();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// The URL is base + "User/orderDetail/" + uid + "/" + order_no; the cancel, delete and
		// confirm calls below follow the same pattern.
		String url = MyApplication.getInstance().getBase_Url() + "User/orderDetail/" + Constant.uid + "/" + order_no;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				L.i("start get data billdetail");
			}

			@Override
			public void onFinish() {
				L.i("finish get data billdetail");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				L.i("failure get data billdetail");
				Toast.makeText(BillDetailActivity.this, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data billdetail");
				try {
					JSONObject jo = new JSONObject(content);
					// errorCode "1" is the only success value; anything else shows the server's
					// message and leaves the views as they were.
					if (jo.getString("errorCode").equals("1")) {
						object = jo.getJSONObject("data");
						setData();
					} else {
						Toast.makeText(BillDetailActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					L.e(e.toString());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Actions are chosen by the text that setStatus put on each button, so a change of label
		// text there must be matched here.
		switch (v.getId()) {
		case R.id.tv_two_bd_act:
			// setStatus never gives this button text, so this branch runs only if the layout or
			// other code sets the label to 查看物流.
			if (tv_two_bd_act.getText().toString().equals("查看物流")) {
				// 待收货
				LogisticsActivity.ToMe(this, order_no);
			}
			break;
		case R.id.tv_three_bd_act:
			String str1 = tv_three_bd_act.getText().toString();
			if (str1.equals("马上付款")) {
				msfk();
			} else if (str1.equals("申请退/换货")) {
				List<GoodsOfRefund> list = new ArrayList<GoodsOfRefund>();
				// Each goods row becomes a refund item whose goods_id is the row's product_id;
				// goodslist must already be filled, as it is once setData has run.
				for (int i = 0; i < goodslist.size(); i++) {
					GoodsOfRefund gorf = new GoodsOfRefund();
					gorf.setCompany_id(Company_id);
					gorf.setGoods_id(goodslist.get(i).getProduct_id());
					gorf.setLogo(goodslist.get(i).getLogo());
					gorf.setName(goodslist.get(i).getGoods_name());
					gorf.setNum(goodslist.get(i).getGoods_nums());
					gorf.setPrice(goodslist.get(i).getReal_price());
					list.add(gorf);
				}
				// optString yields an empty string if create_time is missing, so no exception is
				// thrown here.
				RefundActivity.ToMe(this, list, object.optString("create_time"), order_no);
			} else if (str1.equals("查看物流")) {
				// 待收货
				LogisticsActivity.ToMe(this, order_no);
			}
			break;
		case R.id.tv_four_bd_act:
			String str = tv_four_bd_act.getText().toString();
			// Prints the clicked label to standard output before dispatching.
			System.out.println(str);
			if (str.equals("取消订单")) {
				undobill();
			} else if (str.equals("删除订单")) {
				delbill();
			} else if (str.equals("确认收货")) {
				confirmSh();
			}

			break;
		case R.id.iv_back_public_tt:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 取消订单
	 */
	public void undobill() {
		String url = MyApplication.getInstance().getBase_Url() + "User/undoOrder/" + Constant.uid + "/" + order_no;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					if (object.getString("errorCode").equals("1")) {
						// The order is now cancelled (7): the pay button goes, and setStatus shows
						// the status and 删除订单, here and on every later getData.
						zhuangtai = 7;
						tv_three_bd_act.setVisibility(View.GONE);
						setStatus();
					} else {
						// Failures arrive as the server's message; network errors reach the empty
						// onFailure and show nothing.
						Toast.makeText(BillDetailActivity.this, object.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					L.e("Json解析错误" + e.toString());
				}
			}
		});
	}

	/**
	 * 删除订单
	 */
	public void delbill() {
		String url = MyApplication.getInstance().getBase_Url() + "User/delOrder/" + Constant.uid + "/" + order_no;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					if (object.getString("errorCode").equals("1")) {
						Toast.makeText(BillDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						// Closes the screen once the server confirms the delete, since the order
						// no longer exists to be shown.
						finish();
					} else {
						Toast.makeText(BillDetailActivity.this, object.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					L.e("json错误--" + e.toString());
				}
			}
		});
	}

	/**
	 * 马上付款
	 */
	public void msfk() {
		// The pay request goes out as a POST with the user order number both in the path and as
		// the "no" parameter, alongside uid.
		String url = MyApplication.getInstance().getBase_Url() + "Pay/beforePay/" + user_order_no;
		AbRequestParams params = new AbRequestParams();
		params.put("uid", Constant.uid);
		params.put("no", user_order_no);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jo = new JSONObject(content);
					if (jo.getString("errorCode").equals("1")) {
						JSONObject data = jo.getJSONObject("data");
						Intent it = new Intent(BillDetailActivity.this, PayActivity.class);
						// PayActivity receives the whole data object as "fillorder" plus the
						// contact, address and total_fee fields pulled out separately.
						it.putExtra("fillorder", data.toString());
						it.putExtra("name", data.getString("accept_name"));
						it.putExtra("tel", data.getString("mobile"));
						it.putExtra("address", data.getString("address"));
						it.putExtra("money", data.getString("total_fee"));
						BillDetailActivity.this.startActivity(it);
					} else {
						Toast.makeText(BillDetailActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					L.e("json解析错误---" + e.toString());
				}
			}
		});
	}

	/**
	 * 确认收货
	 */
	private void confirmSh() {
		String url = MyApplication.getInstance().getBase_Url() + "User/confirmOrder/" + Constant.uid + "/" + order_no;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jo = new JSONObject(content);
					if (jo.getString("errorCode").equals("1")) {
						// Re-renders from the stored object without fetching again: status 10
						// shows 交易成功, turns the buttons into delete and refund, and makes the new
						// adapter show review labels.
						zhuangtai = 10;
						setData();
					} else {
						Toast.makeText(BillDetailActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	class LvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodslist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a goods object; getView reads goodslist
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when there is no recycled view; AbViewHolder.get then
				// looks up the child views inside the row.
				convertView = getLayoutInflater().inflate(R.layout.item_lv_bd_act, null);
			}
			ImageView iv_logo_bd_act = AbViewHolder.get(convertView, R.id.iv_logo_bd_act);
			TextView tv_name_bd_act = AbViewHolder.get(convertView, R.id.tv_name_bd_act);
			TextView tv_guige_bd_act = AbViewHolder.get(convertView, R.id.tv_guige_bd_act);
			TextView tv_price_bd_act = AbViewHolder.get(convertView, R.id.tv_price_bd_act);
			TextView tv_pj_bd_act = AbViewHolder.get(convertView, R.id.tv_pj_bd_act);
			mAbImageLoader.display(iv_logo_bd_act, goodslist.get(position).getLogo());
			tv_name_bd_act.setText(goodslist.get(position).getGoods_name());
			tv_guige_bd_act.setText(goodslist.get(position).getSpec_name());
			String price = goodslist.get(position).getReal_price();
			SpannableStringBuilder ssb = new SpannableStringBuilder("￥" + price + "x" + goodslist.get(position).getGoods_nums());
			// 价格部分（含￥）高亮显示
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.top_bg)), 0, price.length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_price_bd_act.setText(ssb);
			// Review labels appear only for statuses 10 and 11; an if_eval of 0 means not yet
			// reviewed, and any other value offers a follow-up review.
			if (zhuangtai == 10 || zhuangtai == 11) {
				tv_pj_bd_act.setVisibility(View.VISIBLE);
				if (goodslist.get(position).getIf_eval() == 0) {
					tv_pj_bd_act.setText("我要评价");
				} else {
					tv_pj_bd_act.setText("追加评价");
				}
			}
			// The row index is stored as a tag so the listener, attached again on each bind, reads
			// the row it was last bound to.
			tv_pj_bd_act.setTag(position);
			tv_pj_bd_act.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					GoodsOfBill gob = new GoodsOfBill();
					gob.setCompany_id(Company_id);
					// Unlike the refund items, goods_id here comes from the row's goods_id, while
					// product_id is passed separately.
					gob.setGoods_id(goodslist.get(p).getGoods_id());
					gob.setGoods_name(goodslist.get(p).getGoods_name());
					gob.setImg(goodslist.get(p).getLogo());
					gob.setNums(goodslist.get(p).getGoods_nums());
					gob.setProduct_id(goodslist.get(p).getProduct_id());
					gob.setReal_price(goodslist.get(p).getReal_price());
					GoodsCommentActivity.ToMe(BillDetailActivity.this, order_no, gob);
				}
			});
			return convertView;
		}
	}
}
