/*
 * Lets the user choose or add an invoice header and pick one of two mutually exclusive invoice
 * options, then returns the choice to the caller as "fp_type". ToMe passes the saved headers.
 * onCreate inserts an "add new" entry at index 0, so popup position 0 means a new header and
 * positions from 1 up are saved ones. Choosing the new entry shows save and cancel and clears
 * is_save_input. Save posts the typed header through submitfp and appends it to list on success.
 * The submit button finishes with result code 1 only while is_save_input is true and one box is
 * checked.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;
import com.dratanix.utils.PublicMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActivity extends Activity implements View.OnClickListener {

	private List<String> list;
	private TextView tv_ptfp_invoice_act;
	private TextView tv_bkfp_invoice_act;
	private EditText et_head_invoice_act;
	private TextView tv_bc_invoice_act;
	private TextView tv_qx_invoice_act;
	private CheckBox cb_mx_invoice_act;
	private CheckBox cb_bkfp_invoice_act;
	private Button btn_submit_invoice_act;
	private ImageView iv_back_public_tt;
	private TextView tv_title_public_tt;

	private AbHttpUtil mAbHttpUtil = null;

	/**
	 * Holds the value returned as "fp_type". It starts at the same string that the no-invoice box
	 * forces on submit.
	 */
	private String fp_type = "不开发票";
	/**
	 * Gates the submit button. It is false only between choosing the new-header entry and either a
	 * successful save or a cancel.
	 */
	private boolean is_save_input = true;
	/**
	 * Last header typed before save. submitfp sends it and appends it to list on success.
	 */
	private String title = "";
	private int paddingTop = 0;
	/**
	 * Overwritten with 16 in onCreate. lvAdapter reads it together with paddingTop.
	 */
	private int fontSize = 12;

	/**
	 * The list is cast to ArrayList and the context to Activity, so any other implementation or
	 * context type throws ClassCastException.
	 */
	public static void ToMe(Context context, List<String> list, int RequestCode) {
		Intent tome = new Intent(context, InvoiceActivity.class);
		tome.putStringArrayListExtra("list", (ArrayList<String>) list);
		((Activity) context).startActivityForResult(tome, RequestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice);
		list = getIntent().getStringArrayListExtra("list");
		// Inserting at index 0 shifts every saved header up by one. That is why position 0 is
		// treated as the new-header entry in the popup.
		list.add(0, "新增抬头发票");
		paddingTop = DisplayUtils.dip2px(this, 5);
		fontSize = 16;

		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_ptfp_invoice_act = (TextView) findViewById(R.id.tv_ptfp_invoice_act);
		tv_bkfp_invoice_act = (TextView) findViewById(R.id.tv_bkfp_invoice_act);
		et_head_invoice_act = (EditText) findViewById(R.id.et_head_invoice_act);
		tv_bc_invoice_act = (TextView) findViewById(R.id.tv_bc_invoice_act);
		tv_qx_invoice_act = (TextView) findViewById(R.id.tv_qx_invoice_act);
		cb_mx_invoice_act = (CheckBox) findViewById(R.id.cb_mx_invoice_act);
		cb_bkfp_invoice_act = (CheckBox) findViewById(R.id.cb_bkfp_invoice_act);
		btn_submit_invoice_act = (Button) findViewById(R.id.btn_submit_invoice_act);

		tv_title_public_tt.setText("发票信息");
		iv_back_public_tt.setOnClickListener(this);
		tv_bc_invoice_act.setOnClickListener(this);
		tv_qx_invoice_act.setOnClickListener(this);
		btn_submit_invoice_act.setOnClickListener(this);
		tv_bkfp_invoice_act.setOnClickListener(this);
		tv_ptfp_invoice_act.setOnClickListener(this);
		et_head_invoice_act.setOnClickListener(this);

		// The two listeners make the boxes mutually exclusive: checking one unchecks the other.
		// Unchecking a box checks neither, so both can end up unchecked, and submit checks for
		// that.
		cb_mx_invoice_act
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_bkfp_invoice_act.setChecked(false);
						}
					}
				});
		cb_bkfp_invoice_act
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_mx_invoice_act.setChecked(false);
						}
					}
				});

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
	}

	/**
	 * Sends the uid from Constant and the title field, so title must already be set by the save
	 * click.
	 */
	private void submitfp() {
		AbRequestParams params = new AbRequestParams();
		params.put("uid", Constant.uid);
		params.put("title", title);
		mAbHttpUtil.post(MyApplication.getInstance().getBase_Url()
				+ "Pay/addInvoice", params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				L.i("start get data invoice");
			}

			@Override
			public void onFinish() {
				L.i("finish get data invoice");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data invoice");
				Toast.makeText(InvoiceActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data invoice");
				try {
					JSONObject jo = new JSONObject(content);
					// On success the new header joins list and the popup reopens so it is visible.
					// Save and cancel are hidden and submitting is allowed again. The server
					// message toast is shown in both outcomes.
					if (jo.getString("errorCode").equals("1")) {
						list.add(title);
						showPopupWindow();
						tv_bc_invoice_act.setVisibility(View.GONE);
						tv_qx_invoice_act.setVisibility(View.GONE);
						is_save_input = true;
					}
					Toast.makeText(InvoiceActivity.this,
							jo.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					// Parse errors are only logged, and no toast is shown for them.
					L.e("json解析错误" + e.toString());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping either label checks its box, and that box's listener then unchecks the other.
		case R.id.tv_ptfp_invoice_act:
			cb_mx_invoice_act.setChecked(true);
			break;
		case R.id.tv_bkfp_invoice_act:
			cb_bkfp_invoice_act.setChecked(true);
			break;
		// Tapping the header field opens the dropdown of saved headers instead of relying only on
		// typing.
		case R.id.et_head_invoice_act:
			showPopupWindow();
			break;
		case R.id.tv_bc_invoice_act:
			// Only a zero-length header is rejected. Text made only of spaces passes and is sent.
			title = et_head_invoice_act.getText().toString();
			if (title.length() == 0) {
				Toast.makeText(this, "请填写发票头信息", Toast.LENGTH_SHORT).show();
				break;
			}
			PublicMethod.closeInput(this);
			submitfp();
			break;
		case R.id.tv_qx_invoice_act:
			// Cancel restores the saved state and hides the buttons, but leaves the typed text in
			// the field.
			is_save_input = true;
			PublicMethod.closeInput(this);
			tv_bc_invoice_act.setVisibility(View.GONE);
			tv_qx_invoice_act.setVisibility(View.GONE);
			break;
		case R.id.btn_submit_invoice_act:
			if (is_save_input) {
				if (!cb_bkfp_invoice_act.isChecked()
						&& !cb_mx_invoice_act.isChecked()) {
					Toast.makeText(this, "请勾选发票内容", Toast.LENGTH_SHORT).show();
					break;
				}
				// The no-invoice box forces the default string. With the other box checked,
				// fp_type keeps what the popup set. Example: picking the saved header at position
				// 2 sets fp_type to that header, while picking position 0 resets it to the default
				// string.
				if (cb_bkfp_invoice_act.isChecked()) {
					fp_type = "不开发票";
				}
				Intent it = new Intent();
				it.putExtra("fp_type", fp_type);
				// Result code 1 is used, not RESULT_OK, so the caller must check for 1.
				setResult(1, it);
				finish();
			} else {
				Toast.makeText(this, "请先保存发票", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.iv_back_public_tt:
			finish();
			break;
		default:
			break;
		}
	}

	private void showPopupWindow() {
		// A new popup and adapter are built on each call, so the rows always reflect the current
		// list.
		final PopupWindow window = new PopupWindow(this);
		View view = getLayoutInflater()
				.inflate(R.layout.listview_invoice, null);
		window.setContentView(view);
		ListView lv = (ListView) view.findViewById(R.id.lv_listview_invoice);
		lv.setAdapter(new lvAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PublicMethod.closeInput(InvoiceActivity.this);
				// Position 0 is the prepended new-header entry. It puts the screen into unsaved
				// mode and resets fp_type.
				if (position == 0) {
					is_save_input = false;
					tv_bc_invoice_act.setVisibility(View.VISIBLE);
					tv_qx_invoice_act.setVisibility(View.VISIBLE);
					fp_type = "不开发票";
					window.dismiss();
				} else {
					is_save_input = true;
					tv_bc_invoice_act.setVisibility(View.GONE);
					tv_qx_invoice_act.setVisibility(View.GONE);
					// Saved headers fill the field and become the returned value directly.
					fp_type = list.get(position);
					et_head_invoice_act.setText(fp_type);
					window.dismiss();
				}
			}
		});
		window.setWidth(et_head_invoice_act.getWidth());
		// Height is one field height per entry. Example: a 40px field with 4 entries gives a 160px
		// popup.
		window.setHeight(et_head_invoice_act.getHeight() * list.size());
		// A non-null background lets outside touches dismiss the window, together with
		// setOutsideTouchable.
		window.setBackgroundDrawable(new BitmapDrawable());
		// A non-focusable popup leaves focus on the activity's views while the list stays
		// touchable.
		window.setFocusable(false);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		// Anchored directly under the header field, offset 1px down.
		window.showAsDropDown(et_head_invoice_act, 0, 1);
	}

	/**
	 * Each row is a new TextView with the secondary font color, fontSize text and paddingTop top
	 * padding.
	 */
	class lvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(InvoiceActivity.this);
			tv.setText(list.get(position));
			tv.setTextColor(getResources().getColor(R.color.font_color_second));
			tv.setTextSize(fontSize);
			tv.setPadding(0, paddingTop, 0, 0);
			return tv;
		}

	}
}
