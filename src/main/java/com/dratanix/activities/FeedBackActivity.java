/*
 * Loads a list of feedback type strings from the server each time the activity resumes, lets the
 * user pick one from a drop-down popup, and posts the typed content and contact with the chosen
 * type. getData fills list and calls setType(0), and setType stores the chosen index as the
 * 1-based cur_select. showpopupwindow and lvAdapter read cur_select to leave the shown type out of
 * the popup. check copies the two text fields into content and contact, and submit sends those
 * values with cur_select. The type view gets its click listener only after a successful load, so
 * list is non-null whenever the popup opens.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dratanix.utils.L;
import com.dratanix.utils.UtilHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity implements OnClickListener {
	private TextView tv_right_public_tt, tv_title_public_tt,tv_lx_fb_act;
	private ImageView iv_back_public_tt;
	private EditText et_nr_fb_act, et_lxfs_fb_act;
	private LinearLayout ll_fb_act;

	private AbHttpUtil mAbHttpUtil;
	private List<String> list;
	/**
	 * 1-based type number sent as "type"; setType keeps it equal to the shown list index plus one.
	 */
	private int cur_select = 1;
	/**
	 * Filled by check() and read by submit(), so submit must follow a passing check.
	 */
	private String content = "", contact = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		findViews();
		setListener();
		tv_title_public_tt.setText("\u610f\u89c1\u53cd\u9988");
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen reloads the types and resets the
		// selection to the first one.
		getData();
	}

	private void getData() {
		String url = MyApplication.getInstance().getBase_Url()
				+ "Publics/getTips/20";
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				L.i("start get data feedback");
			}

			@Override
			public void onFinish() {
				L.i("finish get data feedback");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data feedback");
				Toast.makeText(FeedBackActivity.this, "\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data feedback");
				// after getting data, bind it
				try {
					JSONObject object = new JSONObject(content);
					// Only errorCode "1" is treated as success; any other code shows the server's
					// message and leaves the list as it was.
					if (object.getString("errorCode").equals("1")) {
						JSONArray data = object.getJSONArray("data");
						// The list is reused and cleared rather than appended to, since this
						// handler runs again on every resume.
						if (list == null) {
							list = new ArrayList<String>();
						} else {
							list.clear();
						}
						for (int i = 0; i < data.length(); i++) {
							list.add(data.getString(i));
						}

						// The popup becomes reachable only here, after list holds the loaded
						// types.
						tv_lx_fb_act.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showpopupwindow();
							}
						});

						// Shows the first type by default; this needs data to hold at least one
						// entry.
						setType(0);
					} else {
						Toast.makeText(FeedBackActivity.this,
								object.getString("message"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FeedBackActivity.this, "\u83b7\u53d6\u5931\u8d25",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	private void setType(int position) {
		tv_lx_fb_act.setText(list.get(position));
		// For example, picking list index 2 gives cur_select 3, which submit sends as the type.
		cur_select = 1 + position;
	}

	private void showpopupwindow() {
		final PopupWindow window = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_lv_feedback,
				null);
		window.setContentView(view);
		ListView lv = (ListView) view.findViewById(R.id.lv_item_lv_fb);
		lv.setAdapter(new lvAdapter());
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the popup list skips the currently shown type
				setType(position < cur_select - 1 ? position : position + 1);
				window.dismiss();
			}
		});

		// Popup height is the row container's height times list.size(), e.g. 50 px and 4 types
		// give 200 px.
		window.setWidth(ll_fb_act.getWidth());
		window.setHeight(ll_fb_act.getHeight() * list.size());
		// A background drawable is set so that outside touches, enabled below, can dismiss the
		// popup.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(false);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.showAsDropDown(ll_fb_act, 0, 0);
	}

	/**
	 * Hides the currently shown type (list index cur_select - 1); rows before it show their own
	 * index, the rest the next one, so a single type gives an empty popup.
	 */
	class lvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row fewer than list, because the currently shown type is left out.
			return list.size() - 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row position itself, not the type string.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(FeedBackActivity.this);
			// With list [A,B,C,D] and cur_select 2 (B shown), rows 0, 1 and 2 display A, C and D.
			tv.setText(list.get(position < cur_select - 1 ? position : position + 1));
			tv.setTextColor(getResources().getColor(
					R.color.font_color_second));
			tv.setTextSize(18);
			tv.setPadding(0, 15, 0, 15);
			tv.setGravity(Gravity.CENTER);
			return tv;
		}

	}

	private void findViews() {
		tv_right_public_tt = (TextView) findViewById(R.id.tv_right_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_lx_fb_act = (TextView) findViewById(R.id.tv_lx_fb_act);
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		et_nr_fb_act = (EditText) findViewById(R.id.et_nr_fb_act);
		et_lxfs_fb_act = (EditText) findViewById(R.id.et_lxfs_fb_act);
		ll_fb_act = (LinearLayout) findViewById(R.id.ll_fb_act);
	}

	private void setListener() {
		tv_right_public_tt.setOnClickListener(this);
		tv_right_public_tt.setText("\u63d0\u4ea4");
		tv_right_public_tt.setVisibility(View.VISIBLE);
		iv_back_public_tt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_public_tt:
			finish();
			break;
		case R.id.tv_right_public_tt:
			// Submission happens only when check() accepts both fields.
			if (check()) {
				submit();
			}
			break;

		default:
			break;
		}
	}

	private boolean check() {
		boolean temp = true;
		String message = "";

		content = et_nr_fb_act.getText().toString();
		contact = et_lxfs_fb_act.getText().toString();

		// The checks run in order and only the first failure is toasted: empty content, then empty
		// contact, then a contact that is neither a valid phone number nor a valid email.
		if (content.equals("")) {
			temp = false;
			message = "\u8bf7\u586b\u5199\u53cd\u9988\u5185\u5bb9\uff01";
		} else if (contact.equals("")) {
			temp = false;
			message = "\u8bf7\u586b\u5199\u8054\u7cfb\u65b9\u5f0f\uff01";
		} else if (!contact.equals("")
				&& !UtilHelper.isPhoneNumberValid(contact)
				&& !UtilHelper.isEmail(contact)) {
			temp = false;
			message = "\u8bf7\u586b\u5199\u6b63\u786e\u7684\u8054\u7cfb\u65b9\u5f0f\uff01";
		}

		if (temp == false) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		return temp;
	}

	private void submit() {
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", Constant.uid);
		// cur_select is sent as its decimal string, e.g. "3".
		params.put("type", cur_select + "");
		params.put("content", content);
		params.put("contact", contact);
		String url = MyApplication.getInstance().getBase_Url()
				+ "User/feedBack";
		// Only onSuccess acts: it toasts the response's message and closes the screen without
		// reading errorCode, while a network failure leaves the screen open with no message.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					Toast.makeText(FeedBackActivity.this,
							object.getString("message"), Toast.LENGTH_SHORT)
							.show();
					FeedBackActivity.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

}
