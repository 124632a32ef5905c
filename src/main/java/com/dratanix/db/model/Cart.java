/*
 * Maps one shopping-cart line to the cart table through the ORM annotations. Quantity, price and
 * the lock flag are stored as strings. Allprice has no @Column and is recomputed from them each
 * time getAllprice is called.
 */
package com.dratanix.db.model;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

@Table(name = "cart")
public class Cart {
	@Column(name = "_id")
	@Id private int id;
	// 商品ID
	@Column(name = "goods_id")
	private String Goods_id;
	// 分公司ID
	@Column(name = "company_id")
	private String Company_id;
	// 商品状态
	@Column(name = "is_lock")
	private String Goods_is_lock;
	// 商品类型
	@Column(name = "type_id")
	private String Type_id;
	// 商品名称
	@Column(name = "goods_name")
	private String Goods_name;
	// 商品数量
	@Column(name = "goods_num")
	private String Goods_num;
	// 商品单价
	@Column(name = "goods_price")
	private String Goods_price;
	// 商品用图
	@Column(name = "goods_logo")
	private String Goods_logo;
	// 品牌名
	@Column(name = "brand_name")
	private String Brand_name;
	// 小计
	private Double Allprice;
	
	public String getBrand_name() {
		return Brand_name;
	}

	public void setBrand_name(String brand_name) {
		Brand_name = brand_name;
	}

	public String getGoods_id() {
		return Goods_id;
	}

	public void setGoods_id(String goods_id) {
		Goods_id = goods_id;
	}

	public String getGoods_name() {
		return Goods_name;
	}

	public void setGoods_name(String goods_name) {
		Goods_name = goods_name;
	}

	public String getGoods_num() {
		return Goods_num;
	}

	public void setGoods_num(String goods_num) {
		Goods_num = goods_num;
	}

	public String getGoods_price() {
		return Goods_price;
	}

	public void setGoods_price(String goods_price) {
		Goods_price = goods_price;
	}

	public String getGoods_logo() {
		return Goods_logo;
	}

	public void setGoods_logo(String goods_logo) {
		Goods_logo = goods_logo;
	}

	public String getCompany_id() {
		return Company_id;
	}

	public void setCompany_id(String company_id) {
		Company_id = company_id;
	}

	public String getType_id() {
		return Type_id;
	}

	public void setType_id(String type_id) {
		Type_id = type_id;
	}

	public String getGoods_is_lock() {
		return Goods_is_lock;
	}

	public void setGoods_is_lock(String goods_is_lock) {
		Goods_is_lock = goods_is_lock;
	}

	/**
	 * Only a lock flag equal to "0" yields quantity times price, e.g. "3" and "2.50" give 7.5. Any
	 * other flag gives 0.0. A null flag, or a null or non-numeric quantity or price, throws
	 * instead of returning.
	 */
	public Double getAllprice() {
		if(Goods_is_lock.equals("0")){
			Allprice = Double.parseDouble(getGoods_num()) * Double.parseDouble(getGoods_price());
		}else{
			Allprice = 0.00;
		}
		
		return Allprice;
	}

	/**
	 * Allprice is printed as last stored, so it reads null until getAllprice has run once.
	 */
	@Override
	public String toString() {
		return "Cart [Goods_id=" + Goods_id + ", Company_id=" + Company_id
				+ ", Goods_is_lock=" + Goods_is_lock + ", Type_id=" + Type_id
				+ ", Goods_name=" + Goods_name + ", Goods_num=" + Goods_num
				+ ", Goods_price=" + Goods_price + ", Goods_logo=" + Goods_logo
				+ ", Brand_name=" + Brand_name + ", Allprice=" + Allprice + "]";
	}
	

}
