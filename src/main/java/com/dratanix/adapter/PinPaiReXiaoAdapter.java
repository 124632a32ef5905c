/*
 * Binds a list of PinPaiReXiao entries to grid cells using the same item_gv1_mainhome layout as
 * GridView1Adapter. Each cell shows the logo, goods name and sell price, and the product id is
 * kept on the name view's tag. release frees the image loader.
 */
package com.dratanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.R;
import com.dratanix.models.PinPaiReXiao;

import java.util.List;

public class PinPaiReXiaoAdapter extends BaseAdapter {

    private List<PinPaiReXiao> list;
    private Context context;
    private AbImageLoader mAbImageLoader;

    public PinPaiReXiaoAdapter(Context context, List<PinPaiReXiao> list) {
        this.context = context;
        this.list = list;
        mAbImageLoader = AbImageLoader.getInstance(context);
    }

    public void release() {
        mAbImageLoader.release();
    }

    @Override
    public int getCount() {
        // The list must be non-null, because size() is called on it without a check.
        return list.size();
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
        View view = convertView;
        if (view == null) {
            // The inflater is looked up from the context on each new cell rather than kept in a
            // field.
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_gv1_mainhome, null);
        }
        ImageView iv_item_gv1 = AbViewHolder.get(view, R.id.iv_item_gv1);
        TextView tv_des_gv1 = AbViewHolder.get(view, R.id.tv_des_gv1);
        TextView tv_price_gv1 = AbViewHolder.get(view, R.id.tv_price_gv1);
        mAbImageLoader.display(iv_item_gv1, list.get(position).getLogo());
        tv_des_gv1.setText(list.get(position).getGoods_name());
        tv_price_gv1.setText(list.get(position).getSell_price());
        // Uses the product id as the tag, where GridView1Adapter uses the item id.
        tv_des_gv1.setTag(list.get(position).getProduct_id());
        return view;
    }

}
