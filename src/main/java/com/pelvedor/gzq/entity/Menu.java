/*
 * One filter menu item with a settable name and selected flag. Nothing here clears the selected
 * flag on other items.
 */
package com.pelvedor.gzq.entity;

/**
 * 筛选菜单项
 */
public class Menu {

	private String name;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
