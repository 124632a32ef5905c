/*
 * Lets the user rate one purchased item from an order and post a text review of it. ToMe passes
 * the order number and a serializable GoodsOfBill through intent extras. onCreate reads them, sets
 * up the image loader and HTTP client, binds the views and shows the item's image, name and price.
 * Tapping submit runs check, which stores the typed text, and then submit, which posts that text
 * with the four ratings and closes the screen once the server answers with errorCode "1".
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.models.GoodsOfBill;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;
import com.dratanix.utils.PublicMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCommentActivity extends Activity implements View.OnClickListener {

	private ImageView iv_logo_gc_act;
	private TextView tv_name_gc_act, tv_price_gc_act;
	private RatingBar rb_sppf_gc_act, rb_msxf_gc_act, rb_fwtd_gc_act,
			rb_fhsd_gc_act;
	private EditText et_wypj_gc_act;
	private TextView tv_tj_gc_act;
	
	private TextView tv_title_public_tt;
	private ImageView iv_back_public_tt;
	
	private GoodsOfBill gob;
	/**
	 * Order number from the launching intent, sent back unchanged with the review.
	 */
	private String order_no = "";

	private AbImageLoader mAbImageLoader;
	private AbHttpUtil mAbHttpUtil;

	/**
	 * The context must be an Activity, since it is cast before startActivity; the item travels as
	 * a Serializable extra under the key "data".
	 */
	public static void ToMe(Context context, String order_no,GoodsOfBill gob) {
		Intent it = new Intent(context, GoodsCommentActivity.class);
		it.putExtra("order_no", order_no);
		it.putExtra("data", gob);
		((Activity) context).startActivity(it);
	}

	private void initView() {
		iv_back_public_tt=(ImageView) findViewById(R.id.iv_back_public_tt);
		iv_logo_gc_act=(ImageView) findViewById(R.id.iv_logo_gc_act);
		tv_title_public_tt=(TextView) findViewById(R.id.tv_title_public_tt);
		tv_name_gc_act=(TextView) findViewById(R.id.tv_name_gc_act);
		tv_price_gc_act=(TextView) findViewById(R.id.tv_price_gc_act);
		tv_tj_gc_act=(TextView) findViewById(R.id.tv_tj_gc_act);
		rb_sppf_gc_act=(RatingBar) findViewById(R.id.rb_sppf_gc_act);
		rb_msxf_gc_act=(RatingBar) findViewById(R.id.rb_msxf_gc_act);
		rb_fwtd_gc_act=(RatingBar) findViewById(R.id.rb_fwtd_gc_act);
		rb_fhsd_gc_act=(RatingBar) findViewById(R.id.rb_fhsd_gc_act);
		et_wypj_gc_act=(EditText) findViewById(R.id.et_wypj_gc_act);
		
		tv_tj_gc_act.setOnClickListener(this);
		iv_back_public_tt.setOnClickListener(this);
		tv_title_public_tt.setText("订单评价");
	}

	/**
	 * Extras and the loader are set up before initView and setData, because setData reads gob and
	 * draws into the views initView binds.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gcactivity);
		order_no = this.getIntent().getStringExtra("order_no");
		gob = (GoodsOfBill) this.getIntent().getSerializableExtra("data");
		mAbImageLoader = AbImageLoader.getInstance(this);
		// Images are requested at 80dp square, converted to pixels for this screen's density.
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(this, 80));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(this, 80));
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Requests give up after 10000 ms (10 s) and then reach onFailure.
		mAbHttpUtil.setTimeout(10000);

		initView();

		setData();
	}

	private void setData() {
		mAbImageLoader.display(iv_logo_gc_act, gob.getImg());
		tv_name_gc_act.setText(gob.getGoods_name());
		tv_price_gc_act.setText("￥" + gob.getReal_price());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_tj_gc_act) {
			if (check()) {
				submit();
			}
		} else if(v.getId() == R.id.iv_back_public_tt){
			// The soft keyboard is hidden before leaving, since the review box may still have
			// focus.
			PublicMethod.closeInput(this);
			finish();
		}
	}

	/**
	 * Filled by check and read by submit, so check must run first on each tap.
	 */
	private String contents = "";

	/**
	 * Only an empty string is rejected; text made only of spaces passes.
	 */
	private boolean check() {
		boolean temp = true;
		contents = et_wypj_gc_act.getText().toString();
		if (contents.equals("")) {
			temp = false;
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
		}
		return temp;
	}

	private void submit() {
		AbRequestParams params = new AbRequestParams();
		// The user id comes from the shared Constant.uid rather than from the intent.
		params.put("uid", Constant.uid);
		params.put("companyid", gob.getCompany_id());
		params.put("goods_id", gob.getGoods_id());
		params.put("goods_no", gob.getProduct_id());
		params.put("order_no", order_no);
		// Each rating is sent as the float's text, so four stars go out as "4.0" and three and a
		// half as "3.5".
		params.put("score", rb_sppf_gc_act.getRating() + "");
		params.put("description_score", rb_msxf_gc_act.getRating() + "");
		params.put("server_score", rb_fwtd_gc_act.getRating() + "");
		params.put("delivery_score", rb_fhsd_gc_act.getRating() + "");
		params.put("contents", contents);
		String url = MyApplication.getInstance().getBase_Url() + "User/doComment";
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				L.i("start get data goodscomment");
			}

			@Override
			public void onFinish() {
				L.i("finish get data goodscomment");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data goodscomment");
				Toast.makeText(GoodsCommentActivity.this, "提交失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data goodscomment");
				JSONObject jo;
				try {
					jo = new JSONObject(content);
					// errorCode is compared as text; a reply without it throws JSONException and
					// is shown as a failed submit.
					if (jo.getString("errorCode").equals("1")) {
						Toast.makeText(GoodsCommentActivity.this, "评论成功",Toast.LENGTH_SHORT).show();
						GoodsCommentActivity.this.finish();
					}else{
						// A missing message field throws JSONException, which the catch below
						// tells as a failed submit.
						Toast.makeText(GoodsCommentActivity.this, jo.getString("message"),Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					L.e(e.toString());
					// A reply that cannot be parsed reuses the failure path, so the user sees the
					// same network toast.
					onFailure(statusCode, content, e);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released at destroy, since the image is requested only once, from onCreate.
		mAbImageLoader.release();
	}
}
