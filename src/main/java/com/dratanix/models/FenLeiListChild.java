/*
 * Read-only child category with an id, a catename and a logo string.
 */
package com.dratanix.models;

public class FenLeiListChild {
	private String id;
	private String catename;
	private String logo;

	public String getId() {
		return id;
	}

	public String getCatename() {
		return catename;
	}

	public String getLogo() {
		return logo;
	}
}
