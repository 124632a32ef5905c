/*
 * Backs a two-level shopping cart list in which each outer row is one brand group of the CartList,
 * and its inner NoScrollListView shows that group's goods through ItemAdapter. Taps on a checkbox,
 * minus or plus either post to the server when logged in, through updataCheckBox and updateCart,
 * or edit the CartList and the shared Constant.cur_Nitivecart directly when not logged in. After a
 * change the list is redrawn with updata, and the owning screen is told through the Handler by a
 * message whose obj is the CartList. IsChooseDel switches checkbox taps to purely local selection
 * and disables the quantity buttons.
 */
package com.dratanix.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.models.CartList;
import com.dratanix.models.DataOfCart;
import com.dratanix.models.GoodsOfCart;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.view.NoScrollListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：加载购物车信息适配器
 */
public class CartListAdapter extends BaseAdapter{
	/**
	 * Values of Message.what sent to the handler. MSG_UPDATE follows quantity changes and
	 * server-confirmed check changes; MSG_CHECKED follows checkbox taps that were applied only
	 * locally.
	 */
	public static final int MSG_UPDATE = 1;
	public static final int MSG_CHECKED = 2;


	/**
	 * Label prefixes put in front of the brand name and the group subtotal in each outer row.
	 */
	private String brand_name="品牌：";
	private String xiaoji="小计：";

	
	private Context context;
	private LayoutInflater mInflater;
	private CartList cartdata;
	
	
	/**
	 * Receives the MSG_UPDATE and MSG_CHECKED notifications, each carrying the current CartList as
	 * obj.
	 */
	private Handler handler;
	
	private AbHttpUtil mAbHttpUtil = null;
	
	private  AbImageLoader mAbImageLoader = null;
	
	/**
	 * Holds only the ItemAdapter built by the latest outer getView call, because each call
	 * replaces it.
	 */
	private ItemAdapter adapter;
	
	/**
	 * When true, checkbox taps only flip the local is_lock flag and send MSG_CHECKED, and the
	 * minus and plus buttons do nothing.
	 */
	private boolean IsChooseDel=false;	//是否可以删除
	/**
	 * Chooses between server requests (true) and direct edits of the local cart data (false); it
	 * is reset on every updata call.
	 */
	private boolean islogin=true;
	
	public CartListAdapter(Context context,CartList data,Handler handler,AbHttpUtil mAbHttpUtil){
		this.context = context;
		this.cartdata=data;
		this.handler=handler;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAbImageLoader = AbImageLoader.getInstance(context);
		// The image loader is asked for 80dp square images, converted to pixels for this screen.
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(context,80));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(context,80));
		this.mAbHttpUtil=mAbHttpUtil;
	}
	@Override
	public int getCount() {
		// A missing CartList or a missing data list is treated as an empty cart.
		return cartdata!=null&&cartdata.getData()!=null?cartdata.getData().size():0;
	}

	@Override
	public Object getItem(int position) {
		// Items are addressed by index alone, so the position itself serves as item and id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			// Recycled rows are reused, and AbViewHolder.get looks the child views up from the
			// row.
			convertView = mInflater.inflate(R.layout.item_cartlist_gwc, null);
		}
		TextView tv_name_item_cartlist_gwc=AbViewHolder.get(convertView, R.id.tv_name_item_cartlist_gwc);
		NoScrollListView lv_item_cartlist_gwc=AbViewHolder.get(convertView, R.id.lv_item_cartlist_gwc);
		TextView tv_xiaoji_item_cartlist_gwc=AbViewHolder.get(convertView, R.id.tv_xiaoji_item_cartlist_gwc);
		
		tv_name_item_cartlist_gwc.setText(brand_name+cartdata.getData().get(position).getBrand_name());
		tv_xiaoji_item_cartlist_gwc.setText(xiaoji+cartdata.getData().get(position).getSubtotal()+"元");
		// A fresh nested adapter bound to this group index is built for every outer row bind.
		adapter = new ItemAdapter(position);
		lv_item_cartlist_gwc.setAdapter(adapter);
		return convertView;
	}
	
/**
 * Replaces the cart data, stores the login flag and redraws. newsdata and its data list must be
 * non-null because the log line calls toString on them. Every local edit below ends by calling
 * this with the same object.
 */
public void updata(CartList newsdata,boolean islogin){
	System.out.println("购物车刷新数据--"+newsdata.getData().toString());
	this.cartdata=newsdata;
	setlogin(islogin);
	notifyDataSetChanged();
}
private void setlogin(boolean login){
	this.islogin=login;
}
	
/**
 * Set by the owning screen to enter or leave delete-selection mode.
 */
public void setIsChooseDel(boolean del){
	this.IsChooseDel=del;
}


	/**
	 * Lists the goods of the single brand group at cur_position, and its listeners edit that
	 * group's entries in place.
	 */
	class ItemAdapter extends BaseAdapter{
		private int cur_position;

		public ItemAdapter(int position){
			this.cur_position=position;
		}
		@Override
		public int getCount() {
			return cartdata.getData().get(cur_position).getGoods().size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				convertView = mInflater.inflate(R.layout.item_item_lv_cartlist_gwc, null);
			}
			CheckBox cb_item_lvitem=AbViewHolder.get(convertView, R.id.cb_item_lvitem);
			ImageView iv_item_lvitem=AbViewHolder.get(convertView, R.id.iv_item_lvitem);
			TextView tv_name_item_lvitem=AbViewHolder.get(convertView, R.id.tv_name_item_lvitem);
			TextView tv_price_item_lvitem=AbViewHolder.get(convertView, R.id.tv_price_item_lvitem);
			ImageView iv_jian_item_lvitem=AbViewHolder.get(convertView, R.id.iv_jian_item_lvitem);
			TextView tv_num_item_lvitem=AbViewHolder.get(convertView, R.id.tv_num_item_lvitem);
			ImageView iv_add_item_lvitem=AbViewHolder.get(convertView, R.id.iv_add_item_lvitem);
			
			// is_lock "0" marks an item as selected; any other value leaves the box unchecked.
			if (cartdata.getData().get(cur_position).getGoods().get(position).getIs_lock().equals("0")) {
				cb_item_lvitem.setChecked(true);
			}else{
				cb_item_lvitem.setChecked(false);
			}
			mAbImageLoader.display(iv_item_lvitem, cartdata.getData().get(cur_position).getGoods().get(position).getLogo());
			tv_name_item_lvitem.setText(cartdata.getData().get(cur_position).getGoods().get(position).getGoods_name());
			tv_price_item_lvitem.setText(cartdata.getData().get(cur_position).getGoods().get(position).getSell_price());
			tv_num_item_lvitem.setText(cartdata.getData().get(cur_position).getGoods().get(position).getNum());
				
			cb_item_lvitem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int check=0;//0表示未选中,1表示选中
						// By the time onClick runs the CheckBox has already toggled, so isChecked
						// gives the new state.
						if (((CheckBox)v).isChecked()) {
							check=1;
						}
						if (islogin) {
							if (!IsChooseDel) {
								// The box is not reverted here. The server call changes is_lock
								// only on success; on failure a redraw restores the box from the
								// data.
								updataCheckBox(check,cur_position, position);
							}else{
								// Delete mode changes only the local flag; no request is made and
								// no totals are recomputed.
								if (check==1) {
									cartdata.getData().get(cur_position).getGoods().get(position).setIs_lock("0");
								}else{
									cartdata.getData().get(cur_position).getGoods().get(position).setIs_lock("1");
								}
								Message msg=new Message();
								msg.what=MSG_CHECKED;
								msg.obj=cartdata;
								handler.sendMessage(msg);
							}
						}else{
							if (!IsChooseDel) {
								//未登录,直接修改本地购物车数据
								double newSubTotal=Double.parseDouble(cartdata.getData().get(cur_position).getGoods().get(position).getNum())*Double.parseDouble(cartdata.getData().get(cur_position).getGoods().get(position).getSell_price());
								double oldSubTotal=cartdata.getData().get(cur_position).getSubtotal();
								double oldTotal=cartdata.getTotal();
								
								// The offline path maps checked to is_lock "0". It then copies the
								// flag to the first cur_Nitivecart entry with the same goods name
								// and recomputes the group subtotal and the cart total locally.
								if (check==1) {
									cartdata.getData().get(cur_position).getGoods().get(position).setIs_lock("0");
									for (int i = 0;i< Constant.cur_Nitivecart.size();i++){
										if (Constant.cur_Nitivecart.get(i).getGoods_name().equals(cartdata.getData().get(cur_position).getGoods().get(position).getGoods_name())) {
											Constant.cur_Nitivecart.get(i).setGoods_is_lock("0");
											break;
										}
									}
									cartdata.getData().get(cur_position).setNitiveSubtotal();
									cartdata.setNitiveTotal();
									
								}else{
									cartdata.getData().get(cur_position).getGoods().get(position).setIs_lock("1");
									for (int i = 0;i< Constant.cur_Nitivecart.size();i++){
										if (Constant.cur_Nitivecart.get(i).getGoods_name().equals(cartdata.getData().get(cur_position).getGoods().get(position).getGoods_name())) {
											Constant.cur_Nitivecart.get(i).setGoods_is_lock("1");
											break;
										}
									}
									cartdata.getData().get(cur_position).setNitiveSubtotal();
									cartdata.setNitiveTotal();
								}
								// The data is redrawn first, then MSG_CHECKED lets the owner
								// refresh the displayed total.
								updata(cartdata, islogin);
								Message msg=new Message();
								msg.what=MSG_CHECKED;
								msg.obj=cartdata;
								handler.sendMessage(msg);
							}else{
								// Offline delete mode flips the flag in both lists but leaves the
								// subtotals alone.
								if (check==1) {
									cartdata.getData().get(cur_position).getGoods().get(position).setIs_lock("0");
									for (int i = 0;i< Constant.cur_Nitivecart.size();i++){
										if (Constant.cur_Nitivecart.get(i).getGoods_name().equals(cartdata.getData().get(cur_position).getGoods().get(position).getGoods_name())) {
											Constant.cur_Nitivecart.get(i).setGoods_is_lock("0");
											break;
										}
									}
									
								}else{
									cartdata.getData().get(cur_position).getGoods().get(position).setIs_lock("1");
									for (int i = 0;i< Constant.cur_Nitivecart.size();i++){
										if (Constant.cur_Nitivecart.get(i).getGoods_name().equals(cartdata.getData().get(cur_position).getGoods().get(position).getGoods_name())) {
											Constant.cur_Nitivecart.get(i).setGoods_is_lock("1");
											break;
										}
									}
								}
								Message msg=new Message();
								msg.what=MSG_CHECKED;
								msg.obj=cartdata;
								handler.sendMessage(msg);
							}
						}
					}
								
				});
				
				/***
				 * 未登录时本地修改购物车商品数量：
				 * 同时修改cur_Nitivecart中相应商品的数据
				 */
				//减少一件
				iv_jian_item_lvitem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (islogin) {
							if (!IsChooseDel) {
								int nums =Integer.parseInt(cartdata.getData().get(cur_position).getGoods().get(position).getNum())-1;
								// The quantity may not drop below one. A count of "1" gives 0,
								// which is refused with a short toast before any request is made.
								if (nums<1) {
									Toast.makeText(context, "数量不能小于一件", Toast.LENGTH_SHORT).show();
								}else{
									// The local count is not changed here; updateCart writes the
									// new number only after the server confirms it.
									updateCart( nums+"", cur_position, position);
								}
							}
						}else{
							if (!IsChooseDel) {
								//未登录,直接修改本地购物车数据
								int nums =Integer.parseInt(cartdata.getData().get(cur_position).getGoods().get(position).getNum())-1;
								if (nums<1) {
									Toast.makeText(context, "数量不能小于一件", Toast.LENGTH_SHORT).show();
								}else{
									// Offline decrement from "3" stores "2". The item is also
									// marked selected, so it counts in the recomputed subtotal and
									// total.
									cartdata.getData().get(cur_position).getGoods().get(position).setNum(""+nums);
									cartdata.getData().get(cur_position).getGoods().get(position).setIs_lock("0");//将选中
									cartdata.getData().get(cur_position).setNitiveSubtotal();
									cartdata.setNitiveTotal();
									// The persisted local cart is matched by goods name, and only
									// the first match is updated.
									for (int i = 0;i< Constant.cur_Nitivecart.size();i++){
										if (Constant.cur_Nitivecart.get(i).getGoods_name().equals(cartdata.getData().get(cur_position).getGoods().get(position).getGoods_name())) {
											Constant.cur_Nitivecart.get(i).setGoods_is_lock("0");
											Constant.cur_Nitivecart.get(i).setGoods_num(""+nums);
											break;
										}
									}
									
									updata(cartdata, islogin);
									if (handler!=null) {
										Message msg=new Message();
										msg.what=MSG_UPDATE;
										msg.obj=cartdata;
										handler.sendMessage(msg);
									}
								}
							}
						}
						
					}
				});
				
				//增加一件
				iv_add_item_lvitem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (islogin) {
							if (!IsChooseDel) {
								// No upper limit is checked here; any limit is left to the
								// server's reply.
								int nums =Integer.parseInt(cartdata.getData().get(cur_position).getGoods().get(position).getNum())+1;
								updateCart( nums+"", cur_position, position);
							}
						}else{
							if (!IsChooseDel) {
								//未登录,直接修改本地购物车数据
								int nums =Integer.parseInt(cartdata.getData().get(cur_position).getGoods().get(position).getNum())+1;
								// Offline increment from "2" stores "3", selects the item,
								// recomputes the totals and mirrors the count into cur_Nitivecart.
								cartdata.getData().get(cur_position).getGoods().get(position).setNum(""+nums);
								cartdata.getData().get(cur_position).getGoods().get(position).setIs_lock("0");//将选中
								cartdata.getData().get(cur_position).setNitiveSubtotal();
								cartdata.setNitiveTotal();
								for (int i = 0;i< Constant.cur_Nitivecart.size();i++){
									if (Constant.cur_Nitivecart.get(i).getGoods_name().equals(cartdata.getData().get(cur_position).getGoods().get(position).getGoods_name())) {
										Constant.cur_Nitivecart.get(i).setGoods_is_lock("0");
										Constant.cur_Nitivecart.get(i).setGoods_num(""+nums);
										break;
									}
								}
								updata(cartdata, islogin);
								if (handler!=null) {
									Message msg=new Message();
									msg.what=MSG_UPDATE;
									msg.obj=cartdata;
									handler.sendMessage(msg);
								}
							}
						}
					}
				});
			return convertView;
		}
		
	}
	
	/**
	 * 修改选中状态是否选中
	 * @param check  0表示未选中,1表示选中
	 * @param cur_position Data数组的下标
	 * @param position  数组中商品数组的下标
	 */
	private void updataCheckBox(final int check,final int cur_position,final int position){
		// Sends the new selection state to Cart/doCheck. On the wire is_lock uses 1 for checked
		// and 0 for unchecked, the inverse of the local is_lock flag, where "0" means checked.
		AbRequestParams params = new AbRequestParams();
		params.put("uid", Constant.uid);
		params.put("item_id", cartdata.getData().get(cur_position).getGoods().get(position).getItem_id());
		params.put("type", Constant.type);
		params.put("is_lock", check+"");
		mAbHttpUtil.post(MyApplication.getInstance().getBase_Url()+"Cart/doCheck", params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish() {
				
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// The redraw rebuilds rows from unchanged data, so the tapped checkbox goes back
				// to its old state.
				Toast.makeText(context, "修改失败，请检查网络", Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println("成功-----"+content);
				try {
					JSONObject jsonObject=new JSONObject(content);
					
					// errorCode "1" is the only success value; any other value shows the server's
					// message.
					if (((String)jsonObject.get("errorCode")).equals("1")) {
						
						// Element i of the returned subtotal array overwrites the subtotal of
						// group i, and total replaces the cart total.
						JSONArray jarray=jsonObject.getJSONArray("subtotal");
						for (int i = 0; i < jarray.length(); i++) {
							cartdata.getData().get(i).setSubtotal(Double.parseDouble(jarray.getString(i)));
						}
						cartdata.setTotal(Double.parseDouble(jsonObject.getString("total")));
						/**
						 * 执行成功
						 * 更新商品选中状态,刷新列表并通知更新总价
						 */
						if (check==1) {
							// Server check=1 becomes local is_lock "0" and check=0 becomes "1",
							// applied only now that the server has accepted it.
							cartdata.getData().get(cur_position).getGoods().get(position).setIs_lock("0");
						}else{
							cartdata.getData().get(cur_position).getGoods().get(position).setIs_lock("1");
						}
						updata(cartdata,islogin);
						if (handler!=null) {
							Message msg=new Message();
							msg.what=MSG_UPDATE;
							msg.obj=cartdata;
							handler.sendMessage(msg);
						}
					}else{
							// The redraw puts the checkbox back to match the unchanged local flag.
							Toast.makeText(context, (String)jsonObject.get("message"), Toast.LENGTH_SHORT).show();
							
							notifyDataSetChanged();
						}
				} catch (JSONException e) {
					// A malformed reply is only logged; nothing is redrawn and the owner is not
					// notified.
					Log.e("jsonerror",e.toString());
				}
				

			}
	
		});
		
	}
	
	
	/**
	 * 修改商品数量
	 * @param num 修改后的数量
	 * @param cur_position Data数组的下标
	 * @param position  数组中商品数组的下标
	 */
	private void updateCart(final String num,final int cur_position,final int position){
		// Posts the requested quantity to Cart/update as a string; the local count stays the same
		// until success.
		AbRequestParams params = new AbRequestParams();
		params.put("uid", Constant.uid);
		params.put("type", Constant.type);
		params.put("item_id", cartdata.getData().get(cur_position).getGoods().get(position).getItem_id());
		params.put("nums", num);
		mAbHttpUtil.post(MyApplication.getInstance().getBase_Url()+"Cart/update", params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish() {
				
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only a toast is shown, because the displayed quantity was never changed locally.
				Toast.makeText(context, "修改失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println("成功数量-----"+content);
				try {
					JSONObject jsonObject=new JSONObject(content);
					
					if (((String)jsonObject.get("errorCode")).equals("1")) {
						
						JSONArray jarray=jsonObject.getJSONArray("subtotal");
						for (int i = 0; i < jarray.length(); i++) {
							cartdata.getData().get(i).setSubtotal(Double.parseDouble(jarray.getString(i)));
						}
						cartdata.setTotal(Double.parseDouble(jsonObject.getString("total")));
						
						// The new count is stored and the item is marked selected after the server
						// totals have been applied.
						cartdata.getData().get(cur_position).getGoods().get(position).setNum(num);
						cartdata.getData().get(cur_position).getGoods().get(position).setIs_lock("0");//将选中
						
						/**
						 * 执行成功
						 * 刷新列表并通知更新总价
						 */
						updata(cartdata, islogin);
						if (handler!=null) {
							Message msg=new Message();
							msg.what=MSG_UPDATE;
							msg.obj=cartdata;
							handler.sendMessage(msg);
						}
					}else{
							// Redraws from unchanged data after the server refuses the change.
							Toast.makeText(context, (String)jsonObject.get("message"), Toast.LENGTH_SHORT).show();
							notifyDataSetChanged();
						}
				} catch (JSONException e) {
					Log.e("jsonerror",e.toString());
				}
				

			}
	
		});
		
	}
	
	/**
	 * 根据修改的commodsdata对象,修改此项commodity的小计Subtotal(这里没有提交)
	 * @param type add或者minues
	 * @param cur_position  数组中commodsdata的下标
	 * @param position  数组中commody的下标
	 */
	private void changeXiaoJie(String type,int cur_position,int position){
		double subtotal=cartdata.getData().get(cur_position).getSubtotal();
		double oneprice=Double.parseDouble(cartdata.getData().get(cur_position).getGoods().get(position).getSell_price());
		int oldnum=Integer.parseInt(cartdata.getData().get(cur_position).getGoods().get(position).getNum());
		if (type.equals("add")) {
			subtotal=subtotal+oldnum*oneprice;
			
		}else{
			subtotal=subtotal-oldnum*oneprice;
		}
		cartdata.getData().get(cur_position).setSubtotal(subtotal);;
		notifyDataSetChanged();
	}

}
