/*
 * Shows the splash screen while a version check runs, then moves the user to the guide pages, the
 * main screen or an update download. onCreate starts the HTTP check, and its callback sets the
 * base URL and either offers the update dialog or starts a three-second timer that opens the next
 * screen. Accepting the update shows a progress dialog and downloads the package on a worker
 * thread. That thread reports back through the handler, so the dialogs and the installer are used
 * on the main thread. onResume fills shared Constant values and sets the storage folder that the
 * download writes into.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.utils.Constant;
import com.dratanix.utils.L;
import com.dratanix.utils.PublicMethod;
import com.dratanix.utils.SDCardUtils;
import com.dratanix.utils.UrlConstant;
import com.dratanix.utils.UtilHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 欢迎界面
 * 
 */
public class StartActivity extends Activity {

	/**
	 * Kept as a field so the button and key listeners can dismiss it and check whether it is
	 * showing.
	 */
	private Dialog updateDialog;
	/**
	 * Progress dialog of the running download, dismissed by the handler when the worker thread
	 * reports a result.
	 */
	private Dialog downloadDialog;
	/**
	 * Full package URL, built in onSuccess as the server prefix plus the download path, then read
	 * by the download thread.
	 */
	private String download = "";
	/**
	 * Set by the back key during a download; the worker loop checks it after each chunk, stops,
	 * and sends no result message.
	 */
	private boolean interceptFlag = false;
	private AbHttpUtil mAbHttpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start);

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 设置超时 10秒
		mAbHttpUtil.setTimeout(10000);
		getData();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 删除可能存在的下载得旧文件
		File file = new File(
				MyApplication.CUSTOM_STORAGE, "newversion");
		// Same file name the download thread writes, so a package left from an earlier run is
		// removed.
		if (file.exists()) {
			file.delete();
		}

		// 获取屏幕尺寸信息
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Stored in shared Constant fields for other screens to read.
		Constant.Screen_W = dm.widthPixels;
		Constant.Screen_H = dm.heightPixels;
		L.i(Constant.Screen_W + "----" + Constant.Screen_H);

		// 获取个人信息
		JSONObject user = MyApplication.getInstance().sp.getUser();
		try {
			// A saved user without uid throws JSONException, which is only logged; an empty uid
			// leaves Constant.uid unchanged.
			String uid = user.getString("uid");
			if (!uid.equals("")) {
				Constant.uid = uid;
			}
		} catch (JSONException e) {
			L.e("json解析错误---" + e.toString());
		}
		// 获取机器IMEI码
		Constant.IMEI = UtilHelper.getImei(this);
		// 建立项目文件夹
		createFile();
	}

	/**
	 * 获取版本信息,线上的版本和当前版本比对
	 */
	private void getData() {
		// Each outcome ends in the update dialog or in compareCount, so the splash moves on unless
		// the update is accepted.
		mAbHttpUtil.get(UrlConstant.URL_CHECKVERSION,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						L.i("start get data start");
					}

					@Override
					public void onFinish() {
						L.i("finish get data start");
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						L.i("failure get data start");
						Toast.makeText(StartActivity.this,
								"请检查您的网络,并重启软件", Toast.LENGTH_SHORT).show();
						// With no usable response, the base URL saved from the last successful check is
						// used.
						MyApplication.getInstance().setBase_Url(
								MyApplication.getInstance().sp.getBaseUrl());
						// A failed check still goes on to the normal timed navigation.
						compareCount();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject obj = new JSONObject(content);
							// errorCode "1" marks a usable response; any other code is handled
							// like a network failure.
							if (obj.getString("errorCode").equals("1")) {
								JSONObject data = obj.getJSONObject("data");
								String newVersion = data.getString("vesion");

								String prefix = data.getString("prefix");
								// A non-empty prefix becomes the live base URL and is saved for
								// the failure path; an empty one switches to a fixed default that
								// is not saved.
								if (!prefix.equals("")) {
									MyApplication.getInstance().setBase_Url(
											prefix);
									MyApplication.getInstance().sp
											.setBaseUrl(prefix);
								} else {
									MyApplication.getInstance().setBase_Url(
											"http://www.mall.example/mobile/");
								}

								// The prefix is added even when empty, in which case the link is
								// the raw path.
								download = prefix + data.getString("download");
								String version = PublicMethod
										.getVersion(StartActivity.this);
								// Example: server "1.2.10" against installed "1.2.9" gives a
								// positive result and the update prompt; an equal or older server
								// version goes straight to navigation.
								if (compareVersion(newVersion, version) > 0) {
									UpData();
								} else {
									compareCount();
								}
							} else {
								// Reusing onFailure applies the saved base URL and continues to
								// navigation.
								onFailure(statusCode, content, null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(statusCode, content, e);
						}
					}
				});
	}

	/**
	 * Compares dotted versions part by part, a missing part counting as "0". Parts of digits
	 * compare as numbers, so 1.10 is newer than 1.9 (a longer part is greater).
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// Parts of equal length compare as text. Example: "2.0" against "2" pads the second
			// side with "0", the parts match, and the result is 0.
			int d = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * 根据是否首次启动来判断是否进入新手引导界面
	 */
	private void compareCount() {
		// 倒计时3s后进入下一个界面
		CountDownTimer ct = new CountDownTimer(3000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// Either way this activity finishes, so back does not return to the splash.
				if (MyApplication.getInstance().sp.isFirstStart()) {
					Intent guide = new Intent(StartActivity.this,
							GuidePageActivity.class);
					startActivity(guide);
					StartActivity.this.finish();
				} else {
					Intent it = new Intent(StartActivity.this, MainActivity.class);
					startActivity(it);
					StartActivity.this.finish();
				}
			}
		};
		ct.start();
	}

	/**
	 * Builds the update prompt: accepting starts the download, and declining or back continues to
	 * navigation.
	 */
	private void UpData() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("版本更新");
		dialog.setMessage("检查到新版本，是否更新到新版本？");
		dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DownLoad();
				updateDialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateDialog.dismiss();
				compareCount();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (updateDialog.isShowing()) {
						updateDialog.dismiss();
						System.out.println("prepare");
						compareCount();
					} else {
						StartActivity.this.finish();
					}
				}
				return false;
			}
		});
		updateDialog = dialog.create();
		updateDialog.show();
	}

	/**
	 * Created with the activity on the main thread, so messages from the download thread are
	 * handled there, where dialogs and activities can be used.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 1 means the file passed the signature check and obj holds it; the installer is
			// opened. 2 means a bad URL or a signature mismatch, and the app moves on. 3 means an
			// I/O error, which toasts and also moves on.
			if (msg.arg1 == 1) {
				downloadDialog.dismiss();
				File file = (File) msg.obj;
				Intent intent = new Intent();
				// NEW_TASK lets the installer start in its own task while this activity finishes.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
				StartActivity.this.finish();
			} else if (msg.arg1 == 2) {
				downloadDialog.dismiss();
				Toast.makeText(StartActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				compareCount();
			} else if (msg.arg1 == 3) {
				downloadDialog.dismiss();
				Toast.makeText(StartActivity.this, "文件创建失败", Toast.LENGTH_SHORT).show();
				compareCount();
			}
		}

	};

	/**
	 * Shows a 0 to 100 progress dialog and, on a new thread, copies the package from download into
	 * "newversion" in the storage folder.
	 */
	private void DownLoad() {
		final ProgressDialog pd;
		pd = new ProgressDialog(this);
		downloadDialog = pd;
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载中..");
		pd.setMax(100);
		pd.show();
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					// Stops the copy loop and closes the splash; the loop then exits without
					// sending a message.
					interceptFlag = true;
					StartActivity.this.finish();
				}
				return false;
			}
		});
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					URL url = new URL(download);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File file = new File(
							MyApplication.CUSTOM_STORAGE, "newversion");
					FileOutputStream fos = new FileOutputStream(file);
					int count = 0;
					byte buf[] = new byte[1024];
					boolean finished = false;

					do {
						int numread = is.read(buf);
						count += numread;
						// Percent read so far, e.g. 51200 of 102400 bytes gives 50.
						int progress = (int) (((float) count / length) * 100);
						System.out.println("" + progress);
						pd.setProgress(progress);
						// read returns -1 at end of stream, which marks the copy finished; only a
						// finished copy reaches the signature check.
						if (numread <= 0) {
							finished = true;
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);
					fos.close();
					is.close();
					if (finished) {
						Message msg = new Message();
						// Only a package with this app's name and identical certificates goes to
						// the installer; any other file is deleted and reported as a failed
						// download.
						if (hasSameSignature(file)) {
							msg.obj = file;
							msg.arg1 = 1;
						} else {
							file.delete();
							msg.arg1 = 2;
						}
						handler.sendMessage(msg);
					}
				} catch (MalformedURLException e) {
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
					L.e(e.toString());
				} catch (IOException e) {
					Message msg = new Message();
					msg.arg1 = 3;
					handler.sendMessage(msg);
					L.e(e.toString());
				}
			}
		}).start();
	}

	/**
	 * Reads the archive's name and signatures without installing it. A null result, no signatures
	 * or another package name return false at once; Arrays.equals needs the same certificates in
	 * the same order.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void createFile() {
		// 导入自定路径
		String path = SDCardUtils.getSDCardPath();
		// The name is appended directly, so getSDCardPath's result must end with a separator for
		// this to be a child folder.
		path += "DrataNix";
		MyApplication.CUSTOM_STORAGE = new File(path);
		if (!MyApplication.CUSTOM_STORAGE.exists()) {
			MyApplication.CUSTOM_STORAGE.mkdirs();
		}
	}
}
