package com.dratanix.sina;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博分享回调Handler。
 * 
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
