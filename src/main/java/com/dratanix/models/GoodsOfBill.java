/*
 * One goods line with a setter for every field except if_eval, so a line can be built or edited
 * field by field. Being Serializable, it can travel in an Intent extra.
 */
package com.dratanix.models;

import java.io.Serializable;

/**
 * One goods line of a Bill. if_eval 0 means not reviewed yet.
 */
public class GoodsOfBill implements Serializable {
	private String company_id;
	private String goods_id;
	private String goods_name;
	private String img;
	private String nums;
	private String product_id;
	/**
	 * real_price and nums are strings, so a line total needs both parsed first.
	 */
	private String real_price;
	/**
	 * With no setter, a line built through the setters keeps the default value 0.
	 */
	private int if_eval;

	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}

	public String getNums() {
		return nums;
	}
	public void setNums(String nums) {
		this.nums = nums;
	}

	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getReal_price() {
		return real_price;
	}
	public void setReal_price(String real_price) {
		this.real_price = real_price;
	}

	public int getIf_eval() {
		return if_eval;
	}
}
