/*
 * Shows a server-fetched list of help entries and lets the user open one entry's HTML content in
 * place of the list. ToMe starts the screen with an id and a title; onCreate reads them, wires the
 * back button and list clicks, and then calls getData. getData sends a GET request, checks
 * errorCode, fills list with HelpDetail objects from the "data" array, and binds LvAdapter. The
 * is_detail flag is shared by the list click and the back button: while it is true, back brings
 * the list back instead of finishing the activity.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.models.HelpDetail;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The title field is overwritten in onCreate with the "title" extra, which is null if the caller
 * did not supply one.
 */
public class HelpDetalActivity extends Activity {

	private ImageView iv_back_public_tt;
	private TextView tv_title_public_tt;
	private TextView tv_detail_hd_act;
	private ListView lv_hd_act;
	private List<HelpDetail> list;
	private String id;
	private String title = "";
	private boolean is_detail = false;

	private AbHttpUtil mAbHttpUtil;

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public static void ToMe(Context context, String id, String title) {
		Intent hd = new Intent(context, HelpDetalActivity.class);
		hd.putExtra("id", id);
		hd.putExtra("title", title);
		((Activity) context).startActivity(hd);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpdetail);
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_detail_hd_act = (TextView) findViewById(R.id.tv_detail_hd_act);
		lv_hd_act = (ListView) findViewById(R.id.lv_hd_act);

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// The timeout is set on the helper before getData issues the request.
		mAbHttpUtil.setTimeout(10000);

		iv_back_public_tt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While a detail is shown, back only makes the list visible again and restores the
				// screen title. The detail text view keeps its last content.
				if (is_detail) {
					lv_hd_act.setVisibility(View.VISIBLE);
					tv_title_public_tt.setText(title);
					is_detail = false;
				} else {
					finish();
				}
			}
		});

		tv_title_public_tt.setText(title);

		lv_hd_act.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly, because LvAdapter builds its rows from that same
				// list in the same order.
				is_detail = true;
				tv_title_public_tt.setText(list.get(position).getTitle());
				tv_detail_hd_act.setText(Html.fromHtml(list.get(position)
						.getContent()));
				// INVISIBLE hides the list but keeps its space in the layout.
				lv_hd_act.setVisibility(View.INVISIBLE);
			}
		});

		getData();
	}

	/**
	 * The id is appended as the last path segment. For example, id "7" gives the base URL followed
	 * by "Publics/helpList/7".
	 */
	private String getUrl() {
		return MyApplication.getInstance().getBase_Url() + "Publics/helpList/"
				+ id;
	}

	private void getData() {
		mAbHttpUtil.get(getUrl(), new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				L.i("start get data helpDetal");
			}

			@Override
			public void onFinish() {
				L.i("finish get data helpDetal");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data helpDetal");
				Toast.makeText(HelpDetalActivity.this, "获取失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data helpDetal");
				try {
					JSONObject jo = new JSONObject(content);
					// Only errorCode "1" counts as success. Any other value shows the server's
					// message and returns before list or the adapter is touched. A missing
					// errorCode or message key throws JSONException, which is caught below.
					if (jo.getString("errorCode").equals("1")) {
						// list is created on the first successful load and cleared on later ones,
						// so repeated loads do not pile up entries.
						if (list == null) {
							list = new ArrayList<HelpDetail>();
						} else {
							list.clear();
						}
					} else {
						Toast.makeText(HelpDetalActivity.this, jo.getString("message"), Toast.LENGTH_SHORT)
								.show();
						return;
					}
					Gson gson = new Gson();
					JsonParser parser = new JsonParser();
					// The same body is parsed a second time with Gson so that each array element
					// can be mapped straight onto HelpDetail.
					JsonArray ja = parser.parse(content).getAsJsonObject()
							.getAsJsonArray("data");
					// The TypeToken resolves to the plain HelpDetail type and is used for every
					// element.
					Type type = new TypeToken<HelpDetail>() {
					}.getType();
					HelpDetail t;
					JsonElement je;
					for (int i = 0; i < ja.size(); i++) {
						je = ja.get(i);
						t = gson.fromJson(je, type);
						list.add(t);
					}
					// A fresh adapter is set after each successful load so the list shows the
					// rebuilt list.
					lv_hd_act.setAdapter(new LvAdapter());
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HelpDetalActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Rows are read from the activity's list field. getItem and getItemId both return the position
	 * rather than the HelpDetail.
	 */
	class LvAdapter extends BaseAdapter {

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
			// A new TextView is built for every row and convertView is ignored. Each row shows
			// only the entry title, with 15dp padding on all sides.
			TextView tv = new TextView(HelpDetalActivity.this);
			tv.setText(list.get(position).getTitle());
			tv.setTextSize(16);
			int padding = DisplayUtils.dip2px(HelpDetalActivity.this, 15);
			tv.setPadding(padding, padding, padding, padding);
			return tv;
		}

	}

}
