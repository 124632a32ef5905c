/*
 * Shows a product's comments in a ListView, with a text view that appears while no comment list
 * has been given. setdata stores the list in list_data and attaches the inner adapter, which reads
 * that field on every call, so later calls change what the rows show. setdata uses the list view
 * from onCreateView, and rows use the image loader obtained in onActivityCreated.
 * setUserVisibleHint keeps isshow in step with the fragment's visibility hint.
 */
package com.dratanix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.R;
import com.dratanix.models.GoodsComment;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GoodsCommentFragment extends Fragment {

	private ListView lv_fg_gc;
	private LvAdapter adapter;
	private List<GoodsComment> list_data;
	private TextView tv_fg_gc;
	/**
	 * One loader for every row's avatar; it is set up in onActivityCreated and released in onStop.
	 */
	private AbImageLoader mAbImageLoader = null;// 图片加载对象
	/**
	 * Follows getUserVisibleHint: written in setUserVisibleHint and read in onResume.
	 */
	private boolean isshow = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_goodscomment, container,
				false);

		lv_fg_gc = (ListView) view.findViewById(R.id.lv_fg_gc);
		tv_fg_gc = (TextView) view.findViewById(R.id.tv_fg_gc);

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAbImageLoader = AbImageLoader.getInstance(getActivity());


		// Avatars are requested at 80dp square, converted to pixels for the current screen by
		// DisplayUtils.
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(getActivity(), 80));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(getActivity(), 80));

		// Row taps are received but do nothing.
		lv_fg_gc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isshow) {
			if (adapter == null) {
					adapter = new LvAdapter();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		L.i("可见");
		super.setUserVisibleHint(isVisibleToUser);
		// The hint is read back after super has stored it, so isshow always matches
		// getUserVisibleHint.
		if (this.getUserVisibleHint()) {
			isshow = true;
		} else {
			isshow = false;
		}

	}

	@Override
	public void onStop() {
		super.onStop();

		// The loader is released each time the fragment stops.
		mAbImageLoader.release();
	}

	/**
	 * Needs onCreateView to have run, since it uses lv_fg_gc. The first call creates and attaches
	 * the adapter, which reads the new list at once, so no notify is needed. Later calls attach
	 * the same adapter again and notify it. A null list is accepted: getCount then shows the
	 * placeholder text and reports zero rows.
	 */
	public void setdata(List<GoodsComment> list_data) {
		this.list_data = list_data;

		if (adapter == null) {
			adapter = new LvAdapter();
			lv_fg_gc.setAdapter(adapter);
			return;
		}
		lv_fg_gc.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Reads the outer list_data directly instead of holding its own copy.
	 */
	class LvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Besides counting, this toggles the placeholder. A null list shows it and gives 0
			// rows; any non-null list hides it, so an empty list shows neither rows nor the text.
			if (list_data == null) {
				tv_fg_gc.setText("暂无数据");
				tv_fg_gc.setVisibility(View.VISIBLE);
				return 0;
			} else {
				tv_fg_gc.setVisibility(View.GONE);
			}
			return list_data.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the comment at that position.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Recycled row views are reused; a new row is inflated only when none is passed in.
			if (arg1 == null) {
				arg1 = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_lv_fg_gc, null);
			}
			ImageView iv_head_item_lv_fg_gc = (ImageView) AbViewHolder.get(arg1,
					R.id.iv_head_item_lv_fg_gc);

			TextView tv_name_item_lv_fg_gc = (TextView) AbViewHolder.get(arg1,
					R.id.tv_name_item_lv_fg_gc);

			TextView tv_time_item_lv_fg_gc = (TextView) AbViewHolder.get(arg1,
					R.id.tv_time_item_lv_fg_gc);

			RatingBar rb_item_lv_fg_gc = (RatingBar) AbViewHolder.get(arg1,
					R.id.rb_item_lv_fg_gc);

			TextView tv_content_item_lv_fg_gc = (TextView) AbViewHolder.get(
					arg1, R.id.tv_content_item_lv_fg_gc);

			TextView tv_buyt_item_lv_fg_gc = (TextView) AbViewHolder.get(arg1,
					R.id.tv_buyt_item_lv_fg_gc);							

			// The avatar is loaded asynchronously from the comment's face URL into the row's image
			// view.
			mAbImageLoader.display(iv_head_item_lv_fg_gc, list_data.get(arg0)
					.getFaceurl());

			tv_name_item_lv_fg_gc.setText(list_data.get(arg0).getUname());

			// Both times are strings of Unix seconds, formatted in the device's default time
			// zone. A null or non-numeric value makes Long.parseLong throw NumberFormatException.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			// The seconds are multiplied by 1000 because Date takes milliseconds, e.g.
			// "1500000000" becomes 1500000000000L.
			Date date1 = new Date(Long.parseLong(list_data.get(arg0)
					.getCreate_time()) * 1000L);

			Date date2 = new Date(Long.parseLong(list_data.get(arg0)
					.getCompletion_time()) * 1000L);
		
			tv_time_item_lv_fg_gc.setText((sdf.format(date1)));
			// The creation time is shown alone, while the completion time gets a fixed label in
			// front.
			tv_buyt_item_lv_fg_gc.setText("购买时间："+(sdf.format(date2)));
			// Score is a number string, e.g. "4.0" gives four stars. null throws
			// NumberFormatException.
			rb_item_lv_fg_gc.setRating(Float.parseFloat(list_data.get(arg0)
					.getScore()));
			tv_content_item_lv_fg_gc.setText(list_data.get(arg0).getContents());

			return arg1;
		}

	}
}
