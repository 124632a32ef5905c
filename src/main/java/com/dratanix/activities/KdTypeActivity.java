/*
 * Shows a logo and a grid of delivery type names from the caller, lets the user pick one, and
 * returns it as "kd_type" with result code 1. select_type is shared by the adapter and the
 * item-click listener. The adapter gives the first row it builds a selected default through the
 * one-shot temp flag. A tap then restyles every visible child and records the tapped name. The
 * image loader is configured in onCreate and released in onStop.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.R;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class KdTypeActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back_public_tt;
	private TextView tv_title_public_tt;
	private NoScrollGridView gv_kdtype_activity;
	private String select_type = "";
	/**
	 * One-shot flag: true only until the first getView call marks its row as selected.
	 */
	private boolean temp = true;
	private String logo = "";
	private ImageView iv_kdtype_activity;

	private List<String> list;

	private AbImageLoader mAbImageLoader = null;
	private Button btn_submit_kdt_act;

	/**
	 * The context is cast to Activity and the list to ArrayList, so other types throw
	 * ClassCastException.
	 */
	public static void ToMe(Context context, int requestCode,
			List<String> list, String logo) {
		Intent it = new Intent(context, KdTypeActivity.class);
		it.putStringArrayListExtra("list", (ArrayList<String>) list);
		it.putExtra("logo", logo);
		((Activity) context).startActivityForResult(it, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kdtype);
		list = getIntent().getStringArrayListExtra("list");
		logo = getIntent().getStringExtra("logo");

		mAbImageLoader = AbImageLoader.getInstance(this);
		// Asks the loader for images of about 60dp by 60dp before the logo is displayed.
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(this, 60));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(this, 60));

		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		iv_kdtype_activity = (ImageView) findViewById(R.id.iv_kdtype_activity);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		gv_kdtype_activity = (NoScrollGridView) findViewById(R.id.gv_kdtype_activity);
		btn_submit_kdt_act = (Button) findViewById(R.id.btn_submit_kdt_act);

		iv_back_public_tt.setOnClickListener(this);
		btn_submit_kdt_act.setOnClickListener(this);

		tv_title_public_tt.setText("快递选择");

		gv_kdtype_activity.setAdapter(new GvAdapter());
		gv_kdtype_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				select_type = list.get(position);
				// Children are matched to positions by index, so the visible child at index i is
				// treated as position i. The tapped child gets the selected background and check
				// icon; all others get the plain look.
				for (int i = 0; i < parent.getChildCount(); i++) {
					View view1 = parent.getChildAt(i);
					if (i == position) {
						view1.setBackgroundResource(R.drawable.btn_addcart_shape);
						view1.findViewById(R.id.iv_item_pt_act).setVisibility(
								View.VISIBLE);
					} else {
						view1.setBackgroundResource(R.drawable.shape_gv1_item_bg);
						view1.findViewById(R.id.iv_item_pt_act).setVisibility(
								View.GONE);
					}
				}
			}
		});

		// Loads the logo URL given by the caller into the header image.
		mAbImageLoader.display(iv_kdtype_activity, logo);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the loader whenever the activity stops.
		mAbImageLoader.release();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back_public_tt) {
			finish();
		} else if (v.getId() == R.id.btn_submit_kdt_act) {
			Intent result = new Intent();
			result.putExtra("kd_type", select_type);
			setResult(1, result);
			finish();
		}
	}

	class GvAdapter extends BaseAdapter {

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
			// Recycled row views are reused, and only inflated when none is offered.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_gv_pt_act, null);
			}
			TextView tv_item_pt_act = (TextView) AbViewHolder.get(convertView,
					R.id.tv_item_pt_act);
			tv_item_pt_act.setText(list.get(position));

			// Only the first getView call enters this branch. Its row gets the selected style and
			// its name becomes the default selection.
			if (temp) {
				convertView.setBackgroundResource(R.drawable.btn_addcart_shape);
				convertView.findViewById(R.id.iv_item_pt_act).setVisibility(
						View.VISIBLE);
				select_type = list.get(position);
				temp = false;
			}

			return convertView;
		}
	}
}
