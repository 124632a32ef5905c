/*
 * Holds one cart line: ids, name, quantity and price as strings, a logo, a lock flag and a nested
 * package id holder. It is Parcelable, but only goods_name, num, sell_price and logo pass through
 * a Parcel, so the other fields are null after createFromParcel. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.dratanix.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsOfCart implements Parcelable{
	private String goods_id;
	private String item_id;
	private String goods_name;
	/**
	 * DataOfCart parses this text with Double.parseDouble, so it needs a numeric string for
	 * subtotals to work.
	 */
	private String num;
	private String sell_price;
	private String logo;
	private package_arr package_;
	private String company_id;
	/**
	 * DataOfCart counts this line in a subtotal only when the value equals "0".
	 */
	private String is_lock;
	
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getItem_id() {
		return item_id;
	}
	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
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
	public package_arr getPackage_() {
		return package_;
	}
	public void setPackage_(package_arr package_) {
		this.package_ = package_;
	}
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public String getIs_lock() {
		return is_lock;
	}
	public void setIs_lock(String is_lock) {
		this.is_lock = is_lock;
	}
	@Override
	public String toString() {
		return "GoodsOfCart [goods_id=" + goods_id + ", item_id=" + item_id
				+ ", goods_name=" + goods_name + ", num=" + num
				+ ", sell_price=" + sell_price + ", logo=" + logo
				+ ", package_=" + package_ + ", company_id=" + company_id
				+ ", is_lock=" + is_lock + "]";
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(goods_name);
		dest.writeString(num);
		dest.writeString(sell_price);
		dest.writeString(logo);
	}
	
	/**
	 * The Android framework uses this creator to rebuild instances and arrays. createFromParcel
	 * hands off to the Parcel constructor.
	 */
	public static final Parcelable.Creator<GoodsOfCart> CREATOR=new Parcelable.Creator<GoodsOfCart>() {

		@Override
		public GoodsOfCart[] newArray(int size) {
			return new GoodsOfCart[size];
		}

		@Override
		public GoodsOfCart createFromParcel(Parcel source) {
			return new GoodsOfCart(source);
		}
	};
	public GoodsOfCart(Parcel in){
		this.goods_name= in.readString();
		this.num= in.readString();
		this.sell_price= in.readString();
		this.logo= in.readString();
	}
	/**
	 * Leaves every field null until the setters fill it.
	 */
	public GoodsOfCart(){}
	/**
	 * Nested holder with a single public package_id. It is static, so it can be created without a
	 * GoodsOfCart instance.
	 */
	public static class package_arr {
		public int package_id;
	}
}
