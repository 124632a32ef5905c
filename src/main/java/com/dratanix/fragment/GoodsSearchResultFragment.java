/*
 * Shows one page of goods search results as a list whose rows each carry a thumbnail, name, sell
 * price, struck-through market price, sales count and a collect toggle. The host calls setdata
 * after the view exists, and the adapter reads the shared goodslist field directly, so swapping
 * the list and re-attaching the adapter redraws the rows. Tapping a row opens the goods detail
 * screen, while tapping the collect label posts a favorite request and, on success, flips that
 * goods' collect flag and refreshes the list. The fields is_collect and temp are shared by
 * getView, setShouCang and the request callback, and each caller sets them right before
 * setShouCang reads them.
 */
package com.dratanix.fragment;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.fragment.AbFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.activities.GoodsDetailActivity;
import com.dratanix.activities.SearchResultActivity;
import com.dratanix.models.GoodsOfSearch;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSearchResultFragment extends AbFragment {

    private ListView lv_gsrd_fragment;
    private TextView tv_ng_gsrd_fragment;

    private LvAdapter adapter;

    /**
     * Set only by setdata; the item click, the collect click and getView all index into it by row
     * position, while getCount treats null as zero rows.
     */
    private List<GoodsOfSearch> goodslist = null;
    private AbImageLoader mAbImageLoader = null;
    /**
     * Mirrors the user-visible hint recorded in setUserVisibleHint.
     */
    private boolean isshow = false;

    /**
     * Row label that setShouCang paints; it is written just before each call.
     */
    private TextView temp = null;
    /**
     * Collect state for setShouCang, taken from the row's goods in getView and from the request
     * result in postShouCang.
     */
    private boolean is_collect = false;
    /**
     * Page index given by the creator, or -1 with the no-argument constructor; it is read only by
     * log lines.
     */
    private int position = -1;

    public GoodsSearchResultFragment() {
    }

    public GoodsSearchResultFragment(int position) {
        this.position = position;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.i("gsrf----------oncreateview--" + position);
        View view = inflater.inflate(R.layout.frg_goods_search_result_fragment, null);

        lv_gsrd_fragment = (ListView) view.findViewById(R.id.lv_gsrd_fragment);
        tv_ng_gsrd_fragment = (TextView) view.findViewById(R.id.tv_ng_gsrd_fragment);

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        L.i("gsrf----------onActivityCreated--" + position);
        super.onActivityCreated(savedInstanceState);

        // The loader comes from getInstance, and thumbnails are requested at 120 dp square,
        // converted to pixels for this screen.
        mAbImageLoader = AbImageLoader.getInstance(getActivity());
        mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(getActivity(), 120));
        mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(getActivity(), 120));

        lv_gsrd_fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the tapped row's position, the same index the adapter uses into
                // goodslist.
                GoodsDetailActivity.ToMe(getActivity(), goodslist.get(arg2).getId());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        L.i("gsrf----------ompause--" + position);

        mAbImageLoader.release();
    }

    /**
     * Must run after onCreateView, since it touches both views, and with a non-null list, since
     * size() is read first.
     */
    public void setdata(List<GoodsOfSearch> goodslist) {
        L.i("gsrf----------setdata--" + position);
        this.goodslist = goodslist;

        // An empty list shows the no-goods text and drops the old rows; a non-empty one hides the text.
        if (goodslist.size() == 0) {
            // 显示无商品提示
            tv_ng_gsrd_fragment.setVisibility(View.VISIBLE);
            lv_gsrd_fragment.setAdapter(adapter);
        } else {
            tv_ng_gsrd_fragment.setVisibility(View.GONE);
            // The adapter is made once and reused; later calls re-attach it and notify it so rows
            // re-read goodslist.
            if (adapter == null) {
                adapter = new LvAdapter();
                lv_gsrd_fragment.setAdapter(adapter);
            } else {
                lv_gsrd_fragment.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        L.i("gsrf----------setdata--" + position);
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isshow = true;
        } else {
            isshow = false;
        }
    }

    class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goodslist != null ? goodslist.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup arg2) {
            // Rows are recycled: a null convertView gets the row layout inflated, otherwise the
            // old row is refilled, so every view below must be set again for each index.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_lv_gsrf, null);
            }

            ImageView iv_logo_item_lv_gsrf = AbViewHolder.get(convertView, R.id.iv_logo_item_lv_gsrf);
            TextView tv_name_item_lv_gsrf = AbViewHolder.get(convertView, R.id.tv_name_item_lv_gsrf);
            TextView tv_sell_price_item_lv_gsrf = AbViewHolder.get(convertView, R.id.tv_sell_price_item_lv_gsrf);
            TextView tv_mark_price_item_lv_gsrf = AbViewHolder.get(convertView, R.id.tv_mark_price_item_lv_gsrf);
            TextView tv_sell_item_lv_gsrf = AbViewHolder.get(convertView, R.id.tv_sell_item_lv_gsrf);
            TextView tv_sc_item_lv_gsrf = AbViewHolder.get(convertView, R.id.tv_sc_item_lv_gsrf);

            mAbImageLoader.display(iv_logo_item_lv_gsrf, goodslist.get(index).getLogo());
            tv_name_item_lv_gsrf.setText(goodslist.get(index).getGoods_name());
            tv_sell_price_item_lv_gsrf.setText(goodslist.get(index).getSell_price());
            tv_mark_price_item_lv_gsrf.setText(goodslist.get(index).getMarket_price());
            // 中划线
            tv_mark_price_item_lv_gsrf.getPaint().setFlags(tv_mark_price_item_lv_gsrf.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Sales count falls back to "0" when null or empty, so such goods read 已有0人购买.
            String num = "0";
            if (goodslist.get(index).getSales_nums() != null
                    && !goodslist.get(index).getSales_nums().equals("")) {
                num = goodslist.get(index).getSales_nums();
            }
            tv_sell_item_lv_gsrf.setText("已有" + num + "人购买");

            // tag为"商品id&售价",点击收藏时使用
            String tag = goodslist.get(index).getId()
                    + "&" + goodslist.get(index).getSell_price();

            // Any non-zero is_collect counts as collected.
            if (goodslist.get(index).getIs_collect() == 0) {
                is_collect = false;
            } else {
                is_collect = true;
            }

            // temp and is_collect must both be set before setShouCang, which reads them to pick
            // the icon.
            temp = tv_sc_item_lv_gsrf;
            setShouCang();
            // For goods id 42 sold at 19.90 the tag is "42&19.90", which the click splits back
            // into parts[0]="42" and parts[1]="19.90".
            tv_sc_item_lv_gsrf.setTag(tag);
            tv_sc_item_lv_gsrf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] parts = ((String) v.getTag()).split("&");
                    temp = (TextView) v;
                    String is;
                    // The request asks for the opposite of the current state: 0 sends do=1 to
                    // collect, and any other value sends do=0 to remove.
                    if (goodslist.get(index).getIs_collect() == 0) {
                        is = "1";
                    } else {
                        is = "0";
                    }
                    // Collecting needs a logged-in user; a null or empty uid only shows a login
                    // toast and sends nothing.
                    if (Constant.uid != null && !Constant.uid.equals("")) {
                        // Type is always "1" from this click, so the price part of the tag is sent
                        // too.
                        postShouCang(parts[0], "1", is, parts[1], goodslist.get(index));
                    } else {
                        Toast.makeText(getActivity(), "请先登录，再收藏", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Posts uid, id, type and do to the doFavorite endpoint, adding price only for type "1"; the
     * host must be a SearchResultActivity because its HTTP helper is borrowed.
     */
    private void postShouCang(String id, final String type, final String is, String sell_price, final GoodsOfSearch goods) {
        AbRequestParams params = new AbRequestParams();
        params.put("uid", Constant.uid);
        params.put("id", id);
        params.put("type", type);
        params.put("do", is);

        if (type.equals("1")) {
            // 商品价钱
            params.put("price", sell_price);
        }

        AbHttpUtil mAbHttpUtil = ((SearchResultActivity) getActivity()).getHttpUtil();
        mAbHttpUtil.post(MyApplication.getInstance().getBase_Url() + "Publics/doFavorite", params,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject json = new JSONObject(content);
                            L.i("caozuo ---" + json.toString());
                            // Both keys must be present; a missing one throws JSONException, which
                            // is only logged and shows no toast.
                            String errorcode = json.getString("errorCode");
                            String message = json.getString("message");

                            String text = "";
                            // errorCode "1" means success; any other code shows the server's
                            // message instead.
                            if (errorcode.equals("1")) {
                                // Only type "1" updates the collect state and redraws the rows
                                // from the goods.
                                if (type.equals("1")) {
                                    if (is.equals("1")) {
                                        text = "收藏成功";
                                        is_collect = true;
                                    } else {
                                        text = "取消成功";
                                        is_collect = false;
                                    }
                                    // Writes the new state back to the goods so the refresh below,
                                    // which rebuilds rows from goodslist, draws the new icon.
                                    goods.setIs_collect(is_collect ? 1 : 0);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                text = message;
                            }

                            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            L.e("json解析错误--" + e.toString());
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        // Network or HTTP failures show the raw response body after a fixed
                        // prefix.
                        Toast.makeText(getActivity(), "操作失败\n" + content, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Picks the filled or empty collect icon for temp by is_collect; bounds are set to 35 by 35
     * pixels because setCompoundDrawables draws a drawable at its own bounds.
     */
    private void setShouCang() {
        if (is_collect) {
            Drawable img = getResources().getDrawable(R.drawable.collection_has);
            img.setBounds(0, 0, 35, 35);
            temp.setCompoundDrawables(img, null, null, null);
        } else {
            Drawable img = getResources().getDrawable(R.drawable.collection_not);
            img.setBounds(0, 0, 35, 35);
            temp.setCompoundDrawables(img, null, null, null);
        }
    }
}
