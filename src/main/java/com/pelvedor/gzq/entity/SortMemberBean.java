/*
 * Holds the letter an item is grouped under: setFirstLetter stores it and getSortLetters returns
 * it.
 */
package com.pelvedor.gzq.entity;

/**
 * 按首字母分组排序的列表项
 */
public class SortMemberBean {

	private String sortLetters;

	public String getSortLetters() {
		return sortLetters;
	}

	public void setFirstLetter(String firstLetter) {
		this.sortLetters = firstLetter;
	}
}
