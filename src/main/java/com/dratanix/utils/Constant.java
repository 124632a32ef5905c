/*
 * Shared static app state and constants: tab indexes 0 to 3, user and device values, screen size,
 * a local cart list, menu state and the log switch that L reads. Most fields are public and not
 * final, so any class can change them, and the values last only while the process runs.
 */
package com.dratanix.utils;

import com.ab.view.slidingmenu.SlidingMenu;
import com.dratanix.R;
import com.dratanix.db.model.Cart;

import java.util.ArrayList;
import java.util.List;

public class Constant {
	public static final String RSA_PRIVATE ="YOUR_RSA_PRIVATE_KEY";
	public static final String RSA_PUBLIC ="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB";
	public static final int SHOUYE = 0;
	public static final int FENLEI = 1;
	public static final int GOUWUCHE = 2;
	public static final int WODE = 3;
	/** 用户id */
	public static String uid = "";
	/**
	 * Date and time pattern letters for year-month-day hour:minute.
	 */
	public static String pattern_one = "yyyy-MM-dd HH:mm";
	/** IMEI */
	public static String IMEI = "";
	public static String type = "1";
	/** 屏幕宽度 */
	public static int Screen_W = 0;
	/** 屏幕高度 */
	public static int Screen_H = 0;
	/** 热门搜索关键词 */
	public static String HotSearch="";
	/** 本地购物车 */
	public static List<Cart> cur_Nitivecart=new ArrayList<Cart>();
	
	public static boolean cur_img = true;
	/** 是否显示菜单栏 */
	public static boolean Is_Sliding_show = false;
	/** 菜单栏 */
	public static SlidingMenu mSearchMenu = null;
	/** 是否输出日志 */
	public static boolean Is_Show_log = true;
	
	/**
	 * Four drawable ids, matching in count and order the four labels in gv3.
	 */
	public static int[] img3 = { R.drawable.collection,
		R.drawable.order, R.drawable.integral, R.drawable.logistics, };
/**
 * Four menu labels. Keep them the same length and order as img3.
 */
public static String[] gv3 = { "我的收藏", "我的订单", "积分兑换", "个人中心", };
}
