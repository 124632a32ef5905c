/*
 * Shows a user's saved goods in a list with an optional delete mode. The host passes the rows to
 * setdata; setIsDel turns on per-row check boxes backed by the parallel del flags. DoDel then
 * posts the checked ids to the server and removes those rows locally once the reply reports
 * success. Row taps toggle flags only while delete mode is on, and each row's cart and buy-now
 * buttons add its item to the cart through PublicMethod. The http client comes from the host
 * CollectGoodsActivity, and images load through a shared loader released in onStop.
 */
package com.dratanix.fragment;

import android.app.Fragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.activities.CollectGoodsActivity;
import com.dratanix.activities.MainActivity;
import com.dratanix.models.GoodsList;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.PublicMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectGoodsFragment extends Fragment {
	private AbHttpUtil mAbHttpUtil;
	private AbImageLoader mAbImageLoader;
	private boolean isdel = false;
	private List<GoodsList> listdata;
	private ListView lv_cg_frg;
	/**
	 * Check flag per row, index-aligned with listdata; it is non-null only while delete mode is
	 * on, so DoDel and row taps need setIsDel(true) to have run first.
	 */
	private List<Boolean> del;
	private int dismiss_item = 0;// 首个可见item
	private int position;

	public CollectGoodsFragment() {
	}

	public CollectGoodsFragment(int position) {
		super();
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collectgoods, container,
				false);
		lv_cg_frg = (ListView) view.findViewById(R.id.lv_cg_frg);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a CollectGoodsActivity, whose shared http client is reused for the
		// delete request.
		mAbHttpUtil = ((CollectGoodsActivity) getActivity()).getHttpUtil();

		// 初始化图片下载类
		mAbImageLoader = AbImageLoader.getInstance(getActivity());
		// 设置加载图片的长和宽
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(getActivity(), 130));
		mAbImageLoader
				.setDesiredHeight(DisplayUtils.dip2px(getActivity(), 130));

		lv_cg_frg.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Kept current so a tapped adapter position can be turned into a child index of
				// the list view.
				dismiss_item = firstVisibleItem;
			}
		});

		lv_cg_frg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isdel) {
					del.set(position, !del.get(position));
					// getChildAt counts only on-screen rows, so the adapter position is offset by
					// the first visible one: with row 3 at the top, tapping row 5 reads child 2.
					CheckBox tv = (CheckBox) parent.getChildAt(
							position - dismiss_item).findViewById(
							R.id.cb_item_lv_cg);
					tv.setChecked(del.get(position));

				}
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
		// 释放资源
		mAbImageLoader.release();
	}

	/**
	 * Replaces the shown data and binds a fresh adapter; an empty list hides the list view
	 * instead.
	 */
	public void setdata(List<GoodsList> listdata) {
		this.listdata = listdata;
		if (listdata.size() == 0) {
			lv_cg_frg.setVisibility(View.GONE);
		} else {
			lv_cg_frg.setVisibility(View.VISIBLE);
			if (lv_cg_frg != null) {
				// 通过调用setAdpater为ListView绑定数据
				lv_cg_frg.setAdapter(new LvAdapter());
			}
		}
	}

	public void setIsDel(boolean isdel) {
		this.isdel = isdel;
		if (isdel) {
			// One false flag per current row, so every check box starts cleared.
			del = new ArrayList<Boolean>();
			for (int i = 0; i < listdata.size(); i++)
				del.add(false);
		} else {
			del.clear();
			del = null;
		}
		// Rebinding makes getView redraw every row for the new mode.
		lv_cg_frg.setAdapter(new LvAdapter());
	}

	/**
	 * 删除收藏
	 */
	public void DoDel() {
		// 请求数据
		AbRequestParams params = new AbRequestParams();
		params.put("uid", Constant.uid);
		JSONArray data = new JSONArray();
		// Collects the ids of checked rows into a JSON array sent as the data field; with nothing
		// checked the array is empty.
		for (int i = 0; i < del.size(); i++) {
			if (del.get(i))
				data.put(listdata.get(i).getId());
		}
		params.put("data", data.toString());

		String url = MyApplication.getInstance().getBase_Url() + "User/delColt";
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 开始执行前
			@Override
			public void onStart() {

			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				Toast.makeText(getActivity(), "获取失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {

				JSONObject object;
				try {
					object = new JSONObject(content);
					// Rows are removed locally only on errorCode "1"; any other code shows the
					// server's message and keeps the list as it is.
					if (object.getString("errorCode").equals("1")) {
						deldata();
					} else {
						Toast.makeText(getActivity(),
								object.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 刷新data数据
	private void deldata() {
		// Removing shifts later entries left, so the scan restarts at 0 after each removal to keep
		// listdata and del aligned; with flags [true,false,true] it removes row 0, restarts,
		// passes the false, then removes the last, leaving one row.
		for (int i = 0; i < del.size();) {
			if (del.get(i)) {
				listdata.remove(i);
				del.remove(i);
				i = 0;
			} else
				i++;
		}
		if (listdata.size() == 0) {
			lv_cg_frg.setVisibility(View.GONE);
		} else {
			lv_cg_frg.setVisibility(View.VISIBLE);
			lv_cg_frg.setAdapter(new LvAdapter());
		}
	}

	/**
	 * 功 能：内部类,定义LvAdapter extends BaseAdapter实现ListView数据的适配器
	 * 
	 */
	class LvAdapter extends BaseAdapter {

		// 定义拆入子条目的数目
		@Override
		public int getCount() {
			return listdata.size();
		}

		// 获得某一位置的数据
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a GoodsList; getView reads listdata
			// directly.
			return position;
		}

		// 获得唯一标识
		@Override
		public long getItemId(int position) {
			return position;
		}

		// 获取View在屏幕上进行渲染
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// 动态加载条目布局文件
			if (null == convertView) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_lv_cg_frg, null);
			}
			CheckBox cb_item_lv_cg = AbViewHolder.get(convertView,
					R.id.cb_item_lv_cg);
			ImageView iv_logo_item_cg = AbViewHolder.get(convertView,
					R.id.iv_logo_item_cg);
			TextView tv_name_item_cg = AbViewHolder.get(convertView,
					R.id.tv_name_item_cg);
			TextView tv_sp_item_cg = AbViewHolder.get(convertView,
					R.id.tv_sp_item_cg);
			TextView tv_mp_item_cg = AbViewHolder.get(convertView,
					R.id.tv_mp_item_cg);
			TextView tv_buynum_item_cg = AbViewHolder.get(convertView,
					R.id.tv_buynum_item_cg);
			TextView tv_addcart_item_cg = AbViewHolder.get(convertView,
					R.id.tv_addcart_item_cg);
			TextView tv_buynow_item_cg = AbViewHolder.get(convertView,
					R.id.tv_buynow_item_cg);

			if (isdel) {
				cb_item_lv_cg.setVisibility(View.VISIBLE);
				// Restores the row's flag from del so a recycled view shows the right state.
				cb_item_lv_cg.setChecked(del.get(position));
			}

			mAbImageLoader.display(iv_logo_item_cg,
					listdata.get(position)
					.getLogo());

			tv_name_item_cg.setText(listdata.get(position)
					.getGoods_name());

			tv_sp_item_cg.setText("￥"
					+ listdata.get(position)
					.getSell_price());

			tv_mp_item_cg.setText("￥"
					+ listdata.get(position)
					.getMarket_price());
			// The strike-through is added to the paint's existing flags.
			tv_mp_item_cg.getPaint().setFlags(tv_mp_item_cg.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			tv_buynum_item_cg.setText("已有"
					+ listdata.get(position)
							.getBuy_num() + "人购买");

			// The position travels in the view's tag and the listener is set on every bind, so a
			// recycled row adds the item it now shows.
			tv_addcart_item_cg
					.setTag(position);
			tv_addcart_item_cg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("position----" + v.getTag());
					addcart((Integer) v.getTag());

				}
			});

			tv_buynow_item_cg.setTag(position);
			tv_buynow_item_cg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adds the item, opens the cart tab of MainActivity and closes the host
					// activity.
					addcart((Integer) v.getTag());
					MainActivity.ToMeChild(getActivity(), Constant.GOUWUCHE);
					getActivity().finish();
				}
			});
			return convertView;
		}
	}

	private void addcart(int position) {
		// Adds to the cart only when a uid is set; otherwise the tap does nothing.
		if (!(Constant.uid == null || Constant.uid.equals("")))
			PublicMethod.addCart(getActivity(), "1", listdata
					.get(position)
					.getItem_id(), "1");
	}

}
