/*
 * Shows the shopping cart and keeps it in step with either the server or the local cart database,
 * depending on whether Constant.uid holds a user id. getData decides the mode. Logged in, it sends
 * the local rows to Cart/index and renders the reply through getDataFromService. Logged out,
 * filldata and initdata group the local Cart rows by brand into a CartList. Every path ends in
 * adapter.updata followed by update, which redraws the footer. An is_lock of "0" counts as
 * selected everywhere here. In logged-out mode, Refresh writes Constant.cur_Nitivecart back to the
 * database.
 */
package com.dratanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.activities.FillOrderActivity;
import com.dratanix.activities.LoginActivity;
import com.dratanix.activities.MainActivity;
import com.dratanix.adapter.CartListAdapter;
import com.dratanix.db.dao.CartDao;
import com.dratanix.db.model.Cart;
import com.dratanix.models.CartList;
import com.dratanix.models.DataOfCart;
import com.dratanix.models.GoodsOfCart;
import com.dratanix.utils.Constant;
import com.dratanix.utils.L;
import com.dratanix.utils.UtilHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment with two bottom bars. rl_jiesuan_cart is the checkout bar and rl_bianji_cart is the
 * edit/delete bar. Which one shows follows isEdit, which the header text toggles between "编辑" and
 * "完成".
 */
public class GouWuCheFragment extends BaseFragment implements View.OnClickListener {

	TextView id_cart_rlyt1_tv2, tv_heji_cart, tv_login_cart;
	ListView lv_gwc_cart;
	RelativeLayout rl_bianji_cart, rl_jiesuan_cart, rl_cart_empty;
	LinearLayout ll_toast_cart;
	CheckBox cb_all_cart, cb_all_cart_js;
	Button btn_delete_cart, btn_guanzhu_cart, btn_jiesuan_cart;

	private AbHttpUtil mAbHttpUtil = null;
	private CartDao cartdao;
	private CartListAdapter adapter;
	/**
	 * The cart currently on screen. The handler, server replies and local edits all replace or
	 * mutate this one object, and the adapter is handed the same reference through updata.
	 */
	private CartList cartdata = null;
	/**
	 * Shared by getnewInstance, so every call returns the same fragment object and only its
	 * "position" argument changes.
	 */
	private static GouWuCheFragment gwc;
	/**
	 * Selected goods gathered by setDingdan just before they are handed to FillOrderActivity.
	 */
	private List<GoodsOfCart> dingdan = null;
	/**
	 * islogin is recomputed in getData from Constant.uid. isempty is passed to showEmpty.
	 * isvisiable is set by lazyLoad and cleared by Refresh, and it gates the reload in onResume.
	 */
	private boolean islogin = true, isempty = false, isvisiable = false;
	private boolean isEdit = false;// 是否处于编辑状态（默认否）

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.e("gouwuche---oncreateview");
		View view = inflater.inflate(R.layout.fragment_gouwuche, container,
				false);
		id_cart_rlyt1_tv2 = (TextView) view
				.findViewById(R.id.id_cart_rlyt1_tv2);
		tv_heji_cart = (TextView) view.findViewById(R.id.tv_heji_cart);
		tv_login_cart = (TextView) view.findViewById(R.id.tv_login_cart);
		lv_gwc_cart = (ListView) view.findViewById(R.id.lv_gwc_cart);

		rl_bianji_cart = (RelativeLayout) view
				.findViewById(R.id.rl_bianji_cart);
		rl_jiesuan_cart = (RelativeLayout) view
				.findViewById(R.id.rl_jiesuan_cart);
		rl_cart_empty = (RelativeLayout) view.findViewById(R.id.rl_cart_empty);
		ll_toast_cart = (LinearLayout) view.findViewById(R.id.ll_toast_cart);

		cb_all_cart = (CheckBox) view.findViewById(R.id.cb_all_cart);
		cb_all_cart_js = (CheckBox) view.findViewById(R.id.cb_all_cart_js);
		btn_delete_cart = (Button) view.findViewById(R.id.btn_delete_cart);
		btn_guanzhu_cart = (Button) view.findViewById(R.id.btn_guanzhu_cart);
		btn_jiesuan_cart = (Button) view.findViewById(R.id.btn_jiesuan_cart);
		
		// The cast requires the host activity to be MainActivity, otherwise a ClassCastException
		// is thrown. The cart shares that activity's HTTP client.
		mAbHttpUtil = ((MainActivity) getActivity()).getHttpUtil();

		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.e("gouwuche--onactivitycreated");
		id_cart_rlyt1_tv2.setOnClickListener(this);

		btn_delete_cart.setOnClickListener(this);
		btn_guanzhu_cart.setOnClickListener(this);
		btn_jiesuan_cart.setOnClickListener(this);

		cb_all_cart.setOnClickListener(this);
		cb_all_cart_js.setOnClickListener(this);

		tv_login_cart.setOnClickListener(this);

		// Keeps an existing cart across view recreation and otherwise starts with an empty one, so
		// update and isAllChecked never see a null cartdata or data list.
		if (cartdata == null) {
			cartdata = new CartList("", "", new ArrayList<DataOfCart>(), 0.0, "",
					new ArrayList<>());
		}
		// The adapter gets this fragment's handler so that row-level changes come back as
		// MSG_UPDATE or MSG_CHECKED messages.
		adapter = new CartListAdapter(getActivity(), cartdata, handler,
				mAbHttpUtil);
		lv_gwc_cart.setAdapter(adapter);
		adapter.updata(cartdata, islogin);
		update(cartdata);
	}



	@Override
	public void onResume() {
		super.onResume();
		L.e("gouwuche---onresume");
		// Reloads only while the tab is flagged visible by lazyLoad, so resuming with the cart tab
		// hidden does no work.
		if (isvisiable) {
			this.getData();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Handler,用于更新数据
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {

			System.out.println("gouwuche--handleMessage");
			// MSG_UPDATE only redraws. MSG_CHECKED also adopts the adapter's cart and re-derives
			// the edit-mode select-all box from the new per-item states.
			if (arg0.what == CartListAdapter.MSG_UPDATE)
			{
				update((CartList) arg0.obj);
			} else if (arg0.what == CartListAdapter.MSG_CHECKED) {
				cartdata = (CartList) arg0.obj;
				if (isAllChecked()) {
					cb_all_cart.setChecked(true);
				} else {
					cb_all_cart.setChecked(false);
				}
				update((CartList) arg0.obj);
			}
			return false;
		}
	});

	// 联网获取数据方法
	private void getDataFromService(String cookiesjson) {
		System.out.println("gouwuche--getDataFromService");
		// The local cart JSON is attached as "cookiedbs" only when non-empty, so a null or ""
		// argument posts no parameters.
		AbRequestParams params = new AbRequestParams();
		if (cookiesjson != null && !cookiesjson.equals("")) {
			params.put("cookiedbs", cookiesjson);
		}

		// Posts to Cart/index/<uid> from getUrl.
		mAbHttpUtil.post(getUrl(), params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				L.i("start get data gouwuche");
			}

			@Override
			public void onFinish() {
				L.i("finish get data gouwuche");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data gouwuche");
				Toast.makeText(getActivity(), "获取失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data gouwuche");
				if (!UtilHelper.isNullOrEmpty(content)) {
					Gson gson = new Gson();
					// Gson replaces cartdata on every non-empty reply, including error replies. On
					// errorCode "3" or any other code, the field still holds the reply even though
					// the list is not redrawn.
					cartdata = gson.fromJson(content, CartList.class);
					// 正常返回刷新
					if (cartdata.getErrorCode().equals("1")) {
						// 将本地购物车记录清空
						if (cartdata.getIs_clr().equals("1")) {
							// When is_clr is "1", the local rows are wiped on a background thread
							// along with the in-memory list. This means the next logged-in getData
							// finds no rows to send.
							new Thread(new Runnable() {
								@Override
								public void run() {
									CartDao cartDao = new CartDao(
											getActivity());
									cartDao.startWritableDatabase(false);
									cartDao.deleteAll();
									Constant.cur_Nitivecart.clear();
									cartDao.closeDatabase();
								}
							}).start();
						}
						isempty = false;
						adapter.updata(cartdata, islogin);
						update(cartdata);
					} else if (cartdata.getErrorCode().equals("3")) {
						// Code "3" means the server cart is empty. Only the empty view is shown,
						// and the adapter keeps its previous data.
						isempty = true;
					} else {
						// For any other code the raw response body is shown as the toast text.
						// isempty keeps whatever value it had before.
						Toast.makeText(getActivity(), content,
								Toast.LENGTH_SHORT).show();
					}
					showEmpty(isempty);
				} else {
					isempty = true;
					showEmpty(isempty);
				}

			}

		});
	}

	// 显示空购物车和数据方法
	public void showEmpty(boolean isempty) {
		L.e("gouwuche--showEmpty");
		// Guarded because this can run from getData before onCreateView has bound the views.
		if (rl_cart_empty != null) {
			if (isempty) {
				this.rl_cart_empty.setVisibility(View.VISIBLE);
				this.id_cart_rlyt1_tv2.setVisibility(View.GONE);
				// The login prompt inside the empty view appears only for logged-out users.
				// Leaving delete mode stops the adapter from showing delete selectors on an empty
				// list.
				if (islogin) {
					this.ll_toast_cart.setVisibility(View.GONE);
				} else {
					this.ll_toast_cart.setVisibility(View.VISIBLE);
				}
				if (adapter != null) {
					adapter.setIsChooseDel(false);
				}
			} else {
				this.rl_cart_empty.setVisibility(View.GONE);
				this.id_cart_rlyt1_tv2.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 更新购物车显示
	 * 
	 * @param cartdata
	 */
	public void update(CartList cartdata) {
		L.e("gouwuche--update");
		// Adopts the given cart as the fragment's own, so handler messages and server replies all
		// become the state later clicks act on.
		this.cartdata = cartdata;
		// An empty cart hides the checkout bar and the edit toggle and resets the toggle text, so
		// the next tap on it would enter edit mode.
		if (cartdata.getData().size() == 0) {
			rl_jiesuan_cart.setVisibility(View.GONE);
			id_cart_rlyt1_tv2.setText("编辑");
			id_cart_rlyt1_tv2.setVisibility(View.GONE);
		} else {
			if (!isEdit) {
				rl_jiesuan_cart.setVisibility(View.VISIBLE);
				id_cart_rlyt1_tv2.setVisibility(View.VISIBLE);
				tv_heji_cart.setText("合计:￥" + cartdata.getTotal());
				// num counts selected items across all brand groups. For example, groups with
				// [0,1] and [0] give "去结算(2)".
				int num = 0;
				for (int i = 0; i < cartdata.getData().size(); i++) {
					for (int j = 0; j < cartdata.getData().get(i).getGoods().size(); j++) {
						if (cartdata.getData().get(i).getGoods().get(j).getIs_lock()
								.equals("0")) {
							num++;
						}
					}
				}
				cb_all_cart_js.setChecked(this.isAllChecked());
				btn_jiesuan_cart.setText("去结算(" + num + ")");
			} else {
				rl_bianji_cart.setVisibility(View.VISIBLE);
				rl_jiesuan_cart.setVisibility(View.GONE);
				if (isAllChecked()) {
					cb_all_cart.setChecked(true);
				} else {
					cb_all_cart.setChecked(false);
				}
			}
		}
	}

	/**
	 * 获取url
	 * 
	 * @return url
	 */
	private String getUrl() {
		// For uid "42" this builds Base_Url + "Cart/index/42". An empty uid leaves the URL ending
		// in "Cart/index/".
		StringBuilder url = new StringBuilder();
		url.append(MyApplication.getInstance().getBase_Url()).append("Cart/index/")
				.append(Constant.uid);
		return url.toString();
	}

	/**
	 * Reuses the static instance when present and attaches a fresh Bundle each time.
	 */
	public static GouWuCheFragment getnewInstance(int position) {
		if (gwc == null) {
			gwc = new GouWuCheFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		gwc.setArguments(bundle);
		return gwc;
	}

	/**
	 * 底部全选联网
	 */
	private void updataCheckBoxJs(final String type) {
		L.e("gouwuche--updataCheckBoxJs");
		// type comes from onClick. It is "1" when the bottom box was checked and "0" when
		// unchecked.
		AbRequestParams params = new AbRequestParams();
		params.put("uid", Constant.uid);
		params.put("type", type);
		mAbHttpUtil.post(MyApplication.getInstance().getBase_Url() + "Cart/doChecks",
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						L.i("start get data gouwuchefragment");
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						L.i("start get data gouwuchefragment");
						Toast.makeText(getActivity(), "操作失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						System.out.println("成功---" + content);
						JSONObject object;
						try {
							object = new JSONObject(content);
							// Only errorCode "1" updates the model. Any other reply leaves the
							// cart and checkboxes unchanged without a message.
							if (object.get("errorCode").equals("1")) {
								JSONArray jarray = object
										.getJSONArray("subtotal");
								// Subtotals are assigned by position, so element i of "subtotal"
								// must belong to brand group i of cartdata.
								for (int i = 0; i < jarray.length(); i++) {
									cartdata.getData().get(i)
											.setSubtotal(Double
													.parseDouble(jarray
															.getString(i)));
								}
								cartdata.setTotal(Double.parseDouble(object
										.getString("total")));
								// The server's type is the inverse of local is_lock. Sending "1"
								// marks every item "0" (selected) locally, and sending "0" marks
								// every item "1".
								if (type.equals("1")) {
									setcheckboxall("0");
								} else {
									setcheckboxall("1");
								}
								adapter.updata(cartdata, islogin);
								update(cartdata);
							}
						} catch (JSONException e) {
							System.out.println("json---" + e.toString());
						}

					}
				});
	}

	/**
	 * Writes the same is_lock value to every item in every group. Subtotals and the total are not
	 * recomputed here.
	 */
	private void setcheckboxall(String type) {
		for (int i = 0; i < cartdata.getData().size(); i++) {
			for (int j = 0; j < cartdata.getData().get(i).getGoods().size(); j++) {
				cartdata.getData().get(i).getGoods().get(j).setIs_lock(type);
			}
		}
	}

	// 判断全选--如果全选返回true
	private boolean isAllChecked() {

		// all counts items and cur counts selected ones. Equal counts mean every item is selected,
		// so an empty cart also returns true (0 == 0).
		int all = 0;
		int cur = 0;
		for (int i = 0; i < cartdata.getData().size(); i++) {
			for (int j = 0; j < cartdata.getData().get(i).getGoods().size(); j++) {
				if (cartdata.getData().get(i).getGoods().get(j).getIs_lock()
						.equals("0")) {
					cur++;
				}
				all++;
			}
		}
		if ((cur - all) == 0) {
			return true;
		} else {
			return false;
		}

	}

	// 获取选中的item_id
	private List<String> getChecked() {
		// Returns item_ids in group-then-item order. These are the ids cartDel sends to the
		// server.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < cartdata.getData().size(); i++) {
			for (int j = 0; j < cartdata.getData().get(i).getGoods().size(); j++) {
				if (cartdata.getData().get(i).getGoods().get(j).getIs_lock()
						.equals("0")) {
					String s = cartdata.getData().get(i).getGoods().get(j)
							.getItem_id();
					list.add(s);
				}
			}
		}
		return list;
	}

	// 事件
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.id_cart_rlyt1_tv2:
			// 切换编辑状态
			if (id_cart_rlyt1_tv2.getText().toString().trim().equals("编辑")) {
				// Entering edit mode swaps the checkout bar for the delete bar and seeds the edit
				// select-all box from the current selection.
				isEdit = true;
				rl_bianji_cart.setVisibility(View.VISIBLE);
				rl_jiesuan_cart.setVisibility(View.GONE);
				id_cart_rlyt1_tv2.setText("完成");
				if (isAllChecked()) {
					cb_all_cart.setChecked(true);
				} else {
					cb_all_cart.setChecked(false);
				}
				adapter.setIsChooseDel(isEdit);
			} else {
				isEdit = false;
				rl_bianji_cart.setVisibility(View.GONE);
				rl_jiesuan_cart.setVisibility(View.VISIBLE);
				id_cart_rlyt1_tv2.setText("编辑");
				cb_all_cart_js.setChecked(cb_all_cart.isChecked());
				adapter.setIsChooseDel(isEdit);
				// Leaving edit mode while logged in re-reads the whole cart from the server rather
				// than recomputing locally.
				if (islogin) {
					getDataFromService(null);
				} else {
					// The choices made while editing count in the subtotals and the total.
					for (int i = 0; i < cartdata.getData().size(); i++)
						cartdata.getData().get(i).setNitiveSubtotal();
					cartdata.setNitiveTotal();
					adapter.updata(cartdata, islogin);
					update(cartdata);
				}
			}
			break;
		case R.id.cb_all_cart:// 编辑全选
			// Both branches send "0" (select all) when the box is now checked and "1" otherwise.
			// The change is applied locally only, with no server call.
			if (islogin) {
				String state = "";
				boolean temp1 = cb_all_cart.isChecked();
				if (temp1) {
					state += 0;
				} else {
					state += 1;
				}
				updataCheckBoxbj(state);
			} else {
				String state = "";
				boolean temp1 = cb_all_cart.isChecked();
				if (temp1) {
					state += 0;
				} else {
					state += 1;
				}
				updataCheckBoxbj(state);
			}

			break;
		// Logged-in deletes go through the server. Logged-out deletes edit cartdata and
		// Constant.cur_Nitivecart in memory.
		case R.id.btn_delete_cart:
			if (islogin) {
				cartDel();
			} else {
				cartNitiveDel();// 本地删除
			}

			break;
		case R.id.cb_all_cart_js:// 底部全选
			// Logged in, a checked box sends type "1" to the server. Logged out, it maps straight
			// to is_lock "0", the local selected value.
			if (islogin) {
				String type = "";
				boolean temp = cb_all_cart_js.isChecked();
				if (temp) {
					type += 1;
				} else {
					type += 0;
				}
				updataCheckBoxJs(type);
			} else {
				String type = "";
				boolean temp = cb_all_cart_js.isChecked();
				if (temp) {
					type += 0;
				} else {
					type += 1;
				}
				updateCheckBoxJs(type);
			}
			break;
		case R.id.btn_jiesuan_cart:
			// Checkout needs a user id. Without one it opens LoginActivity instead of the order
			// screen.
			if (Constant.uid != null && !Constant.uid.equals("")) {
				setDingdan();
				FillOrderActivity.ToMe(getActivity(), dingdan,
						"" + cartdata.getTotal());
			} else {
				Intent it1 = new Intent(getActivity(), LoginActivity.class);
				startActivity(it1);
			}
			break;
		case R.id.tv_login_cart:
			Intent it = new Intent(getActivity(), LoginActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilt on each checkout from the items whose is_lock is "0", in group order.
	 */
	private void setDingdan() {
		dingdan = new ArrayList<GoodsOfCart>();
		for (int i = 0; i < cartdata.getData().size(); i++) {
			for (int j = 0; j < cartdata.getData().get(i).getGoods().size(); j++) {
				if (cartdata.getData().get(i).getGoods().get(j).getIs_lock()
						.equals("0")) {
					dingdan.add(cartdata.getData().get(i).getGoods().get(j));
				}
			}
		}
	}

	// 本地删除
	private void cartNitiveDel() {
		// cur_b indexes brand groups. It only advances past a group that still has goods after its
		// selected items are removed.
		int cur_b = 0;
		while (cur_b < cartdata.getData().size()) {
			int cur_b_g_size = cartdata.getData().get(cur_b).getGoods().size();
			// 如果该分组商品列表已经为0，则将该分组也删除
			if (cur_b_g_size == 0) { // 删除后重置，重新开始
				// An empty group is removed and the scan restarts from the first group, which is
				// revisited harmlessly because its selected items are already gone.
				cartdata.getData().remove(cur_b);
				cur_b = 0;
				continue;
			}
			int cur_g = 0;
			while (cur_g < cur_b_g_size) {
				if (cartdata.getData().get(cur_b).getGoods().get(cur_g)
						.getIs_lock().equals("0")) {
					// After each removal the item scan restarts at index 0 and the size is
					// re-read, so removals never skip an item when later elements shift down.
					GoodsOfCart del = cartdata.getData().get(cur_b).getGoods().remove(cur_g);
					cur_g = 0; // 每次删除一个商品就重新遍历一次
					cur_b_g_size = cartdata.getData().get(cur_b).getGoods()
							.size();
					// The deleted goods' local row, matched by name as the adapter matches rows.
					for (int k = 0; k < Constant.cur_Nitivecart.size(); k++) {
						if (Constant.cur_Nitivecart.get(k).getGoods_name().equals(del.getGoods_name())) {
							Constant.cur_Nitivecart.remove(k);
							break;
						}
					}
				} else {
					cur_g++;
				}
			}
			// The subtotal is recomputed before moving on. For groups A[x selected, y] and B[z
			// selected], A keeps y, B empties and is dropped on the next pass, and the scan
			// rechecks A and ends.
			cartdata.getData().get(cur_b).setNitiveSubtotal();
			if (cur_b_g_size == 0) // the emptied group is dropped by the check above
				continue;
			cur_b++;
		}
		cartdata.setNitiveTotal();
		System.out.println("删除后当前购物车---" + Constant.cur_Nitivecart.toString());

		// Emptiness is judged from the local row list rather than from cartdata. When it is empty,
		// edit mode and both bars are reset by hand instead of through update.
		if (Constant.cur_Nitivecart.size() == 0) {
			isempty = true;
			id_cart_rlyt1_tv2.setText("编辑");
			rl_jiesuan_cart.setVisibility(View.GONE);
			rl_bianji_cart.setVisibility(View.GONE);
			isEdit = false;
			adapter.updata(cartdata, islogin);
			adapter.setIsChooseDel(false);
		} else {
			isempty = false;
			adapter.updata(cartdata, islogin);
			update(cartdata);
		}
		showEmpty(isempty);
	}

	/**
	 * 更新底部全选
	 * 
	 * @param type
	 */
	private void updateCheckBoxJs(String type) {
		// Used only in logged-out mode. It sets every item to the given is_lock, then recomputes
		// each group subtotal and the total locally.
		int datanum = cartdata.getData().size();
		for (int i = 0; i < datanum; i++) {
			int goodsnum = cartdata.getData().get(i).getGoods().size();
			for (int j = 0; j < goodsnum; j++) {
				cartdata.getData().get(i).getGoods().get(j).setIs_lock(type);
			}
			cartdata.getData().get(i).setNitiveSubtotal();
		}
		cartdata.setNitiveTotal();
		adapter.updata(cartdata, islogin);
		update(cartdata);
	}

	/**
	 * 更新编辑全选状态
	 * 
	 * @param state
	 */

	private void updataCheckBoxbj(String state) {
		// Unlike updateCheckBoxJs, no subtotal or total is recomputed, so the footer total stays
		// as it was.
		setcheckboxall(state);
		adapter.updata(cartdata, islogin);
		update(cartdata);
	}

	/**
	 * The endpoint depends on the selection. Several items go to Cart/delSelected as a "data" JSON
	 * array of [Constant.type, item_id] pairs, and a single item goes to Cart/delSelect as
	 * separate fields.
	 */
	private void cartDel() {
		List<String> arg = getChecked();
		AbRequestParams params = new AbRequestParams();
		// With nothing selected, no request is made and a toast is shown instead.
		if (arg.size() != 0) {
			if (arg.size() > 1) {
				JSONArray json_1 = new JSONArray();
				for (int i = 0; i < arg.size(); i++) {
					JSONArray json = new JSONArray();
					json.put(Constant.type);
					json.put(arg.get(i));
					json_1.put(json);
				}
				String data = json_1.toString();
				params.put("data", data);

				mAbHttpUtil.post(MyApplication.getInstance().getBase_Url() +
						"Cart/delSelected/"+ Constant.uid,
								params,
								new AbStringHttpResponseListener() {

									@Override
									public void onStart() {

									}

									@Override
									public void onFinish() {

									}

									@Override
									public void onFailure(int statusCode,
											String content, Throwable error) {
										System.out.println("批量删除---失败---"
												+ content);
									}

									@Override
									public void onSuccess(int statusCode,
											String content) {
										System.out.println("批量删除--成功--"
												+ content);
										try {
											JSONObject object = new JSONObject(
													content);
											if (object.get("errorCode").equals(
													"1")) {
												getDataFromService(null);
											} else {
												Toast.makeText(getActivity(),
														object.getString("message"),
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (JSONException e) {

											e.printStackTrace();
										}
									}
								});
			} else if (arg.size() == 1) {
				params.put("type", Constant.type);
				params.put("item_id", arg.get(0));
				mAbHttpUtil.post(MyApplication.getInstance().getBase_Url() +
						"Cart/delSelect/"+ Constant.uid,
								params,
								new AbStringHttpResponseListener() {

									@Override
									public void onStart() {

									}

									@Override
									public void onFinish() {

									}

									@Override
									public void onFailure(int statusCode,
											String content, Throwable error) {
										System.out.println("删除失败----" + content);
									}

									@Override
									public void onSuccess(int statusCode,
											String content) {
										System.out.println("删除成功----" + content);
										try {
											JSONObject object = new JSONObject(
													content);
											if (object.get("errorCode").equals(
													"1")) {
												getDataFromService(null);
											} else {
												Toast.makeText(getActivity(),
														object.getString("message"),
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (JSONException e) {

											e.printStackTrace();
										}
									}
								});
			}

		} else {
			Toast.makeText(getActivity(), "没有选择删除项", Toast.LENGTH_SHORT).show();
		}
	}

	// 数据操作本地数据库获取
	private void getData() {
		System.out.println("本地数据获取----");
		// Each load starts from a fresh empty cart, so data from a previous login state never
		// mixes in.
		cartdata = null;
		cartdata = new CartList("", "", new ArrayList<DataOfCart>(), 0.0, "",
				new ArrayList<>());
		cartdao = new CartDao(getActivity());
		cartdao.startReadableDatabase();
		// The in-memory local cart is replaced by the database rows on every load. Deletions and
		// Refresh both operate on this list.
		Constant.cur_Nitivecart = cartdao.queryList();
		String cookiesjson = "";
		// No user id means offline mode. The cart is built only from local rows, and no request is
		// made.
		if (Constant.uid == null || Constant.uid.equals("")) {
			islogin = false;
			if (Constant.cur_Nitivecart == null
					|| Constant.cur_Nitivecart.size() == 0) {
				isempty = true;
			} else {
				isempty = false;
				filldata(Constant.cur_Nitivecart);
				// 如果数据源控件不为null，则更新数据
				if (adapter != null) {
					adapter.updata(cartdata, islogin);
					update(cartdata);
				}
			}
			// 显示数据UI空或者具体数据
			showEmpty(isempty);
		} else {
			islogin = true;
			// Each local row becomes one JSON array holding company_id, 1, goods_id, goods_num, 0
			// and goods_is_lock, in that order. These arrays are sent as "cookiedbs".
			if ((Constant.cur_Nitivecart != null)
					|| (Constant.cur_Nitivecart.size() > 0)) {
				// 将本地购物车数据转成json
				JSONArray ja = new JSONArray();
				for (int i = 0; i < Constant.cur_Nitivecart.size(); i++) {
					JSONArray jo = new JSONArray();
					jo.put(Constant.cur_Nitivecart.get(i).getCompany_id());
					jo.put(1);
					jo.put(Constant.cur_Nitivecart.get(i).getGoods_id());
					jo.put(Constant.cur_Nitivecart.get(i).getGoods_num());
					jo.put(0);
					jo.put(Constant.cur_Nitivecart.get(i).getGoods_is_lock());
					ja.put(jo);
				}
				cookiesjson = ja.toString();
			}
			L.i(cookiesjson);
			// 联网获取数据
			getDataFromService(cookiesjson);
		}
		// Closed synchronously after the request is started. Only the query above and filldata's
		// group query need the open database.
		cartdao.closeDatabase();
	}

	/**
	 * Called by BaseFragment. It marks the tab visible, so onResume will also reload, and then
	 * loads the cart.
	 */
	@Override
	protected void lazyLoad() {
		L.e("gouwuche---lazyload");
		isvisiable = true;
		getData();
	}

	// 没有登录时，本地数据转换数据格式方法

	private void filldata(List<Cart> cartlist) {

		// The total sums allprice only over rows whose goods_is_lock is "0". For rows priced 10
		// (selected) and 5 (unselected), the total is 10.
		double total = gettotal(cartlist);
		// cartdata 不为空时填充
		if (cartdata != null) {
			cartdata.setTotal(total);
			this.initdata(cartlist);
		} else {
			System.out.println("cartdata 是null");
		}

	}

	// 计算总价
	private double gettotal(List<Cart> cartlist) {
		// Rows are expected to carry a non-null goods_is_lock, since it is compared with equals
		// directly.
		double total = 0;
		for (int i = 0; i < cartlist.size(); i++) {
			if (cartlist.get(i).getGoods_is_lock().equals("0")) {
				total += cartlist.get(i).getAllprice();
			}
		}
		return total;
	}

	// 填充数据cartdata
	private void initdata(List<Cart> cartlist) {
		List<DataOfCart> data = new ArrayList<DataOfCart>();
		// A second query on the still-open DAO supplies the brand names. Each row it returns
		// becomes one group, in that order.
		List<Cart> temp = cartdao.queryList(new String[] { "brand_name" }, null,
				null, "brand_name", null, null, null);
		for (int i = 0; i < temp.size(); i++) {
			String brand_name = temp.get(i).getBrand_name();
			DataOfCart doc = new DataOfCart();
			List<GoodsOfCart> goods = new ArrayList<GoodsOfCart>();
			doc.setBrand_name(brand_name);
			// xiaoji adds allprice for every row of the brand, selected or not, unlike gettotal,
			// which counts only selected rows.
			double xiaoji = 0;
			for (int j = 0; j < cartlist.size(); j++) {
				if (cartlist.get(j).getBrand_name().equals(brand_name)) {
					GoodsOfCart goc = new GoodsOfCart();
					goc.setGoods_name(cartlist.get(j).getGoods_name());
					goc.setIs_lock(cartlist.get(j).getGoods_is_lock());
					goc.setLogo(cartlist.get(j).getGoods_logo());
					goc.setSell_price(cartlist.get(j).getGoods_price());
					goc.setNum(cartlist.get(j).getGoods_num());
					xiaoji += cartlist.get(j).getAllprice();
					goods.add(goc);
				}
			}
			doc.setGoods(goods);
			doc.setSubtotal(xiaoji);
			data.add(doc);
		}
		cartdata.setData(data);
	}

	/**
	 * Called by BaseFragment. It clears the visible flag, and in offline mode it rewrites the
	 * whole cart table from Constant.cur_Nitivecart so that local deletions and selection changes
	 * persist.
	 */
	@Override
	protected void Refresh() {
		L.e("gouwuche--Refresh");
		isvisiable = false;
		if (!islogin) {
			if (Constant.cur_Nitivecart != null) {
				System.out.println("更新数据库---");
				CartDao cartDao = new CartDao(getActivity());
				cartDao.startWritableDatabase(false);
				cartDao.deleteAll();
				for (int i = 0; i < Constant.cur_Nitivecart.size(); i++) {
					System.out.println("商品----"
							+ Constant.cur_Nitivecart.get(i).toString());
					cartDao.insert(Constant.cur_Nitivecart.get(i));
				}
				cartDao.closeDatabase();
			}
		}
	}

}
