/*
 * Shows a goods' size and colour choices on a dialog-like screen, loads them from the server, and
 * matches the chosen pair against the loaded spec rows to show price, stock and image. onCreate
 * reads the goods extras, then getData fills cm_list, ys_list and list. Each grid click stores its
 * value and calls setText, which sets spec_id, cur_price, cur_kc and logo_url on a match, or
 * clears spec_id and cur_kc otherwise. Quantity, add-to-cart and buy-now all read that shared
 * state, so they act only after a spec has matched. close returns the chosen spec text and id to
 * the caller that started the screen through ToMe.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.adapter.GoodsSpecAdapter;
import com.dratanix.models.GoodsSepc;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;
import com.dratanix.utils.PublicMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSpecDialog extends Activity implements OnClickListener {

	/**
	 * Spec rows parsed from the server's specData array; null until the first successful load and
	 * refilled in place on each later one. setText searches it by title.
	 */
	private List<GoodsSepc> list;


	/**请求码，结果码，返回码 */
	public static final int GSD_REQUESTCODE=2;
	/**
	 * Only close() sets this result; a dismissal through onTouchEvent finishes without setResult,
	 * so the caller then gets Activity.RESULT_CANCELED and no data.
	 */
	public static final int GSD_RESULTCODE=1;
	public static final String GSD_RESULT_STRING="result";
	public static final String ITEM_ID="spec_id";

	private AbHttpUtil mAbHttpUtil = null;
	private AbImageLoader mAbImageLoader = null;

	private LinearLayout ll_dialog_spec;
	TextView tv_money_dialog_sepc;
	TextView tv_num_dialog_sepc;
	TextView tv_addcart_dialog_sepc;//加入购物车
	ImageView iv_cancle_dialog_sepc;
	ImageView iv_jian_dialog_sepc;
	ImageView iv_add_dialog_sepc;
	ImageView iv_logo_dialog_spec;
	ImageView iv_buynow_dialog_sepc;
	TextView tv_spec_dialog_sepc;//商品选择的规格
	TextView tv_kc_dialog_sepc;//库存
	GridView gv_cm_dialog_sepc;//尺码
	GridView gv_ys_dialog_sepc;//颜色
	private TextView tv_ys_titel_dialog;

	private GoodsSpecAdapter cm_adapter;
	private GoodsSpecAdapter ys_adapter;
	private List<String> cm_list;//尺码
	private List<String> ys_list;//颜色

	/**
	 * Empty until the user taps a cell, so for goods with no colour grid str_ys stays empty and
	 * only titles naming the size alone can match.
	 */
	private String str_cm = "";//尺码选择
	private String str_ys = "";//颜色选择
	private int num = 1;

	private String id,item_id,name,price,brand_name;
	private String specStr;
	private String spec_id="";//最终的规格id
	private String logo_url="";//最终的规格图片
	private String cur_price="";//最终的规格价格
	/**
	 * An empty string means no spec matched and makes setNum refuse; the exact text "0" makes
	 * addToCart and buyNow stop with a no-stock toast.
	 */
	private String cur_kc = "";//最终库存


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_goodsspec);
		// These extras come from ToMe. The cart takes the matched spec's price, not this one.
		id = getIntent().getStringExtra("id");
		item_id = getIntent().getStringExtra("item_id");
		name = getIntent().getStringExtra("name");
		price =  getIntent().getStringExtra("price");
		brand_name = getIntent().getStringExtra("brand_name");
		// Overrides the window size so the screen spans the full width but is only as tall as its
		// content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		//创建AbHttpUtil对象
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		//设置超时
		mAbHttpUtil.setTimeout(10000);
		// initview must run before getData, because the response handler clears and fills cm_list
		// and ys_list, which initview creates and binds to the grids.
		initview();
		getData();
	}

	private void initview() {
		mAbImageLoader = AbImageLoader.getInstance(this);
		//设置图片的宽高
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(this, 80 ));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(this, 80 ));
		iv_logo_dialog_spec = (ImageView) findViewById(R.id.iv_logo_dialog_spec);
		tv_money_dialog_sepc = (TextView) findViewById(R.id.tv_money_dialog_sepc);
		iv_cancle_dialog_sepc = (ImageView) findViewById(R.id.iv_cancle_dialog_sepc);
		iv_cancle_dialog_sepc.setOnClickListener(this);
		tv_num_dialog_sepc = (TextView) findViewById(R.id.tv_num_dialog_sepc);
		iv_jian_dialog_sepc = (ImageView) findViewById(R.id.iv_jian_dialog_sepc);
		iv_jian_dialog_sepc.setOnClickListener(this);
		iv_add_dialog_sepc = (ImageView) findViewById(R.id.iv_add_dialog_sepc);
		iv_add_dialog_sepc.setOnClickListener(this);
		tv_addcart_dialog_sepc = (TextView) findViewById(R.id.tv_addcart_dialog_sepc);
		tv_addcart_dialog_sepc.setOnClickListener(this);
		iv_buynow_dialog_sepc = (ImageView) findViewById(R.id.iv_buynow_dialog_sepc);
		iv_buynow_dialog_sepc.setOnClickListener(this);
		tv_spec_dialog_sepc = (TextView) findViewById(R.id.tv_spec_dialog_sepc);
		tv_kc_dialog_sepc = (TextView) findViewById(R.id.tv_kc_dialog_sepc);
		ll_dialog_spec = (LinearLayout) findViewById(R.id.ll_dialog_spec);
		// 消费点击，避免点击内容区域时关闭对话框
		ll_dialog_spec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		gv_cm_dialog_sepc = (GridView) findViewById(R.id.gv_cm_dialog_sepc);
		gv_ys_dialog_sepc = (GridView) findViewById(R.id.gv_ys_dialog_sepc);
		tv_ys_titel_dialog = (TextView) findViewById(R.id.tv_ys_titel_dialog);
		cm_list = new ArrayList<String>();
		cm_adapter = new GoodsSpecAdapter(this, cm_list);
		ys_list = new ArrayList<String>();
		ys_adapter = new GoodsSpecAdapter(this, ys_list);

		gv_cm_dialog_sepc.setAdapter(cm_adapter);
		gv_ys_dialog_sepc.setAdapter(ys_adapter);

		// Stores the tapped size, restyles each grid child currently attached (white text on the
		// pressed background for the tapped index, the normal colour and background for the rest),
		// then re-matches the spec.
		gv_cm_dialog_sepc.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				str_cm = cm_list.get(position);
				for (int i = 0; i < parent.getChildCount(); i++) {
					TextView child = (TextView) parent.getChildAt(i).findViewById(R.id.tv_item_gv_goodssepc);
					if(i==position)
					{
						child.setTextColor(getResources().getColor(R.color.white));
						child.setBackgroundResource(R.drawable.tv_gv_spec_bg_press);

					}else
					{
						child.setTextColor(getResources().getColor(R.color.btn_wheel));
						child.setBackgroundResource(R.drawable.tv_gv_spec_bg_normal);
					}
				}
				setText();
			}
		});

		// Same handling as the size grid, for the colour value.
		gv_ys_dialog_sepc.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				str_ys = ys_list.get(position);
				for (int i = 0; i < parent.getChildCount(); i++) {
					TextView child = (TextView) parent.getChildAt(i).findViewById(R.id.tv_item_gv_goodssepc);
					if(i==position)
					{
						child.setTextColor(getResources().getColor(R.color.white));
						child.setBackgroundResource(R.drawable.tv_gv_spec_bg_press);
					}else
					{
						child.setTextColor(getResources().getColor(R.color.btn_wheel));
						child.setBackgroundResource(R.drawable.tv_gv_spec_bg_normal);
					}
				}
				setText();
			}
		});
	}

	/**
	 * 设置规格的文本展示和价格的展示
	 */
	private void setText() {
		// A title such as "S red" must be the chosen size and colour joined by a space, so "L red"
		// is not taken for "XL red"; a title of one word, such as "S", is the one spec chosen.
		String str = str_cm + str_ys;
		System.out.println("选择---"+str);
		// This local count only records whether the loop found a row; the break stops at the first
		// match, so it is either 0 or 1.
		int num = 0;
		for (int i = 0; i <  list.size(); i++) {
			String title = list.get(i).getSpec_title();
			if (title.equals((str_cm + " " + str_ys).trim())) {
				num++;
				cur_price = list.get(i).getSell_price();
				cur_kc = list.get(i).getStore_nums();
				spec_id = list.get(i).getId();
				logo_url = list.get(i).getLogo();
				break;
			}
		}

		// With no match, spec_id and cur_kc are emptied, so nothing is added until a spec matches.
		if(num==1)
		{
			// The label shows only the size when no colour was chosen, e.g. "尺码/M"; otherwise both
			// parts, e.g. "尺码/M 颜色/blue".
			if (str_ys.equals("")) {
				str = "尺码/" + str_cm;
			} else {
				str = "尺码/" + str_cm + " 颜色/"+str_ys;
			}
			tv_money_dialog_sepc.setText("￥"+cur_price);
			tv_kc_dialog_sepc.setText("库存数量:"+cur_kc);
			tv_spec_dialog_sepc.setText(str);
			// Replaces the first row's logo, set by setData, with the matched row's own image.
			mAbImageLoader.display(iv_logo_dialog_spec, logo_url);
			// setNum(0) keeps the quantity but clamps it to the new stock: with num 5 and stock 3
			// it becomes 3.
			setNum(0);
		}else
		{
			spec_id = "";
			cur_kc = "";
		}


	}

	/**
	 * 添加到购物车  需要是否登录的判断
	 */
	private void addToCart() {
		// Stock is compared as text, so only the exact string "0" counts as sold out.
		if (cur_kc.equals("0")) {
			Toast.makeText(this, "没有库存", Toast.LENGTH_SHORT).show();
		} else {
			// No user id sends the item to the local cart; with one, it goes to the server with
			// the spec id and quantity.
			if (Constant.uid == null || Constant.uid.equals("")) {
				//本地加入购物车
				List<String> list_params=new ArrayList<String>();
				list_params.add(spec_id);//规格id
				list_params.add(id);//商品id
				list_params.add(logo_url);//图片
				list_params.add(name);//主题
				list_params.add(num+"");//数量
				// The matched spec's price, e.g. "109.00".
				list_params.add(cur_price);//价格
				list_params.add("1");//选择状态
				list_params.add("0");//会员价
				list_params.add(brand_name);//商品品牌

				PublicMethod.addNitiveCart(GoodsSpecDialog.this, list_params);
				return ;
			}
			PublicMethod.addCart(this, "1", spec_id, ""+num);
		}
	}
	/**
	 * 立即购买
	 */
	private void buyNow() {
		// addToCart shows the no-stock toast itself; the same check here keeps the screen from
		// switching to the cart when nothing was added.
		addToCart();
		if (cur_kc.equals("0")) {
			return;
		}
		MainActivity.ToMeChild(this,Constant.GOUWUCHE);
	}

	/**
	 * 数量的增减操作
	 */
	private void setNum(int i) {
		if(cur_kc.equals(""))
		{
			Toast.makeText(this, "请先选择规格，再选择数量", Toast.LENGTH_SHORT).show();
		}else
		{
			num =num+i;
			// num 1 with i -1 gives 0, reset to 1; num 5 with i +1 and stock 5 gives 6, cut to 5;
			// with stock 0 any rise is reset to 1 rather than 0.
			int kc = Integer.parseInt(cur_kc);
			if (num<=0) {
				num = 1;
			}else if (num>kc) {
				if(kc==0)
				{
					num = 1;
				}else
				{
					num = kc;
				}
			}
			tv_num_dialog_sepc.setText(num+"");
		}
	}

	/**
	 * 关闭该页面
	 */
	private void close() {
		// The result text is the label set by setText, returned only when a spec matched;
		// otherwise both extras are empty strings.
		String result= "";
		if (!spec_id.equals("")) {
			result = tv_spec_dialog_sepc.getText().toString();
		}
		Intent intent=new Intent();
		intent.putExtra(GSD_RESULT_STRING, result);
		intent.putExtra(ITEM_ID, spec_id);
		setResult(GSD_RESULTCODE, intent);
		finish();
	}


	private String getUrl()
	{
		String base_url = MyApplication.getInstance().getBase_Url();
		// E.g. id 12 and item_id 34 give the base URL followed by "Goods/getGoodsSpec/12/34".
		return base_url+"Goods/getGoodsSpec/"+id+"/"+item_id;
	}


	/**
	 * 获取服务端数据
	 */
	private void getData() {
		//获取数据
		mAbHttpUtil.get(getUrl(), new AbStringHttpResponseListener() {

			//获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data goodsspec");
				try {
					JSONObject jsonObject = new JSONObject(content);
					String errorCode = jsonObject.getString("errorCode");
					String message = jsonObject.getString("message");
					// Only errorCode "1" counts as success; any other code shows the server's
					// message and leaves the lists untouched.
					if (errorCode.equals("1")) {
						cm_list.clear();
						ys_list.clear();
						if (list==null) {
							list = new ArrayList<GoodsSepc>();
						}else {
							list.clear();
						}
						specStr = jsonObject.getString("specStr");
						JSONArray specArr = jsonObject.getJSONArray("specArr");
						for (int i = 0; i < specArr.length(); i++) {
							JSONObject jsonObject2 = specArr.getJSONObject(i);
							String spec_name = jsonObject2.getString("spec_name");
							JSONArray value = jsonObject2.getJSONArray("value");
							for (int j = 0; j < value.length(); j++) {
								// Values of the spec named "尺码" go to the size grid; values of
								// every other spec name, however many, are appended to the colour
								// list.
								if (spec_name.equals("尺码")) {
									cm_list.add(value.getString(j));
								}else {
									ys_list.add(value.getString(j));
								}
							}
						}
						// The response is parsed a second time with Gson, each element of specData
						// mapped to one GoodsSepc in order.
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						JsonObject jsonObject2 = parser.parse(content).getAsJsonObject();
						JsonArray array = jsonObject2.getAsJsonArray("specData");
						Type listType = new TypeToken<GoodsSepc>() {
						}.getType();
						for (int i = 0; i < array.size(); i++) {
							JsonElement element = array.get(i);
							GoodsSepc goodsSepc = gson.fromJson(element, listType);
							list.add(goodsSepc);
						}
						setData();
					}else {
						Toast.makeText(GoodsSpecDialog.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A JSON error is told as a failed request; the grids keep their previous contents.
					L.e("json解析错误"+e.toString());
					onFailure(statusCode, content, e);
				}
			}

			//开始执行前
			@Override
			public void onStart() {
				L.i("start get data goodsspec");
			}

			//失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data goodsspec");
				Toast.makeText(GoodsSpecDialog.this, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			//完成后调用，失败，成功
			@Override
			public void onFinish() {
				L.i("finish get data goodsspec");
			}

		});

	}

	private void setData() {
		// The colour title is hidden when the response carried no colour values.
		cm_adapter.updataList(cm_list);
		ys_adapter.updataList(ys_list);
		if (ys_list.size()==0) {
			tv_ys_titel_dialog.setVisibility(View.GONE);
		}else {
			tv_ys_titel_dialog.setVisibility(View.VISIBLE);
		}
		mAbImageLoader.display(iv_logo_dialog_spec , list.get(0).getLogo());
	}

	/**
	 * Casts the context to Activity, so it must be called with one; the caller's onActivityResult
	 * then sees GSD_REQUESTCODE, and GSD_RESULTCODE with the result and spec_id extras when
	 * close() ran.
	 */
	public static void ToMe(Context context,String id,String item_id,String name,String price,String brand_name) {
		Intent intent = new Intent((Activity)context, GoodsSpecDialog.class);
		intent.putExtra("id", id);
		intent.putExtra("item_id", item_id);
		intent.putExtra("name", name);
		intent.putExtra("price", price);
		intent.putExtra("brand_name", brand_name);
		((Activity)context).startActivityForResult(intent,GoodsSpecDialog.GSD_REQUESTCODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cancle_dialog_sepc:
			System.out.println();
			close();
			break;
		case R.id.iv_jian_dialog_sepc:
			setNum(-1);
			break;
		case R.id.iv_add_dialog_sepc:
			setNum(1);
			break;
		case R.id.tv_addcart_dialog_sepc:
			// Both cart actions need a matched spec, since setText empties spec_id whenever the
			// choice matches no row.
			if (spec_id.equals("")) {
				Toast.makeText(this, "未选择规格", Toast.LENGTH_SHORT).show();
			}else {
				addToCart();
			}
			break;
		case R.id.iv_buynow_dialog_sepc:
			if (spec_id.equals("")) {
				Toast.makeText(this, "未选择规格", Toast.LENGTH_SHORT).show();
			}else {
				buyNow();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives only touches no view consumed; ll_dialog_spec's empty click listener takes
		// those on the content, so this finishes without close() and sets no result.
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released at destroy, not at stop, so a logo still loading is shown on return.
		mAbImageLoader.release();
	}

}
