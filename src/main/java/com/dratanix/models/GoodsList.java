/*
 * Read-only goods entry. The prices and buy_num are strings and need parsing before any
 * arithmetic.
 */
package com.dratanix.models;

/**
 * id is the collection record id, item_id the goods item.
 */
public class GoodsList {
	private String id;
	private String item_id;
	private String logo;
	private String goods_name;
	/**
	 * sell_price and market_price are separate strings, and neither is derived from the other
	 * here.
	 */
	private String sell_price;
	private String market_price;
	private String buy_num;

	public String getId() {
		return id;
	}

	public String getItem_id() {
		return item_id;
	}

	public String getLogo() {
		return logo;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getSell_price() {
		return sell_price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public String getBuy_num() {
		return buy_num;
	}
}
