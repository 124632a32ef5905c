/*
 * Runs the order-filling step of checkout for the cart items handed over through ToMe, then posts
 * the order and opens PayActivity with the server's reply. onCreate reads the items and total
 * price from the Intent, and every onResume calls getData. getData fetches the address, shipping
 * fee and option lists and renders them through setData. onClick opens chooser screens, and
 * onActivityResult writes their picks back into pay, kuaidi, fapiao or address_id. si_getData
 * links the two: it is cleared before a chooser opens, so the fetch on return keeps the option
 * lists and current choices and only refreshes the address and fee.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.models.GoodsOfCart;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillOrderActivity extends Activity implements OnClickListener {
	/**
	 * Request codes are passed when launching the address and option choosers and matched in
	 * onActivityResult to decide which field the returned extra updates.
	 */
	public static final int ADDRESS_REQUEST_CODE = 1;
	public static final int FAPIAO_REQUEST_CODE = 4;
	public static final int KDTYPE_REQUEST_CODE = 3;
	public static final int PAYTYPE_REQUEST_CODE = 2;
	private ImageView iv_back_public_tt, iv_pic_fo_act;
	private EditText et_ly_fo_act;
	private TextView tv_shdz_fo_act, tv_title_public_tt, tv_name_fo_act,
			tv_price_fo_act, tv_zffs1_fo_act, tv_kdxz1_fo_act,
			tv_fpxx1_fo_act, tv_price2_fo_act, tv_yf_fo_act,
			tv_allprice_fo_act, tv_qy_fo_act;
	private TextView tv_submit_fo_act;
	private LinearLayout ll_order_fo_act;
	private RelativeLayout rl_zffs_fo_act, rl_kdxz_fo_act, rl_fpxx_fo_act;
	private AbHttpUtil mAbHttpUtil = null;
	private AbImageLoader mAbImageLoader = null;
	/**
	 * Display text for the address view, rebuilt from name, tel and address on each successful
	 * fetch.
	 */
	private String address1 = "";
	/**
	 * name, tel and address come from the fetched address and money from setData; all four are
	 * forwarded to PayActivity after a successful submit.
	 */
	String name = "", tel = "", address = "", money = "";
	private List<GoodsOfCart> dingdan = null;
	/**
	 * Empty until the server returns an address or the user picks one; it is appended to the
	 * stepOne URL, and submit refuses to run while it is empty.
	 */
	private String address_id = "";
	private String allprice = "";
	private String pay = "";
	private List<String> pay_type = null;
	private String kuaidi = "";
	private List<String> kuaidi_type = null;
	/**
	 * The server never overwrites this default; only the invoice chooser's result does.
	 */
	private String fapiao = "\u4e0d\u5f00\u53d1\u7968";
	private List<String> fp_list = null;
	/**
	 * Shipping fee string from the server; setData parses it as a BigDecimal, so it must be
	 * numeric.
	 */
	private String yunfei = "";
	private boolean si_getData = true;// whether the option lists are reloaded on the next fetch

	private void initView() {
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		iv_pic_fo_act = (ImageView) findViewById(R.id.iv_pic_fo_act);
		et_ly_fo_act = (EditText) findViewById(R.id.et_ly_fo_act);
		tv_shdz_fo_act = (TextView) findViewById(R.id.tv_shdz_fo_act);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_name_fo_act = (TextView) findViewById(R.id.tv_name_fo_act);
		tv_price_fo_act = (TextView) findViewById(R.id.tv_price_fo_act);
		tv_zffs1_fo_act = (TextView) findViewById(R.id.tv_zffs1_fo_act);
		tv_kdxz1_fo_act = (TextView) findViewById(R.id.tv_kdxz1_fo_act);
		tv_fpxx1_fo_act = (TextView) findViewById(R.id.tv_fpxx1_fo_act);
		tv_price2_fo_act = (TextView) findViewById(R.id.tv_price2_fo_act);
		tv_yf_fo_act = (TextView) findViewById(R.id.tv_yf_fo_act);
		tv_allprice_fo_act = (TextView) findViewById(R.id.tv_allprice_fo_act);
		tv_submit_fo_act = (TextView) findViewById(R.id.tv_submit_fo_act);
		tv_qy_fo_act = (TextView) findViewById(R.id.tv_qy_fo_act);
		ll_order_fo_act = (LinearLayout) findViewById(R.id.ll_order_fo_act);
		rl_zffs_fo_act = (RelativeLayout) findViewById(R.id.rl_zffs_fo_act);
		rl_kdxz_fo_act = (RelativeLayout) findViewById(R.id.rl_kdxz_fo_act);
		rl_fpxx_fo_act = (RelativeLayout) findViewById(R.id.rl_fpxx_fo_act);
	}

	private void setListener() {
		iv_back_public_tt.setOnClickListener(this);
		tv_shdz_fo_act.setOnClickListener(this);
		ll_order_fo_act.setOnClickListener(this);
		rl_zffs_fo_act.setOnClickListener(this);
		rl_kdxz_fo_act.setOnClickListener(this);
		rl_fpxx_fo_act.setOnClickListener(this);
		tv_submit_fo_act.setOnClickListener(this);
	}

	/**
	 * dingdan must be an ArrayList because of the cast, and must hold at least one item, since
	 * setData reads index 0. price must be a decimal string, because setData parses it with
	 * a BigDecimal.
	 */
	public static void ToMe(Context context, List<GoodsOfCart> dingdan,
			String price) {
		Intent jiesuan = new Intent(context, FillOrderActivity.class);
		jiesuan.putParcelableArrayListExtra("dingdan",
				(ArrayList<? extends Parcelable>) dingdan);
		jiesuan.putExtra("price", price);
		context.startActivity(jiesuan);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillorder);
		dingdan = getIntent()
				.getParcelableArrayListExtra("dingdan");
		allprice = getIntent().getStringExtra("price");
		initView();
		setListener();
		tv_title_public_tt.setText("\u586b\u5199\u8ba2\u5355");
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		mAbImageLoader = AbImageLoader.getInstance(this);
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(this, 60));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(this, 60));
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mAbImageLoader.release();
	}

	private void getData() {
		String url = MyApplication.getInstance().getBase_Url()
				+ "Pay/stepOne/" + Constant.uid + "/" + address_id;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				L.i("start get data fillorder");
			}

			@Override
			public void onFinish() {
				L.i("finish get data fillorder");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data fillorder");
				Toast.makeText(FillOrderActivity.this,
						"\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data fillorder");
				// Reset first because the address text is built with +=; without it, each resume
				// would append another copy.
				address1 = "";
				try {
					JSONObject jo = new JSONObject(content);
					// errorCode "1" means an address exists and "3" means none does; both carry
					// data with options and fee, and any other code only toasts the message.
					if (jo.getString("errorCode").equals("1")
							|| jo.getString("errorCode").equals("3")) {
						JSONObject data = jo.getJSONObject("data");
						if (jo.getString("errorCode").equals("1")) {
							name = data.getString("accept_name");
							tel = data.getString("mobile");
							address = data.getString("addresinfo")
									+ data.getString("address");
							address1 += name + " ";
							address1 += tel + "\n";
							address1 += address;
							// Stored so later fetches request this address and submit can send it.
							address_id = data.getString("address_id");
						} else if (jo.getString("errorCode").equals("3")) {
							// With no address, name, tel, address and address_id keep whatever
							// values they already had.
							address1 = "\u8bf7\u65b0\u5efa\u6536\u8d27\u5730\u5740\uff0c\u4ee5\u786e\u4fdd\u5546\u54c1\u987a\u5229\u5230\u8fbe";
						}
						// Lists are rebuilt and the first payment and express entries become the
						// defaults only when si_getData is true; both arrays must then be
						// non-empty.
						if (si_getData) {
							JSONArray ja = data.getJSONArray("pay_type");
							pay_type = new ArrayList<String>();
							for (int i = 0; i < ja.length(); i++) {
								pay_type.add(ja.getString(i));
							}
							pay = pay_type.get(0);

							JSONArray ja1 = data.getJSONArray("express");
							kuaidi_type = new ArrayList<String>();
							for (int i = 0; i < ja1.length(); i++) {
								kuaidi_type.add(ja1.getString(i));
							}
							kuaidi = kuaidi_type.get(0);

							// Invoice entries are objects, and only their "title" strings are kept
							// for the chooser.
							JSONArray ja2 = data.getJSONArray("invoice");

							fp_list = new ArrayList<String>();
							for (int i = 0; i < ja2.length(); i++) {
								JSONObject ob = ja2.getJSONObject(i);
								fp_list.add(ob.getString("title"));
							}
						}
						// The fee is refreshed on every successful fetch, even when the option
						// lists are kept.
						yunfei = data.getString("fee");
						setData();
					} else {
						Toast.makeText(FillOrderActivity.this,
								jo.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A malformed response is only logged, so the screen keeps its previous
					// values.
					L.e("json\u9519\u8bef---" + e.toString());
				}
			}
		});
	}

	private void setData() {
		tv_shdz_fo_act.setText(address1);
		// Only the first cart item is pictured and named; the count line uses the full list size.
		mAbImageLoader.display(iv_pic_fo_act, dingdan.get(0).getLogo());
		tv_name_fo_act.setText(dingdan.get(0).getGoods_name());
		tv_price_fo_act.setText("\uffe5" + dingdan.get(0).getSell_price());
		tv_qy_fo_act.setText("\u603b\u5171" + dingdan.size()
				+ "\u4ef6\u5546\u54c1");
		tv_zffs1_fo_act.setText(pay);
		tv_kdxz1_fo_act.setText(kuaidi);
		tv_fpxx1_fo_act.setText(fapiao);
		tv_price2_fo_act.setText("\uffe5" + allprice);
		tv_yf_fo_act.setText("\uffe5" + yunfei);
		// Total is price plus fee added as decimals, e.g. "99.5" + "10" gives 109.5, and "100" + "0"
		// prints as 100.0.
		double temp = new BigDecimal(allprice)
				.add(new BigDecimal(yunfei)).doubleValue();
		tv_allprice_fo_act.setText("\u5b9e\u4ed8\u6b3e\uff1a\uffe5"
				+ temp);
		// Stored as the double's string form, e.g. "109.5", and later sent to PayActivity.
		money = temp + "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent means the chooser closed without returning a value, so the matching field
		// is left unchanged.
		if (requestCode == ADDRESS_REQUEST_CODE) {
			if (data != null) {
				address_id = data.getStringExtra("address_id");
				// The address text is blanked until the following onResume fetch, which uses the
				// new address_id, fills it again.
				tv_shdz_fo_act.setText("");
			}
		} else if (requestCode == PAYTYPE_REQUEST_CODE) {
			if (data != null) {
				pay = data.getStringExtra("pay_type");
				tv_zffs1_fo_act.setText(pay);
			}
		} else if (requestCode == KDTYPE_REQUEST_CODE) {
			if (data != null) {
				kuaidi = data.getStringExtra("kd_type");
				tv_kdxz1_fo_act.setText(kuaidi);
			}
		} else if (requestCode == FAPIAO_REQUEST_CODE) {
			if (data != null) {
				fapiao = data.getStringExtra("fp_type");
				tv_fpxx1_fo_act.setText(fapiao);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_shdz_fo_act:
			// This branch leaves si_getData as it is, so on return the fetch can rebuild the lists
			// and reset payment and express to their first entries.
			Intent shd = new Intent(this, MyAddressActivity.class);
			shd.putExtra("give_me", true);
			startActivityForResult(shd, ADDRESS_REQUEST_CODE);
			break;
		case R.id.ll_order_fo_act:
			// Cleared before each chooser so that returning here keeps the lists and the user's
			// current choices.
			si_getData = false;
			GoodsBillActivity.ToMe(this, dingdan);
			break;
		case R.id.rl_zffs_fo_act:
			si_getData = false;
			PayTypeActivity.ToMe(this, PAYTYPE_REQUEST_CODE, pay_type);
			break;
		case R.id.rl_kdxz_fo_act:
			si_getData = false;
			KdTypeActivity.ToMe(this, KDTYPE_REQUEST_CODE, kuaidi_type,
					dingdan.get(0).getLogo());
			break;
		case R.id.rl_fpxx_fo_act:
			si_getData = false;
			InvoiceActivity.ToMe(this, fp_list, FAPIAO_REQUEST_CODE);
			break;
		case R.id.tv_submit_fo_act:
			// An order can only be submitted once an address id is known.
			if (address_id.equals("")) {
				Toast.makeText(this, "\u8bf7\u9009\u62e9\u6536\u8d27\u5730\u5740",
						Toast.LENGTH_SHORT).show();
			} else {
				submit();
			}
			break;
		case R.id.iv_back_public_tt:
			finish();
			break;
		}
	}

	private void submit() {
		AbRequestParams params = new AbRequestParams();
		params.put("uid", Constant.uid);
		params.put("address_id", address_id);
		// The invoice is sent as its title text.
		params.put("invoice", fapiao);
		params.put("msg", et_ly_fo_act.getText().toString());
		params.put("pay_type", pay);
		params.put("express", kuaidi);
		String url = MyApplication.getInstance().getBase_Url()
				+ "Pay/stepTwo";
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				L.i("start get data fillorder");
			}

			@Override
			public void onFinish() {
				L.i("finish get data fillorder");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data fillorder");
				Toast.makeText(FillOrderActivity.this,
						"\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data fillorder");
				try {
					JSONObject object = new JSONObject(content);
					// On success, the order data is passed on as a JSON string with the contact
					// details and total, and this screen finishes so Back skips it.
					if (object.getString("errorCode").equals("1")) {
						JSONObject jo = object.getJSONObject("data");
						Intent it = new Intent(FillOrderActivity.this,
								PayActivity.class);
						it.putExtra("fillorder", jo.toString());
						it.putExtra("name", name);
						it.putExtra("tel", tel);
						it.putExtra("address", address);
						it.putExtra("money", money);
						startActivity(it);
						finish();
					} else {
						Toast.makeText(FillOrderActivity.this,
								object.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					L.e("json\u89e3\u6790\u9519\u8bef---" + e.toString());
				}
			}
		});
	}

}
