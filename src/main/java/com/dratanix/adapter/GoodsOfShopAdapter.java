/*
 * Binds a list of goods to rows showing each item's logo, name, sell price, market price with a
 * strike-through, and buy count. update swaps in a new list and redraws. getView reuses
 * convertView when given and stores the goods id on the row under R.id.tags, so code holding a row
 * view can map it back to its goods.
 */
package com.dratanix.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.R;
import com.dratanix.models.GoodsList;
import com.dratanix.utils.DisplayUtils;

import java.util.List;

/**
 * 商店里商品列表的Adapter
 *
 */
public class GoodsOfShopAdapter extends BaseAdapter {

    private List<GoodsList> list;
    private LayoutInflater mInflater;
    private AbImageLoader mAbImageLoader = null;

    /**
     * Logos are requested at DisplayUtils.dip2px(context, 80) in both dimensions.
     */
    public GoodsOfShopAdapter(Context context, List<GoodsList> goodsList) {
        this.list = goodsList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAbImageLoader = AbImageLoader.getInstance(context);
        mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(context, 80));
        mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(context, 80));
    }

    /**
     * The list must not be null, because getCount calls size() on it without a check.
     */
    public void update(List<GoodsList> goodsList) {
        this.list = goodsList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the GoodsList element itself.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_lv_shoplist, null);
        }
        TextView tv_name_item_lv_gos = AbViewHolder.get(view, R.id.tv_name_item_lv_gos);
        TextView tv_sell_item_lv_gos = AbViewHolder.get(view, R.id.tv_sell_item_lv_gos);
        TextView tv_market_item_lv_gos = AbViewHolder.get(view, R.id.tv_market_item_lv_gos);
        TextView tv_buy_item_lv_gos = AbViewHolder.get(view, R.id.tv_buy_item_lv_gos);
        ImageView iv_item_lv_gos = AbViewHolder.get(view, R.id.iv_item_lv_gos);
        mAbImageLoader.display(iv_item_lv_gos, list.get(position).getLogo());
        tv_name_item_lv_gos.setText(list.get(position).getGoods_name());
        // Prices and counts are joined to their unit text by string concatenation. For example, a
        // sell price of 12.5 shows as "12.5元" and a buy count of 3 as "3人已购买".
        tv_sell_item_lv_gos.setText(list.get(position).getSell_price() + "元");
        tv_market_item_lv_gos.setText(list.get(position).getMarket_price() + "元");
        tv_buy_item_lv_gos.setText(list.get(position).getBuy_num() + "人已购买");

        // Strikes through the market price. setFlags replaces the paint's whole flag set rather
        // than adding to it, so the paint's current flags are kept in.
        tv_market_item_lv_gos.getPaint().setFlags(
                tv_market_item_lv_gos.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The id is stored under the R.id.tags key, so the view's plain tag stays free.
        view.setTag(R.id.tags, list.get(position).getId());
        return view;
    }
}
