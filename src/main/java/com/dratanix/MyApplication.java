/*
 * Sets up app-wide state when the process starts. It stores itself as a static instance, creates a
 * shared SpUtils, and configures Umeng social sharing and logging flags that other classes read
 * through static fields.
 */
package com.dratanix;

import android.app.Application;

import com.dratanix.utils.Constant;
import com.dratanix.utils.L;
import com.dratanix.utils.SpUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.utils.Log;

import java.io.File;

public class MyApplication extends Application {
    public static boolean savetosdcard = true;
    /**
     * AboutActivity prepends this prefix to its request path, so it needs to be set before that
     * screen loads.
     */
    public String Base_Url = "";
    public String getBase_Url() {
		return this.Base_Url;
	}

	public void setBase_Url(String base_Url) {
		this.Base_Url = base_Url;
	}

	public static File CUSTOM_STORAGE;

    private static MyApplication singleton;
    public static SpUtils sp;
    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return singleton;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        L.i("myapplication create");
        singleton = this;
        sp = new SpUtils(this);
        // Registers app keys for WeChat, Sina Weibo and QQ Zone with the Umeng PlatformConfig.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        Log.LOG = false; //不打开调试
        Config.IsToastTip = false;
        Constant.Is_Show_log = true;
    }
}
