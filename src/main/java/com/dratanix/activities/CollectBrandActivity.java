/*
 * Shows the user's collected brands in a list and lets them delete several at once. onResume
 * fetches the list over HTTP and fills listdata, then installs a fresh LvAdapter. The parallel del
 * list holds one checked flag per row, toggled by item clicks while is_del is true. The delete
 * button posts the checked ids and, on success, updata drops those rows locally instead of
 * fetching again. Both lists are touched only from the response callbacks and the UI handlers.
 */
package com.dratanix.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.models.Brand;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectBrandActivity extends Activity implements View.OnClickListener{
	private ListView lv_cb_act;
	private TextView tv_right_public_tt,tv_title_public_tt,tv_del_cb_act;
	private ImageView iv_back_public_tt,iv_right_public_tt;
	private AbImageLoader mAbImageLoader;
	/**
	 * Page index placed at the end of the fetch URL; the shown code never changes it from 0.
	 */
	private int cur_page=0;
	private List<Brand> listdata;
	private AbHttpUtil mAbHttpUtil;
	/**
	 * Edit mode flag: true while rows show checkboxes and item clicks toggle selection.
	 */
	private boolean is_del=false;//是否在删除
	/**
	 * Selection flags kept index-aligned with listdata, so del.get(i) says whether listdata.get(i)
	 * is checked for deletion.
	 */
	private List<Boolean> del;
	/**
	 * Adapter position of the first visible row, taken from the scroll listener and used to turn
	 * an adapter position into a ListView child index.
	 */
	private int dismiss_item=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collectbrand);
		iv_back_public_tt=(ImageView) findViewById(R.id.iv_back_public_tt);
		lv_cb_act=(ListView) findViewById(R.id.lv_cb_act);
		tv_right_public_tt=(TextView) findViewById(R.id.tv_right_public_tt);
		tv_title_public_tt=(TextView) findViewById(R.id.tv_title_public_tt);
		tv_del_cb_act=(TextView) findViewById(R.id.tv_del_cb_act);
		
		iv_back_public_tt.setOnClickListener(this);
		tv_right_public_tt.setOnClickListener(this);
		tv_del_cb_act.setOnClickListener(this);
		
		tv_title_public_tt.setText("收藏的品牌");
		// Starts outside edit mode, so the right title button reads "编辑" and the delete button
		// stays hidden.
		setdel(false);
		
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		
		mAbImageLoader=AbImageLoader.getInstance(this);
		// Asks the image loader to decode logos at 90x45 dp in pixels, matching the row's logo
		// slot.
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(this, 90));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(this, 45));
		
		lv_cb_act.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				dismiss_item=firstVisibleItem;
			}
		});
		lv_cb_act.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicks only matter in edit mode: the flag for that row is flipped, then the
				// visible CheckBox is updated in place rather than rebuilding the adapter.
				if(is_del){
					del.set(position, !del.get(position));
					// getChildAt counts only the views on screen, so the first visible position is
					// subtracted: clicking position 12 while 10 is first visible takes child 2.
					CheckBox mCheckBox=(CheckBox) parent.getChildAt(position-dismiss_item).findViewById(R.id.cb_item_lv_cb);
					mCheckBox.setChecked(del.get(position));
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches each time the screen comes back, so the list reflects changes made elsewhere.
		getData();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Releases the image loader when the activity is no longer visible.
		mAbImageLoader.release();
	}
	
	/**
	 * Switches only the title button text and the delete button's visibility; callers set is_del
	 * themselves.
	 */
	private void setdel(boolean is){
		if(is){
			tv_right_public_tt.setText("完成");
			tv_del_cb_act.setVisibility(View.VISIBLE);
		}else{
			tv_right_public_tt.setText("编辑");
			tv_del_cb_act.setVisibility(View.GONE);
		}
	}
	
	private String getUrl(){
		// Base URL, then "User/getCollectBrand/", then uid, then page; with uid 7 and page 0 the
		// path ends "User/getCollectBrand/7/0".
		return MyApplication.getInstance().getBase_Url()+"User/getCollectBrand/"+Constant.uid+"/"+cur_page;
	}
	
	private void getData(){
		mAbHttpUtil.get(getUrl(), new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("success get data collectbrand");
				try {
					JSONObject object=new JSONObject(content);
					// An errorCode of "1" fills the list; "2" hides the list and the edit button;
					// any other value shows the server's message.
					if(object.getString("errorCode").equals("1")){
						// The first response creates both lists; later ones clear and reuse them,
						// so the two lists stay the same length.
						if(listdata==null){
							listdata=new ArrayList<Brand>();
							del=new ArrayList<Boolean>();
						}else{
							listdata.clear();
							del.clear();
						}
						Gson gson=new Gson();
						JsonParser parser=new JsonParser();
						// The body is parsed again with Gson so each element of the "data" array
						// maps straight to a Brand.
						JsonArray ja=parser.parse(content).getAsJsonObject().getAsJsonArray("data");
						Type type = new TypeToken<Brand>() {}.getType();
						for (int i = 0; i < ja.size(); i++) {
							JsonElement je = ja.get(i);
							Brand brand = gson.fromJson(je, type);
							listdata.add(brand);
							del.add(false);
						}
						// An empty result hides the list and the edit button and skips setting an
						// adapter.
						if(listdata.size()==0){
							lv_cb_act.setVisibility(View.GONE);
							tv_right_public_tt.setVisibility(View.GONE);
							return;
						}
						tv_right_public_tt.setVisibility(View.VISIBLE);
						lv_cb_act.setVisibility(View.VISIBLE);
						lv_cb_act.setAdapter(new LvAdapter());
					}else if(object.getString("errorCode").equals("2")){
						lv_cb_act.setVisibility(View.GONE);
						tv_right_public_tt.setVisibility(View.GONE);
					}else{
						Toast.makeText(CollectBrandActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				L.i("start get data collectbrand");
			}
			@Override
			public void onFinish() {
				L.i("finish get data collectbrand");
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				L.i("failure get data collectbrand");
				Toast.makeText(CollectBrandActivity.this, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
				tv_right_public_tt.setVisibility(View.GONE);
			}
		});
	}
	
	class LvAdapter extends BaseAdapter{
		/**
		 * Each new adapter resets every selection flag to false, one per row, so building an
		 * adapter also clears any checked rows.
		 */
		public LvAdapter(){
			if(del!=null){
				del.clear();
			}else{
				del=new ArrayList<Boolean>();
			}
			for (int i = 0; i < listdata.size(); i++) {
				del.add(false);
			}
		}
		@Override
		public int getCount() {
			return listdata.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself and not the Brand; callers index listdata directly.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.item_lv_collectbrand,null);
			}
			CheckBox cb_item_lv_cb=(CheckBox) AbViewHolder.get(convertView, R.id.cb_item_lv_cb);
			// Row views are recycled, so the CheckBox is tagged with the current position each
			// time a row is bound.
			cb_item_lv_cb.setTag(position);
			ImageView iv_logo_item_cb=(ImageView) AbViewHolder.get(convertView, R.id.iv_logo_item_cb);
			TextView tv_name_item_cb=(TextView) AbViewHolder.get(convertView, R.id.tv_name_item_cb);
			TextView tv_zjsx_item_cb=(TextView) AbViewHolder.get(convertView, R.id.tv_zjsx_item_cb);
			// In edit mode the checkbox is shown and given the stored flag, so recycled rows show
			// the right state.
			if(is_del){
				cb_item_lv_cb.setVisibility(View.VISIBLE);
				cb_item_lv_cb.setChecked(del.get(position));
			}
			mAbImageLoader.display(iv_logo_item_cb, listdata.get(position).getLogo());
			tv_name_item_cb.setText(listdata.get(position).getBrand_name());
			tv_zjsx_item_cb.setText("最近上新："+listdata.get(position).getRecently()+"件商品");
			return convertView;
		}
	}
	
	/**
	 * Sends uid plus a JSON array string of the ids of every checked row, for example "[3,9]" when
	 * the rows with ids 3 and 9 are checked.
	 */
	private void del(){
		AbRequestParams params=new AbRequestParams();
		params.put("uid", Constant.uid);
		JSONArray ja=new JSONArray();
		for (int i = 0; i < del.size(); i++) {
			if(del.get(i)){
				ja.put(listdata.get(i).getId());
			}
		}
		params.put("data", ja.toString());
		mAbHttpUtil.post(MyApplication.getInstance().getBase_Url()+"User/delColt", params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object=new JSONObject(content);
					// On errorCode "1" the checked rows are removed locally with updata; otherwise
					// the server message is shown and the list stays as it was.
					if(object.getString("errorCode").equals("1")){
						updata();
					}else{
						Toast.makeText(CollectBrandActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {}
			@Override
			public void onFinish() {}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Toast.makeText(CollectBrandActivity.this, "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Removes every row whose flag is set, keeping listdata and del aligned by removing from both
	 * at the same index.
	 */
	private void updata(){
		int i = 0;
		while (i < del.size()) {
			if(del.get(i)){
				listdata.remove(i);
				del.remove(i);
				// Restarts the scan at 0 after each removal, since removing shifts the later
				// entries down one place; flags [F,T,T] become [F] after two passes.
				i=0;
				continue;
			}
			i++;
		}
		// The new adapter resets all flags to false for the rows that remain.
		lv_cb_act.setAdapter(new LvAdapter());
		
		// The delete and edit buttons are hidden once nothing is left, or shown again otherwise.
		if(listdata.size()==0){
			lv_cb_act.setVisibility(View.GONE);
			tv_del_cb_act.setVisibility(View.GONE);
			tv_right_public_tt.setVisibility(View.GONE);
		}else{
			lv_cb_act.setVisibility(View.VISIBLE);
			tv_del_cb_act.setVisibility(View.VISIBLE);
			tv_right_public_tt.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_del_cb_act:
			del();
			break;
		case R.id.iv_back_public_tt:
			// Back leaves the screen outside edit mode; inside it, back only leaves edit mode and
			// rebuilds the adapter, which clears selections.
			if(!is_del){
				finish();
			}else{
				setdel(false);
				is_del=false;
				lv_cb_act.setAdapter(new LvAdapter());
			}
			break;
		case R.id.tv_right_public_tt:
			// The title button toggles edit mode; rebuilding the adapter afterwards redraws every
			// row and resets its flag.
			if(!is_del){
				setdel(true);
				is_del=true;
			}else{
				setdel(false);
				is_del=false;
			}
			lv_cb_act.setAdapter(new LvAdapter());
			break;
		default:
			break;
		}
	}
}
