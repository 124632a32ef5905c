/*
 * Shows media full screen: when the thumbnail URL is not empty, it plays the video from the mp4
 * URL behind a tappable thumbnail, and otherwise it pages through the list of image URLs. ToMe
 * packs the three values into extras, onCreate reads them back and builds the matching views, and
 * the close icon finishes the activity.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ab.image.AbImageLoader;
import com.ab.view.sliding.AbSlidingPlayView;
import com.dratanix.R;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowImageDialog extends Activity{
	private AbSlidingPlayView id_img_slidingplay;
	private VideoView vv_showimg_dialog;
	private ImageView iv_videothumb_dialog;
	private ImageView iv_close_dialog;
	private String mp4,img;
	private AbImageLoader mAbImageLoader = null;
	private List<String> list;
	
	/**
	 * The context must be an Activity and sent_list must be an ArrayList, because both are cast.
	 */
	public static void ToMe(Context context,String sent_mp4,String sent_img,List<String> sent_list){
		Intent detail = new Intent((Activity)context, ShowImageDialog.class);
		detail.putExtra("sent_mp4", sent_mp4);
		detail.putExtra("sent_img", sent_img);
		detail.putStringArrayListExtra("sent_list", (ArrayList<String>) sent_list);
		((Activity)context).startActivity(detail);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_showimage);
		// Stretches the window to the full screen.
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		mp4 = getIntent().getStringExtra("sent_mp4");
		img = getIntent().getStringExtra("sent_img");
		list = getIntent().getStringArrayListExtra("sent_list");
		
		iv_close_dialog = (ImageView) findViewById(R.id.iv_close_dialog);
		
		
		mAbImageLoader = new AbImageLoader(this);
		// Images are loaded at about 300 dp tall and as wide as the screen, as held in
		// Constant.Screen_W.
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(this, 300));
		mAbImageLoader.setDesiredWidth(Constant.Screen_W);
		
		// sent_img must be present, since equals is called on it; a non-empty thumbnail chooses
		// the video branch.
		if(!(img.equals(""))){
			vv_showimg_dialog = (VideoView)findViewById(R.id.vv_showimg_dialog);
			iv_videothumb_dialog = (ImageView)findViewById(R.id.iv_videothumb_dialog);
			vv_showimg_dialog.setVisibility(View.VISIBLE);
			iv_videothumb_dialog.setVisibility(View.VISIBLE);
			if(!(img.equals(""))){
				mAbImageLoader.display(iv_videothumb_dialog, img);
				iv_videothumb_dialog.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Tapping the thumbnail hides it and starts playback in the video view
						// behind it.
						vv_showimg_dialog.start();
						iv_videothumb_dialog.setVisibility(View.GONE);
					}
				});
			}else{
				iv_videothumb_dialog.setVisibility(View.GONE);
			}
			Uri uri = Uri.parse(mp4);
			vv_showimg_dialog.setMediaController(new MediaController(this));
			vv_showimg_dialog.setVideoURI(uri);
			vv_showimg_dialog.requestFocus();
			
			if(img.equals("")){
				vv_showimg_dialog.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						if(vv_showimg_dialog.isPlaying())
							vv_showimg_dialog.pause();
						else
							vv_showimg_dialog.start();
					}
				});
			}
			
			
			//添加播放完成监听
			vv_showimg_dialog.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// Detaching the surface before reset and attaching the holder again afterwards
					// lets the same view show the video again after it has finished.
					mediaPlayer.setDisplay(null);
					mediaPlayer.reset();
					mediaPlayer.setDisplay(vv_showimg_dialog.getHolder());
					// The reset player is idle, so the video is opened again for the next tap.
					vv_showimg_dialog.setVideoURI(uri);
					if(!(img.equals(""))){
						iv_videothumb_dialog.setVisibility(View.VISIBLE);
					}else{
						iv_videothumb_dialog.setVisibility(View.GONE);
					}
					
				}
			});
			
		}else{
			//sliding viewpager
			id_img_slidingplay = (AbSlidingPlayView)findViewById(R.id.id_img_slidingplay);
			id_img_slidingplay.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
			// Each URL becomes a stretched (FIT_XY) ImageView page, and the list must not be null
			// on this path.
			for(int i=0; i<list.size(); i++){
					ImageView iv = new ImageView(this);
					iv.setScaleType(ScaleType.FIT_XY);
					mAbImageLoader.display(iv, list.get(i));
					id_img_slidingplay.addView(iv);
			}
		}
		
		iv_close_dialog.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ShowImageDialog.this.finish();
			}
		});
	}
}
