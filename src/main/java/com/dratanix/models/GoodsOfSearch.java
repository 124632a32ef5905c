package com.dratanix.models;

/**
 * id is the goods item id. is_collect 0 means not collected.
 */
public class GoodsOfSearch {
	private String id;
	private String logo;
	private String goods_name;
	private String sell_price;
	private String market_price;
	private String sales_nums;
	private int is_collect;

	public String getId() {
		return id;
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

	public String getSales_nums() {
		return sales_nums;
	}

	public int getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(int is_collect) {
		this.is_collect = is_collect;
	}
}
