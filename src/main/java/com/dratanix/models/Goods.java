/*
 * Holds only a logo string, read through getLogo.
 */
package com.dratanix.models;

public class Goods {
	private String logo;

	public String getLogo() {
		return logo;
	}
}
