/*
 * Shows a list of orders, one row per Bill, each with a nested non-scrolling list of its goods and
 * action buttons chosen by the order's status code. The host pushes data through setdata, which
 * must come after onCreateView because it uses the views found there; an empty list shows the
 * no-data text instead. Button taps read the row index back from the view tag, look the order up
 * in listdata, and either call MyBillActivity methods or open the detail, logistics, refund or
 * comment screens. Goods images go through a shared AbImageLoader that is sized in onCreateView
 * and released in onStop.
 */
package com.dratanix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.R;
import com.dratanix.activities.BillDetailActivity;
import com.dratanix.activities.GoodsCommentActivity;
import com.dratanix.activities.LogisticsActivity;
import com.dratanix.activities.MyBillActivity;
import com.dratanix.activities.RefundActivity;
import com.dratanix.models.Bill;
import com.dratanix.models.GoodsOfBill;
import com.dratanix.models.GoodsOfRefund;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.view.NoScrollListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BillFragment extends Fragment {
	/**
	 * Assigned in onCreateView and used by LvItemAdapter, so no goods row can be drawn before the
	 * view exists.
	 */
	private AbImageLoader mAbImageLoader = null;
	
	private TextView tv_no_data_bf;
	private ListView lv_bill_fragment;
	/**
	 * Set only by setdata and read by both adapters and every click handler through a row index.
	 */
	private List<Bill> listdata;
	private LvAdapter adapter;
	private int position = 0;
	
	public BillFragment(){
	}
	
	public BillFragment(int p){
		super();
		this.position = p;
	}
	
	/**
	 * Builds a fresh LvAdapter on each call rather than notifying the old one. Must run after
	 * onCreateView, since both views are null before it. A null list throws at toString.
	 */
	public void setdata(List<Bill> listdata){
		this.listdata = listdata;
		System.out.println(listdata.toString());
		if(listdata.size() > 0){
			tv_no_data_bf.setVisibility(View.GONE);
			lv_bill_fragment.setVisibility(View.VISIBLE);
			adapter = new LvAdapter();
			lv_bill_fragment.setAdapter(adapter);
		}else{
			tv_no_data_bf.setVisibility(View.VISIBLE);
			lv_bill_fragment.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The list and empty-text views are found once here and kept for setdata.
		View v = inflater.inflate(R.layout.fragment_bill, container, false);
		lv_bill_fragment = (ListView) v.findViewById(R.id.lv_bill_fragment);
		tv_no_data_bf = (TextView) v.findViewById(R.id.tv_no_data_bf);
		
		//初始化图片
		mAbImageLoader = AbImageLoader.getInstance(getActivity());
		//预设的图片宽度 
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(getActivity(), 80));
		//预设的图片高度
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(getActivity(), 80));
		return v;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Frees the image loader's resources each time the fragment stops; onCreateView sets up
		// the loader again when the view is rebuilt.
		mAbImageLoader.release();
	}

	/**
	 * One row per order in listdata. getItem returns the boxed index, not the Bill, so callers
	 * must look the order up themselves.
	 */
	class LvAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listdata.size();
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
			// A recycled row still carries the previous order's button texts, colours and
			// listeners, which is why the buttons are reset and re-tagged on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_lv_bill_fragment, null);
			}
			TextView tv_brandname_item_lbf = AbViewHolder.get(convertView, R.id.tv_brandname_item_lbf);
			TextView tv_zhuangtai_item_lbf = AbViewHolder.get(convertView, R.id.tv_zhuangtai_item_lbf);
			NoScrollListView lv_goods_item_lbf = AbViewHolder.get(convertView, R.id.lv_goods_item_lbf);
			TextView tv_num_item_lbf = AbViewHolder.get(convertView, R.id.tv_num_item_lbf);
			TextView tv_price_item_lbf = AbViewHolder.get(convertView, R.id.tv_price_item_lbf);
			TextView tv_one_item_lbf = AbViewHolder.get(convertView, R.id.tv_one_item_lbf);
			TextView tv_two_item_lbf = AbViewHolder.get(convertView, R.id.tv_two_item_lbf);
			TextView tv_three_item_lbf = AbViewHolder.get(convertView, R.id.tv_three_item_lbf);
			TextView tv_four_item_lbf = AbViewHolder.get(convertView, R.id.tv_four_item_lbf);
			
			// Hidden as INVISIBLE, so the four buttons keep their space. Each status branch below
			// makes visible only the buttons it needs.
			tv_one_item_lbf.setVisibility(View.INVISIBLE);
			tv_two_item_lbf.setVisibility(View.INVISIBLE);
			tv_three_item_lbf.setVisibility(View.INVISIBLE);
			tv_four_item_lbf.setVisibility(View.INVISIBLE);
			
			// Every button carries this row's index. The click handlers read it from the tag, so a
			// recycled view always acts on the order it currently shows.
			tv_four_item_lbf.setTag(position);
			tv_two_item_lbf.setTag(position);
			tv_one_item_lbf.setTag(position);
			tv_three_item_lbf.setTag(position);
			
			String name = "品牌：" + listdata.get(position).getBrand_name();
			tv_brandname_item_lbf.setText(name);
			final int zhuangtai = listdata.get(position).getType();
			
			// The nested list gets a new adapter per bind with this order's goods, row index,
			// status and order number. Its tag holds the row index for the item-click handler
			// below.
			lv_goods_item_lbf.setAdapter(new LvItemAdapter(listdata.get(position).getList(), position, zhuangtai, listdata.get(position).getOrder_no()));
			lv_goods_item_lbf.setTag(position);
			lv_goods_item_lbf.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// parent is the nested goods list. Tapping any good opens the detail screen
					// for the whole order at that row, with the status captured at bind time.
					int p = (Integer) parent.getTag();
					BillDetailActivity.ToMe(getActivity(), listdata.get(p).getOrder_no(),listdata.get(p).getUser_order_no(), zhuangtai);
				}
			});
			
			// Status codes: 2 shows pay and cancel; 3 cancel; 4 logistics and confirm receipt; 5,
			// 0, 7 and 12 delete; 60 to 62 a label only. Any other code, including 10 and 11 used
			// by LvItemAdapter, is treated as a completed trade.
			if(zhuangtai == 2){//待付款
				tv_zhuangtai_item_lbf.setText("待付款");
				tv_three_item_lbf.setVisibility(View.VISIBLE);
				tv_three_item_lbf.setBackgroundResource(R.drawable.shape_fukuan_bg);
				tv_three_item_lbf.setTextColor(getResources().getColor(R.color.top_bg));
				tv_three_item_lbf.setText("马上付款");
				tv_four_item_lbf.setVisibility(View.VISIBLE);
				tv_four_item_lbf.setText("取消订单");
				tv_four_item_lbf.setTextColor(getResources().getColor(R.color.line_goodsdetail));
				
				// Payment passes the user order number, while cancelling passes the order number.
				tv_three_item_lbf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MyBillActivity)getActivity()).msfk(listdata.get((Integer) v.getTag()).getUser_order_no());
					}
				});
				
				tv_four_item_lbf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MyBillActivity)getActivity()).undobill(listdata.get((Integer) v.getTag()).getOrder_no());
					}
				});
				
			}else if(zhuangtai == 3){//待发货
				tv_zhuangtai_item_lbf.setText("待发货");
				tv_four_item_lbf.setVisibility(View.VISIBLE);
				tv_four_item_lbf.setText("取消订单");
				tv_four_item_lbf.setTextColor(getResources().getColor(R.color.line_goodsdetail));
				
				tv_four_item_lbf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MyBillActivity)getActivity()).undobill(listdata.get((Integer) v.getTag()).getOrder_no());
					}
				});
				
			}else if(zhuangtai == 4){//待收货
				tv_zhuangtai_item_lbf.setText("待收货");
				tv_three_item_lbf.setVisibility(View.VISIBLE);
				tv_three_item_lbf.setBackgroundResource(R.drawable.shape_fukuan_bg);
				tv_three_item_lbf.setTextColor(getResources().getColor(R.color.top_bg));
				tv_three_item_lbf.setText("查看物流");
				
				// Opens the logistics screen with the order number of the tagged row.
				tv_three_item_lbf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LogisticsActivity.ToMe(getActivity(), listdata.get((Integer) v.getTag()).getOrder_no());
					}
				});
				
				tv_four_item_lbf.setVisibility(View.VISIBLE);
				tv_four_item_lbf.setBackgroundResource(R.drawable.shape_fukuan_bg);
				tv_four_item_lbf.setTextColor(getResources().getColor(R.color.top_bg));
				tv_four_item_lbf.setText("确认收货");
				
				// Confirming receipt passes both the row index and the order number to the
				// activity.
				tv_four_item_lbf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MyBillActivity)getActivity()).confirmSh((Integer) v.getTag(),listdata.get((Integer) v.getTag()).getOrder_no());
					}
				});
				
			}else if(zhuangtai == 5){//作废订单
				tv_zhuangtai_item_lbf.setText("作废订单");
				tv_four_item_lbf.setVisibility(View.VISIBLE);
				tv_four_item_lbf.setText("删除订单");
				tv_four_item_lbf.setTextColor(getResources().getColor(R.color.line_goodsdetail));
				
				// Deleting passes the bound position together with the order number read through
				// the tag; both give the same row here.
				tv_four_item_lbf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MyBillActivity)getActivity()).delbill(position, listdata.get((Integer) v.getTag()).getOrder_no());
					}
				});
				
			}else if(zhuangtai == 0){//订单异常
				tv_zhuangtai_item_lbf.setText("订单异常");
				tv_four_item_lbf.setVisibility(View.VISIBLE);
				tv_four_item_lbf.setText("删除订单");
				tv_four_item_lbf.setTextColor(getResources().getColor(R.color.line_goodsdetail));
				
				tv_four_item_lbf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MyBillActivity)getActivity()).delbill(position, listdata.get((Integer) v.getTag()).getOrder_no());
						
					}
				});
				
			}else if(zhuangtai == 7){//取消订单
				tv_zhuangtai_item_lbf.setText("取消订单");
				tv_four_item_lbf.setVisibility(View.VISIBLE);
				tv_four_item_lbf.setText("删除订单");
				tv_four_item_lbf.setTextColor(getResources().getColor(R.color.line_goodsdetail));
				
				tv_four_item_lbf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MyBillActivity)getActivity()).delbill(position, listdata.get((Integer) v.getTag()).getOrder_no());
						
					}
				});
				
			}else if(zhuangtai == 12){//订单关闭
				tv_zhuangtai_item_lbf.setText("订单关闭");
				tv_four_item_lbf.setVisibility(View.VISIBLE);
				tv_four_item_lbf.setText("删除订单");
				tv_four_item_lbf.setTextColor(getResources().getColor(R.color.line_goodsdetail));
				
				tv_four_item_lbf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MyBillActivity)getActivity()).delbill(position, listdata.get((Integer) v.getTag()).getOrder_no());
						
					}
				});
				
			}else if(zhuangtai == 60){//申请中
				// The 60 to 62 branches only set the label, so all four buttons stay invisible
				// from the reset above.
				tv_zhuangtai_item_lbf.setText("申请中");
				
			}else if(zhuangtai == 61){//正在受理
				tv_zhuangtai_item_lbf.setText("正在受理");
				
			}else if(zhuangtai == 62){//退换成功
				tv_zhuangtai_item_lbf.setText("退换成功");
				
			}else{//交易成功
				tv_zhuangtai_item_lbf.setText("交易成功");
				
				tv_two_item_lbf.setVisibility(View.VISIBLE);
				tv_two_item_lbf.setText("查看订单");
				tv_two_item_lbf.setTextColor(getResources().getColor(R.color.top_bg));
				tv_two_item_lbf.setBackgroundResource(R.drawable.shape_fukuan_bg);
				
				// Same detail screen as tapping a good, reached from an explicit button.
				tv_two_item_lbf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int p = (Integer) v.getTag();
						BillDetailActivity.ToMe(getActivity(), listdata.get(p).getOrder_no(), listdata.get(p).getUser_order_no(), zhuangtai);
					}
				});
				
				tv_three_item_lbf.setVisibility(View.VISIBLE);
				tv_three_item_lbf.setBackgroundResource(R.drawable.shape_tuihuo_bg);
				tv_three_item_lbf.setTextColor(getResources().getColor(R.color.line_goodsdetail));
				tv_three_item_lbf.setText("申请退/换货");
				
				tv_three_item_lbf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Builds one refund entry per good in the order, copying company, product
						// id as goods id, image, name, quantity and real price. It then opens the
						// refund screen with the order's create time and number.
						List<GoodsOfRefund> list = new ArrayList<GoodsOfRefund>();
						int p =  (Integer) v.getTag();
						for (int i = 0; i < listdata.get(p).getList().size(); i++) {
							GoodsOfRefund gorf = new GoodsOfRefund();
							gorf.setCompany_id(listdata.get(p).getList().get(i).getCompany_id());
							gorf.setGoods_id(listdata.get(p).getList().get(i).getProduct_id());
							gorf.setLogo(listdata.get(p).getList().get(i).getImg());
							gorf.setName(listdata.get(p).getList().get(i).getGoods_name());
							gorf.setNum(listdata.get(p).getList().get(i).getNums());
							gorf.setPrice(listdata.get(p).getList().get(i).getReal_price());
							list.add(gorf);
						}
						RefundActivity.ToMe(getActivity(), list, listdata.get(p).getCreate_time(), listdata.get(p).getOrder_no());
					}
				});
				
				tv_four_item_lbf.setVisibility(View.VISIBLE);
				tv_four_item_lbf.setText("删除订单");
				tv_four_item_lbf.setTextColor(getResources().getColor(R.color.line_goodsdetail));
				tv_four_item_lbf.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MyBillActivity)getActivity()).delbill(position, listdata.get((Integer) v.getTag()).getOrder_no());
						
					}
				});
				
			}
			
			// The span covers only index 1, the character right after 共. For a one-digit count
			// such as 共3件商品, that colours exactly the 3.
			String num = "共" + listdata.get(position).getCount() + "件商品";
			SpannableStringBuilder spa = new SpannableStringBuilder(num);
			spa.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.top_bg)), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_num_item_lbf.setText(spa);
			String price;
			// Unpaid orders (status 2) are labelled 总价 and all others 实付. Both prefixes are three
			// characters before ￥, so the span from index 3 colours the ￥ sign and the whole
			// amount.
			if(zhuangtai == 2){
				price = "总价：￥" + listdata.get(position).getReal_amount();
			}else{
				price = "实付：￥" + listdata.get(position).getReal_amount();
			}
			
			SpannableStringBuilder spa1 = new SpannableStringBuilder(price);
			spa1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.top_bg)), 3, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_price_item_lbf.setText(spa1);
			return convertView;
		}
	}
	
	/**
	 * Lists the goods of one order. The parent row index, status and order number are fixed when
	 * the outer adapter binds that row.
	 */
	class LvItemAdapter extends BaseAdapter{
		private List<GoodsOfBill> itemlist;
		private int parentposition = 0;
		private int type;
		private String order_no;
		public LvItemAdapter(List<GoodsOfBill> itemlist, int parentposition, int type, String order_no){
			this.itemlist = itemlist;
			this.parentposition = parentposition;
			this.type = type;
			this.order_no = order_no;
			
		}
		public List<GoodsOfBill> getdata(){
			return itemlist;
		}

		@Override
		public int getCount() {
			return itemlist.size();
		}

		@Override
		public Object getItem(int position) {
			return itemlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_item_lv_bf, null);
			}
			ImageView iv_logo_item_lbf = AbViewHolder.get(convertView, R.id.iv_logo_item_lbf);
			TextView tv_name_item_lbf = AbViewHolder.get(convertView, R.id.tv_name_item_lbf);
			TextView tv_createtime_item_lbf = AbViewHolder.get(convertView, R.id.tv_createtime_item_lbf);
			TextView tv_pj_item_lbf = AbViewHolder.get(convertView, R.id.tv_pj_item_lbf);
			
			// Only statuses 10 and 11 show the comment button: 我要评价 when getIf_eval is 0,
			// otherwise 追加评论.
			if(type == 10 || type == 11){
				tv_pj_item_lbf.setVisibility(View.VISIBLE);
				if(itemlist.get(position).getIf_eval() == 0){
					tv_pj_item_lbf.setText("我要评价");
				}else{
					tv_pj_item_lbf.setText("追加评论");
				}
			}else{
				tv_pj_item_lbf.setVisibility(View.GONE);
			}
			
			// The listener is attached even when the button is GONE, but a GONE view receives no
			// taps. The tag gives the good's index within this order.
			tv_pj_item_lbf.setTag(position);
			tv_pj_item_lbf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					GoodsCommentActivity.ToMe(getActivity(), order_no,itemlist.get(p));
				}
			});
			
			// Uses the fragment-wide loader, whose desired size was set to 80dp in onCreateView.
			mAbImageLoader.display(iv_logo_item_lbf, itemlist.get(position).getImg());
			tv_name_item_lbf.setText(itemlist.get(position).getGoods_name());
			// create_time is parsed as an int count of seconds and multiplied by 1000L. The long
			// literal makes the product a long, so it does not overflow int; e.g. "1500000000"
			// becomes 1500000000000 ms. Every good shows its order's time, and non-numeric text
			// throws NumberFormatException.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.CHINA);
			String text = sdf.format(new Date(Integer.parseInt(listdata.get(parentposition).getCreate_time()) * 1000L));
			tv_createtime_item_lbf.setText(text);
			
			return convertView;
		}
		
	}

}
