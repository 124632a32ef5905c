/*
 * Read-only pair of a city id and its title.
 */
package com.dratanix.models;

public class City {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
