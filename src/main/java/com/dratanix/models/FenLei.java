/*
 * Read-only category record: an id and its catename.
 */
package com.dratanix.models;

public class FenLei {
	private String id;
	private String catename;

	public String getId() {
		return id;
	}

	public String getCatename() {
		return catename;
	}
}
