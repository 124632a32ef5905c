package com.dratanix.models;

public class Recommended {
	private String item_id;
	private String goods_name;
	private String logo;
	private String sell_price;

	public String getItem_id() {
		return item_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getLogo() {
		return logo;
	}

	public String getSell_price() {
		return sell_price;
	}
}
