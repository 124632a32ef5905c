/*
 * Runs a one-screen registration form with a user name, two password fields, an agreement checkbox
 * and a text field whose value is sent as verify next to an image fetched through
 * PublicMethod.getYzm. PublicMethod does the network work and reports back by posting messages to
 * the handler field, which either shows the fetched image or reacts to the register result.
 * onResume and taps on the image request a new image. The agreement link opens ProtocolActivity,
 * whose result sets the checkbox, and the submit view runs check() before submit() so the stored
 * fields are current.
 */
package com.dratanix.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.sliding.AbSlidingButton;
import com.dratanix.R;
import com.dratanix.utils.PublicMethod;

import java.io.InputStream;

public class RegisterActivity extends Activity implements OnClickListener{

	
	private TextView tv_wc_reg_act, tv_xy_reg_act, tv_title_public_tt;
	private EditText et_name_reg_act, et_pwd1_reg_act, et_pwd2_reg_act, et_yzm_reg_act;
	private ImageView iv_back_public_tt, iv_yzm_reg_act;
	private CheckBox cb_reg_act;
	private int regist_requst_code = 1;
	private String name = "", pwd = "", verify = "",pwd2="";
	private AbSlidingButton id_pwd1_sliderfilter_btn, id_pwd2_sliderfilter_btn;
	private boolean is_equals;
	/**
	 * It is built with the no-argument constructor while the activity is created on the main
	 * thread, so it is bound to the main looper and handleMessage may update views directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == PublicMethod.CODE_RESULT_REGISTER) {
				// For both outcomes obj carries the text to toast.
				String str = (String) msg.obj;
			
				Toast.makeText(RegisterActivity.this, str, Toast.LENGTH_SHORT)
						.show();
				// An arg1 of CODE_REGISTER_SUCCESS leaves for LoginActivity and closes this screen. Any other value
				// requests a new verification image, so a failed attempt never reuses the old one.
				if (msg.arg1 == PublicMethod.CODE_REGISTER_SUCCESS) {
					Intent it = new Intent(RegisterActivity.this,
							LoginActivity.class);
					startActivity(it);
					finish();
				} else {
					newYzm();
				}
				
			} else if (msg.what == PublicMethod.CODE_GET_YZM) {
				// For CODE_GET_YZM, obj carries an InputStream. decodeStream returns null if the
				// bytes are not an image, and that leaves the ImageView empty.
				InputStream is = (InputStream) msg.obj;
				Bitmap map = BitmapFactory.decodeStream(is);
				iv_yzm_reg_act.setImageBitmap(map);
			}

		}
	};

	/**
	 * Must run after setContentView, because every lookup searches the activity_register layout.
	 * The listeners and setButton in onCreate need these fields to be non-null.
	 */
	private void initView() {
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		iv_yzm_reg_act = (ImageView) findViewById(R.id.iv_yzm_reg_act);

		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_xy_reg_act = (TextView) findViewById(R.id.tv_xy_reg_act);
		tv_wc_reg_act = (TextView) findViewById(R.id.tv_wc_reg_act);
		et_name_reg_act = (EditText) findViewById(R.id.et_name_reg_act);
		et_pwd1_reg_act = (EditText) findViewById(R.id.et_pwd1_reg_act);
		et_pwd2_reg_act = (EditText) findViewById(R.id.et_pwd2_reg_act);
		et_yzm_reg_act = (EditText) findViewById(R.id.et_yzm_reg_act);

		cb_reg_act = (CheckBox) findViewById(R.id.cb_reg_act);
		
		id_pwd1_sliderfilter_btn = (AbSlidingButton) this
				.findViewById(R.id.id_pwd1_sliderfilter_btn);
		id_pwd2_sliderfilter_btn = (AbSlidingButton) this
				.findViewById(R.id.id_pwd2_sliderfilter_btn);
	}
	/**
	 * Both sliders start unchecked, so both password fields begin masked. Checking a slider
	 * switches only its own field to plain text with HideReturnsTransformationMethod, and
	 * unchecking it masks the field again.
	 */
	private void setButton(){
		id_pwd1_sliderfilter_btn.setImageResource(R.drawable.paaword_btn, 
				R.drawable.btn_frame, R.drawable.btn_mask, R.drawable.btn_unpressed,
				R.drawable.btn_pressed);
		id_pwd1_sliderfilter_btn.setFocusable(true);
		id_pwd1_sliderfilter_btn.setChecked(false);
		id_pwd1_sliderfilter_btn.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if( id_pwd1_sliderfilter_btn.isChecked() ){
					et_pwd1_reg_act.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					et_pwd1_reg_act.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
		id_pwd2_sliderfilter_btn.setImageResource(R.drawable.paaword_btn, 
				R.drawable.btn_frame, R.drawable.btn_mask, R.drawable.btn_unpressed,
				R.drawable.btn_pressed);
		id_pwd2_sliderfilter_btn.setFocusable(true);
		id_pwd2_sliderfilter_btn.setChecked(false);
		id_pwd2_sliderfilter_btn.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if( id_pwd2_sliderfilter_btn.isChecked() ){
					et_pwd2_reg_act.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					et_pwd2_reg_act.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		iv_back_public_tt.setOnClickListener(this);
		tv_xy_reg_act.setOnClickListener(this);
		tv_wc_reg_act.setOnClickListener(this);
		iv_yzm_reg_act.setOnClickListener(this);
		tv_title_public_tt.setText("注册");
		setButton();
		// is_equals is only updated when the second password field loses focus, to warn early.
		// check() compares the two passwords again as they stand.
		et_pwd2_reg_act.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					pwd = et_pwd1_reg_act.getText().toString().trim();
					pwd2 = et_pwd2_reg_act.getText().toString().trim();
					// Because the texts are trimmed, a second field holding only spaces counts as
					// empty and clears is_equals without a toast. A non-empty mismatch such as
					// "abc123" against "abc124" clears it and also shows the warning.
					if(!pwd2.equals("")){
						if(!pwd.equals(pwd2)){
							is_equals = false;
							Toast.makeText(RegisterActivity.this, "两次密码输入不一样", Toast.LENGTH_SHORT).show();
						}else{
							is_equals = true;
						}
					}else{
						is_equals = false;
					}
				}
			}
		});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and on each return to the screen, for example after ProtocolActivity
		// closes, so a new image is requested each time.
		newYzm();
	}

	private void newYzm() {
		PublicMethod.getYzm(handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent is ignored. A reply without the "check" extra counts as agreed
		// because the default is true.
		if (requestCode == regist_requst_code && data != null) {
			boolean b = data.getBooleanExtra("check", true);
			cb_reg_act.setChecked(b);
		}
	}

	/**
	 * Reads and trims all four fields into name, pwd, verify and pwd2, then tests the rules in a
	 * fixed order and toasts only the first failure. For name "bob" and pwd "12345", the length
	 * rule (6 to 20 characters after trimming) fails before the match rule is reached. submit()
	 * sends these stored fields, so it must only run after check() returns true.
	 */
	private boolean check() {
		String message = "";
		boolean temp = true;
		name = et_name_reg_act.getText().toString().trim();
		pwd = et_pwd1_reg_act.getText().toString().trim();
		verify = et_yzm_reg_act.getText().toString().trim();
		pwd2 = et_pwd2_reg_act.getText().toString().trim();
		if (name.equals("")) {
			temp = false;
			message = "请输入用户名";
		} else if (pwd.equals("")||pwd2.equals("")) {
			temp = false;
			message = "请输入密码";
		} else if (pwd.length()<6||pwd.length()>20) {
			temp = false;
			message = "密码长度不够";
		}else if(!pwd.equals(pwd2)){
			temp = false;
			message = "两次密码输入不一样";
		} else if (verify.equals("")) {
			temp = false;
			message = "请输入验证码";
		} else if (!cb_reg_act.isChecked()) {
			temp = false;
			message = "请同意示例商城用户注册协议";
		} else {
			temp = true;
		}
		if (temp == false) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		return temp;
	}

	private void submit() {
		// The result comes back later on handler as CODE_RESULT_REGISTER, not as a return value.
		PublicMethod.postRegister(name, pwd, verify, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_public_tt:
			finish();
			break;
		case R.id.iv_yzm_reg_act:
			newYzm();
			break;
		case R.id.tv_xy_reg_act:
			Intent it = new Intent(this, ProtocolActivity.class);
			// regist_requst_code lets onActivityResult pick out this reply.
			startActivityForResult(it, regist_requst_code);
			break;
		case R.id.tv_wc_reg_act:
			if(check()){
				submit();
			}
			
			break;
		}
	}

}
