/*
 * Shows a two-pane category browser: a left list of categories and a right list of their entries
 * with a banner image, both filled from the Cates/index endpoint. lazyLoad sets up the image
 * loader and requests with an empty id, which fills both panes. Tapping a left row requests with
 * that category's id, which refreshes only the right pane and the banner. cur_item marks the
 * highlighted left row and is read by the adapter when rows are bound, while dismiss_item turns
 * tap positions into on-screen child indexes. A tap on the search bar opens or closes the shared
 * search menu held in Constant.
 */
package com.dratanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.activities.MainActivity;
import com.dratanix.adapter.FenLeiListAdapter;
import com.dratanix.models.FenLei;
import com.dratanix.models.FenLeiList;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;
import com.dratanix.view.NoScrollListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FenLeiFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * One shared instance for all calls to getnewInstance, created on the first call; later calls
	 * reuse it and overwrite its position argument.
	 */
	private static FenLeiFragment fl;
	private AbImageLoader mAbImageLoader = null;
	private RelativeLayout rv_mainhome_search;
	private ListView lv_fl_fg;
	private NoScrollListView lv_fl_right_fg;
	private List<FenLei> list;
	private LvAdapter adapter;
	private int cur_item = 0;// 左侧标签选择的item
	private ImageView top_iv_left, top_iv_right, iv_fl_right_fg;
	private TextView tv_top_hotsearch;
	private FenLeiListAdapter fl_adapter;
	private List<FenLeiList> fl_list;
	private int dismiss_item = 0;// 首个可见item

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.e("fenleifragment---onCreateView");
		View view = inflater.inflate(R.layout.fragment_fenlei, container,
				false);
		tv_top_hotsearch = (TextView) view.findViewById(R.id.tv_top_hotsearch);
		top_iv_left = (ImageView) view.findViewById(R.id.top_iv_left);
		top_iv_right = (ImageView) view.findViewById(R.id.top_iv_right);
		rv_mainhome_search = (RelativeLayout) view
				.findViewById(R.id.rv_mainhome_search);
		iv_fl_right_fg = (ImageView) view.findViewById(R.id.iv_fl_right_fg);
		lv_fl_fg = (ListView) view.findViewById(R.id.lv_fl_fg);
		lv_fl_right_fg = (NoScrollListView) view
				.findViewById(R.id.lv_fl_right_fg);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.e("fenleifragment---onActivityCreated");
		top_iv_left.setOnClickListener(this);
		top_iv_right.setOnClickListener(this);
		rv_mainhome_search.setOnClickListener(this);
		iv_fl_right_fg.setOnClickListener(this);

		// Both pane lists start empty and are refilled in place by getData, so the adapters bound
		// here keep pointing at them.
		list = new ArrayList<FenLei>();
		fl_list = new ArrayList<FenLeiList>();
		adapter = new LvAdapter();
		lv_fl_fg.setAdapter(adapter);
		fl_adapter = new FenLeiListAdapter(getActivity(), fl_list);
		lv_fl_right_fg.setAdapter(fl_adapter);

		lv_fl_fg.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				dismiss_item = firstVisibleItem;
			}
		});

		lv_fl_fg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Requests the tapped category's entries, then repaints the visible rows at once,
				// using the first visible position to find the tapped child; cur_item keeps the
				// choice for rows bound later.
				getData(list.get(position).getId());
				cur_item = position;
				for (int i = 0; i < parent.getChildCount(); i++) {
					View view1 = parent.getChildAt(i);
					if (i == position - dismiss_item) {
						view1.setBackgroundResource(R.drawable.bg_ck_item_lv_fl);
					} else {
						view1.setBackgroundResource(R.color.bg_base);
					}
				}
			}
		});
	}

	public static FenLeiFragment getnewInstance(int position) {
		if (fl == null)
			fl = new FenLeiFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		fl.setArguments(b);
		return fl;
	}

	private void getData(String id) {
		L.e("fenleifragment---getData");
		// 请求数据
		AbHttpUtil mAbHttpUtil = ((MainActivity) getActivity()).getHttpUtil();

		// The host must be a MainActivity; the URL ends with the id, so an empty id asks for the
		// left list as well.
		mAbHttpUtil.get(getUrl(id), new AbStringHttpResponseListener() {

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
					// Both keys are read before the errorCode check. If message is absent, a
					// JSONException goes to the catch block and no toast is shown.
					String message = object.getString("message");
					String banner = object.optString("banner");
					// Proceeds only when errorCode equals the string "1"; otherwise the server's
					// message is shown.
					if (object.get("errorCode").equals("1")) {
						if (id.equals(""))// 左侧数据，点击则不更新左侧数据
						{
							// Rebuilds the left pane from left_list, parsing each element into a
							// FenLei with Gson.
							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							if (list == null)
								list = new ArrayList<FenLei>();
							else
								list.clear();
							JsonArray ja = parser.parse(content)
									.getAsJsonObject()
									.getAsJsonArray("left_list");
							Type type = new TypeToken<FenLei>() {
							}.getType();
							for (int i = 0; i < ja.size(); i++) {
								JsonElement je = ja.get(i);
								FenLei fl = gson.fromJson(je, type);
								list.add(fl);
							}
							cur_item = 0; // the right side below is the first category's
							adapter.notifyDataSetChanged();
						}

						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						if (fl_list == null)
							fl_list = new ArrayList<FenLeiList>();
						else
							fl_list.clear();
						// center_list replaces the right pane's entries both for the empty-id
						// request and for a category request.
						JsonArray ja = parser.parse(content).getAsJsonObject()
								.getAsJsonArray("center_list");
						Type type = new TypeToken<FenLeiList>() {
						}.getType();
						for (int i = 0; i < ja.size(); i++) {
							JsonElement je = ja.get(i);
							FenLeiList fl = gson.fromJson(je, type);
							fl_list.add(fl);
						}
						L.i("获取的数据" + fl_list.toString());
						// Needs mAbImageLoader, which lazyLoad creates before it calls getData; a
						// missing banner key gives an empty string from optString.
						mAbImageLoader.display(iv_fl_right_fg, banner);
						// Scrolls the right list to its top before the new entries are handed to
						// its adapter.
						lv_fl_right_fg.setSelection(0);
						fl_adapter.updateList(fl_list);
					} else {
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					L.e(e.toString());
				}
			}
		});
	}

	private String getUrl(String id) {
		// For id "12" this gives the base URL plus Cates/index/12; an empty id leaves a trailing
		// slash.
		return MyApplication.getInstance().getBase_Url() + "Cates/index" + "/"
				+ id;
	}

	/**
	 * 功 能：内部类,定义LvAdapter extends BaseAdapter实现ListView数据的适配器
	 * 
	 */
	class LvAdapter extends BaseAdapter {

		// 定义拆入子条目的数目
		@Override
		public int getCount() {
			// Guards against a null list by reporting no rows.
			return list != null ? list.size() : 0;
		}

		// 获得某一位置的数据
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		// 获得唯一标识
		@Override
		public long getItemId(int position) {
			return position;
		}

		// 获取View在屏幕上进行渲染
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 动态加载条目布局文件
			if (null == convertView) {
				convertView = getLayoutInflater(null).inflate(
						R.layout.item_lv_fenleifragment, null);
			}
			TextView cb_item_lv_flfg = AbViewHolder.get(convertView,
					R.id.cb_item_lv_flfg);
			LinearLayout ll_item_lv_flfg = AbViewHolder.get(convertView,
					R.id.ll_item_lv_flfg);
			// A recycled row may carry a highlight, so every non-selected row is reset. The
			// selected row is highlighted below, whichever view it is bound to.
			if (position != cur_item)
				ll_item_lv_flfg.setBackgroundResource(R.color.bg_base);
			// Highlights the selected row, row 0 before any category has been tapped.
			if (position == cur_item) {
				ll_item_lv_flfg
						.setBackgroundResource(R.drawable.bg_ck_item_lv_fl);
			}
			cb_item_lv_flfg.setText(list.get(position).getCatename());
			return convertView;
		}
	}

	@Override
	protected void lazyLoad() {
		L.e("fenleifragment---lazyLoad");

		// 初始化图片下载类
		mAbImageLoader = AbImageLoader.getInstance(getActivity());
		// 设置加载图片的长和宽
		mAbImageLoader
				.setDesiredWidth(DisplayUtils.dip2px(getActivity(), 450));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(getActivity(), 160));
		// Shows the stored hot search text only when it is non-empty, keeping the layout's own
		// text otherwise.
		if (!Constant.HotSearch.equals("")) {
			tv_top_hotsearch.setText(Constant.HotSearch);
		}
		// The empty id loads the left categories and the first set of right entries.
		getData("");
	}

	@Override
	public void onClick(View v) {
		// Only the search bar has a case, so taps on the other views registered in
		// onActivityCreated do nothing here.
		switch (v.getId()) {
		case R.id.rv_mainhome_search:
			// The search menu is built by MainActivity on first use and kept in Constant; closing
			// it clears that reference, so the next tap builds it again.
			if (Constant.mSearchMenu == null) {
				Constant.mSearchMenu = ((MainActivity) getActivity())
						.setSearchMenu();
			}
			if (Constant.mSearchMenu.isMenuShowing()) {
				Constant.mSearchMenu.showContent();
				Constant.mSearchMenu = null;
			} else {
				Constant.mSearchMenu.showMenu();
			}
			break;
		}
	}

	@Override
	protected void Refresh() {
		L.e("fenleifragment---Refresh");
		// Releases the right pane adapter only if onActivityCreated has created it.
		if (fl_adapter != null)
			fl_adapter.release();
	}

	@Override
	public void onStop() {
		super.onStop();
		L.e("fenleifragment---onStop");
	}
}
