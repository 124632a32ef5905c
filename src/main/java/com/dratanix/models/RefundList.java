package com.dratanix.models;

import java.io.Serializable;

public class RefundList implements Serializable {
	private String id;
	private String order_no;
	private String status;
	private String type;
	private String logo;
	private String goods_name;
	private String goods_price;
	private String nums;
	private String spec_name;
	private String brand_name;
	private String seller;

	public String getId() {
		return id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getLogo() {
		return logo;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public String getNums() {
		return nums;
	}

	public String getSpec_name() {
		return spec_name;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getSeller() {
		return seller;
	}
}
