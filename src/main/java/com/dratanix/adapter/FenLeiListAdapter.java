/*
 * Shows a two-level category list: each outer row shows a category name above a non-scrolling grid
 * of its child categories, and tapping a child opens a search for that child's id. getView builds
 * a GvAdapter for each row from that row's child list and registers this adapter as the grid's
 * click listener, so one onItemClick serves every grid. GvAdapter writes each child's id into the
 * tag of the child's name view, and onItemClick reads it back, so both getView methods must keep
 * using the same view id. Both levels share this adapter's inflater and image loader, and
 * release() lets the owner free that loader.
 */
package com.dratanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.R;
import com.dratanix.activities.SearchResultActivity;
import com.dratanix.models.FenLeiList;
import com.dratanix.models.FenLeiListChild;
import com.dratanix.models.SearchParams;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;
import com.dratanix.view.NoScrollGridView;

import java.util.List;

/**
 * 分类页面list的Adapter
 */
public class FenLeiListAdapter extends BaseAdapter implements OnItemClickListener {

    private Context context;
    private List<FenLeiList> fl_list;
    private LayoutInflater mInflater;
    /**
     * Used by both the outer rows and every GvAdapter; the constructor sets its desired size.
     */
    private AbImageLoader mAbImageLoader = null;

    public FenLeiListAdapter(Context context, List<FenLeiList> list) {
        this.context = context;
        this.fl_list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAbImageLoader = AbImageLoader.getInstance(context);
        // Both dimensions are requested as DisplayUtils.dip2px(context, 50), so child logos are
        // asked for at the same size in width and height.
        mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(context, 50));
        mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(context, 50));
    }

    public void release() {
        if (null != mAbImageLoader) {
            mAbImageLoader.release();
        }
    }

    /**
     * Keeps the given list reference as is and redraws; a null list is accepted and getCount then
     * reports no rows.
     */
    public void updateList(List<FenLeiList> list) {
        L.i("刷新数据-----右边数据");
        this.fl_list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows and an error log instead of an exception.
        if (fl_list != null) {
            return fl_list.size();
        } else {
            L.e("flla-----fl_list 为 null");
            return 0;
        }
    }

    /**
     * Returns the index itself, not the FenLeiList; row data is always read from fl_list directly.
     */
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
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_fenleilistadapter, null);
        }

        TextView tv_name_item_flla = AbViewHolder.get(view,
                R.id.tv_name_item_flla);
        NoScrollGridView gv_child_item_flla = AbViewHolder.get(view,
                R.id.gv_child_item_flla);

        tv_name_item_flla.setText(fl_list.get(position).getCatename());

        // A new GvAdapter is made on every bind, so a recycled row view shows the children of its
        // new position. A null child list gives an empty grid through GvAdapter.getCount.
        GvAdapter adapter = new GvAdapter(fl_list.get(position).getChild());
        gv_child_item_flla.setAdapter(adapter);
        gv_child_item_flla.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long rowId) {
        // The tag is the child id that GvAdapter.getView stored on this view. It is cast to String
        // and parsed, so an id that is not a decimal integer throws NumberFormatException.
        String tag = (String) view.findViewById(R.id.tv_name_item_gv_flla)
                .getTag();
        int item_id = Integer.parseInt(tag);
        String catename = ((TextView) view.findViewById(R.id.tv_name_item_gv_flla)).getText().toString();
        // Only the fourth argument carries the tapped id; every other argument is a fixed value.
        SearchParams sp = new SearchParams("", 0, 0, item_id, 0, "0", "0");
        SearchResultActivity.ToMe(context, true, sp);
    }

    /**
     * Inner rather than static so it can use the outer adapter's mInflater and mAbImageLoader.
     */
    class GvAdapter extends BaseAdapter {

        private List<FenLeiListChild> list;

        public GvAdapter(List<FenLeiListChild> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            } else {
                L.e("分类child的list为null");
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
                view = mInflater.inflate(
                        R.layout.item_gv_fenleiadapter, null);
            }
            ImageView iv_item_gv_flla = AbViewHolder.get(view,
                    R.id.iv_item_gv_flla);
            TextView tv_name_item_gv_flla = AbViewHolder.get(view,
                    R.id.tv_name_item_gv_flla);
            mAbImageLoader.display(iv_item_gv_flla, list.get(position).getLogo());
            tv_name_item_gv_flla.setText(list.get(position).getCatename());
            // onItemClick reads this tag to find which child was tapped.
            tv_name_item_gv_flla.setTag(list.get(position).getId());
            return view;
        }
    }

}
