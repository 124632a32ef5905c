/*
 * Fills a category grid from the choice list of a GoodsDarenModle. Each cell shows a category name
 * and the logo of one of its goods, picked by the global flag Constant.cur_img. Every bind replays
 * the img_change animation on the icon, so updata, which swaps the model and calls
 * notifyDataSetChanged, refreshes the data and also animates the logo change. Each category's id
 * is stored on its cell under R.id.tags.
 */
package com.dratanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.R;
import com.dratanix.models.Choice;
import com.dratanix.models.Goods;
import com.dratanix.models.GoodsDarenModle;
import com.dratanix.utils.Constant;

import java.util.List;

/**
 * 商品好店---分类的GridViewAdapter
 */
@SuppressWarnings("deprecation")
public class GridViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private GoodsDarenModle data;
    private AbImageLoader mAbImageLoader = null;

    public GridViewAdapter(Context context, GoodsDarenModle data) {
        this.context = context;
        this.data = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAbImageLoader = AbImageLoader.getInstance(context);
        mAbImageLoader.setDesiredWidth(60);
        mAbImageLoader.setDesiredHeight(60);
    }

    public void release() {
        if (null != mAbImageLoader) {
            mAbImageLoader.release();
        }
    }

    @Override
    public int getCount() {
        // The choice list must be non-null, because it is not checked before size() is called.
        return data.getChoicelist().size();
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
            view = mInflater.inflate(R.layout.item_gv_mainhome, null);
        }
        final ImageView imageView = AbViewHolder.get(view, R.id.itemsIcon);
        final TextView itemsTitle = AbViewHolder.get(view, R.id.itemsTitle);
        // Stays empty when the category has a null or empty goods list, and is then passed to
        // display unchanged.
        String logo = "";
        List<Goods> listgoods = data.getChoicelist().get(position)
                .getGoodslist();
        if (listgoods != null && listgoods.size() > 0) {
            // Constant.cur_img picks the first or second goods' logo. Refreshing after it flips
            // swaps the image. A category with a single goods shows its logo in both states.
            if (Constant.cur_img) {
                logo = listgoods.get(0).getLogo();
            } else {
                logo = listgoods.get(listgoods.size() > 1 ? 1 : 0).getLogo();
            }
        }
        itemsTitle.setText(data.getChoicelist().get(position).getCatename());
        mAbImageLoader.display(imageView, logo);
        // The animation is loaded and started on every bind, including rebinds after
        // notifyDataSetChanged.
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.img_change);
        imageView.startAnimation(animation);
        // Stored under R.id.tags so the category id can be read back from the cell view.
        view.setTag(R.id.tags, data.getChoicelist().get(position).getId());
        return view;
    }

    public void updata(GoodsDarenModle data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

}
