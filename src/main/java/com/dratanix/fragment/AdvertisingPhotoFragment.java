/*
 * newInstance stores position and url in the arguments, so they survive the fragment being
 * recreated. onCreateView builds a stretched ImageView and asks the image loader to show that url
 * in it.
 */
package com.dratanix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.dratanix.utils.Constant;

/**
 * One home banner page: the image at the "url" of its arguments.
 */
public class AdvertisingPhotoFragment extends Fragment {

	public static AdvertisingPhotoFragment newInstance(int position, String url) {
		AdvertisingPhotoFragment f = new AdvertisingPhotoFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putString("url", url);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView iv = new ImageView(getActivity());
		// FIT_XY stretches the picture to fill the view, whatever the picture's own ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// Sized like the banner, which MainHomeFragment makes screen wide at 1280:512.
		AbImageLoader loader = AbImageLoader.getInstance(getActivity());
		loader.setDesiredWidth(Constant.Screen_W);
		// Integer math: a width of 1080 px gives 1080 * 512 / 1280 = 432 px of height.
		loader.setDesiredHeight(Constant.Screen_W * 512 / 1280);
		loader.display(iv, getArguments().getString("url"));
		return iv;
	}
}
