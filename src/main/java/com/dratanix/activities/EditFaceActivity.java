/*
 * Replaces the user's avatar: the image comes from the camera or the gallery, goes through the
 * system crop action at a 1:1 ratio, then is uploaded to the base URL plus "User/upImg" on a
 * worker thread. The upload reply comes back through handler on the main thread. It returns result
 * code 11 with a "faceurl" extra, deletes the temporary image and finishes. istakepicture, uri and
 * temp_pic decide which image the crop reads. Every temporary path resolves to the one fixed file
 * MyPictures/IMG_temp.jpg, so the camera output, crop output and upload source are all the same
 * file.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;
import com.dratanix.utils.PicturePath;
import com.dratanix.utils.UploadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditFaceActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_editface_act;
	private TextView tv_cancle_editface_act;
	private TextView tv_pz_editface_act;
	private TextView tv_xcxq_editface_act;

	/**
	 * CHOOSEPICTURE, CAIJIAN and SYSTEM_CAMERA_REQUESTCODE are request codes matched in
	 * onActivityResult. TYPE_FILE_IMAGE and TYPE_FILE_VEDIO pick the file name in getFilePath.
	 */
	private static final int CHOOSEPICTURE = 1;
	private static final int CAIJIAN = 3;
	private static final int TYPE_FILE_IMAGE = 4;
	private static final int TYPE_FILE_VEDIO = 5;
	private static final int SYSTEM_CAMERA_REQUESTCODE = 6;

	/**
	 * When true, the crop reads temp_pic (the camera photo); when false, it reads uri (the gallery
	 * pick).
	 */
	private boolean istakepicture = false;
	private Uri uri = null;
	private Bitmap bitmap = null;
	private File file = null;
	/**
	 * Fixed temp image URI: the camera writes here, and the crop is told to write its output here.
	 */
	private Uri temp_pic;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editface);
		// Stretches the window to the full screen so touches outside the buttons still reach this
		// activity.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		ll_editface_act = (LinearLayout) findViewById(R.id.ll_editface_act);

		tv_cancle_editface_act = (TextView) findViewById(R.id.tv_cancle_editface_act);
		tv_pz_editface_act = (TextView) findViewById(R.id.tv_pz_editface_act);
		tv_xcxq_editface_act = (TextView) findViewById(R.id.tv_xcxq_editface_act);

		tv_cancle_editface_act.setOnClickListener(this);
		ll_editface_act.setOnClickListener(this);
		tv_pz_editface_act.setOnClickListener(this);
		tv_xcxq_editface_act.setOnClickListener(this);

		pd = new ProgressDialog(this);
	}

	/**
	 * A touch no child view consumes closes the picker without setting a result.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.tv_pz_editface_act:
			istakepicture = true;
			openCamera();
			break;
		case R.id.tv_xcxq_editface_act:
			istakepicture = false;
			openPhoto();
			break;
		case R.id.tv_cancle_editface_act:
			finish();
			break;
		}
	}

	private void openPhoto() {
		// temp_pic is set here too, because a gallery pick still needs a file for the crop to
		// write into. Below KitKat ACTION_GET_CONTENT is used, otherwise ACTION_OPEN_DOCUMENT.
		temp_pic = getOutFileUri(TYPE_FILE_IMAGE);
		Intent picture;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			picture = new Intent(Intent.ACTION_GET_CONTENT);
		} else {
			picture = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		}
		picture.setType("image/*");
		picture.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(picture, CHOOSEPICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHOOSEPICTURE:
			// A null intent is treated as the user cancelling the picker.
			if (data != null) {
				uri = data.getData();
				if (uri != null) {
					System.out.println("图库选择的路径进行裁剪---" + uri.toString());
					String mPicPath = "file://" + PicturePath.getPath(this, uri);
					uri = Uri.parse(mPicPath);
					System.out.println("图库选择的路径进行裁剪---" + "读取路径---" + uri.toString());
					startCaiJian();
				} else {
					Toast.makeText(this, "没有取到uri", Toast.LENGTH_SHORT).show();
				}
			} else {
				uri = null;
				Toast.makeText(this, "用户取消选择", Toast.LENGTH_SHORT).show();
			}
			break;
		case CAIJIAN:
			// Any code but RESULT_CANCELED starts the upload on a worker thread, and the
			// server reply comes back through handler.
			if (resultCode != RESULT_CANCELED) {
				file = getFile();
				// The dialog stays up during the upload and is dismissed in handler once a reply
				// is parsed.
				pd.setMessage("正在上传....");
				pd.show();
				new Thread() {
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("uid", Constant.uid);
						// The file uploaded is the one the crop wrote to temp_pic.
						UploadUtil.uploadFile(file, params,
								MyApplication.getInstance().getBase_Url()
										+ "User/upImg", handler);
					};
				}.start();
			}
			break;
		case SYSTEM_CAMERA_REQUESTCODE:
			System.out.println(resultCode);
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "没有选择照片", Toast.LENGTH_SHORT).show();
			} else {
				// Set again so the crop reads temp_pic, where EXTRA_OUTPUT made the camera write
				// the photo; data is not used here.
				istakepicture = true;
				startCaiJian();
			}
			break;
		}
	}

	private void openCamera() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		temp_pic = getOutFileUri(TYPE_FILE_IMAGE);
		// With EXTRA_OUTPUT the camera writes the full image to temp_pic, so the result intent is
		// not needed.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, temp_pic);
		startActivityForResult(intent, SYSTEM_CAMERA_REQUESTCODE);
	}

	private void startCaiJian() {
		// Side of the square output in pixels: 100dp, so 300x300 at density 3.0.
		int dp = DisplayUtils.dip2px(this, 100);

		Intent intent = new Intent("com.android.camera.action.CROP");
		if (istakepicture) {
			intent.setDataAndType(temp_pic, "image/*");
			System.out.println("拍照的图片的Uri--"+temp_pic.toString());
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1); // x:y=1:1
		intent.putExtra("outputX", dp);
		intent.putExtra("outputY", dp);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// Input and output can be the same file for camera photos. With return-data false the
		// cropped image is requested in that file rather than in the result intent.
		intent.putExtra("output", temp_pic);
		intent.putExtra("return-data", false); // true:不返回uri，false：返回uri
		startActivityForResult(intent, CAIJIAN);
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may show
	 * toasts and finish the activity.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only UPLOADIMAGE replies are handled; any other message is ignored.
			if (msg.what == UploadUtil.UPLOADIMAGE) {
				try {
					System.out.println("touxiang---" + msg.obj.toString());
					// The reply must hold string fields errorCode, message and data. If one is
					// missing, getString throws, the dialog closes and the activity stays open.
					JSONObject jo = new JSONObject((String) msg.obj);
					String errorCode = jo.getString("errorCode");
					String message = jo.getString("message");
					String data = jo.getString("data");
					Toast.makeText(EditFaceActivity.this, message, Toast.LENGTH_SHORT).show();
					Intent it = new Intent();
					// Only errorCode "1" counts as success; on failure the caller receives an
					// empty faceurl.
					if(errorCode.equals("1")){
						it.putExtra("faceurl", data);
					}else{
						it.putExtra("faceurl", "");
					}
					// Result code 11 is set whether the upload succeeded or not; callers must tell
					// the two apart by faceurl.
					EditFaceActivity.this.setResult(11, it);
					pd.dismiss();
					deltemp();
					EditFaceActivity.this.finish();
				} catch (JSONException e) {
					L.e("json---解析错误--"+e.toString());
					pd.dismiss();
				}
		
			} 
			return false;
		}
	});

	/**
	 * Deletes the shared temp image so the next pick starts without a leftover file.
	 */
	private void deltemp(){
		File file = getFile();
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * Resolves to the same path as temp_pic, so it returns the file the crop wrote.
	 */
	private File getFile() {
		String path = getOutFile(TYPE_FILE_IMAGE).getPath();
		return new File(path);
	}

	/**
	 * 创建一个用于存放照片的Uri
	 * 
	 * @param type
	 *            文件类型，是照片还是其他用于
	 */
	private Uri getOutFileUri(int type) {
		return Uri.fromFile(getOutFile(type));
	}

	/**
	 * 创建一个用于存放照片的File
	 * 
	 * @param type
	 *            文件类型，是照片还是其他用于
	 */
	private File getOutFile(int type) {
		File mediaStorageDir = new File(MyApplication.CUSTOM_STORAGE,
				"MyPictures");
		// 如果不存在我们指定的目录，则创建一个目录
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				L.i("MyPictures", "创建图片存储路径目录失败");
				// Without the directory there is no file to return, so callers receive null.
				return null;
			}
		}
		return new File(getFilePath(mediaStorageDir, type));

	}

	/**
	 * 获取File的绝对路径
	 * 
	 * @param type
	 *            文件类型，可能是照片也可能是其他类型
	 */
	private String getFilePath(File mediaStorageDir, int type) {
		// The name is fixed, so every call yields the same path, such as MyPictures/IMG_temp.jpg,
		// and each new photo overwrites the last. Types other than image or video give a null
		// path.
		String timeStamp = "temp";
		// 在指定路径后加上文件分隔符(/)并进行赋值
		String filePath = mediaStorageDir.getPath() + File.separator;
		if (type == TYPE_FILE_IMAGE) {
			filePath += "IMG_" + timeStamp + ".jpg";
		} else if (type == TYPE_FILE_VEDIO) {
			filePath += "VIDEO_" + timeStamp + ".mp4";
		} else {
			filePath = null;
		}
		return filePath;
	}

}
