/*
 * Built in one step by its constructor, with no setters afterwards.
 */
package com.dratanix.models;

import java.util.List;

/**
 * The whole reply of Index/getIndexList: banner image URLs, category tiles, recommended goods
 * and the hot-search hint.
 */
public class GoodsDarenModle {
	/**
	 * errorCode and message are kept but have no getters; only ad, choicelist, recommended and
	 * tags can be read back.
	 */
	private String errorCode;
	private List<String> ad;
	private List<Choice> choicelist;
	private List<Recommended> recommended;
	/**
	 * tags is a single string, not a list.
	 */
	private String tags;
	private String message;

	public GoodsDarenModle(String errorCode, List<String> ad, List<Choice> choicelist,
			List<Recommended> recommended, String tags, String message) {
		this.errorCode = errorCode;
		this.ad = ad;
		this.choicelist = choicelist;
		this.recommended = recommended;
		this.tags = tags;
		this.message = message;
	}

	public List<String> getAd() {
		return ad;
	}

	public List<Choice> getChoicelist() {
		return choicelist;
	}

	public List<Recommended> getRecommended() {
		return recommended;
	}

	public String getTags() {
		return tags;
	}
}
