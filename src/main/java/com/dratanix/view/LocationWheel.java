/*
 * Builds a popup with three linked wheels for picking a province, a city and an area, filled from
 * the server's Publics/getArea address. makePopupWindow stores the context, HTTP helper and
 * listeners in static fields and sends the first request. It also wires the wheels so that
 * settling the province wheel reloads cities and areas, and settling the city wheel reloads areas.
 * Each reload swaps in new static lists, empties the dependent wheels at once and rebinds them
 * once the reply is parsed. All state is static, so a later makePopupWindow call takes over the
 * fields of an earlier one.
 */
package com.dratanix.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.adapter.AbstractWheelTextAdapter;
import com.dratanix.adapter.ArrayWheelAdapter;
import com.dratanix.models.City;
import com.dratanix.utils.Constant;
import com.dratanix.utils.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 地区选择器
 */
public class LocationWheel {
	/**
	 * Set by makePopupWindow and used for every toast and adapter, so that method must run before
	 * any other here.
	 */
	static Context context;
	private static WheelView view_p;
	private static WheelView view_c;
	private static WheelView view_a;
	
	/**
	 * Shared by all three wheels: true from the start of a drag to its end. While it is true the
	 * changing listeners skip reloads, and the finish callback then reloads once for the settled
	 * item.
	 */
	private static boolean scrolling = false;
	private static ProvinceAdapter padapter;
	/**
	 * Wheel indexes are used directly as indexes into these lists, so each wheel's adapter has to
	 * be built on the list the field currently holds.
	 */
	static List<City> list_pro; //省
	static List<City> list_city; //市
	static List<City> list_are; //区

	private static AbHttpUtil mAbHttpUtil;
	static String result = "";
	private static LoadListener loadistener;
	private static FinishListener finishlistener;
	
	/**
	 * Returns a fresh outer instance on every call; setData needs one only to construct the inner,
	 * non-static ProvinceAdapter.
	 */
	public static LocationWheel getinstance() {
		return new LocationWheel();
	}
	
	/**
	 * All three requests use this one address and differ only in their parameters.
	 */
	private static String getUrl(){
		return MyApplication.getInstance().getBase_Url() + "Publics/getArea";
	}
	
	/**
	 * 初始化数据
	 */
	private static void getData(){
		// Fresh empty lists mean the submit check finds nothing to pick until a reply has been
		// parsed; on failure or an error code they stay empty.
		list_pro = new ArrayList<City>();
		list_city = new ArrayList<City>();
		list_are = new ArrayList<City>();
		
		// 10000 ms, that is 10 seconds.
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.get(getUrl(), new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {}
			
			@Override
			public void onFinish() {}
			
			@Override
			public void onFailure(int statusCode, String content,	Throwable error) {
				L.e("获取失败--" + content);
				Toast.makeText(context, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jo = new JSONObject(content);
					// Only an errorCode equal to the string "1" counts as success. Otherwise the
					// reply's message field is shown as a toast.
					if(jo.get("errorCode").equals("1")){
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						JsonObject job = parser.parse(content).getAsJsonObject();
						JsonArray ja1 = job.getAsJsonArray("province");
						JsonArray ja2 = job.getAsJsonArray("cities");
						JsonArray ja3 = job.getAsJsonArray("area");
						Type type = new TypeToken<City>(){}.getType();
						for(int i = 0; i < ja1.size(); i++){
							JsonElement je = ja1.get(i);
							City pro = gson.fromJson(je, type);
							list_pro.add(pro);
						}
						for(int i = 0; i < ja2.size(); i++){
							JsonElement je = ja2.get(i);
							City pro = gson.fromJson(je, type);
							list_city.add(pro);
						}
						for(int i = 0; i < ja3.size(); i++){
							JsonElement je = ja3.get(i);
							City pro = gson.fromJson(je, type);
							list_are.add(pro);
						}
						// Binds the filled lists to the wheels. The wheel fields are assigned in
						// makePopupWindow after this request is sent, so this step relies on the
						// reply arriving after that method has returned.
						LocationWheel.setData();
					}else{
						Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					L.e("json解析失败---" + e.toString());
				}
			}
		});
		
	}
	
	/**
	 * The province wheel gets a ProvinceAdapter, which reads list_pro live. The city and area
	 * wheels get array adapters over the current lists, use the same item layout and text view,
	 * and are reset to their first item.
	 */
	static void setData(){
	
		System.out.println(list_pro.toString());
		System.out.println(list_city.toString());
		System.out.println(list_are.toString());
		
		// The adapter class is an inner class, so it has to be created through an outer instance.
		padapter = getinstance().new ProvinceAdapter(context);
		view_p.setViewAdapter(padapter);
		ArrayWheelAdapter adapter = new ArrayWheelAdapter(context, list_city);
		adapter.setItemResource(R.layout.wheel_country_layout);
		adapter.setItemTextResource(R.id.country_name);
		view_c.setViewAdapter(adapter);
		view_c.setCurrentItem(0);
		
		ArrayWheelAdapter adapter1 = new ArrayWheelAdapter(context, list_are);
		adapter1.setItemResource(R.layout.wheel_country_layout);
		adapter1.setItemTextResource(R.id.country_name);
		view_a.setViewAdapter(adapter1);
		view_a.setCurrentItem(0);
	}
	
	/**
	 * The HTTP helper must be assigned before getData runs, because getData sends its request
	 * through it straight away.
	 */
	@SuppressWarnings("deprecation")
	public static PopupWindow makePopupWindow(Context cx, LoadListener load, FinishListener finishl) {
		context = cx;
		mAbHttpUtil = AbHttpUtil.getInstance(cx);
		loadistener = load;
		finishlistener = finishl;
		final PopupWindow window = new PopupWindow(cx);
		getData();
		View contentView = LayoutInflater.from(cx).inflate(R.layout.popupwindow_wheel_location, null);
		window.setContentView(contentView);

		view_p = (WheelView) contentView.findViewById(R.id.wheelView1);
		// Each wheel shows three rows at a time.
		view_p.setVisibleItems(3);
		view_c = (WheelView) contentView.findViewById(R.id.wheelView2);
		view_c.setVisibleItems(3);
		view_a = (WheelView) contentView.findViewById(R.id.wheelView3);
		view_a.setVisibleItems(3);

		// A change made outside a drag, such as a setCurrentItem call, reloads cities and areas at
		// once for the new province index.
		view_p.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateCities(view_c, view_a, newValue);
				}
			}
		});

		// Between start and finish, changes from the drag are ignored; the finish callback reloads
		// once, for the item the wheel stopped on.
		view_p.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(view_c, view_a, view_p.getCurrentItem());
			}
		});

		view_c.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateAre(view_a, newValue);
				}
			}
		});

		view_c.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateAre(view_a, view_c.getCurrentItem());
			}
		});

		// Nothing depends on the area wheel, so it has no changing listener. It still sets the
		// shared flag, so while it is being dragged the other wheels' changing listeners skip
		// their reloads too.
		view_a.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});

		// Selects the second province, index 1, when the popup is built.
		view_p.setCurrentItem(1);

		Button btn_submit_wheel = (Button) contentView.findViewById(R.id.btn_submit_wheel);
		btn_submit_wheel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty lists (not yet come, or failed to come) leave nothing to pick.
				if (list_pro.isEmpty() || list_city.isEmpty() || list_are.isEmpty()) {
					Toast.makeText(context, "请选择省、市、区", Toast.LENGTH_SHORT).show();
					return;
				}
				if (loadistener != null) {
					// For example, titles A, B and C become "A > B > C".
					String s = list_pro.get(view_p.getCurrentItem()).getTitle() + " > "
							+ list_city.get(view_c.getCurrentItem()).getTitle() + " > "
							+ list_are.get(view_a.getCurrentItem()).getTitle();
					loadistener.LoadData(s);
				}
				if(finishlistener != null){
					// Passes the City objects at the three current indexes, so the caller receives
					// them and not only their titles.
					finishlistener.LoadCode(list_pro.get(view_p.getCurrentItem()),
							list_city.get(view_c.getCurrentItem()),
							list_are.get(view_a.getCurrentItem()));
				}
				// Runs after both listeners, so they have been notified before the popup closes.
				window.dismiss();
			}
		});

		Button btn_cancle_wheel = (Button) contentView.findViewById(R.id.btn_cancle_wheel);
		btn_cancle_wheel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
		});
		// Full screen width and one third of the screen height; for example, a Screen_H of 1920
		// gives a height of 640.
		window.setWidth(Constant.Screen_W);
		window.setHeight(Constant.Screen_H / 3);
		// A background, together with focusable and outside-touchable, lets a tap outside the
		// popup dismiss it.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;
	}

	/**
	 * 更新地区
	 */
	private static void updateCities(final WheelView city, final WheelView are, final int index) {
		// index must lie inside list_pro, or get throws.
		System.out.println("获取市---" + list_pro.get(index).getId() + "----" + list_pro.get(index).getTitle());
		
		// New list objects, not cleared ones: the reply handler adds to whatever list_city and
		// list_are refer to when it runs.
		list_city = new ArrayList<City>();
		list_are = new ArrayList<City>();
		// The wheels show the fresh lists too, so they never offer items the lists no longer hold.
		city.setViewAdapter(new ArrayWheelAdapter(context, list_city));
		are.setViewAdapter(new ArrayWheelAdapter(context, list_are));

		AbRequestParams params = new AbRequestParams();
		// Type "1" with a province id; the reply is read for its cities and area arrays.
		params.put("type", "1");
		params.put("id", list_pro.get(index).getId());
		mAbHttpUtil.get(getUrl(), params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {}
			@Override
			public void onFinish() {}
			@Override
			public void onFailure(int arg0, String arg1,
					Throwable arg2) {
				Toast.makeText(context, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int arg0, String str) {
				try {
					JSONObject jo = new JSONObject(str);
					if(jo.getString("errorCode").equals("1")){
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						JsonObject job = parser.parse(str).getAsJsonObject();
						JsonArray ja2 = job.getAsJsonArray("cities");
						JsonArray ja3 = job.getAsJsonArray("area");
						Type type = new TypeToken<City>(){}.getType();
						for(int i = 0; i < ja2.size(); i++){
							JsonElement je = ja2.get(i);
							City pro = gson.fromJson(je, type);
							list_city.add(pro);
						}
						for(int i = 0; i < ja3.size(); i++){
							JsonElement je = ja3.get(i);
							City pro = gson.fromJson(je, type);
							list_are.add(pro);
						}
					}else{
						Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					L.e("json解析失败--" + e.toString());
				}
				// The rebinding also runs after an error code or a parse failure, so in those
				// cases the wheels show the lists as they stand, possibly empty.
				ArrayWheelAdapter adapter = new ArrayWheelAdapter(context, list_city);
				adapter.setItemResource(R.layout.wheel_country_layout);
				adapter.setItemTextResource(R.id.country_name);
				city.setViewAdapter(adapter);
				city.setCurrentItem(0);
				
				ArrayWheelAdapter adapter1 = new ArrayWheelAdapter(context, list_are);
				adapter1.setItemResource(R.layout.wheel_country_layout);
				adapter1.setItemTextResource(R.id.country_name);
				are.setViewAdapter(adapter1);
				are.setCurrentItem(0);
			}});
	}

	/**
	 * Same flow as updateCities, but only the area list is replaced. It sends type "2" with the
	 * city id at index, which must lie inside list_city.
	 */
	private static void updateAre(final WheelView are, int index) {
		System.out.println("获取区---" + list_city.get(index).getId() + "---" + list_city.get(index).getTitle());
		
		list_are = new ArrayList<City>();
		are.setViewAdapter(new ArrayWheelAdapter(context, list_are));
		AbRequestParams params = new AbRequestParams();
		params.put("type", "2");
		params.put("id", list_city.get(index).getId());
		mAbHttpUtil.get(getUrl(), params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {}

			@Override
			public void onFinish() {}

			@Override
			public void onFailure(int arg0, String arg1,
					Throwable arg2) {
				Toast.makeText(context, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int arg0, String str) {
				try {
					JSONObject jo = new JSONObject(str);
					if(jo.getString("errorCode").equals("1")){
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						JsonObject job = parser.parse(str).getAsJsonObject();
						JsonArray ja3 = job.getAsJsonArray("area");
						Type type = new TypeToken<City>(){}.getType();
						for(int i = 0; i < ja3.size(); i++){
							JsonElement je = ja3.get(i);
							City pro = gson.fromJson(je, type);
							list_are.add(pro);
						}
					}else{
						Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					L.e("json解析失败--" + e.toString());
				}
				// Rebinds and resets to the first area whether or not parsing succeeded.
				ArrayWheelAdapter adapter1 = new ArrayWheelAdapter(context, list_are);
				adapter1.setItemResource(R.layout.wheel_country_layout);
				adapter1.setItemTextResource(R.id.country_name);
				are.setViewAdapter(adapter1);
				are.setCurrentItem(0);
			}});
	}

	/**
	 * Reads list_pro on every call, so its count and titles follow whatever list the static field
	 * holds at that moment.
	 */
	private class ProvinceAdapter extends AbstractWheelTextAdapter {
		protected ProvinceAdapter(Context context) {
			super(context, R.layout.wheel_country_layout, 0);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return list_pro.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list_pro.get(index).getTitle();
		}
	}

	/**
	 * Receives the three chosen titles joined by " > ".
	 */
	public interface LoadListener {
		void LoadData(String data);
	}
	
	/**
	 * Receives the chosen province, city and area objects, in that order.
	 */
	public interface FinishListener{
		void LoadCode(City p, City c, City a);
	}
}
