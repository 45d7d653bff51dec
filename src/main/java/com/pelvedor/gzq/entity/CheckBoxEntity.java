/*
 * Pairs a display name with a checked flag that defaults to false.
 */
package com.pelvedor.gzq.entity;

public class CheckBoxEntity {
	public String name;
    public boolean checked;
}
