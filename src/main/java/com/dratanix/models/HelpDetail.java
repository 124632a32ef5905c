package com.dratanix.models;

/**
 * content is HTML.
 */
public class HelpDetail {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
