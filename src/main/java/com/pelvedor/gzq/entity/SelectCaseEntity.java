/*
 * A case that may be picked for display, with a string id, a name and a list of picture strings,
 * all read-only.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 可选为展示的案例
 */
public class SelectCaseEntity {

	private String id;
	private String name;
	private List<String> pics;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<String> getPics() {
		return pics;
	}
}
