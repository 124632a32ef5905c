/*
 * Shows the About screen. onCreate inflates the layout, sets the title and makes the back icon
 * close the screen, then calls getData to issue one GET for tip text. The reply is JSON: an
 * errorCode of "1" puts the "data" text into the body TextView. Any other code shows "message" as
 * a toast. Network failures and JSON parse failures each show their own generic failure toast.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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

public class AboutActivity extends Activity {
	private AbHttpUtil mAbHttpUtil;
	private TextView tv_about_about_act,tv_title_public_tt;
	private ImageView iv_back_public_tt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mAbHttpUtil = AbHttpUtil.getInstance(AboutActivity.this);
		mAbHttpUtil.setTimeout(10000);
		tv_about_about_act = (TextView) this.findViewById(R.id.tv_about_about_act);
		tv_title_public_tt = (TextView) this.findViewById(R.id.tv_title_public_tt);
		iv_back_public_tt = (ImageView) this.findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt.setText("关于88购物");
		iv_back_public_tt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		getData();
	}
	private void getData() {
		String url = MyApplication.getInstance().getBase_Url()
				+ "Publics/getTips/88";
		AbStringHttpResponseListener responseListener = new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				L.i("start get data aboutactivity");
			}
			@Override
			public void onFinish() {
				L.i("finish get data aboutactivity");
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data aboutactivity");
				Toast.makeText(AboutActivity.this, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				// 获取数据成功会调用这里
				L.i("success get data aboutactivity");
				try {
					JSONObject object = new JSONObject(content);
					// getString throws JSONException if "errorCode", "data" or "message" is
					// absent. That case lands in the catch below and shows its generic toast.
					if(object.getString("errorCode").equals("1"))
					{

						String data = object.getString("data");
						tv_about_about_act.setText(data);
					}else
					{
						Toast.makeText(AboutActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AboutActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		mAbHttpUtil.get(url, responseListener);
	}
}
