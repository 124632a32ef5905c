// Stands in for the umeng share SDK (not rebuilt): no platform receives the image here.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, String imageUrl) {
	}
}
