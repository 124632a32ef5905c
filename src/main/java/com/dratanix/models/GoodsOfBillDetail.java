package com.dratanix.models;

public class GoodsOfBillDetail {
	private String goods_id;
	private String goods_name;
	private String goods_nums;
	private String logo;
	private String product_id;
	private String real_price;
	private String spec_name;
	private int if_eval;

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_nums() {
		return goods_nums;
	}

	public String getLogo() {
		return logo;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getReal_price() {
		return real_price;
	}

	public String getSpec_name() {
		return spec_name;
	}

	public int getIf_eval() {
		return if_eval;
	}
}
