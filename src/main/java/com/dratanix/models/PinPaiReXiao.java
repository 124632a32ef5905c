package com.dratanix.models;

/**
 * product_id is the goods item id.
 */
public class PinPaiReXiao {
	private String product_id;
	private String goods_name;
	private String logo;
	private String sell_price;

	public String getProduct_id() {
		return product_id;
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
