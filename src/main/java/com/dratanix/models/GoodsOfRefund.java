package com.dratanix.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One goods line of a refund request, built from an order line and carried between the refund
 * screens. All six fields are parcelled.
 */
public class GoodsOfRefund implements Parcelable {
	private String company_id;
	private String goods_id;
	private String logo;
	private String name;
	private String num;
	private String price;

	public GoodsOfRefund() {
	}

	private GoodsOfRefund(Parcel in) {
		company_id = in.readString();
		goods_id = in.readString();
		logo = in.readString();
		name = in.readString();
		num = in.readString();
		price = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(company_id);
		dest.writeString(goods_id);
		dest.writeString(logo);
		dest.writeString(name);
		dest.writeString(num);
		dest.writeString(price);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<GoodsOfRefund> CREATOR = new Parcelable.Creator<GoodsOfRefund>() {

		@Override
		public GoodsOfRefund[] newArray(int size) {
			return new GoodsOfRefund[size];
		}

		@Override
		public GoodsOfRefund createFromParcel(Parcel source) {
			return new GoodsOfRefund(source);
		}
	};

	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
