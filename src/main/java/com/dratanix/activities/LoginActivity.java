/*
 * Runs the login screen: it shows a locally generated captcha image, checks that account, password
 * and captcha were entered, then posts the credentials and handles the server's errorCode reply.
 * onCreate wires up the views, the password visibility slider and the click handlers, and draws
 * the first captcha. A login tap runs check() before submit(), because check() copies the typed
 * values into input_account and input_pwd, which submit() then sends. On success the user id is
 * written to Constant.uid and the activity finishes; MainActivity.setChoose reads that field to
 * decide whether the 'me' tab needs a login. Cancel and back both reopen MainActivity on the home
 * tab.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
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
import com.dratanix.utils.Constant;
import com.dratanix.utils.L;
import com.dratanix.view.Code;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	/***actionbar***/
	private ImageView iv_back_public_tt,iv_code_login_act,iv_refresh_login_act;
	private TextView tv_left_public_tt,tv_title_public_tt,tv_right_public_tt,tv_login_login_act,tv_sjzc_string,tv_findpwd_string;
	private EditText  et_account_login_act,et_pwd_login_act,et_txyzm_login_act;
	private AbSlidingButton id_shop_sliderfilter_btn;
	/**
	 * yzmcode holds the text of the captcha now on screen; input_account and input_pwd are only
	 * filled by check() and then read by submit().
	 */
	private String yzmcode="",input_account="",input_pwd="";
	private MainActivity ma;
	private AbHttpUtil mAbHttpUtil = null;
	/***初始化控件***/
	private void initView() {
		iv_back_public_tt=(ImageView) findViewById(R.id.iv_back_public_tt);
		iv_code_login_act=(ImageView) findViewById(R.id.iv_code_login_act); //验证码图片
		iv_refresh_login_act=(ImageView) findViewById(R.id.iv_refresh_login_act); //刷新验证码
		tv_left_public_tt=(TextView) findViewById(R.id.tv_left_public_tt);
		tv_title_public_tt=(TextView) findViewById(R.id.tv_title_public_tt);
		tv_right_public_tt=(TextView) findViewById(R.id.tv_right_public_tt);
		tv_login_login_act=(TextView) findViewById(R.id.tv_login_login_act); //登录按钮
		tv_sjzc_string=(TextView) findViewById(R.id.tv_sjzc_string);
		tv_findpwd_string=(TextView) findViewById(R.id.tv_findpwd_string); //找回密码
		et_account_login_act=(EditText) findViewById(R.id.et_account_login_act);
		et_pwd_login_act=(EditText) findViewById(R.id.et_pwd_login_act);
		et_txyzm_login_act=(EditText) findViewById(R.id.et_txyzm_login_act);
		id_shop_sliderfilter_btn=(AbSlidingButton) findViewById(R.id.id_shop_sliderfilter_btn);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		iv_back_public_tt.setVisibility(View.GONE);
		tv_left_public_tt.setText("取消");
		tv_title_public_tt.setText("登录");
		tv_right_public_tt.setText("注册");
		tv_left_public_tt.setVisibility(View.VISIBLE);
		tv_right_public_tt.setVisibility(View.VISIBLE);
		// One shared HTTP helper with a 10-second timeout (10 * 1000 ms) carries the login post.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10 * 1000);
		
		id_shop_sliderfilter_btn.setImageResource(R.drawable.paaword_btn, R.drawable.btn_frame,
				R.drawable.btn_mask, R.drawable.btn_unpressed, R.drawable.btn_pressed);
		id_shop_sliderfilter_btn.setFocusable(true); // 设置能否聚焦
		// Starts unchecked so the password field begins masked.
		id_shop_sliderfilter_btn.setChecked(false);
		id_shop_sliderfilter_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checked shows the password as plain text; unchecked restores the dot
						// masking.
						if (id_shop_sliderfilter_btn.isChecked()) {
							et_pwd_login_act.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							et_pwd_login_act.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
					}
				});
		/***
		 * 得到验证码
		 */
		refreshYzm();
		/******监听事件*****/
		tv_left_public_tt.setOnClickListener(this);
		tv_right_public_tt.setOnClickListener(this);
		iv_refresh_login_act.setOnClickListener(this);
		tv_login_login_act.setOnClickListener(this);
		tv_sjzc_string.setOnClickListener(this);
		tv_findpwd_string.setOnClickListener(this);
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: instead of returning to whatever screen opened the login, it
		// sends the user to MainActivity's home tab and closes this screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			MainActivity.ToMeChild(this, Constant.SHOUYE);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.iv_refresh_login_act:/***刷新验证码*****/
			refreshYzm();
			break;
		case R.id.tv_login_login_act:/***登录****/
			// Nothing is sent unless check() passes; check() has already shown the reason as a
			// toast.
			if(check()){
				submit();
			}
			break;
		case R.id.tv_findpwd_string:/***找回密码*****/
			it=new Intent(LoginActivity.this,FindPwdActivity.class);
			startActivity(it);
			break;
		case R.id.tv_left_public_tt:/**取消****/
		MainActivity.ToMeChild(this, Constant.SHOUYE);
		finish();
			break;
		case R.id.tv_sjzc_string:
		case R.id.tv_right_public_tt:/***注册****/
			it=new Intent(LoginActivity.this,RegisterActivity1.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}
	private void submit(){
		AbRequestParams pa=new AbRequestParams();
		pa.put("username",input_account);
		pa.put("password",input_pwd);
		// Credentials go as form fields username and password to the doLogin path under the
		// application's base URL.
		String url=MyApplication.getInstance().getBase_Url()+"Publics/doLogin";
		mAbHttpUtil.post(url, pa, new AbStringHttpResponseListener(){
			@Override
			public void onStart() {
				L.i("start get data login");
			}

			@Override
			public void onFinish() {
				L.i("finish get data login");
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data login");
				Toast.makeText(LoginActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data login");
				try {
					JSONObject jo=new JSONObject(content);
					// errorCode "1" means success, "2" an unknown user name and "3" a wrong
					// password; any other code shows no message and the screen stays open.
					if(jo.getString("errorCode").equals("1")){//成功
						jo.getString("token");
						Constant.uid=jo.getString("user_id");
						// Stores the id together with the account and password so the login can be
						// remembered; finish() then returns to the screen below.
						MyApplication.getInstance().sp.setUser(jo.getString("user_id"), input_account, input_pwd);/*****记住登录信息*****/
						finish();
					}else if(jo.getString("errorCode").equals("2")){/***用户名不存在****/
						Toast.makeText(LoginActivity.this, "用户名错误", Toast.LENGTH_SHORT).show();
					}else if(jo.getString("errorCode").equals("3")){/***密码出错****/
						Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that is not the expected JSON is only logged, so the user gets no
					// feedback.
					L.e("json解析出错---"+e.toString());
				}
			}
		});
	}
	/****
	 * 更新验证码
	 */
	private void refreshYzm(){
		// Both the image and the code come from the Code singleton. The image is set before the
		// code is read, and the answer field is cleared so the user types an answer for the new
		// image.
		iv_code_login_act.setImageBitmap(Code.getInstance().getBitmap()); 
		yzmcode=Code.getInstance().getCode();
		et_txyzm_login_act.setText("");
	}
	/******验证用户输入是否完整
	 * 用户名，密码，验证码
	 * ****/
	private boolean check(){
		boolean temp;
		String message="";
		input_account=et_account_login_act.getText().toString();
		input_pwd=et_pwd_login_act.getText().toString();
		// Account and password are used exactly as typed. The captcha answer is trimmed and
		// lower-cased before the exact comparison with yzmcode, so " AB12 " typed against a code
		// "ab12" passes.
		String temp_yzm=et_txyzm_login_act.getText().toString().trim();
		temp_yzm=temp_yzm.toLowerCase();
		// Checks run in the order account, password, captcha, so only the first missing or wrong
		// item is reported.
		if(input_account.equals("")){
			message="请输入用户名";
			temp=false;
		}else if(input_pwd.equals("")){
			message="请输入密码";
			temp=false;
		}else{
			if(temp_yzm.equals(yzmcode)){/**验证码正确***/
				temp= true;
			}else{
				message="验证码输入错误";
				temp=false;
				// A wrong answer draws a new captcha, so every retry is made against a fresh
				// image.
				refreshYzm();
			}
		}
		if(!message.equals("")){
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		return temp;
	}
}
