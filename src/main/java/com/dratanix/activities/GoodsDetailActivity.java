/*
 * Shows one goods item and lets the user act on it. onResume requests the item's details over
 * HTTP, and setData parses the JSON reply into the views and into fields: stock, collect and
 * follow flags, brand id, report lists, detail-page URLs and share URL. refresh then rebuilds the
 * image carousel and loads the detail page into the WebView. Click handlers read those fields
 * later: viewclick toggles collect and follow through postShouCang and opens the spec, comment,
 * report and brand screens, bottomclick adds to the cart, and the popup menu starts sharing. The
 * collect and follow flags are flipped when a request is sent and set back if the server rejects
 * it or the request fails.
 */
package com.dratanix.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.view.ioc.AbIocView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.ab.view.slidingmenu.SlidingMenu;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.adapter.PinPaiReXiaoAdapter;
import com.dratanix.models.PinPaiReXiao;
import com.dratanix.models.SearchParams;
import com.dratanix.utils.Constant;
import com.dratanix.utils.L;
import com.dratanix.utils.PublicMethod;
import com.dratanix.view.LocationWheel;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views carrying AbIocView are bound by id, and those that name a click method send their taps to
 * viewclick or bottomclick. The LoadListener interface is met by an empty LoadData.
 */
public class GoodsDetailActivity extends AbActivity implements
		LocationWheel.LoadListener  {
	@AbIocView(id = R.id.id_home_slidingplay)
	AbSlidingPlayView id_home_slidingplay;

	@AbIocView(id = R.id.iv_logo_activity_goodsdetail)
	ImageView iv_logo_activity_goodsdetail;

	@AbIocView(id = R.id.iv_sjzx_activty_goodsdetail)
	ImageView iv_sjzx_activty_goodsdetail;
	@AbIocView(id = R.id.iv_xsg_activity_goodsdetail)
	ImageView iv_xsg_activity_goodsdetail;

	@AbIocView(id = R.id.tv_brand_activity_goodsdetail)
	TextView tv_brand_activity_goodsdetail;
	@AbIocView(id = R.id.tv_gzrs_activity_goodsdetail)
	TextView tv_gzrs_activity_goodsdetail;
	@AbIocView(id = R.id.tv_name_activity_goodsdetail)
	TextView tv_name_activity_goodsdetail;
	@AbIocView(id = R.id.tv_sellprice_activity_goodsdetail)
	TextView tv_sellprice_activity_goodsdetail;
	@AbIocView(id = R.id.tv_markprice_activity_goodsdetail)
	TextView tv_markprice_activity_goodsdetail;
	@AbIocView(id = R.id.tv_zhekou_activity_goodsdetail)
	TextView tv_zhekou_activity_goodsdetail;
	/**
	 * The click attribute names viewclick, which tells this view apart from the others by
	 * switching on its id.
	 */
	@AbIocView(click = "viewclick", id = R.id.tv_guige_activtiy_goodsdetail)
	TextView tv_guige_activtiy_goodsdetail;
	@AbIocView(click = "viewclick", id = R.id.btn_gz_activity_goodsdetail)
	Button btn_gz_activity_goodsdetail;
	@AbIocView(click = "viewclick", id = R.id.tv_zhijian_goodsdetail)
	TextView tv_zhijian_goodsdetail;
	@AbIocView(click = "viewclick", id = R.id.tv_shouquan_goodsdetail)
	TextView tv_shouquan_goodsdetail;
	@AbIocView(click = "viewclick", id = R.id.tv_baogao_goodsdetail)
	TextView tv_baogao_goodsdetail;

	@AbIocView(id = R.id.tv_pj_activity_goodsdetail)
	TextView tv_pj_activity_goodsdetail;
	@AbIocView(id = R.id.tv_msxf_activity_goodsdetail)
	TextView tv_msxf_activity_goodsdetail;
	@AbIocView(id = R.id.tv_fwtd_activity_goodsdetail)
	TextView tv_fwtd_activity_goodsdetail;
	@AbIocView(id = R.id.tv_fhsd_activity_goodsdetail)
	TextView tv_fhsd_activity_goodsdetail;

	@AbIocView(id = R.id.tv_yunfei_activity_goodsdetail)
	TextView tv_yunfei_activity_goodsdetail;
	@AbIocView(click = "viewclick", id = R.id.tv_bfpj_activity_goodsdetail)
	TextView tv_bfpj_activity_goodsdetail;

	@AbIocView(id = R.id.rb_activity_goodsdetail)
	RatingBar rb_activity_goodsdetail;

	@AbIocView(id = R.id.tv_pfr_activity_goodsdetail)
	TextView tv_pfr_activity_goodsdetail;
	@AbIocView(id = R.id.tv_plnr_activity_goodsdetail)
	TextView tv_plnr_activity_goodsdetail;
	@AbIocView(id = R.id.tv_pfsj_activity_goodsdetail)
	TextView tv_pfsj_activity_goodsdetail;

	@AbIocView(id = R.id.id_goods_appraisal_llyt)
	LinearLayout id_goods_appraisal_llyt;
	@AbIocView(id = R.id.tv_brandE_activity_goodsdetail)
	TextView tv_brandE_activity_goodsdetail;

	@AbIocView(click = "viewclick", id = R.id.id_home_goods_detail_back)
	ImageView id_home_goods_detail_back;
	@AbIocView(id = R.id.id_home_goods_detail_name)
	TextView id_home_goods_detail_name;
	@AbIocView(click = "viewclick", id = R.id.id_home_goods_detail_history)
	ImageView id_home_goods_detail_history;
	@AbIocView(click = "viewclick", id = R.id.id_home_goods_detail_more)
	ImageView id_home_goods_detail_more;

	/**
	 * These three bottom-bar images route to bottomclick rather than viewclick.
	 */
	@AbIocView(click = "bottomclick", id = R.id.id_bottom_bar_shop_car)
	ImageView id_bottom_bar_shop_car;
	@AbIocView(click = "bottomclick", id = R.id.id_bottom_bar_add_car)
	ImageView id_bottom_bar_add_car;
	@AbIocView(click = "bottomclick", id = R.id.id_bottom_bar_buy)
	ImageView id_bottom_bar_buy;

	@AbIocView(click = "viewclick", id = R.id.tv_collect_activity_goodsdetail)
	TextView tv_collect_activity_goodsdetail;

	@AbIocView(click = "viewclick", id = R.id.btn_jrpp_activity_goodsdetail)
	Button btn_jrpp_activity_goodsdetail;
	
	/**
	 * Holds the last parsed goods-detail reply; setData replaces it on every successful request.
	 */
	JSONObject jobject;
	private List<String> list_logo;
	/**
	 * Taken from the reply's "id" key and passed to the comments and spec screens; item_id is kept
	 * separately.
	 */
	private String goods_id = "";
	/**
	 * Filled from the reply's "company_id", then used for the brand hot list, follow requests,
	 * brand search and the offline cart entry; it stays empty until the first reply arrives.
	 */
	private String brand_id = "";
	private AbImageLoader mAbImageLoader = null;
	private AbHttpUtil mAbHttpUtil = null;
	private String qr_video_url = "";
	private String qr_video_img = "";
	/**
	 * Each has_ flag starts true and is replaced by setData, where only the string "1" yields
	 * true.
	 */
	private boolean has_qr = true;
	private List<String> quality_report_list;
	private String sq_video_url = "";

	private String sq_video_img = "";

	private boolean has_sq = true;
	private List<String> shouquan_list;
	private String bb_video_url = "";

	private String bb_video_img = "";

	private boolean has_bb = true;
	private List<String> baba_report_list;
	/**
	 * Reflects the server's is_collect value and is flipped locally as soon as a collect request
	 * is sent.
	 */
	private boolean is_collection = true;
	private String share_url = "";

	private boolean is_follow = true;
	/**
	 * URL of the product detail page loaded into the WebView, taken from the reply's "content"
	 * key.
	 */
	private String url_pro = "";

	/**
	 * URL of the spec page, taken from "attr_value" and loaded only when the spec tab is tapped.
	 */
	private String url_spec = "";
	private WebView webview;

	RadioButton rb_spec_gd;

	RadioButton rb_prodetail_gd;

	RadioButton rb_pprx_gd;

	private GridView gv_goodsdetail;

	/**
	 * Stock count as a string; only the exact value "0" blocks the cart and buy buttons.
	 */
	private String store_nums = "";

	/**
	 * Starts as the intent's "id" extra, then setData and a spec choice replace it; getUrl builds
	 * each detail request from its current value.
	 */
	private String item_id = "";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局文件
		setContentView(R.layout.activity_goodsdetail);
		// The id extra is required; ToMe is the shown way to supply it.
		if (getIntent().hasExtra("id")) {
			item_id = getIntent().getStringExtra("id");
		} else {
			Toast.makeText(GoodsDetailActivity.this, "请调用ToMe方法来跳转到 商品详情",
					Toast.LENGTH_SHORT).show();
			// finish only schedules closing, so the rest of onCreate below still runs.
			finish();
		}

		id_home_goods_detail_top = (RelativeLayout) this
				.findViewById(R.id.id_home_goods_detail_top);
		webview = (WebView) this.findViewById(R.id.webview);
		gv_goodsdetail = (GridView) this.findViewById(R.id.gv_goodsdetail);
		rb_spec_gd = (RadioButton) this.findViewById(R.id.rb_spec_gd);
		rb_prodetail_gd = (RadioButton) this.findViewById(R.id.rb_prodetail_gd);
		rb_pprx_gd = (RadioButton) this.findViewById(R.id.rb_pprx_gd);
		// The detail and spec pages are loaded from server-supplied URLs and get JavaScript
		// enabled.
		webview.getSettings().setJavaScriptEnabled(true);

		// The three tabs switch between the WebView (spec or detail URL) and the brand hot grid;
		// they read the URLs set by the latest setData, which are empty before the first reply.
		rb_spec_gd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gv_goodsdetail.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
				webview.loadUrl(url_spec);
			}
		});
		rb_prodetail_gd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gv_goodsdetail.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
				webview.loadUrl(url_pro);
			}
		});
		rb_pprx_gd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gv_goodsdetail.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
				getpprx();
			}
		});
		// The detail tab starts checked, matching refresh, which loads url_pro into the WebView.
		rb_prodetail_gd.setChecked(true);
		// The lists are created before any reply, so readList and refresh can clear and fill them
		// without null checks.
		quality_report_list = new ArrayList<String>();
		baba_report_list = new ArrayList<String>();
		list_logo = new ArrayList<String>();
		shouquan_list = new ArrayList<String>();
		// 初始化图片下载器
		mAbImageLoader = AbImageLoader.getInstance(this);
		// 设置图片下载器
		mAbImageLoader.setDesiredWidth(Constant.Screen_W);
		// Width and height both take the screen width, so decoded images are sized for a square.
		mAbImageLoader.setDesiredHeight(Constant.Screen_W);
		// 配置侧滑菜单
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		// 设置触摸屏幕的模式
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow_right);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset1);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Requests give up after 10000 ms, that is 10 seconds.
		mAbHttpUtil.setTimeout(10000);
	}

	/**
	 * Starts this screen with the "id" extra that onCreate reads into item_id.
	 */
	public static void ToMe(Context context, String id) {
		Intent i = new Intent(context, GoodsDetailActivity.class);
		i.putExtra("id", id);
		context.startActivity(i);
	}

	private SlidingMenu menu;

	/**
	 * Reloads the details on every resume, so a new item_id from the spec dialog is fetched when
	 * the dialog closes.
	 */
	protected void onResume() {
		super.onResume();
		getData();
		
	}

	/**
	 * Top bar found in onCreate; showPopup uses its width, height and position for the popup.
	 */
	RelativeLayout id_home_goods_detail_top;

	/**
	 * 品牌热销
	 */
	private void getpprx() {
		// Builds the brand hot-list URL from brand_id and the uid, for example brand_id "12" and
		// uid "5" give base + "Goods/getGoodsBrandHot/12/5".
		String url = MyApplication.getInstance().getBase_Url()
				+ "Goods/getGoodsBrandHot/" + brand_id + "/" + Constant.uid;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				L.i("start get data gd");
			}

			public void onFinish() {
				L.i("finish get data gd");
			}

			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data gd");
				Toast.makeText(GoodsDetailActivity.this, "获取失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				List<PinPaiReXiao> list = new ArrayList<PinPaiReXiao>();
				try {
					JSONObject object = new JSONObject(content);
					String errorCode = object.getString("errorCode");
					// "1" carries a data array, "0" means there is nothing to show, and any other
					// code is treated as failure.
					if (errorCode.equals("1")) {
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						// The reply is parsed a second time with Gson so each array element can be
						// mapped straight onto a PinPaiReXiao.
						JsonElement el = parser.parse(content);
						JsonObject jo = el.getAsJsonObject();
						JsonArray ja = jo.getAsJsonArray("data");
						Type cat = new TypeToken<PinPaiReXiao>() {
						}.getType();
						for (int i = 0; i < ja.size(); i++) {
							JsonElement je = ja.get(i);
							PinPaiReXiao pprx = gson.fromJson(je, cat);
							list.add(pprx);
						}
						final PinPaiReXiaoAdapter adapter = new PinPaiReXiaoAdapter(
								GoodsDetailActivity.this, list);
						gv_goodsdetail.setAdapter(adapter);
						gv_goodsdetail
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// A tap reopens this screen for the tapped goods, whose id
										// is read from the tag on tv_des_gv1; this instance then
										// finishes, leaving one detail screen on the stack.
										adapter.release();
										ToMe(GoodsDetailActivity.this, (String) view.findViewById(R.id.tv_des_gv1).getTag());
										finish();
									}
								});
					} else if (errorCode.equals("0")) {
						Toast.makeText(GoodsDetailActivity.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(GoodsDetailActivity.this, "获取失败",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A JSON error is only printed, and the grid keeps whatever adapter it had.
					e.printStackTrace();
				}
			}
		});

	}

	private UMImage image;

	/**
	 * Appends the uid only when logged in, for example item_id "88" gives base +
	 * "Goods/getGoodsInfo/88" when logged out, and base + "Goods/getGoodsInfo/88/5" with uid "5".
	 */
	private String getUrl() {
		// 获取商品详情
		String url = null;
		if (Constant.uid == null || Constant.uid.equals("")) {
			url = MyApplication.getInstance().getBase_Url()
					+ "Goods/getGoodsInfo/" + item_id;
		} else {
			url = MyApplication.getInstance().getBase_Url()
					+ "Goods/getGoodsInfo/" + item_id + "/" + Constant.uid;
		}
		return url;
	}

	private void getData() {
		// Each callback calls getUrl again, so the logged URL reflects item_id at the moment of
		// logging.
		mAbHttpUtil.get(getUrl(), new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				L.i("start get data goodsdetail--" + getUrl());
			}

			public void onFinish() {
				L.i("finish get data goodsdetail--" + getUrl());
			}

			public void onFailure(int statusCode, String content,
					Throwable error) {
				L.i("failure get data goodsdetail--" + getUrl());
				Toast.makeText(GoodsDetailActivity.this, "获取失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data goodsdetail--" + getUrl());
				try {
					// Parsing stops at the first missing or mistyped key; views that setData
					// already set before that key keep their new values.
					setData(content);
				} catch (JSONException e) {
					L.e("解析数据失败--"+e.toString());
				}
			}
		});
	}

	/**
	 * The shown sell price, sent with collect requests as "price".
	 */
	private String sell_price = "";

	/**
	 * Filled by share from the name view and reused by setshare when the platform is chosen.
	 */
	private String name;

	/**
	 * Every getString and getJSONArray below throws JSONException when its key is absent, so all
	 * of those keys must be present for the screen to fill completely.
	 */
	private void setData(String content) throws JSONException {
		id_home_goods_detail_name.setText("商品详情");
		jobject = new JSONObject(content);
		String errorCode = jobject.getString("errorCode");
		String message = jobject.getString("message");
		// Any code other than "1" shows the server's message and closes the screen.
		if (errorCode.equals("1")) {
			JSONObject data = jobject.getJSONObject("data");
			store_nums = data.getString("store_nums");
			String is_collect = data.getString("is_collect");
			// Only "1" counts as collected; setShouCang then draws the matching icon.
			if (is_collect.equals("1")) {
				is_collection = true;
			} else {
				is_collection = false;
			}
			setShouCang();
			String follow = data.getString("is_follow");
			if (follow.equals("1")) {
				is_follow = true;
			} else {
				is_follow = false;
			}
			setguanzhu();
			tv_yunfei_activity_goodsdetail
					.setText(data.getString("fee").toString());
			tv_bfpj_activity_goodsdetail.setText(data.getString("staravg")
					+ "%" + "\t好评率   ");
			String s = "商品评价（" + data.getString("comments") + "）";
			tv_pj_activity_goodsdetail.setText(s);
			// 显示评价
			if (!data.has("lastcomment") || data.isNull("lastcomment")) {
				id_goods_appraisal_llyt.setVisibility(View.GONE);
			} else {
				id_goods_appraisal_llyt.setVisibility(View.VISIBLE);
				JSONObject lastcomment = data.getJSONObject("lastcomment");
				@SuppressWarnings("unused")
				String user_id = lastcomment.getString("user_id");
				String score = lastcomment.getString("score");
				String create_time = lastcomment.getString("create_time");
				String contents = lastcomment.getString("contents");
				String uname = lastcomment.getString("uname");
						rb_activity_goodsdetail.setRating(Float.parseFloat(score));
						tv_pfr_activity_goodsdetail.setText(uname);
						// create_time is in seconds; multiplying by the long 1000L avoids int
						// overflow, since for example 3,000,000 seconds times 1000 already exceeds
						// the int range.
						Date date = new Date(Integer.parseInt(create_time) * 1000L);
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						tv_pfsj_activity_goodsdetail.setText(format
								.format(date));
						tv_plnr_activity_goodsdetail.setText(contents);
			}

			// setCompoundDrawables draws only drawables with bounds set, so both arrows get an 8
			// by 20 box first.
			Drawable img = getResources().getDrawable(R.drawable.up);
			Drawable img1 = getResources().getDrawable(R.drawable.down);
			img.setBounds(0, 0, 8, 20);
			img1.setBounds(0, 0, 8, 20);
			tv_msxf_activity_goodsdetail.setText(data.getString("below")
					.toString());
			// The flag "1" shows the up arrow next to the value and anything else shows the down
			// arrow; the fair and than rows below follow the same rule.
			if (data.getString("is_below").equals("1")) {
				tv_msxf_activity_goodsdetail.setCompoundDrawables(null, null,
						img, null);
			} else {
				tv_msxf_activity_goodsdetail.setCompoundDrawables(null, null,
						img1, null);
			}
			tv_fwtd_activity_goodsdetail
					.setText(data.getString("fair").toString());
			if (data.getString("is_fair").equals("1")) {
				tv_fwtd_activity_goodsdetail.setCompoundDrawables(null, null,
						img, null);
			} else {
				tv_fwtd_activity_goodsdetail.setCompoundDrawables(null, null,
						img1, null);
			}
			tv_fhsd_activity_goodsdetail.setText(data.getString("than")
					.toString());
			if (data.getString("is_than").equals("1")) {
				tv_fhsd_activity_goodsdetail.setCompoundDrawables(null, null,
						img, null);
			} else {
				tv_fhsd_activity_goodsdetail.setCompoundDrawables(null, null,
						img1, null);
			}
			data.getString("has_package");
			tv_brand_activity_goodsdetail.setText(data.getString("brand_name")
					.toString());
			mAbImageLoader.display(iv_logo_activity_goodsdetail, data.getString("brand_logo"));
			data.getString("brand_url");
			goods_id = data.getString("id");
			tv_gzrs_activity_goodsdetail.setText(data.getString("follow_num")
					.toString());
			tv_name_activity_goodsdetail.setText(data.getString("name"));
			// The server's item_id replaces the requested one, so the next getUrl and cart or
			// collect calls use it.
			item_id = data.getString("item_id");
			sell_price = data.getString("sell_price");
			// 商品售价
			tv_sellprice_activity_goodsdetail.setText("￥" + sell_price);
			// 市场原价
			tv_markprice_activity_goodsdetail.setText("￥"
					+ data.getString("market_price"));
			// 设置中划线
			tv_markprice_activity_goodsdetail
					.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// big_list is optional; when it is missing or null, list_logo keeps the images from
			// the previous reply.
			if (data.has("big_list") && !data.isNull("big_list")) {
				JSONArray logo_list = data.getJSONArray("big_list");
				if (list_logo == null) {
					list_logo = new ArrayList<String>();
				} else {
					list_logo.clear();
				}
				for (int i = 0; i < logo_list.length(); i++) {
					list_logo.add(logo_list.getString(i));
				}
			}
			tv_guige_activtiy_goodsdetail.setText("规格：" + data.getString("spec_str"));
			// The quality report, brand authorisation and inspection report: a video behind its
			// thumbnail, or the list's images when the thumbnail is empty.
			has_qr = data.getString("has_qr").equals("1");
			qr_video_url = data.getString("qr_video_url");
			qr_video_img = data.getString("qr_video_img");
			// readList empties each list before filling it, so repeated replies on resume do not
			// pile up entries.
			readList(data.getJSONArray("quality_report_list"), quality_report_list);
			has_sq = data.getString("has_sq").equals("1");
			sq_video_url = data.getString("sq_video_url");
			sq_video_img = data.getString("sq_video_img");
			readList(data.getJSONArray("shouquan_list"), shouquan_list);
			has_bb = data.getString("has_bb").equals("1");
			bb_video_url = data.getString("bb_video_url");
			bb_video_img = data.getString("bb_video_img");
			readList(data.getJSONArray("baba_report_list"), baba_report_list);

			// Both values are page URLs: content feeds the detail tab and attr_value the spec tab.
			url_pro = data.getString("content");
			url_spec = data.getString("attr_value");
			brand_id=data.getString("company_id");
			
			// The share URL may arrive without a scheme; share adds one before use.
			share_url = data.getString("share");

			// Runs after every field above is set, because refresh reads list_logo and url_pro.
			refresh();
		} else {
			Toast.makeText(GoodsDetailActivity.this, message,
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/** Replaces the list's contents with the array's strings. */
	private void readList(JSONArray array, List<String> list) throws JSONException {
		// Clearing first makes the list mirror the array exactly; if getString throws partway, the
		// list holds only the strings before the failing index.
		list.clear();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
	}

	/** Opens the report in ShowImageDialog, or tells that there is none. */
	private void showReport(boolean has, String video_url, String video_img, List<String> list, String none) {
		// The has flag alone decides; when true, the video fields and image list all go to
		// ShowImageDialog together.
		if (has) {
			ShowImageDialog.ToMe(this, video_url, video_img, list);
		} else {
			Toast.makeText(this, none, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only mirrors is_follow into the button's colour, background and text, so callers set the
	 * flag first.
	 */
	private void setguanzhu() {
		if (is_follow) {
			// 已关注
			btn_gz_activity_goodsdetail.setTextColor(getResources().getColor(
					R.color.white));
			btn_gz_activity_goodsdetail.setBackgroundResource(R.drawable.btn_guanzhu_press);
			btn_gz_activity_goodsdetail.setText("已关注");
		} else {
			btn_gz_activity_goodsdetail.setTextColor(getResources().getColor(
					R.color.top_bg));
			btn_gz_activity_goodsdetail.setBackgroundResource(R.drawable.btn_guanzhu_normal);
			btn_gz_activity_goodsdetail.setText("关注");
		}

	}

	/**
	 * The icon is placed above the text and given a 40 by 40 box, which setCompoundDrawables needs
	 * in order to draw it.
	 */
	private void setShouCang() {
		if (is_collection) {
			Drawable img = getResources().getDrawable(R.drawable.collection_has);
			img.setBounds(0, 0, 40, 40);// 第一0是距左边距离，第二0是距上边距离，40分别是长宽
			tv_collect_activity_goodsdetail
					.setCompoundDrawables(null, img, null, null);// 只放上面
		} else {
			Drawable img = getResources().getDrawable(R.drawable.collection_not);
			img.setBounds(0, 0, 40, 40);// 第一0是距左边距离，第二0是距上边距离，40分别是长宽
			tv_collect_activity_goodsdetail
					.setCompoundDrawables(null, img, null, null);// 只放上面
		}
	}

	private void refresh() {
		// Old pages are removed first so reloading on every resume does not duplicate images; an
		// empty list_logo leaves the carousel empty.
		id_home_slidingplay.removeAllViews();
		id_home_slidingplay
				.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < list_logo.size(); i++) {
			// 循环建立数据
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// 从指定的串下载图片。
			mAbImageLoader.display(iv, list_logo.get(i));
			id_home_slidingplay.addView(iv);
		}
		// The item click listener is set but does nothing; the WebView is then pointed at the
		// detail page.
		id_home_slidingplay
				.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
					@Override
					public void onClick(int position) {
					}
				});
		// 显示网页
		webview.loadUrl(url_pro);
	}

	protected void onPause() {
		super.onPause();

	}

	// 释放图片缓存
	protected void onStop() {
		super.onStop();
		// Image cache is freed on stop; the next onResume reloads data, and refresh displays the
		// images again.
		mAbImageLoader.release();
	}

	/**
	 * 按钮点击
	 * 
	 * @param v
	 */
	public void viewclick(View v) {
		switch (v.getId()) {
		case R.id.tv_bfpj_activity_goodsdetail:
			GoodsCommentsActivity.ToMe(this, goods_id);
			break;
		case R.id.tv_collect_activity_goodsdetail:
			// 判断是否登录
			if (Constant.uid == null || Constant.uid.equals("")) {
				Toast.makeText(this, "请先登录，再收藏", Toast.LENGTH_SHORT).show();
				break;
			}
			// 是否已经被收藏
			if (is_collection) {
				// Type "1" is a collect request: do "0" removes a current collection and do "1"
				// adds one.
				postShouCang(item_id, "1", "0");
			} else {
				postShouCang(item_id, "1", "1");
			}
			// The flag flips before the reply arrives; postShouCang sets it back on rejection or
			// failure, and redraws the icon only on success.
			is_collection = !is_collection;
			break;
		case R.id.id_home_goods_detail_back:
			finish();
			break;
		case R.id.id_home_goods_detail_more:
			showPopup();
			break;
		case R.id.tv_guige_activtiy_goodsdetail:
			// 规格选择
			GoodsSpecDialog.ToMe(this, goods_id, item_id, tv_name_activity_goodsdetail.getText().toString(), tv_sellprice_activity_goodsdetail.getText().toString(), tv_brand_activity_goodsdetail.getText().toString());
			break;
		case R.id.btn_gz_activity_goodsdetail:
			// 判断是否登录
			if (Constant.uid == null || Constant.uid.equals("")) {
				Toast.makeText(this, "请先登录，再关注", Toast.LENGTH_SHORT).show();
				break;
			}
			// 是否已经关注
			if (is_follow) {
				postShouCang(brand_id, "0", "0");
			} else {
				postShouCang(brand_id, "0", "1");
			}
			is_follow = !is_follow;
			break;
			
		case R.id.tv_zhijian_goodsdetail:
			showReport(has_qr, qr_video_url, qr_video_img, quality_report_list, "暂无质检报告");
			break;
		case R.id.tv_shouquan_goodsdetail:
			showReport(has_sq, sq_video_url, sq_video_img, shouquan_list, "暂无品牌授权");
			break;
		case R.id.tv_baogao_goodsdetail:
			showReport(has_bb, bb_video_url, bb_video_img, baba_report_list, "暂无检测报告");
			break;
		case R.id.btn_jrpp_activity_goodsdetail:
			// Opens the brand's search results keyed by brand_id; the other arguments are fixed.
			SearchParams sp = new SearchParams(brand_id,1,0,0,0,"0","0");
			SearchResultActivity.ToMe(GoodsDetailActivity.this,false,sp);
			break;
		default:
			break;
		}

	}

	/**
	 * 返回按钮监听方法
	 * 
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open sliding menu, and otherwise closes the screen; false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menu.isMenuShowing()) {
				menu.showContent();
			} else {
				finish();
			}
		}
		return false;
	}

	private String getSCUrl() {
		return MyApplication.getInstance().getBase_Url()
				+ "Publics/doFavorite";
	}

	// 收藏
	/**
	 * type 1收藏 0关注
	 * @param type
	 * @param doFlag
	 */
	private void postShouCang(final String id, final String type,final String doFlag) {
		// Only collect requests, type "1", carry the price.
		AbRequestParams params = new AbRequestParams();
		params.put("uid", Constant.uid);
		params.put("id", id);
		params.put("type", type);
		params.put("do", doFlag);
		if (type.equals("1")) {
			params.put("price", sell_price);
		}
		System.out.println("收藏---" + params.getParamString());
		mAbHttpUtil.post(getSCUrl(), params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int arg0, String arg1) {
				String text = "";
				try {
					JSONObject json = new JSONObject(arg1);
					L.i("caozuo ---" + json.toString());
					String errorCode = json.getString("errorCode");
					// For example, when collected, viewclick sends do "0" and sets is_collection
					// to false; on rejection is_collection becomes "0".equals("0"), which is true
					// again.
					if (errorCode.equals("1")) {
						// On success the toast text depends on type and doFlag, and only the
						// matching icon or button is redrawn.
						if (type.equals("1")) {// 收藏操作
							if (doFlag.equals("1")) {
								text = "收藏成功";
							} else {
								text = "取消成功";
							}
							setShouCang();
						}else{//关注操作
							if (doFlag.equals("1")) {
								text = "关注成功";
							} else {
								text = "取消成功";
							}
							setguanzhu();
						}
						
					}else{
						// On rejection the toast shows the raw reply body.
						text = arg1;
						// The flag flipped before the request is set back.
						if (type.equals("1")) {
							is_collection = doFlag.equals("0");
						} else {
							is_follow = doFlag.equals("0");
						}
					}
					Toast.makeText(GoodsDetailActivity.this, text,
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					L.e("json解析错误--"+e.toString());
				}
              
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {
				// The same restore runs on a network failure; no icon is redrawn, so the icon and
				// button keep the state from before the tap.
				Toast.makeText(GoodsDetailActivity.this, "操作失败\n" + arg1,
						Toast.LENGTH_SHORT).show();
				if (type.equals("1")) {
					is_collection = doFlag.equals("0");
				} else {
					is_follow = doFlag.equals("0");
				}
			}
		});
	}

	/**
	 * 底部按钮点击
	 * 
	 * @param view
	 */
	public void bottomclick(View view) {
		switch (view.getId()) {
		case R.id.id_bottom_bar_shop_car:
			MainActivity.ToMeChild(GoodsDetailActivity.this, Constant.GOUWUCHE);
			break;
		case R.id.id_bottom_bar_add_car:
			// Only "0" blocks the button; any other string, including the empty value before the
			// first reply, reaches addcart.
			if(store_nums.equals("0")){
				Toast.makeText(GoodsDetailActivity.this, "没有库存", Toast.LENGTH_SHORT).show();
			}else{
				addcart();
			}
			break;
		case R.id.id_bottom_bar_buy:
			if(store_nums.equals("0")){
				Toast.makeText(GoodsDetailActivity.this, "没有库存", Toast.LENGTH_SHORT).show();
			}else{
				// Adds the item, then opens the cart tab of MainActivity and closes this screen.
				addcart();
				MainActivity.ToMeChild(GoodsDetailActivity.this, Constant.GOUWUCHE);
				finish();
			}
			break;
		default:
			break;
		}
	}

	//添加到购物车
	private void addcart() {
		// Logged out: builds a positional list for the local cart, so the order of the adds must
		// match what addNitiveCart expects.
		if(Constant.uid==null||Constant.uid.equals("")){//未登录
			List<String> list = new ArrayList<String>();
			list.add(item_id);
			list.add(brand_id);
			if(list_logo!=null&&list_logo.size()>0){
				// The first carousel image stands for the item, or an empty string when there are
				// none.
				list.add(list_logo.get(0));
			}else{
				list.add("");
			}
			list.add(tv_name_activity_goodsdetail.getText().toString());
			list.add("1");
			// Drops the first character, the "￥" that setData prefixed, for example "￥99.00"
			// becomes "99.00".
			list.add(tv_sellprice_activity_goodsdetail.getText().toString().substring(1));
			list.add("1");
			list.add("0");
			list.add(tv_brand_activity_goodsdetail.getText().toString());
			PublicMethod.addNitiveCart(GoodsDetailActivity.this, list);
			
		}else{
			// Logged in: the item is added to the server cart by item_id.
			PublicMethod.addCart(GoodsDetailActivity.this, "1", item_id, "1");
		}
		
	}

	@Override
	public void LoadData(String result) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// GSD_REQUESTCODE with GSD_RESULTCODE is taken as a spec choice. Android delivers this before
		// onResume, so the getData call in onResume already requests the newly chosen item_id. All
		// other results go to the share SDK so its callbacks fire.
		if(requestCode==GoodsSpecDialog.GSD_REQUESTCODE&&resultCode==GoodsSpecDialog.GSD_RESULTCODE){
			String str = data.getStringExtra(GoodsSpecDialog.GSD_RESULT_STRING);
			String temp = data.getStringExtra(GoodsSpecDialog.ITEM_ID);
			// An empty ITEM_ID extra leaves item_id unchanged.
			if(!temp.equals("")){
				item_id=temp;
			}
			// The spec label changes only when a non-empty spec string comes back.
			if(str!=null&&!str.equals("")){
				L.i("返回的规格："+str);
				tv_guige_activtiy_goodsdetail.setText("规格："+str);
			}
		}else{
			UMShareAPI.get(GoodsDetailActivity.this).onActivityResult(requestCode, resultCode, data);
		}
	}

	PopupWindow pw;

	private void showPopup() {
		// A new window is made on every call and stored in pw, so onClick dismisses the one shown
		// last.
		pw = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.act_pop_more_btn, null);
		pw.setContentView(view);
		pw.setWidth(id_home_goods_detail_top.getWidth());
		pw.setHeight(id_home_goods_detail_top.getHeight());
		// A background drawable is set so that outside touches can dismiss the window.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(false);// 设置了这个会使得popupwindow的返回键失效
		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		pw.showAsDropDown(id_home_goods_detail_top);
	}

	/**
	 * Handles the popup's items by id; each one dismisses pw, and the search and home items also
	 * close this screen after opening the MainActivity tab.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_more_dialog_share_tv:
			share();
			pw.dismiss();
			break;
		case R.id.id_more_dialog_search_tv:
			MainActivity.ToMeChild(this, Constant.FENLEI);
			pw.dismiss();
			finish();
			break;
		case R.id.id_more_dialog_home_tv:
			MainActivity.ToMeChild(this, Constant.SHOUYE);
			pw.dismiss();
			finish();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void share() {
		name = tv_name_activity_goodsdetail.getText().toString();
		image = list_logo.size() > 0 ? new UMImage(this, list_logo.get(0)) : null;
		if (!share_url.startsWith("http://") && !share_url.startsWith("https://")) {
			share_url = "http://"+share_url;
		}
		new ShareAction(GoodsDetailActivity.this).setDisplayList(displaylist).withText(name).withTitle(name).withTargetUrl(share_url).withMedia(image).setShareboardclickCallback(shareBoardlistener).open();
	}
	/**
	 * Platforms listed on the share board, in display order.
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
            {
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ
            };
	
	/**
	 * A tap on the board hands the chosen platform to setshare, which shares directly to it.
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            setshare(share_media);
        }
    };
    //新浪微博把链接拼接在文字后面
    private void setshare(SHARE_MEDIA share_media){
        // For Sina Weibo the link is appended to the text and no target URL is set; every other
        // platform gets the link as the target URL.
        if (share_media == SHARE_MEDIA.SINA){

            new ShareAction(GoodsDetailActivity.this).setPlatform(share_media).setCallback(umShareListener)
                	.withText(name+","+share_url)
                    .withTitle(name)
                    .withMedia(image)
                    .share();
        }else{
            new ShareAction(GoodsDetailActivity.this).setPlatform(share_media).setCallback(umShareListener)
                    .withText(name)
                    .withTitle(name)
                    .withTargetUrl(share_url)
                    .withMedia(image)
                    .share();

        }
    }
    /**
     * s keeps the label from the previous callback, so a platform matching none of the four shows
     * the last label used, or nothing before any match.
     */
    UMShareListener umShareListener = new UMShareListener() {
        String s = "";
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if(platform==SHARE_MEDIA.QQ){
                s="QQ";
            }else if(platform==SHARE_MEDIA.WEIXIN){
                s="微信";
            }else if(platform==SHARE_MEDIA.WEIXIN_CIRCLE){
                s="微信朋友圈";
            }else if(platform==SHARE_MEDIA.SINA){
                s="新浪微博";
            }

            Toast.makeText(GoodsDetailActivity.this, s+" 分享成功啦", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        	
            if(platform==SHARE_MEDIA.QQ){
                s="QQ";
            }else if(platform==SHARE_MEDIA.WEIXIN){
                s="微信";
            }else if(platform==SHARE_MEDIA.WEIXIN_CIRCLE){
                s="微信朋友圈";
            }else if(platform==SHARE_MEDIA.SINA){
                s="新浪微博";
            }
	        Toast.makeText(GoodsDetailActivity.this, s+" 分享失败啦", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        	  if(platform==SHARE_MEDIA.QQ){
                  s="QQ";
              }else if(platform==SHARE_MEDIA.WEIXIN){
                  s="微信";
              }else if(platform==SHARE_MEDIA.WEIXIN_CIRCLE){
                  s="微信朋友圈";
              }else if(platform==SHARE_MEDIA.SINA){
                  s="新浪微博";
              }
        	Toast.makeText(GoodsDetailActivity.this, s+" 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

}
