/*
 * Form for adding a delivery address: the user fills name, phone, postcode and street, picks
 * province, city and district from a wheel popup, and saves it either as a normal or as a default
 * address. The wheel reports its choice through LoadCode, which stores the three region ids. Each
 * save button runs check, which copies the inputs into fields and validates them, and only then
 * submit sends the parameters through PublicMethod.addAddress.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.dratanix.R;
import com.dratanix.models.City;
import com.dratanix.utils.Constant;
import com.dratanix.utils.PublicMethod;
import com.dratanix.utils.UtilHelper;
import com.dratanix.view.LocationWheel;

/**
 * 
 * 新增地址
 * 
 */
public class UpAddressActivity extends Activity implements View.OnClickListener,
		LocationWheel.FinishListener {

	private ImageView iv_back_public_tt;// 返回
	private TextView tv_title_public_tt;// 标题
	private TextView et_ssq_upaddress_act;// 省市区
	private TextView tv_save_upaddress_act, tv_save2_upaddress_act;// 保存
	private EditText et_name_upaddress_act;// 姓名
	private EditText et_tel_upaddress_act;// 电话
	private EditText et_zip_upaddress_act;// 邮编
	private EditText et_dd_upaddress_act;// 地址

	/**
	 * Must run after setContentView, since each lookup searches that layout; this activity is the
	 * one click listener for all four clickable views.
	 */
	private void initView() {
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		et_ssq_upaddress_act = (TextView) findViewById(R.id.et_ssq_upaddress_act);
		tv_save_upaddress_act = (TextView) findViewById(R.id.tv_save_upaddress_act);
		tv_save2_upaddress_act = (TextView) findViewById(R.id.tv_save2_upaddress_act);
		et_name_upaddress_act = (EditText) findViewById(R.id.et_name_upaddress_act);
		et_tel_upaddress_act = (EditText) findViewById(R.id.et_tel_upaddress_act);
		et_zip_upaddress_act = (EditText) findViewById(R.id.et_zip_upaddress_act);
		et_dd_upaddress_act = (EditText) findViewById(R.id.et_dd_upaddress_act);

		tv_title_public_tt.setText("新增收货地址");

		et_ssq_upaddress_act.setOnClickListener(this);
		tv_save_upaddress_act.setOnClickListener(this);
		tv_save2_upaddress_act.setOnClickListener(this);
		iv_back_public_tt.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_upaddress);
		initView();
	}

	/**
	 * Form values shared by check, LoadCode and submit; the region ids stay empty until a region
	 * is picked.
	 */
	String name = "";
	String tel = "";
	String youbian = "";
	String dizhi = "";
	String pro_id = "";
	String city_id = "";
	String area_id = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_ssq_upaddress_act:
			// Hides the keyboard so it does not cover the popup.
			PublicMethod.closeInput(this);
			// This activity is passed as the finish listener, so the picked region comes back
			// through LoadCode.
			PopupWindow pop = LocationWheel.makePopupWindow(this, null, this);
			int[] xy = new int[2];
			et_ssq_upaddress_act.getLocationOnScreen(xy);
			pop.showAtLocation(et_ssq_upaddress_act,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -20000);
			break;
		case R.id.tv_save_upaddress_act:
			// The two save buttons differ only in the flag: "0" for a normal address, "1" for a
			// default one.
			if (check()) {
				submit("0");
			}
			break;
		case R.id.tv_save2_upaddress_act:
			if (check()) {
				submit("1");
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
	 * 提交相关数据
	 */
	private void submit(String is_def) {// is_def 为 "1" 时设为默认地址
		AbRequestParams params = new AbRequestParams();
		params.put("uid", Constant.uid);
		params.put("accept_name", name);
		params.put("mobile", tel);
		params.put("province", pro_id);
		params.put("city", city_id);
		params.put("area", area_id);
		params.put("address", dizhi);
		params.put("zip", youbian);
		// True for "1" but not "0", so if_default is sent only for a default address.
		if (is_def.endsWith("1")) {
			params.put("if_default", is_def);
		}
		PublicMethod.addAddress(this, params);
	}

	/**
	 * 验证数据
	 */
	private boolean check() {
		boolean temp = true;
		String textcontent = "";
		name = et_name_upaddress_act.getText().toString();
		tel = et_tel_upaddress_act.getText().toString();
		youbian = et_zip_upaddress_act.getText().toString();
		dizhi = et_dd_upaddress_act.getText().toString();
		if (name.equals("")) {
			textcontent = "名字不能为空";
			temp = false;
		} else if (tel.equals("")) {
			textcontent = "电话不能为空";
			temp = false;
		} else if (youbian.equals("")) {
			textcontent = "邮编不能为空";
			temp = false;
		} else if (pro_id.equals("")) {
			textcontent = "请选择省、市、区";
			temp = false;
		} else if (dizhi.equals("")) {
			textcontent = "地址不能为空";
			temp = false;
		} else if (!UtilHelper.isPhoneNumberValid(tel)) {
			textcontent = "手机号码不正确";
			temp = false;
		} else if (youbian.length() != 6) {
			textcontent = "邮编格式不正确";
			temp = false;
		}

		if (!textcontent.equals("")) {
			Toast.makeText(this, textcontent, Toast.LENGTH_SHORT).show();
		}
		return temp;
	}

	@Override
	public void LoadCode(City mCity, City mCity2, City mCity3) {
		String temp = mCity.getTitle() + "、" + mCity2.getTitle() + "、"
				+ mCity3.getTitle();
		pro_id = mCity.getId();
		city_id = mCity2.getId();
		area_id = mCity3.getId();
		System.out.println("fanhui---" + mCity.toString() + mCity2.toString()
				+ mCity3.toString());
		et_ssq_upaddress_act.setText(temp);
	}
}
