/*
 * Shows the registration agreement text fetched from the server and reports the user's choice back
 * to the screen that started it. initView wires the three buttons and starts the request at once.
 * A successful reply fills the text view, and a server-side error closes the screen with a toast.
 * Each of the three buttons sets a result Intent whose boolean "check" extra carries the choice.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolActivity extends Activity implements OnClickListener {
	private ImageView iv_back_public_tt;
	private TextView tv_agree_protocol_act;
	private TextView tv_disagree_protocol_act;
	private TextView tv_title_public_tt;
	private TextView tv_protocol_act;
	private AbHttpUtil mAbHttpUtil;

	/**
	 * Bound to the looper of the thread that builds the activity, so handleMessage runs on the UI
	 * thread. A message with arg1 == 1 carries ready toast text in obj. Any other arg1 means obj
	 * is a raw JSON reply: its "data" is shown when errorCode is "1", and its "message" otherwise.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.arg1 == 1) {
				Toast.makeText(ProtocolActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					if (object.getString("errorCode").equals("1")) {
						tv_protocol_act.setText(object.getString("data"));
					} else {
						tv_protocol_act.setText(object.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		initView();
	}

	private void initView() {
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_agree_protocol_act = (TextView) findViewById(R.id.tv_agree_protocol_act);
		tv_disagree_protocol_act = (TextView) findViewById(R.id.tv_disagree_protocol_act);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_protocol_act = (TextView) findViewById(R.id.tv_protocol_act);

		tv_title_public_tt.setText("用户注册协议");
		tv_agree_protocol_act.setOnClickListener(this);
		iv_back_public_tt.setOnClickListener(this);
		tv_disagree_protocol_act.setOnClickListener(this);

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		getData();

	}

	private void getData() {

		// Requests the agreement tip with code 00 appended to the base URL. A network failure only
		// logs, and a malformed body is caught and printed; both leave the text view empty.
		mAbHttpUtil.get(MyApplication.getInstance().getBase_Url() + "Publics/getTips/00", new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				L.i("start get data protocol");
			}

			@Override
			public void onFinish() {
				L.i("finish get data protocol");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				L.i("failure get data protocol");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					if (object.getString("errorCode").equals("1")) {
						String text = object.getString("data");
						tv_protocol_act.setText(text);

					} else {
						// An errorCode other than "1" ends the screen without setResult, so the
						// caller gets no "check" extra.
						Toast.makeText(ProtocolActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
						ProtocolActivity.this.finish();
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
		case R.id.tv_agree_protocol_act:
			// Agree also uses result code 0, the value of RESULT_CANCELED. Callers must read the
			// "check" extra, not the result code, to tell the choices apart.
			Intent it = new Intent();
			it.putExtra("check", true);
			setResult(0, it);
			finish();
			break;
		case R.id.tv_disagree_protocol_act:
			Intent it1 = new Intent();
			it1.putExtra("check", false);
			setResult(0, it1);
			finish();
			break;
		// Leaving by the back arrow reports check = false: the user has not agreed.
		case R.id.iv_back_public_tt:
			Intent it2 = new Intent();
			it2.putExtra("check", false);
			setResult(0, it2);
			finish();
			break;
		default:
			break;
		}
	}

}
