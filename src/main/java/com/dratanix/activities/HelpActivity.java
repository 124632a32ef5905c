/*
 * Loads help categories from the server and lists each category name as a row; tapping a row opens
 * HelpDetalActivity with that entry's id and name. onCreate sets up the title bar and starts
 * getData, whose success handler fills listdata and only then attaches LvAdapter. Because no
 * adapter exists before that, the item click listener reads listdata by position only once rows
 * are shown.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.models.Help;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends Activity {

	private ImageView iv_back_public_tt;
	private TextView tv_title_public_tt;
	private ListView lv_help_activity;

	private AbHttpUtil mAbHttpUtil;
	private List<Help> listdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		lv_help_activity = (ListView) findViewById(R.id.lv_help_activity);

		iv_back_public_tt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_public_tt.setText("帮助信息");

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 设置超时
		mAbHttpUtil.setTimeout(10000);

		getData();

		lv_help_activity.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows exist only after listdata is filled, so the position indexes the same entry
				// the adapter displays.
				HelpDetalActivity.ToMe(HelpActivity.this, listdata.get(position).getId(), listdata.get(position).getCatename());
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void getData() {
		String base_url = MyApplication.getInstance().getBase_Url();
		mAbHttpUtil.get(base_url+"Publics/help",
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						L.i("start get data help");
					}

					@Override
					public void onFinish() {
						L.i("finish get data help");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						L.i("success get data help");
						try {
							JSONObject jsonObject = new JSONObject(content);
							String errorCode = jsonObject.getString("errorCode");
							// Only errorCode "1" replaces the list; any other code shows the
							// server's message field, and a JSON error is only printed, with no
							// toast.
							if (errorCode.equals("1")) {
								// Created on the first load and cleared on later ones, so repeated
								// loads do not duplicate rows.
								if (listdata==null) {
									listdata = new ArrayList<Help>();
								}else {
									listdata.clear();
								}
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								JsonObject jsonObject2 = parser.parse(content).getAsJsonObject();
								JsonArray array = jsonObject2.getAsJsonArray("data");
								// Each element of the "data" array is mapped by Gson to one Help
								// object, in response order.
								Type listType = new TypeToken<Help>() {
								}.getType();
								for (int i = 0; i < array.size(); i++) {
									JsonElement element = array.get(i);
									Help help= gson.fromJson(element, listType);
									listdata.add(help);
								}
								// A new adapter is set after every successful load, so the
								// ListView redraws from the refilled list.
								lv_help_activity.setAdapter(new LvAdapter());
							}else {
								Toast.makeText(HelpActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						L.i("failure get data help");
						Toast.makeText(HelpActivity.this, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

				});

	}

	class LvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Help entry; the click listener reads listdata
			// directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new TextView on every call rather than reusing convertView; the size 16 is
			// in scaled pixels, and the padding is 15dp converted to pixels on all four sides.
			TextView textView = new TextView(HelpActivity.this);
			textView.setText(listdata.get(position).getCatename());
			textView.setTextSize(16);
			int dip2px = DisplayUtils.dip2px(HelpActivity.this, 15);
			textView.setPadding(dip2px, dip2px, dip2px, dip2px);
			return textView;
		}

	}

}
