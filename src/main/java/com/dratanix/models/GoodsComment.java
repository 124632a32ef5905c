/*
 * Read-only review record with the author's uname and faceurl, a score, the text and two times.
 */
package com.dratanix.models;

/**
 * Both times are strings of Unix seconds; score is a number string such as "4.0".
 */
public class GoodsComment {
	private String uname;
	private String faceurl;
	/**
	 * Parse score before comparing or averaging; as strings, "10.0" sorts before "4.0".
	 */
	private String score;
	private String contents;
	private String create_time;
	private String completion_time;

	public String getUname() {
		return uname;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public String getScore() {
		return score;
	}

	public String getContents() {
		return contents;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getCompletion_time() {
		return completion_time;
	}
}
