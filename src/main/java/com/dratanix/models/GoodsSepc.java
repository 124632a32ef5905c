/*
 * Holds one spec option of a goods item: id, title, price, logo and stock count. All five are
 * strings with plain getters and setters. Nothing here parses them, so code that calculates with
 * sell_price or store_nums must convert them and handle non-numeric text itself.
 */
package com.dratanix.models;

public class GoodsSepc {
	private String id;
	private String spec_title;
	private String sell_price;
	private String logo;
	private String store_nums;
	
	public String getStore_nums() {
		return store_nums;
	}
	public void setStore_nums(String store_nums) {
		this.store_nums = store_nums;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSpec_title() {
		return spec_title;
	}
	public void setSpec_title(String spec_title) {
		this.spec_title = spec_title;
	}
	public String getSell_price() {
		return sell_price;
	}
	public void setSell_price(String sell_price) {
		this.sell_price = sell_price;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	
	
	/**
	 * Lists all five fields for logging.
	 */
	@Override
	public String toString() {
		return "GoodsSepc [id=" + id + ", spec_title=" + spec_title
				+ ", sell_price=" + sell_price + ", logo=" + logo
				+ ", store_nums=" + store_nums + "]";
	}
	
}
