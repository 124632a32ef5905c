// Stands in for the umeng share SDK (not rebuilt).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only four platforms exist here, while the SDK's enum lists many more, such as QZONE and SMS.
	 */
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ
}
