/*
 * Groups a state, a code and a message, all kept as strings.
 */
package com.pelvedor.gzq.entity;

public class CodeEntity {

	public String state;
	public String code;
	public String message;
}
