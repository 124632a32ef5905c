/*
 * Lets the user edit one shipping address passed in the launching intent under "data", showing its
 * current values as hints so that any field left blank keeps its old value. check() copies each
 * non-empty field into the shared Address, sets is_change and validates the phone and postcode.
 * submit() then sends the whole address, with uid, through PublicMethod.addAddress. Tapping the
 * area field opens a LocationWheel popup, whose LoadCode callback stores the province, city and
 * area ids on the same Address. The bottom button appears only for a non-default address and
 * submits it as default; the title-bar button submits only when something changed.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.dratanix.models.Address;
import com.dratanix.models.City;
import com.dratanix.utils.Constant;
import com.dratanix.utils.PublicMethod;
import com.dratanix.utils.UtilHelper;
import com.dratanix.view.LocationWheel;

public class EditAddressActivity extends Activity implements View.OnClickListener ,LocationWheel.FinishListener{

	private EditText et_name_editadd_act;
	private EditText et_tel_editadd_act;
	private EditText et_where_editadd_act;
	private EditText et_address_editadd_act;
	private EditText et_zip_editadd_act;
	private TextView tv_save_editaddress_act;
	
	private TextView tv_title_public_tt;
	private TextView tv_right_public_tt;
	private ImageView iv_back_public_tt;
	
	/**
	 * The address being edited. check() and LoadCode change it in place, and submit() reads
	 * whatever they left in it.
	 */
	private Address address;
	String pro_id = "";
	String city_id = "";
	String area_id = "";
	/**
	 * Set to true by check() for any non-empty field, or by LoadCode when the picked area differs
	 * from the shown text. Nothing in this class sets it back to false. The title-bar save uses it
	 * to decide between submitting and just closing.
	 */
	private boolean is_change = false;
	
	/**
	 * The context is cast to Activity, so callers must pass an Activity. The address travels as a
	 * Serializable extra, matching getSerializableExtra in onCreate.
	 */
	public static void ToMe(Context context,Address address){
		Intent in = new Intent(context,EditAddressActivity.class);
		in.putExtra("data", address);
		((Activity)context).startActivity(in);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editaddress);
		
		// The setHint calls below use this object at once, so the activity must be started with
		// the "data" extra, as ToMe does.
		address  =(Address) getIntent().getSerializableExtra("data");
		
		et_name_editadd_act = (EditText) findViewById(R.id.et_name_editadd_act);
		et_tel_editadd_act = (EditText) findViewById(R.id.et_tel_editadd_act);
		et_where_editadd_act = (EditText) findViewById(R.id.et_where_editadd_act);
		et_address_editadd_act = (EditText) findViewById(R.id.et_address_editadd_act);
		et_zip_editadd_act = (EditText) findViewById(R.id.et_zip_editadd_act);
		tv_save_editaddress_act = (TextView) findViewById(R.id.tv_save_editaddress_act);
		
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_right_public_tt = (TextView) findViewById(R.id.tv_right_public_tt);
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		
		tv_title_public_tt.setText("修改收货人信息");
		
		tv_right_public_tt.setText("保存");
		
		tv_right_public_tt.setVisibility(View.VISIBLE);
		
		// Old values go in as hints, not text. A field the user leaves alone therefore reads as ""
		// in check() and the Address keeps its old value.
		et_name_editadd_act.setHint(address.getName());
		et_tel_editadd_act.setHint(address.getTel());
		et_where_editadd_act.setHint(address.getArea_str());
		et_address_editadd_act.setHint(address.getAddress());
		et_zip_editadd_act.setHint(address.getZip());
		
		
		// An address whose is_def is "1" is already the default, so the set-as-default button is
		// hidden.
		if(address.getIs_def().equals("1")){
			tv_save_editaddress_act.setVisibility(View.GONE);
		}else{
			tv_save_editaddress_act.setVisibility(View.VISIBLE);
		}
		
		
		et_where_editadd_act.setOnClickListener(this);
		iv_back_public_tt.setOnClickListener(this);
		tv_save_editaddress_act.setOnClickListener(this);
		tv_right_public_tt.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		 switch(view.getId()){
		 case R.id.et_where_editadd_act:
			 	PublicMethod.closeInput(this);
	            // This activity is passed as the finish listener, so the wheel's selection arrives
	            // in LoadCode.
	            PopupWindow popupWindow = LocationWheel.makePopupWindow(this, null ,this);
	            int[] xy = new int[2];
	            et_where_editadd_act.getLocationOnScreen(xy);
	            popupWindow.showAtLocation(et_where_editadd_act, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -20000);
	            break;
		 case R.id.tv_save_editaddress_act:
			 // Validation runs first; submit("1") then adds if_default so the server makes this
			 // address the default.
			 if(check()){
					submit("1");
				}
			 break;
			 
		 case R.id.iv_back_public_tt:
			 finish();
			 break;
		 case R.id.tv_right_public_tt:
			 // check() must run before is_change is read, because it is what sets is_change for
			 // fields the user typed in.
			 if(check()){
				 if(is_change){
					 submit("0");
				 }else{
					 // Nothing was entered or picked, so the screen closes without a request.
					 Toast.makeText(this, "未修改", Toast.LENGTH_SHORT).show();
					 finish();
					 }
			 }
			 break;
		 }
	}

	/**
	 * Returns false only when a non-empty phone or postcode fails its check, and a toast then
	 * explains why. Non-empty fields are still copied into address and still set is_change when it
	 * returns false. For example, name "A" with zip "12345" stores the name, flags a change and
	 * returns false.
	 */
	private boolean check() {
		boolean temp = true;
		String name = et_name_editadd_act.getText().toString();
		String tel =  et_tel_editadd_act.getText().toString();
		String where =  et_where_editadd_act.getText().toString();
		String xxdz =  et_address_editadd_act.getText().toString();
		String zip =  et_zip_editadd_act.getText().toString();
		
		if(!name.equals("")){
			is_change = true;
			address.setName(name);
		}
		if(!where.equals("")){
			is_change = true;
			address.setArea_str(where);
		}
		if(!xxdz.equals("")){
			is_change = true;
			address.setAddress(xxdz);
		}
		
		
		// A number failing UtilHelper.isPhoneNumberValid is still stored if it starts with 1700,
		// 1705 or 1709. Any other failing number leaves the old tel and makes the result false.
		if(!tel.equals("")){
			is_change = true;
			if(!UtilHelper.isPhoneNumberValid(tel)){
				// 170x numbers are accepted even when the general check rejects them
				if(!tel.startsWith("1700")&&!tel.startsWith("1705")&&!tel.startsWith("1709")){
					temp = false;
					Toast.makeText(this, "手机号格式不对", Toast.LENGTH_SHORT).show();
				}else{
					address.setTel(tel);
				}
			}else{
				address.setTel(tel);
				temp = true;
			}
		}
		if(!zip.equals("")){
			is_change = true;
			// Only the length is checked: "123456" passes, while "12345" and "1234567" fail.
			// Digits are not verified.
			if(zip.length()!=6){
				temp = false;
				Toast.makeText(this, "邮编号格式不对", Toast.LENGTH_SHORT).show();
			}else{
				address.setZip(zip);
			}
		}
		
		return temp;
	}

	/**
	 * Every address field is sent, so fields the user did not touch go out with their old values,
	 * and "id" picks the record to update. if_default is added only when is_def ends with "1", so
	 * submit("0") leaves the key out.
	 */
	public void submit(String is_def) {
		AbRequestParams params = new AbRequestParams();
		params.put("uid", Constant.uid);
		params.put("id", address.getId());
		params.put("accept_name",address.getName());
		params.put("mobile", address.getTel());
		params.put("province", address.getProvince());
		params.put("city", address.getCity());
		params.put("area",address.getArea());
		params.put("address", address.getAddress());
		params.put("zip", address.getZip());
		if(is_def.endsWith("1")){
			params.put("if_default", is_def);
		}
		System.out.println("canshu---------"+params.getParamString().toString());
		PublicMethod.addAddress(this,params);
	}

	@Override
	public void LoadCode(City province, City city, City area) {
		address.setProvince(province.getId());
		address.setCity(city.getId());
		address.setArea(area.getId());
		
		String fullArea = province.getTitle() + "," + city.getTitle() + "," + area.getTitle();
		if(!et_where_editadd_act.getText().toString().equals(fullArea)){
			is_change = true;
			}
		et_where_editadd_act.setText(fullArea);
	}
}
