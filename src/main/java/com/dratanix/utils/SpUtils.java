/*
 * Keeps user identity, a first-start flag, up to ten search keywords and a base URL in the private
 * "bbgw" SharedPreferences file. The constructor fills static fields, so one instance must be
 * built before any method is used, and all instances share the same preferences.
 */
package com.dratanix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sp 工具类
 */
public class SpUtils {
	/**
	 * Static, so every construction overwrites the values held for all instances.
	 */
	private static Context context;
	private static SharedPreferences sharedPreferences;

	public SpUtils(Context context) {
		SpUtils.context = context;
		sharedPreferences = context.getSharedPreferences("bbgw", Context.MODE_PRIVATE);
	}

	/**
	 * 保存用户信息
	 * @param uid
	 * @param umane
	 * @param upwd
	 */
	public void setUser(String uid, String umane, String upwd) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("uid", uid);
		editor.putString("umane", umane);
		// The upwd argument is ignored, and any stored password key is removed.
		editor.remove("upwd");// 密码不存于本地
		editor.commit();
	}

	/**
	 * 清空保存的全部数据
	 */
	public void clearUser() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Removes every key, including search history, base URL and the first-start flag, not only
		// user data.
		editor.clear();
		editor.commit();
	}

	/**
	 * 判断是否第一次运行人口程序
	 * @return
	 */
	public boolean isFirstStart() {
		// Defaults to true until setFirstStart writes a value.
		return sharedPreferences.getBoolean("isfirst", true);
	}

	/**
	 * 保存第一次进入程序
	 * @param isfirst
	 */
	public void setFirstStart(boolean isfirst) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The inverse is stored, so setFirstStart(true) makes isFirstStart return false
		// afterwards.
		editor.putBoolean("isfirst", !isfirst);
		editor.commit();
	}

	/**
	 * 返回用户数据
	 * @return 用户名，uid（密码不存，为空）
	 */
	public JSONObject getUser() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("uid", sharedPreferences.getString("uid", ""));
			jo.put("umane", sharedPreferences.getString("umane", ""));
			// setUser removes this key, so after setUser it reads as "".
			jo.put("upwd", sharedPreferences.getString("upwd", ""));
		} catch (JSONException e) {
			L.e("json组装错误----" + e.toString());
		}
		return jo;
	}
	
	/**
	 * 保存搜索历史
	 * @param keyword
	 */
	public void setSearchHostory(String keyword) {
		boolean is_same=false;//判断搜索的词是否相同
		
		List<String> list = new ArrayList<String>();
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		int i = 0;
		// Reads slots word0 to word9 until the first empty one. Afterwards i equals the number of
		// stored keywords, or 10.
		for (i = 0; i < 10; i++) {
			String temp = sharedPreferences.getString("word"+i, "");
			if(temp.equals("")){
				break;
			}
			list.add(temp);
			if(temp.equals(keyword)){
				is_same=true;
			}
			
		}
		
		// A keyword already present changes nothing, including its position.
		if(!is_same){
			list.add(0, keyword);
			
			// Writes i + 1 entries with the new word first: with [a, b] and keyword c, i is 2 and
			// word0..word2 become c, a, b.
			for(int j=0 ;j<=i;j++){
				editor.putString("word"+j, list.get(j));
			}
			editor.commit();
		}
		
		
	}
	
	/**
	 * 获取搜索历史记录
	 */
	public List<String> getSearchHostory() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			String temp = sharedPreferences.getString("word"+i, "");
			// An empty slot ends the history, so later slots are never returned.
			if(temp.equals("")){
				break;
			}
			list.add(temp);
		}
		
		return list;
	}
	
	/**
	 * 保存程序路径
	 * @param url
	 */
	public void setBaseUrl(String url) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("BaseUrl",url);
		editor.commit();
	}
	
	/**
	 * 获取程序路径
	 */
	public String getBaseUrl() {
		// Falls back to a built-in default when no URL has been saved.
		return sharedPreferences.getString("BaseUrl", "http://www.shop.example/mobile/");
	}
	
}
