/*
 * Serializable value holder for one picture: an int id and four strings (path, bigPath, content,
 * wh), read and written only through plain getters and setters.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;

public class Picture implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to
	 * this class.
	 */
	private static final long serialVersionUID = -2155636184232141651L;
	private int id;
	private String path;
	private String bigPath;
	private String content;
	private String wh;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBigPath() {
		return bigPath;
	}

	public void setBigPath(String bigPath) {
		this.bigPath = bigPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getWh() {
		return wh;
	}

	public void setWh(String wh) {
		this.wh = wh;
	}
}
