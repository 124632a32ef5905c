/*
 * Bundles search filters: a string w_b, the ints type, paixu, cate_id and brand_id, and the
 * strings price_type and spec. toString joins them into a slash-separated path.
 */
package com.dratanix.models;

import java.io.Serializable;

/**
 * There is no serialVersionUID, so Java serialization computes one from the class shape. Changing
 * the fields changes that value, and older serialized forms then fail to read.
 */
public class SearchParams implements Serializable{
	private String w_b;
	private int type;
	private int paixu;
	private int cate_id;
	private int brand_id;
	private String price_type;
	private String spec;
	public SearchParams(String w_b, int type, int paixu, int cate_id,
			int brand_id, String price_type, String spec) {
		super();
		this.w_b = w_b;
		this.type = type;
		this.paixu = paixu;
		this.cate_id = cate_id;
		this.brand_id = brand_id;
		this.price_type = price_type;
		this.spec = spec;
	}
	public String getW_b() {
		return w_b;
	}
	public void setW_b(String w_b) {
		this.w_b = w_b;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPaixu() {
		return paixu;
	}
	public void setPaixu(int paixu) {
		this.paixu = paixu;
	}
	public int getCate_id() {
		return cate_id;
	}
	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}
	public int getBrand_id() {
		return brand_id;
	}
	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}
	public String getPrice_type() {
		return price_type;
	}
	public void setPrice_type(String price_type) {
		this.price_type = price_type;
	}
	public String getSpec() {
		return spec;
	}
	public void setSpec(String spec) {
		this.spec = spec;
	}
	/**
	 * Puts "/" before each field in constructor order without escaping anything. For example,
	 * "abc", 1, 0, 5, 0, "all", "x" gives "/abc/1/0/5/0/all/x". A null string prints as "null",
	 * and a slash inside w_b adds an extra segment.
	 */
	@Override
	public String toString() {
		return "/"+w_b + "/" + type + "/" + paixu + "/"
				+ cate_id + "/" + brand_id + "/" + price_type+ "/" + spec;
	}
	
	
}
