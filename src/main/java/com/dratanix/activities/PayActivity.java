/*
 * Reads the order extras once in onCreate and fills the title, contact, phone, address and money
 * rows. From then on the screen only reacts to taps. The back arrow closes it, and the submit
 * label hands fillorder and money to PayService.pay, whose callback is the only thing that changes
 * the screen afterwards.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratanix.R;
import com.payservice.PayService;

/**
 * Pay screen: shows the contact and the money passed by the order screens, and hands the order
 * ("fillorder", JSON) and the money to the payment service. Nothing here writes to the shop
 * server, so an unpaid answer leaves the order unpaid there.
 */
public class PayActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back_public_tt;
	private TextView tv_title_public_tt, tv_name_pay_act, tv_tel_pay_act,
			tv_address_pay_act, tv_money_pay_act, tv_submit_pay_act,
			tv_hidden_pay_act;
	/**
	 * Both are read from the launching intent in onCreate and passed to PayService.pay unchanged.
	 * money is also shown after the currency sign, so a missing extra shows as "null" there.
	 */
	private String fillorder, money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		fillorder = getIntent().getStringExtra("fillorder");
		money = getIntent().getStringExtra("money");

		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_name_pay_act = (TextView) findViewById(R.id.tv_name_pay_act);
		tv_tel_pay_act = (TextView) findViewById(R.id.tv_tel_pay_act);
		tv_address_pay_act = (TextView) findViewById(R.id.tv_address_pay_act);
		tv_money_pay_act = (TextView) findViewById(R.id.tv_money_pay_act);
		tv_submit_pay_act = (TextView) findViewById(R.id.tv_submit_pay_act);
		tv_hidden_pay_act = (TextView) findViewById(R.id.tv_hidden_pay_act);

		iv_back_public_tt.setOnClickListener(this);
		tv_submit_pay_act.setOnClickListener(this);

		tv_title_public_tt.setText("订单支付");
		tv_name_pay_act.setText("收货人：" + getIntent().getStringExtra("name"));
		tv_tel_pay_act.setText(getIntent().getStringExtra("tel"));
		tv_address_pay_act.setText("收货地址："
				+ getIntent().getStringExtra("address"));
		tv_money_pay_act.setText("￥" + money);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back_public_tt) {
			finish();
		} else if (v.getId() == R.id.tv_submit_pay_act) {
			PayService.pay(this, fillorder, money, new PayService.Callback() {

				@Override
				public void onResult(boolean paid) {
					// The result line stays hidden until the first answer arrives; each later
					// answer replaces its text, so it always shows the latest outcome.
					tv_hidden_pay_act.setText(paid ? "支付成功" : "订单未支付");
					tv_hidden_pay_act.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
