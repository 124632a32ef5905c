/*
 * Builds the profile screen in onCreate, then fetches the user's record once with getData and
 * fills nickname, sex, level, points and avatar from it. The rows start the editors with request
 * codes 1 to 3, the points screen with the shown points text, and the address list without waiting
 * for a result. When an editor returns, onActivityResult updates only the matching row from the
 * intent, with no second fetch. The logout button clears the saved user and the global uid before
 * closing.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen, opened from the "My" page. It shows User/infoCenter/<uid> and opens the
 * editors, which save on the server themselves and return result code 11 (avatar, "faceurl"),
 * 22 (nickname, "result") or 33 (sex, "result").
 */
public class PersonInFoActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back_public_tt, iv_head_personinfo_act;
	private TextView tv_title_public_tt, tv_nc_personinfo_act,
			tv_xb_personinfo_act, tv_dj_personinfo_act, tv_jf_personinfo_act;
	private RelativeLayout rl_tx_personinfo_act, rl_nc_personinfo_act,
			rl_xb_personinfo_act, rl_jf_personinfo_act, rl_shdz_personinfo_act;
	private Button btn_cancle_pi_act;
	/**
	 * Both helpers are set up in onCreate before getData runs, because its callbacks use them.
	 */
	private AbHttpUtil mAbHttpUtil = null;
	private AbImageLoader mAbImageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);

		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		iv_head_personinfo_act = (ImageView) findViewById(R.id.iv_head_personinfo_act);
		tv_nc_personinfo_act = (TextView) findViewById(R.id.tv_nc_personinfo_act);
		tv_xb_personinfo_act = (TextView) findViewById(R.id.tv_xb_personinfo_act);
		tv_dj_personinfo_act = (TextView) findViewById(R.id.tv_dj_personinfo_act);
		tv_jf_personinfo_act = (TextView) findViewById(R.id.tv_jf_personinfo_act);
		rl_tx_personinfo_act = (RelativeLayout) findViewById(R.id.rl_tx_personinfo_act);
		rl_nc_personinfo_act = (RelativeLayout) findViewById(R.id.rl_nc_personinfo_act);
		rl_xb_personinfo_act = (RelativeLayout) findViewById(R.id.rl_xb_personinfo_act);
		rl_jf_personinfo_act = (RelativeLayout) findViewById(R.id.rl_jf_personinfo_act);
		rl_shdz_personinfo_act = (RelativeLayout) findViewById(R.id.rl_shdz_personinfo_act);
		btn_cancle_pi_act = (Button) findViewById(R.id.btn_cancle_pi_act);

		iv_back_public_tt.setOnClickListener(this);
		rl_tx_personinfo_act.setOnClickListener(this);
		rl_nc_personinfo_act.setOnClickListener(this);
		rl_xb_personinfo_act.setOnClickListener(this);
		rl_jf_personinfo_act.setOnClickListener(this);
		rl_shdz_personinfo_act.setOnClickListener(this);
		btn_cancle_pi_act.setOnClickListener(this);

		tv_title_public_tt.setText("个人资料");
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		mAbImageLoader = AbImageLoader.getInstance(this);
		// The avatar is requested at DisplayUtils.dip2px(this, 55) both ways, and the same size
		// applies to pictures shown after an edit.
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(this, 55));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(this, 55));
		getData();
	}

	private void getData() {
		// Constant.uid is appended as the last path segment, so the record fetched is whatever
		// that field holds at call time.
		String url = MyApplication.getInstance().getBase_Url()
				+ "User/infoCenter/" + Constant.uid;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				L.i("start get data personinfo");
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// On a network failure the rows keep whatever the layout shows, and no retry is
				// made.
				Toast.makeText(PersonInFoActivity.this, "获取失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					// errorCode is compared as a string, so only "1" counts as success; any other
					// value shows the server's message as a toast.
					if (object.getString("errorCode").equals("1")) {
						// uname and faceurl as MyFragment reads them; sex ("1" 男, "2" 女,
						// else 保密), level and point may be absent.
						JSONObject data = object.getJSONObject("data");
						// uname and faceurl use getString, so a reply missing either one throws.
						// The catch only logs, and the rows after the throw stay unfilled.
						// optString gives "" for the other fields.
						tv_nc_personinfo_act.setText(data.getString("uname"));
						String sex = data.optString("sex");
						tv_xb_personinfo_act.setText(sex.equals("1") ? "男"
								: sex.equals("2") ? "女" : "保密");
						tv_dj_personinfo_act.setText(data.optString("level"));
						tv_jf_personinfo_act.setText(data.optString("point"));
						mAbImageLoader.display(iv_head_personinfo_act,
								data.getString("faceurl"));
					} else {
						Toast.makeText(PersonInFoActivity.this,
								object.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					L.e("json解析错误---" + e.toString());
				}
			}
		});
	}

	/** Dispatches on the editors' result codes; the request code is not used. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 11) {
			// An empty faceurl means the upload failed: the old picture stays.
			String faceurl = data.getStringExtra("faceurl");
			if (!faceurl.equals("")) {
				mAbImageLoader.display(iv_head_personinfo_act, faceurl);
			}
		} else if (resultCode == 22) {
			// The editors have already saved, so the new nickname is shown from the result without
			// refetching.
			tv_nc_personinfo_act.setText(data.getStringExtra("result"));
		} else if (resultCode == 33) {
			tv_xb_personinfo_act.setText(data.getStringExtra("result"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_public_tt:
			finish();
			break;
		case R.id.rl_tx_personinfo_act:
			startActivityForResult(new Intent(this, EditFaceActivity.class), 1);
			break;
		case R.id.rl_nc_personinfo_act:
			Intent nc = new Intent(this, EditUnameActivity.class);
			// The shown nickname is passed as "name"; before the fetch answers, this is the
			// layout's own text.
			nc.putExtra("name", tv_nc_personinfo_act.getText().toString());
			startActivityForResult(nc, 2);
			break;
		case R.id.rl_xb_personinfo_act:
			startActivityForResult(new Intent(this, EditSexActivity.class), 3);
			break;
		case R.id.rl_jf_personinfo_act:
			// Points are passed as the shown text, so they are "" when the reply had no point
			// field, or the layout's text before the reply arrives.
			MyCreditActivity.ToMe(this, tv_jf_personinfo_act.getText().toString());
			break;
		case R.id.rl_shdz_personinfo_act:
			startActivity(new Intent(this, MyAddressActivity.class));
			break;
		case R.id.btn_cancle_pi_act:
			// Log out: the saved user goes, and the "My" page stops reloading.
			MyApplication.sp.clearUser();
			// Set after clearUser so both the stored user and the in-memory user are gone before
			// the screen closes.
			Constant.uid = "";
			finish();
			break;
		}
	}
}
