/*
 * Shows a read-only list of cart items received through an Intent. ToMe packs the list as a
 * parcelable array-list extra under "dingdan". onCreate reads the list back, shows the entry count
 * in the title bar and binds a ListAdapter that renders each item's logo, name and quantity. The
 * image loader is sized for 60dp thumbnails in onCreate and released in onStop.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.R;
import com.dratanix.models.GoodsOfCart;
import com.dratanix.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsBillActivity extends Activity implements View.OnClickListener {

	private List<GoodsOfCart> dingdan = null;

	private ImageView iv_back_public_tt;
	private TextView tv_title_public_tt;
	private TextView tv_right_public_tt;
	private ListView lv_goodsbill_act;

	private AbImageLoader mAbImageLoader = null;

	/**
	 * 打开商品清单页面
	 */
	public static void ToMe(Context context, List<GoodsOfCart> dingdan) {
		Intent jiesuan = new Intent(context, GoodsBillActivity.class);
		jiesuan.putParcelableArrayListExtra("dingdan",
				(ArrayList<? extends Parcelable>) dingdan);
		context.startActivity(jiesuan);
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mAbImageLoader.release();
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsbill);
		// The list must be present under the same "dingdan" key that ToMe uses, because size() is
		// called on it below.
		dingdan = getIntent().getParcelableArrayListExtra("dingdan");
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_right_public_tt = (TextView) findViewById(R.id.tv_right_public_tt);
		lv_goodsbill_act = (ListView) findViewById(R.id.lv_goodsbill_act);

		iv_back_public_tt.setOnClickListener(this);

		tv_title_public_tt.setText("商品清单");
		tv_right_public_tt.setVisibility(View.VISIBLE);
		// Counts list entries, not the sum of their quantities: two entries with num 3 and 1 show
		// "共2件".
		tv_right_public_tt.setText("共" + dingdan.size() + "件");

		mAbImageLoader = AbImageLoader.getInstance(this);
		// Sets the desired thumbnail size to 60dp, converted to pixels for this screen, in both
		// width and height.
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(this, 60));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(this, 60));

		lv_goodsbill_act.setAdapter(new ListAdapter());
	}

	/** (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back_public_tt) {
			finish();
		}
	}

	/**
	 * Reads dingdan directly by position, so the adapter reflects whatever the activity field
	 * holds.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dingdan.size();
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
			// Inflates a row only when there is no recycled view to reuse; the lookups below work
			// on either.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_lv_goodsbill, null);
			}
			ImageView iv_item_lv_gb = AbViewHolder.get(convertView,
					R.id.iv_item_lv_gb);
			TextView tv_name_item_lv_gb = AbViewHolder.get(convertView,
					R.id.tv_name_item_lv_gb);
			TextView tv_num_item_lv_gb = AbViewHolder.get(convertView,
					R.id.tv_num_item_lv_gb);
			mAbImageLoader.display(iv_item_lv_gb, dingdan.get(position)
					.getLogo());
			tv_name_item_lv_gb.setText(dingdan.get(position).getGoods_name());
			// Quantity is prefixed with "x", so num 3 shows "x3".
			tv_num_item_lv_gb.setText("x" + dingdan.get(position).getNum());
			return convertView;
		}
	}
}
