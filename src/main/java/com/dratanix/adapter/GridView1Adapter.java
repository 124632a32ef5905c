/*
 * Fills a grid of recommended goods from a GoodsDarenModle. Each cell shows the logo, goods name
 * and sell price of one entry of getRecommended(). updata swaps the model and redraws, and release
 * frees the image loader. The number of cells follows the recommended list, with null treated as
 * empty.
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
import com.dratanix.models.GoodsDarenModle;
import com.dratanix.models.Recommended;
import com.dratanix.utils.DisplayUtils;

/**
 * 商品好店，推荐好店得gralout
 */
public class GridView1Adapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private GoodsDarenModle data;
    private AbImageLoader mAbImageLoader = null;
    private static final String SHOUCANG = "收藏";//收藏
    private static final String YISHOUCANG = "已收藏";//已收藏

    public GridView1Adapter(Context context, GoodsDarenModle data) {
        this.context = context;
        this.data = data;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAbImageLoader = AbImageLoader.getInstance(context);
        // Images are requested at DisplayUtils.dip2px(context, 140) in both dimensions.
        mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(context, 140));
        mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(context, 140));
    }

    public void release() {
        if (mAbImageLoader != null) {
            mAbImageLoader.release();
        }
    }

    public void updata(GoodsDarenModle data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty recommended list gives zero cells. The model itself must be non-null.
        if (data.getRecommended() != null
                && data.getRecommended().size() > 0) {
            return data.getRecommended().size();
        } else {
            return 0;
        }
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
            view = mInflater.inflate(R.layout.item_gv1_mainhome, null);
        }

        ImageView iv_item_gv1 = AbViewHolder.get(view, R.id.iv_item_gv1);
        TextView tv_des_gv1 = AbViewHolder.get(view, R.id.tv_des_gv1);
        TextView tv_price_gv1 = AbViewHolder.get(view, R.id.tv_price_gv1);
        TextView tv_collection_gv1 = AbViewHolder.get(view, R.id.tv_collection_gv1);
        // Each call reads data.getRecommended() again, so after updata the cells show the new
        // model.
        mAbImageLoader.display(iv_item_gv1, data.getRecommended()
                .get(position).getLogo());
        tv_des_gv1.setText(data.getRecommended().get(position)
                .getGoods_name());
        // Keeps the item id on the name view's tag, so the cell can be mapped back to its goods.
        tv_des_gv1.setTag(data.getRecommended().get(position).getItem_id());
        tv_price_gv1.setText(data.getRecommended().get(position)
                .getSell_price());
        return view;
    }
}
