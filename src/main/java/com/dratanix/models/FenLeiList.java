/*
 * A named category group whose child list holds its FenLeiListChild entries.
 */
package com.dratanix.models;

import java.util.List;

public class FenLeiList {
	private String catename;
	private List<FenLeiListChild> child;

	public String getCatename() {
		return catename;
	}

	public List<FenLeiListChild> getChild() {
		return child;
	}
}
