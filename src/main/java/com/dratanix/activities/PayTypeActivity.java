/*
 * Receives the pay type names as a string list extra, shows them in a grid with the first drawn
 * cell preselected, and returns the current choice when the submit button is tapped. select_type
 * is written by the first getView call and by each grid tap, and read only when the result is
 * built. Callers start it through ToMe so the answer comes back to their onActivityResult.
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

import com.ab.util.AbViewHolder;
import com.dratanix.R;
import com.dratanix.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a grid of pay types and returns the chosen one as "pay_type" with result code 1, the
 * twin of KdTypeActivity.
 */
public class PayTypeActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back_public_tt;
	private TextView tv_title_public_tt;
	private NoScrollGridView gv_paytype_activity;
	private Button btn_submit_pt_act;
	/**
	 * Starts empty, so with an empty or null list the "pay_type" result is an empty string.
	 */
	private String select_type = "";
	/**
	 * True until the first getView call; that call marks its cell as chosen and clears the flag,
	 * so the preselection happens once per screen.
	 */
	private boolean temp = true;

	private List<String> list;

	/**
	 * The context must be an Activity and the list an ArrayList (or null, before Pay/stepOne has
	 * answered), because both are cast.
	 */
	public static void ToMe(Context context, int requestCode, List<String> list) {
		Intent it = new Intent(context, PayTypeActivity.class);
		it.putStringArrayListExtra("list", (ArrayList<String>) list);
		((Activity) context).startActivityForResult(it, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paytype);
		list = getIntent().getStringArrayListExtra("list");

		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		gv_paytype_activity = (NoScrollGridView) findViewById(R.id.gv_paytype_activity);
		btn_submit_pt_act = (Button) findViewById(R.id.btn_submit_pt_act);

		iv_back_public_tt.setOnClickListener(this);
		btn_submit_pt_act.setOnClickListener(this);

		tv_title_public_tt.setText("支付方式");

		gv_paytype_activity.setAdapter(new GvAdapter());
		gv_paytype_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				select_type = list.get(position);
				// Restyles every laid-out cell by comparing the child index with the adapter
				// position; the two match while the grid's first child is item 0.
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
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back_public_tt) {
			// No result: the order screen keeps its choice.
			finish();
		} else if (v.getId() == R.id.btn_submit_pt_act) {
			Intent result = new Intent();
			// Untapped, this is the first entry, highlighted when the grid was drawn.
			result.putExtra("pay_type", select_type);
			// Result code 1 tells the caller a type was confirmed; the caller reads the name from
			// the "pay_type" extra.
			setResult(1, result);
			finish();
		}
	}

	class GvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives an empty grid, so getView and the tap handler never index it.
			return list == null ? 0 : list.size();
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
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_gv_pt_act, null);
			}
			TextView tv_item_pt_act = (TextView) AbViewHolder.get(convertView,
					R.id.tv_item_pt_act);
			tv_item_pt_act.setText(list.get(position));

			// Whichever position is drawn first is styled as chosen and stored in select_type. For
			// a grid filled from the top that is item 0, the same outcome as a tap on it.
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
