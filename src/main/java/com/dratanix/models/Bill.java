/*
 * Read-only order record except for type, the one field with a setter. list holds the order's
 * goods lines as GoodsOfBill.
 */
package com.dratanix.models;

import java.util.List;

/**
 * One order of the order list. create_time is a string of Unix seconds; type is the order status.
 */
public class Bill {
	private String order_no;
	private String user_order_no;
	private String brand_name;
	private String count;
	private String real_amount;
	private String create_time;
	/**
	 * type is an int while count and real_amount are strings, so those two need parsing before any
	 * arithmetic.
	 */
	private int type;
	private List<GoodsOfBill> list;

	public String getOrder_no() {
		return order_no;
	}

	public String getUser_order_no() {
		return user_order_no;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getCount() {
		return count;
	}

	public String getReal_amount() {
		return real_amount;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public List<GoodsOfBill> getList() {
		return list;
	}
}
