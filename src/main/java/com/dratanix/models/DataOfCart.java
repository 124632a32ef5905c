/*
 * Groups cart lines under a brand name with a stored subtotal. getNitiveSubtotal recomputes the
 * amount from the lines, and setNitiveSubtotal stores it. CartList.getNitiveTotal calls
 * getNitiveSubtotal directly, so the stored field has no effect on that total.
 */
package com.dratanix.models;

import java.util.List;

public class DataOfCart{
	private String brand_name;
	private List<GoodsOfCart> goods;
	private double subtotal;
	public String getBrand_name() {
		return brand_name;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public List<GoodsOfCart> getGoods() {
		return goods;
	}
	public void setGoods(List<GoodsOfCart> goods) {
		this.goods = goods;
	}
	public double getSubtotal() {
		return subtotal;
	}
	public void setSubtotal(double subtotal) {
		this.subtotal = subtotal;
	}
	/**
	 * Counts a line only when its is_lock equals "0". Each counted line adds sell_price times num,
	 * both parsed as doubles, so "2.50" and "4" add 10.0. A null goods list or is_lock throws
	 * NullPointerException, and non-numeric text throws NumberFormatException.
	 */
	public double getNitiveSubtotal(){
		double subtotal=0;
		for(int i=0;i<goods.size();i++){
			if(goods.get(i).getIs_lock().equals("0"))
				subtotal+=Double.parseDouble(goods.get(i).getSell_price())*Double.parseDouble(goods.get(i).getNum());
		}
		return subtotal;
	}
	public void setNitiveSubtotal(){
		this.subtotal=	getNitiveSubtotal();
	}
	@Override
	public String toString() {
		return "DataOfCart [brand_name=" + brand_name + ", goods=" + goods
				+ ", subtotal=" + subtotal + "]";
	}
	

}
