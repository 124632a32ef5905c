// Stands in for the umeng share SDK (not rebuilt): Weibo never calls back here.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
