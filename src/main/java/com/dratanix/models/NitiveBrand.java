package com.dratanix.models;

/**
 * A brand of the search panel's list, filed under the first letter of its name's pinyin.
 * Sorts A to Z with "#" last.
 */
public class NitiveBrand implements Comparable<NitiveBrand> {
	private String id;
	private String name;
	private String firstLetter;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The brand's id, which filledData copies from Brand.id into id.
	 */
	public String getBrand_id() {
		return id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getFirstLetter() {
		return firstLetter;
	}
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	@Override
	public int compareTo(NitiveBrand another) {
		if (firstLetter.equals(another.firstLetter)) {
			return 0;
		} else if (firstLetter.equals("#")) {
			return 1;
		} else if (another.firstLetter.equals("#")) {
			return -1;
		}
		return firstLetter.compareTo(another.firstLetter);
	}
}
