/*
 * Runs a three-step password reset on one screen: a phone-number step, a verification-code step
 * and a new-password step. All three steps share one EditText, and setMode swaps its hint, input
 * type and masking for the current step. onClick checks the field with check1, check2 or check3
 * and then calls submit1, submit2 or submit3. When a JSON reply has errorCode "1", submit1 and
 * submit2 advance cur_mode and call setMode, and submit3 opens LoginActivity. The phone, Yzm and
 * pwd fields carry earlier answers forward so later requests can send them.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sliding.AbSlidingButton;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.utils.L;
import com.dratanix.utils.UtilHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back_public_tt;
	private TextView tv_title_public_tt;
	private TextView tv_top_findpwd;
	private TextView tv_send_findpwd;
	private TextView tv_right_public_tt;
	private EditText et_phone_findpwd;
	private EditText et_qrmm_findpwd;
	private TextView tv_next_findpwd;
	private LinearLayout ll_qrmm_findpwd;
	private AbSlidingButton slidingbutton_register1;
	private AbSlidingButton slidingbutton_qrmm_findpwd;

	/**
	 * Step index shown by setMode (0, 1 or 2); only the back button and the success callbacks of
	 * submit1 and submit2 change it.
	 */
	private int cur_mode = 0;// 当前模式

	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * phone, Yzm and pwd are filled by check1, check2 and check3 from the shared input field; they
	 * must be kept here because setMode clears that field on every step change.
	 */
	private String phone = "";
	private String Yzm = "";
	private String pwd = "";
	/**
	 * False while the resend countdown runs; onClick then ignores taps on the send label, and
	 * setMode does not create another timer.
	 */
	private boolean isclick = true;
	/**
	 * Kept so onDestroy can cancel a running countdown.
	 */
	private CountDownTimer timer;

	/**
	 * Binds the views and routes clicks from back, right title, next and send to onClick; the
	 * right title view has no case there, so its taps reach the default branch and do nothing.
	 */
	private void initView() {
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_top_findpwd = (TextView) findViewById(R.id.tv_top_findpwd);
		tv_send_findpwd = (TextView) findViewById(R.id.tv_send_findpwd);
		tv_next_findpwd = (TextView) findViewById(R.id.tv_next_findpwd);
		tv_right_public_tt = (TextView) findViewById(R.id.tv_right_public_tt);
		et_phone_findpwd = (EditText) findViewById(R.id.et_phone_findpwd);
		et_qrmm_findpwd = (EditText) findViewById(R.id.et_qrmm_findpwd);
		slidingbutton_register1 = (AbSlidingButton) findViewById(R.id.slidingbutton_register1);
		slidingbutton_qrmm_findpwd = (AbSlidingButton) findViewById(R.id.slidingbutton_qrmm_findpwd);
		ll_qrmm_findpwd = (LinearLayout) findViewById(R.id.ll_qrmm_findpwd);

		iv_back_public_tt.setOnClickListener(this);
		tv_right_public_tt.setOnClickListener(this);
		tv_next_findpwd.setOnClickListener(this);
		tv_send_findpwd.setOnClickListener(this);

		tv_title_public_tt.setText("重置密码");
	}

	/**
	 * 
	 *介绍：0为手机号界面，1为验证页面，2为新密码页面
	 * 
	 * @param mode
	 */
	private void setMode(final int mode) {
		// Step 0 clears all three stored answers, so backing out to the start discards phone, code
		// and password alike.
		if (mode == 0) {
			phone = "";
			Yzm = "";
			pwd = "";
			tv_top_findpwd.setVisibility(View.VISIBLE);
			tv_send_findpwd.setVisibility(View.GONE);
			ll_qrmm_findpwd.setVisibility(View.GONE);
			slidingbutton_register1.setVisibility(View.GONE);
			et_phone_findpwd.setText("");
			et_phone_findpwd.setHint("请输入手机号");
			et_phone_findpwd.setInputType(InputType.TYPE_CLASS_PHONE);
			tv_next_findpwd.setText("下一步");
			tv_top_findpwd.setText(getResources().getString(
					R.string.tv_inputphone_string));
		} else if (mode == 1) {
			// Step 1 keeps phone, because the prompt below and submit2 both need it.
			Yzm = "";
			pwd = "";
			tv_top_findpwd.setVisibility(View.VISIBLE);
			tv_send_findpwd.setVisibility(View.VISIBLE);
			ll_qrmm_findpwd.setVisibility(View.GONE);
			slidingbutton_register1.setVisibility(View.GONE);
			et_phone_findpwd.setText("");
			et_phone_findpwd.setHint("请输入验证码");
			et_phone_findpwd.setInputType(InputType.TYPE_CLASS_PHONE);
			// The same field is masked in step 2, so returning from there to step 1 would
			// otherwise leave the code hidden.
			et_phone_findpwd
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			tv_next_findpwd.setText("下一步");
			tv_top_findpwd.setText("请输入" + phone + "收到的验证码");

			// A new timer starts only when no countdown is running, so re-entering step 1
			// mid-countdown keeps the old one. With 120000 ms and 1000 ms ticks, a tick at 119500
			// ms left shows "重新发送119" (integer division). isclick becomes false at the first tick,
			// and onFinish sets it back to true.
			if (isclick) {
				// new一个120秒的倒计时，每秒回调一次onTick
				timer = new CountDownTimer(120000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						isclick = false;
						tv_send_findpwd.setText("重新发送"
								+ millisUntilFinished / 1000);
						tv_send_findpwd
								.setTextColor(getResources().getColor(
										R.color.line_goodsdetail));
					}

					@Override
					public void onFinish() {
						isclick = true;
						tv_send_findpwd.setText("重新发送");
						tv_send_findpwd.setTextColor(getResources().getColor(
								R.color.top_bg));
					}
				}.start();
			}
		} else if (mode == 2) {
			// Step 2 keeps phone and Yzm for submit3, shows the confirm row and both reveal
			// toggles, and re-masks the main field.
			pwd = "";
			tv_top_findpwd.setVisibility(View.VISIBLE);
			tv_send_findpwd.setVisibility(View.GONE);
			ll_qrmm_findpwd.setVisibility(View.VISIBLE);
			slidingbutton_register1.setVisibility(View.VISIBLE);
			slidingbutton_qrmm_findpwd.setVisibility(View.VISIBLE);
			et_phone_findpwd.setText("");
			et_phone_findpwd.setHint("输入6-20位字符");
			// Class TEXT with the PASSWORD variation gives a text keyboard, while the
			// transformation below hides the characters.
			et_phone_findpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			et_phone_findpwd
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			tv_next_findpwd.setText("完成");
			tv_top_findpwd.setText(getResources().getString(
					R.string.tv_srxmm_string));

			et_qrmm_findpwd.setText("");
			et_qrmm_findpwd.setHint("输入6-20位字符");
			// Only a warning shown when the confirm field loses focus; check3 is what actually
			// blocks the request on a mismatch.
			et_qrmm_findpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						String firstPwd = et_phone_findpwd.getText()
								.toString();
						String secondPwd = et_qrmm_findpwd.getText().toString();
						if (!secondPwd.equals(firstPwd)) {
							Toast.makeText(FindPwdActivity.this, "两次输入的密码不一样", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			});

			// Resets both toggles to unchecked each time step 2 is shown, matching the masked
			// state just set on the fields.
			setButton();
		}

	}

	/**
	 * Each toggle controls one field: checked shows plain text and unchecked masks it. The
	 * listener reads isChecked from the button itself rather than from the callback argument.
	 */
	private void setButton() {
		slidingbutton_register1.setImageResource(R.drawable.paaword_btn,
				R.drawable.btn_frame, R.drawable.btn_mask,
				R.drawable.btn_unpressed, R.drawable.btn_pressed);
		slidingbutton_register1.setFocusable(true);
		// 状态监听
		slidingbutton_register1.setChecked(false);
		slidingbutton_register1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (slidingbutton_register1.isChecked()) {
							et_phone_findpwd
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							et_phone_findpwd
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
					}
				});

		slidingbutton_qrmm_findpwd.setImageResource(R.drawable.paaword_btn,
				R.drawable.btn_frame, R.drawable.btn_mask,
				R.drawable.btn_unpressed, R.drawable.btn_pressed);
		slidingbutton_qrmm_findpwd.setFocusable(true);
		// 状态监听
		slidingbutton_qrmm_findpwd.setChecked(false);
		slidingbutton_qrmm_findpwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (slidingbutton_qrmm_findpwd.isChecked()) {
							et_qrmm_findpwd
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							et_qrmm_findpwd
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
					}
				});
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		initView();
		setMode(cur_mode);
		// The HTTP helper is fetched after the first setMode; no request can start before a click,
		// so this order is enough.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its ticks do not update views after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Stores the trimmed field into phone before validating, so phone is overwritten even when the
	 * number is rejected; a rejection shows a toast and returns false.
	 */
	private boolean check1() {
		boolean temp = true;
		String msg = "";
		phone = et_phone_findpwd.getText().toString().trim();
		if (!UtilHelper.isPhoneNumberValid(phone)) {
			temp = false;
			msg = "手机号不正确";
		}
		if (!temp) {
			Toast.makeText(FindPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
		return temp;
	}

	/**
	 * Only rejects an empty code; the code's format is left to the server in submit2.
	 */
	private boolean check2() {
		boolean temp = true;
		String msg = "";
		Yzm = et_phone_findpwd.getText().toString().trim();
		if (Yzm.equals("")) {
			temp = false;
			msg = "请输入验证码";
		}
		if (!temp) {
			Toast.makeText(FindPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
		return temp;
	}

	/**
	 * Only equality of the two trimmed values is tested here, so two empty fields compare equal
	 * and pass.
	 */
	private boolean check3() {
		boolean temp = true;
		String msg = "";
		pwd = et_phone_findpwd.getText().toString().trim();
		if (!pwd
				.equals(et_qrmm_findpwd.getText().toString().trim())) {
			temp = false;
			msg = "两次密码不一样";
		}
		if (!temp) {
			Toast.makeText(FindPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
		return temp;
	}

	/** (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Tapping the send label resends with the stored phone without re-running check1, and only
		// when no countdown is running.
		switch (v.getId()) {
		case R.id.tv_send_findpwd:
			if (isclick) {
				submit1();
			}
			break;
		case R.id.tv_next_findpwd:
			if (cur_mode == 0) {// 第一步
				if (check1()) {
					submit1();
				}
			} else if (cur_mode == 1) {// 第二步
				if (check2()) {
					submit2();
				}
			} else if (cur_mode == 2) {// 第三步
				if (check3()) {
					submit3();
				}
			}
			break;
		case R.id.iv_back_public_tt:
			if (cur_mode == 0) {
				finish();
			} else {
				// Decrements before redrawing, so going from step 2 back to step 1 clears the
				// entered code and restarts the countdown if the previous one has finished.
				setMode(--cur_mode);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * GETs with the phone appended to the URL path. On errorCode "1" from step 0 it advances to
	 * step 1. From step 1 (a resend), it redraws step 1, clearing the typed code. Any other code
	 * shows the server's message. A network failure or JSON parse error is only logged, so the
	 * user sees nothing.
	 */
	private void submit1() {
		String url = MyApplication.getInstance().getBase_Url() + "User/getXsend/" + phone;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				// 获取数据开始事件
				L.i("start get data findpwd");
			}

			@Override
			public void onFinish() {
				// 获取数据完成事件
				L.i("finish get data findpwd");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// 请求失败事件
				L.i("failure get data findpwd");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					if (object.getString("errorCode").equals("1")) {
						if(cur_mode == 0){
							setMode(++cur_mode);
						}else{
							setMode(cur_mode);
						}
					} else {
						Toast.makeText(FindPwdActivity.this,
								object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts the stored phone and code. Only errorCode "1" moves to step 2; other replies show the
	 * server message and stay on step 1.
	 */
	private void submit2() {

		String url = MyApplication.getInstance().getBase_Url() + "User/verifyCheck";
		AbRequestParams params = new AbRequestParams();
		params.put("phone", phone);
		params.put("verify", Yzm);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				// 获取数据开始事件
				L.i("start get data findpwd");
			}

			@Override
			public void onFinish() {
				// 获取数据完成事件
				L.i("finish get data findpwd");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// 请求失败事件
				L.i("failure get data findpwd");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					if (object.getString("errorCode").equals("1")) {
						setMode(++cur_mode);
					} else {
						Toast.makeText(FindPwdActivity.this,
								object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts phone, code and new password under the keys userphone, verify and password. On
	 * errorCode "1" it opens the login screen and finishes this one, so back does not return to
	 * the reset flow.
	 */
	private void submit3() {
		String url = MyApplication.getInstance().getBase_Url() + "User/resetPwd";
		AbRequestParams params = new AbRequestParams();
		params.put("userphone", phone);
		params.put("verify", Yzm);
		params.put("password", pwd);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				// 获取数据开始事件
				L.i("start get data findpwd");
			}

			@Override
			public void onFinish() {
				// 获取数据完成事件
				L.i("finish get data findpwd");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// 请求失败事件
				L.i("failure get data findpwd");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					if (object.getString("errorCode").equals("1")) {
						//goto loginacti
						Intent it = new Intent(FindPwdActivity.this,LoginActivity.class);
						startActivity(it);
						finish();
					} else {
						Toast.makeText(FindPwdActivity.this,
								object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
