/*
 * Drives a three-step phone registration on one screen, where cur_mode (1, 2 or 3) decides what
 * the shared text field, labels and buttons show through setmode. Step 1 checks the number and the
 * agreement, then submit1 sends the number to the server. Step 2 posts the number with the entered
 * text through submit2. Step 3 posts the password with both earlier values through submit3 and
 * closes the screen on success. Each reply is parsed for errorCode, and cur_mode advances only on
 * "1". The back view moves cur_mode down one step, and a 120-second CountDownTimer gates resending
 * in step 2.
 */
package com.dratanix.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sliding.AbSlidingButton;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.utils.L;
import com.dratanix.utils.PublicMethod;
import com.dratanix.utils.UtilHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class RegisterActivity1 extends Activity implements OnClickListener {

	private TextView  tv_next_register1, tv_title_public_tt,tv_one_register1;
	private TextView tv_phone_register1,tv_send_register1,tv_register1;
	private ImageView iv_back_public_tt;
	private CheckBox cb_register1;
	private EditText et_register1;
	private AbSlidingButton slidingbutton_register1;
	/**
	 * code_xy is the request code for ProtocolActivity. cur_mode is the current step, from 1 to 3,
	 * and setmode must be called each time it changes.
	 */
	private int code_xy = 1,cur_mode=1;
	/**
	 * These keep each step's input across steps. setmode clears the value owned by the step being
	 * entered and the values of the steps after it.
	 */
	private String phone = "",yzm ="",pwd="";
	/**
	 * True while no countdown is running. It gates both the resend click and the timer start in
	 * setmode(2).
	 */
	private boolean isclick = true;
	/**
	 * Holds the latest countdown so onDestroy can cancel it.
	 */
	private CountDownTimer timer;
	private void initView() {
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_register1 = (TextView) findViewById(R.id.tv_register1);
		tv_next_register1 = (TextView) findViewById(R.id.tv_next_register1);
		tv_phone_register1 = (TextView) findViewById(R.id.tv_phone_register1);
		et_register1 = (EditText) findViewById(R.id.et_register1);
		cb_register1 = (CheckBox) findViewById(R.id.cb_register1);
		tv_one_register1 = (TextView) findViewById(R.id.tv_one_register1);
		tv_send_register1 = (TextView) findViewById(R.id.tv_send_register1);
		slidingbutton_register1 = (AbSlidingButton) findViewById(R.id.slidingbutton_register1);
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);
		initView();
		iv_back_public_tt.setOnClickListener(this);
		tv_title_public_tt.setText("手机快速注册");
		tv_register1.setOnClickListener(this);
		tv_next_register1.setOnClickListener(this);
		tv_phone_register1.setOnClickListener(this);
		tv_send_register1.setOnClickListener(this);
		// Starts at step 1, because cur_mode is initialised to 1.
		setmode(cur_mode);
	}
	
	/**
	 * Reconfigures the single EditText and the helper views for the given step; any other value
	 * changes nothing. The field is cleared on every step, so phone, yzm and pwd hold the only
	 * record of earlier input.
	 */
	private void setmode(int mode){
		if(mode==1){
			phone = "";
			yzm = "";
			pwd = "";
			tv_one_register1.setVisibility(View.GONE);
			tv_send_register1.setVisibility(View.GONE);
			et_register1.setText("");
			et_register1.setHint("请输入手机号");
			et_register1.setInputType(InputType.TYPE_CLASS_PHONE);
			tv_register1.setText(getResources().getString(R.string.et_xy_string));
			tv_register1.setVisibility(View.VISIBLE);
			cb_register1.setVisibility(View.VISIBLE);
			slidingbutton_register1.setVisibility(View.GONE);
			SpannableStringBuilder spbuilder = new SpannableStringBuilder(getResources().getString(R.string.tv_lxke_string));
			// Colours and underlines characters 8 through 11 of the tv_lxke_string resource.
			// setSpan throws if that string is shorter than 12 characters.
			spbuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 8, 12,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spbuilder.setSpan(new UnderlineSpan(), 8, 12,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_phone_register1.setText(spbuilder);
			tv_next_register1.setText("下一步");
		}else if(mode==2){
			yzm = "";
			pwd = "";
			tv_one_register1.setVisibility(View.VISIBLE);
			tv_one_register1.setText("请输入"+phone+"收到的短信验证码");
			et_register1.setText("");
			et_register1.setHint("输入验证码");
			et_register1.setInputType(InputType.TYPE_CLASS_PHONE);
			// Removes the password masking that step 3 installs, because going back from step 3
			// reaches this branch with the same field.
			et_register1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			tv_send_register1.setVisibility(View.VISIBLE);
			slidingbutton_register1.setVisibility(View.GONE);
			cb_register1.setVisibility(View.GONE);
			tv_register1.setVisibility(View.GONE);
			tv_next_register1.setText("下一步");
			//启动定时器
			if(isclick){
				// Runs for 120 seconds with one tick per second. With 95,400 ms remaining the
				// label shows the resend text followed by 95, because integer division drops the
				// remainder.
				timer = new CountDownTimer(120*1000, 1000) {
					
					@Override
					public void onTick(long millisUntilFinished) {
						isclick = false;
						tv_send_register1.setText("重新发送"+(millisUntilFinished/1000));
						tv_send_register1.setTextColor(getResources().getColor(R.color.line_goodsdetail));
					}
					
					@Override
					public void onFinish() {
						isclick = true;
						tv_send_register1.setText("重新发送");
						tv_send_register1.setTextColor(getResources().getColor(R.color.top_bg));
					}
				}.start();
			}
		}else if(mode==3){
			pwd="";
			tv_one_register1.setVisibility(View.VISIBLE);
			tv_one_register1.setText("请设置登录密码");
			et_register1.setText("");
			et_register1.setHint("输入6-20位字符");
			// The class and variation flags mark the field as a password for the keyboard. The
			// explicit PasswordTransformationMethod masks it even after step 2 installed
			// HideReturnsTransformationMethod.
			et_register1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			et_register1.setTransformationMethod(PasswordTransformationMethod.getInstance());
			tv_send_register1.setVisibility(View.GONE);
			slidingbutton_register1.setVisibility(View.VISIBLE);
			cb_register1.setVisibility(View.GONE);
			tv_register1.setVisibility(View.VISIBLE);
			tv_register1.setText("可以打开明文开关检查密码");
			tv_next_register1.setText("完成");
			// setButton resets the slider to unchecked, so each entry to step 3 starts with the
			// field masked.
			setButton();
		}
	}
	
	/**
	 * The slider toggles masking of the shared field: checked shows plain text and unchecked masks
	 * it. The listener is replaced on each call.
	 */
	private void setButton(){
		slidingbutton_register1.setImageResource(R.drawable.paaword_btn, 
				R.drawable.btn_frame, R.drawable.btn_mask, R.drawable.btn_unpressed,
				R.drawable.btn_pressed);
		slidingbutton_register1.setFocusable(true);
		slidingbutton_register1.setChecked(false);
		slidingbutton_register1.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if( slidingbutton_register1.isChecked() ){
					et_register1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					et_register1.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent is ignored, and a missing "check" extra counts as agreed.
		if(requestCode==code_xy && data != null){
			boolean b = data.getBooleanExtra("check", true);
			cb_register1.setChecked(b);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching views of a destroyed activity.
		if(timer != null){
			timer.cancel();
		}
	}
	
	/**
	 * Stores the trimmed text in phone before validating it, because submit1 and the step 2 label
	 * use that field. The number rule is tested before the agreement checkbox, and only the first
	 * failure is toasted.
	 */
	private boolean check1(){
		boolean temp = true;
		String s="";
		phone = et_register1.getText().toString().trim();
		if(!UtilHelper.isPhoneNumberValid(phone)){
			temp = false;
			s= "手机号不正确";
		}else if(!cb_register1.isChecked()){
			temp = false;
			s="请同意示例商城用户注册协议";
		}
		
		if(!temp){
			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		}
		return temp;
	}
	
	/**
	 * Any non-empty trimmed text passes. It is stored in yzm for submit2 and submit3.
	 */
	private boolean check2(){
		boolean temp = true;
		yzm = et_register1.getText().toString().trim();
		if(yzm.equals("")){
			temp = false;
			Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
		}
		return temp;
	}
	
	/**
	 * The trimmed length must be 6 to 20 inclusive, so "abc12" (5 characters) fails and a
	 * 20-character entry passes.
	 */
	private boolean check3(){
		boolean temp = true;
		pwd = et_register1.getText().toString().trim();
		if(pwd.equals("")){
			temp = false;
			Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
		}else if(pwd.length()<6||pwd.length()>20){
			temp = false;
			Toast.makeText(this, "密码长度在6-20之间", Toast.LENGTH_SHORT).show();
		}
		return temp;
	}
	
	/**
	 * Sends a GET with the phone appended to the path. On errorCode "1" in step 1 it moves to step
	 * 2. In any other step, such as a resend tap in step 2, it re-enters the same step, which
	 * clears the field and starts a new countdown. Any other errorCode toasts the server message.
	 * Parse and network failures are only printed or logged, so the step does not change.
	 */
	private void submit1(){
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		//获取网址
		String url = MyApplication.getInstance().getBase_Url()+"Publics/doRegPre/"+phone;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsob = new JSONObject(content);
					if(jsob.getString("errorCode").equals("1")){
						if(cur_mode==1){
							setmode(++cur_mode);
						}else{
							setmode(cur_mode);
						}
					}else{
						Toast.makeText(RegisterActivity1.this,  jsob.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				L.i("start get data register1");
			}
			
			@Override
			public void onFinish() {
				L.i("finish get data register1");
			}
			
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				L.i("failure get data register1");
			}
		});
	}
	
	private void submit2(){
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		//获取网址
		String url = MyApplication.getInstance().getBase_Url()+"Publics/doReg";
		AbRequestParams params = new AbRequestParams();
		params.put("userphone", phone);
		// The text from step 2 is sent under the "salt" key, here and in submit3.
		params.put("salt", yzm);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsob = new JSONObject(content);
					if(jsob.getString("errorCode").equals("1")){
						// Success moves from step 2 to step 3. A rejection clears the field so the
						// user can try again.
						setmode(++cur_mode);
					}else{
						Toast.makeText(RegisterActivity1.this,  jsob.getString("message"), Toast.LENGTH_SHORT).show();
						et_register1.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				L.i("start get data register1");
			}
			
			@Override
			public void onFinish() {
				L.i("finish get data register1");
			}
			
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				L.i("failure get data register1");
			}
		});
	}
	
	private void submit3(){
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		//获取网址
		String url = MyApplication.getInstance().getBase_Url()+"Publics/doRegFinish";
		AbRequestParams params = new AbRequestParams();
		params.put("userphone", phone);
		params.put("password", pwd);
		params.put("salt", yzm);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsob = new JSONObject(content);
					if(jsob.getString("errorCode").equals("1")){
						// Success closes the screen without opening another one.
						finish();
					}else{
						Toast.makeText(RegisterActivity1.this,  jsob.getString("message"), Toast.LENGTH_SHORT).show();
						et_register1.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				L.i("start get data register1");
			}
			
			@Override
			public void onFinish() {
				L.i("finish get data register1");
			}
			
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				L.i("failure get data register1");
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_public_tt:
			// In step 1 the screen closes. In steps 2 and 3 it goes back one step, and setmode
			// then clears the stored input of the step it enters and the steps after it.
			if(cur_mode==1)
				finish();
			else if(cur_mode==2){
				setmode(--cur_mode);
			}else if(cur_mode==3){
				setmode(--cur_mode);
			}
			break;
		case R.id.tv_phone_register1:
			PublicMethod.showAlertDialog(this, getResources().getString(R.string.tv_phone_num_string), 1);
			break;
		case R.id.tv_send_register1:
			// Ignored while a countdown runs. Otherwise it resends through submit1, using the
			// phone kept from step 1 rather than the field's current text.
			if(isclick)
				submit1();
			break;
		case R.id.tv_next_register1:
			// Each step validates its input first, and the matching submit method advances
			// cur_mode only after the server accepts.
			if(cur_mode==1){
				if(check1()){
					submit1();
				}
			}else if(cur_mode==2){
				if(check2()){
					submit2();
				}
			}else if(cur_mode==3){
				if(check3()){
					submit3();
				}
			}
			break;
		case R.id.tv_register1:
			// The agreement screen opens only outside step 3, where this view shows a hint
			// instead.
			if(cur_mode!=3){
				Intent it = new Intent(this, ProtocolActivity.class);
				startActivityForResult(it, code_xy);
			}
			break;
		}
		
	}

}
