/*
 * Stores a category id, its catename and a list of Goods given at construction. The accessor pair
 * is named goodslist although the field is goods, and toString prints it under that name.
 */
package com.dratanix.models;

import java.util.List;

public class Choice {
	private String id;
	// 类目名称
	private String catename;
	private List<Goods> goods;

	public Choice(String id, String catename,List<Goods> goodslist) {
		this.id = id;
		this.catename = catename;
		this.goods=goodslist;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCatename() {
		return catename;
	}

	public void setCatename(String catename) {
		this.catename = catename;
	}

	/**
	 * Returns the held list reference itself, so changes a caller makes to it show in this object.
	 */
	public List<Goods> getGoodslist() {
		return goods;
	}

	public void setGoodslist(List<Goods> goodslist) {
		this.goods = goodslist;
	}

	@Override
	public String toString() {
		return "choice [id=" + id + ", catename=" + catename + ", goodslist="
				+ goods + "]";
	}

}
