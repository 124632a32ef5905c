/*
 * Static helpers shared by the app's screens: reading the app version, adding to the cart either
 * through the server (for the user in Constant.uid) or in the local cart database, posting profile
 * and address edits, toggling the soft keyboard, formatting timestamps, showing a call dialog and
 * decoding JSON arrays with Gson. Server calls use AbHttpUtil callbacks that report through toasts
 * and, on errorCode "1", may close the calling Activity. Registration runs on plain threads and
 * reports back through a Handler. getYzm stores the captcha response's session cookie in
 * sessionid, and postRegister sends it back, so the captcha must be fetched before registering.
 */
package com.dratanix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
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
import com.dratanix.db.dao.CartDao;
import com.dratanix.db.model.Cart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公用方法类
 */
public class PublicMethod {
	/**
	 * Message.what used by getYzm when the captcha image stream is ready.
	 */
	public final static int CODE_GET_YZM = 1;
	/**
	 * Message.what for a registration result, with arg1 set to CODE_REGISTER_SUCCESS or
	 * CODE_REGISTER_FAILURE.
	 */
	public final static int CODE_RESULT_REGISTER = 2;
	public final static int CODE_REGISTER_SUCCESS = 3;
	public final static int CODE_REGISTER_FAILURE = 4;
	/**
	 * Text of the last captcha response's set-cookie header before its first semicolon, written by
	 * getYzm's thread and read by postRegister's.
	 */
	private static String sessionid;

	/**
	 * 获取版本号
	 */
	public static String getVersion(Context context) {
		// Stays empty if the package lookup throws, so callers get "" rather than null on failure.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 加入购物车（登陆状态）
	 * 
	 * @param context
	 * @param type_id
	 * @param goods_id
	 * @param num
	 */
	public static void addCart(final Context context, String type_id,
			String goods_id, String num) {
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(context);
		mAbHttpUtil.setTimeout(10000);
		// Path segments go in this order, for example uid 7, type 2, goods 15, num 3 gives
		// "Cart/insert/7/2/15/3".
		String url = MyApplication.getInstance().getBase_Url() + "Cart/insert/"
				+ Constant.uid + "/" + type_id + "/" + goods_id + "/" + num;
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					// The server's message is shown whatever the outcome, and errorCode is not
					// checked here.
					final String message = json.getString("message");
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					L.e("json解析失败--" + e.toString());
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
				Toast.makeText(context, "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 加入购物车（未登陆状态）
	 * 
	 * @param context
	 * @param cartinfo
	 */
	public static void addNitiveCart(Context context, List<String> cartinfo) {
		CartDao cartDao = new CartDao(context);

		Cart cart = new Cart();
		// cartinfo must hold at least nine strings in this fixed order, from goods id at index 0
		// to brand name at index 8, or get throws.
		cart.setGoods_id(cartinfo.get(0));
		cart.setCompany_id(cartinfo.get(1));
		cart.setGoods_logo(cartinfo.get(2));
		cart.setGoods_name(cartinfo.get(3));
		cart.setGoods_num(cartinfo.get(4));
		cart.setGoods_price(cartinfo.get(5));
		cart.setType_id(cartinfo.get(6));
		cart.setGoods_is_lock(cartinfo.get(7));
		cart.setBrand_name(cartinfo.get(8));

		cartDao.startReadableDatabase();
		// All rows are read first so a row with the same goods id can be merged instead of
		// duplicated.
		List<Cart> cartlist = cartDao.queryList();
		System.out.println("加入购物车前数据库的数据---" + cartlist.toString());
		cartDao.closeDatabase();

		cartDao.startWritableDatabase(false);
		for (int i = 0; i < cartlist.size(); i++) {
			// Only the first row with a matching goods id is merged. With 2 stored and 3 added,
			// that row is deleted and a new row with count 5 is inserted below. Non-numeric counts
			// make parseInt throw.
			if (cartlist.get(i).getGoods_id().equals(cartinfo.get(0))) {
				int sum = Integer.parseInt(cartlist.get(i).getGoods_num())
						+ Integer.parseInt(cartinfo.get(4));
				cartDao.delete("goods_id = ?",
						new String[] { cartinfo.get(0) });
				cart.setGoods_num("" + sum);
				System.out.println("存入数量----" + sum);
				System.out.println("更新数据----" + cart.toString());
				break;
			}
		}

		String message;
		// A result of -1 is treated as a failed insert and the toast reports failure.
		long pkid = cartDao.insert(cart);
		if (pkid != -1) {
			message = "加入购物车成功";
		} else {
			message = "加入购物车失败";
		}

		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

		cartDao.closeDatabase();

	}

	/**
	 * 提交用户资料编辑
	 * 
	 * @param context
	 * @param params
	 */
	public static void submitEdit(final Context context, AbRequestParams params,
			final String result, final int resultcode) {
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(context);
		mAbHttpUtil.setTimeout(10000);

		// Adds uid to the caller's own params object before posting.
		params.put("uid", Constant.uid);

		mAbHttpUtil.post(MyApplication.getInstance().getBase_Url()
				+ "User/editUserInfo", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							String code = json.getString("errorCode");
							String message = json.getString("message");

							// On errorCode "1" the server message is replaced, and the context,
							// which must be an Activity, returns resultcode with the result string
							// as the "result" extra and finishes.
							if (code.equals("1")) {
								message = "修改成功";
								Intent it = new Intent();
								it.putExtra("result", result);
								((Activity) context).setResult(resultcode, it);
								((Activity) context).finish();
							}
							Toast.makeText(context, message, Toast.LENGTH_SHORT)
									.show();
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
						Toast.makeText(context, "修改失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * 更新收货地址
	 * 
	 * @param context
	 * @param params
	 */
	public static void addAddress(final Context context, AbRequestParams params) {
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(context);
		mAbHttpUtil.setTimeout(10000);
		mAbHttpUtil.post(MyApplication.getInstance().getBase_Url()
				+ "User/upAddress", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						String message;
						JSONObject json;
						try {
							json = new JSONObject(content);
							// The toast is shown before errorCode is read, so it still appears if
							// that field is missing and parsing throws.
							message = json.getString("message");
							Toast.makeText(context, message, Toast.LENGTH_SHORT)
									.show();
							// Only errorCode "1" finishes the calling Activity. Other codes leave
							// the form open.
							if (json.getString("errorCode").equals("1")) {
								((Activity) context).finish();
							}
						} catch (JSONException e) {
							L.e("json解析失败--" + e.toString());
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
						Toast.makeText(context, "操作失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 关闭输入法键盘
	 * 
	 * @param context
	 */
	public static void closeInput(Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the focused view's window token, so nothing is done when no view has focus.
		if (((Activity) context).getCurrentFocus() == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(((Activity) context)
				.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 打开输入法键盘
	 * 
	 * @param context
	 */
	public static void openInput(Context context) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// toggleSoftInput hides the keyboard if it is already showing, so this opens it only from
		// the hidden state.
		inputManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * timestamp is whole seconds as a decimal string. It is parsed as int and scaled to
	 * milliseconds, so "86400" becomes 86400000 ms, and values outside the int range throw. The
	 * default time zone and locale apply.
	 */
	public static String FormatTime(String timestamp, String format) {

		SimpleDateFormat sdf = new SimpleDateFormat(format);

		return sdf.format(new Date(Integer.parseInt(timestamp) * 1000L));
	}

	/**
	 * 拨打电话弹出框
	 */
	public static void showAlertDialog(final Context context, final String tel,
			int resid) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("温馨提示");

		String loctel = tel;
		String info;
		// An empty number gives a single OK button that only closes the dialog. A null tel throws
		// here.
		if (tel.equals("")) {
			info = "卖家暂无联系电话！";
			alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			// resid 1 selects the customer-service wording, and any other value selects the seller
			// wording.
			if (resid == 1) {
				info = "是否致电客服？\n" + loctel;
			} else {
				info = "是否要电话联系卖家？\n" + loctel;
			}

			alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL dials at once without the dialer screen, which Android allows
					// only with the CALL_PHONE permission.
					Intent dialIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + tel));
					((Activity) context).startActivity(dialIntent);
				}
			});

			alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		alertDialog.setMessage(info);
		alertDialog.create();
		alertDialog.show();
	}

	/**
	 * 解析json
	 * 
	 * @param json
	 * @param ziduan
	 * @param clazz 列表元素的类型
	 * @return
	 */
	public static <T> List<T> DecodeGson(String json, String ziduan, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		// json must be an object, and ziduan names an array field inside it. A missing field
		// leaves ja null, and ja.size() then throws.
		JsonObject job = parser.parse(json).getAsJsonObject();
		JsonArray ja = job.getAsJsonArray(ziduan);
		Type type = TypeToken.get(clazz).getType();
		for (int i = 0; i < ja.size(); i++) {
			JsonElement je = ja.get(i);
			// Each element maps to one clazz instance, so {"list":[{..},{..}]} with ziduan "list"
			// yields two items in array order.
			T t = gson.fromJson(je, type);
			list.add(t);
		}
		return list;
	}

	/**
	 * 获取验证码图片
	 * 
	 */
	public static void getYzm(final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				try {
					double d = 9999 * Math.random();
					// Rounding gives a whole number from 0 to 9999, appended to the path so each
					// captcha request has a different URL.
					int k = (int) Math.round(d);
					URL url = new URL(
							MyApplication.getInstance().getBase_Url()
									+ "Publics/verifyImg/" + k); // 路径
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					// The stream is passed to the handler unread, so the receiver reads the image
					// bytes. If an exception is thrown, no message is sent.
					InputStream inStream = conn.getInputStream();// 通过输入流获取图片数据

					String cookieval = conn.getHeaderField("set-cookie");
					if (cookieval != null) {
						// Keeps only the cookie text before the first semicolon, dropping its
						// attributes, for postRegister to send back.
						sessionid = cookieval.substring(0,
								cookieval.indexOf(";"));
						L.i("get sessionid");
					}

					Message msg = new Message();
					msg.what = CODE_GET_YZM;
					msg.obj = inStream;
					handler.sendMessage(msg);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 发出注册请求
	 * 
	 */
	public static void postRegister(final String name, final String pwd,
			final String verify, final Handler handler) {

		new Thread(new Runnable() {
			public void run() {

				PrintWriter out = null;
				BufferedReader in = null;
				String result = "";
				try {
					URL realUrl = new URL(
							MyApplication.getInstance().getBase_Url()
									+ "Publics/register");
					// 打开和URL之间的连接
					URLConnection conn = realUrl.openConnection();
					// 设置通用的请求属性
					L.i("set sessionid");
					// Without a cookie from getYzm the request is sent with no session, detached
					// from any captcha shown.
					if (sessionid != null) {
						conn.setRequestProperty("cookie", sessionid);
					}
					// 发送POST请求必须设置如下两行
					conn.setDoOutput(true);
					conn.setDoInput(true);
					// 获取URLConnection对象对应的输出流
					out = new PrintWriter(conn.getOutputStream());
					// 发送请求参数（表单编码）
					out.print("username=" + URLEncoder.encode(String.valueOf(name), "UTF-8")
							+ "&password=" + URLEncoder.encode(String.valueOf(pwd), "UTF-8")
							+ "&verify=" + URLEncoder.encode(String.valueOf(verify), "UTF-8"));
					// flush输出流的缓冲
					out.flush();
					// 定义BufferedReader输入流来读取URL的响应
					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) {
						// Lines are joined without separators, which is enough for a single JSON
						// object.
						result += line;
					}
				} catch (Exception e) {
					// After any exception result keeps whatever was read, often "", and the JSON
					// step below reports a network failure.
					System.out.println("发送POST请求出现异常！" + e);
					e.printStackTrace();
				}
				// 使用finally块来关闭输出流、输入流
				finally {
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				
				// Success requires errorCode "1". Otherwise the server's message becomes the
				// result text.
				boolean is_success = false;
				try {
					JSONObject json = new JSONObject(result);
					String errorcode = json.getString("errorCode");
					
					if (errorcode.equals("1")) {
						result = "注册成功";
						is_success = true;
					}else {
						result = json.getString("message");
						is_success = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unparseable or empty responses, including a failed connection, become the
					// network failure text.
					result = "注册失败，请检查网络";
				}
				// The handler always gets exactly one message: what = CODE_RESULT_REGISTER, arg1 =
				// success or failure code, obj = text to show.
				Message msg = new Message();
				msg.what = CODE_RESULT_REGISTER;
				if (is_success) {
					msg.arg1=CODE_REGISTER_SUCCESS;
				}else {
					msg.arg1=CODE_REGISTER_FAILURE;
				}
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

}
