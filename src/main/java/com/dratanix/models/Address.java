/*
 * Holds one address record; being Serializable, it can travel between screens in an Intent extra
 * or a Bundle.
 */
package com.dratanix.models;

import java.io.Serializable;

/**
 * One saved delivery address. zip stays null when the server sends none.
 */
public class Address implements Serializable {
	/**
	 * id and is_def have no setters here; the other fields can be edited in place.
	 */
	private String id;
	private String name;
	private String tel;
	/**
	 * area_str is kept as its own string beside province, city and area, and setting one does not
	 * update the others.
	 */
	private String area_str;
	private String address;
	private String zip;
	private String is_def;
	private String province;
	private String city;
	private String area;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getArea_str() {
		return area_str;
	}
	public void setArea_str(String area_str) {
		this.area_str = area_str;
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getIs_def() {
		return is_def;
	}

	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
}
