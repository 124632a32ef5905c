/*
 * Read-only brand record with id, brand_name, logo and recently as strings, all exposed through
 * getters.
 */
package com.dratanix.models;

public class Brand {
	private String id;
	private String brand_name;
	private String logo;
	private String recently;

	public String getId() {
		return id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getLogo() {
		return logo;
	}

	public String getRecently() {
		return recently;
	}
}
