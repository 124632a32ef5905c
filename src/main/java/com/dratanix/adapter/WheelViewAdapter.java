package com.dratanix.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 *@Description 滚轮adapter
 */
public interface WheelViewAdapter {

	/**
	 * @Description 得到相关数据的条数
	 * @return
	 */
	int getItemsCount();

	/**
	 * @Description 返回项目布局元素有关的指数.
	 * @param index
	 *            item数字
	 * @param cachedView
	 *            缓存的视图
	 * @param parent
	 *            被创建的父类. Should never be null!
	 * @return 列表的元素
	 */
	View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * @Description 返回无状态的类似于一个空的项目布局
	 * @param cachedView
	 *            缓存的视图
	 * @param parent
	 *            被创建的父类. Should never be null!
	 * @return 列表的元素
	 */
	View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * @Description 注册dataSet的观察者
	 * @param observer
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * @Description 去注册数据集监听
	 * @param observer
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
