package com.dratanix.models;

public class Help {
	private String id;
	private String catename;

	public String getId() {
		return id;
	}

	public String getCatename() {
		return catename;
	}
}
