/*
 * One recommended banner, holding type codes, a target id, a banner image, a web link and share
 * fields. Every field is read-only.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 推荐
 */
public class RecommendEntity {

	/**
	 * type and apptype are ints whose values are not interpreted in this class; when they are not
	 * set, they read 0.
	 */
	private int type;
	private int apptype;
	private String object_id;
	private String banner_img;
	private String weburl;
	private String shareurl;
	private String sharetitle;
	private String shareimg;
	/**
	 * Holds one string for each share option, and is null when not sent.
	 */
	private List<String> sharetype;

	public int getType() {
		return type;
	}

	public int getApptype() {
		return apptype;
	}

	public String getObject_id() {
		return object_id;
	}

	public String getBanner_img() {
		return banner_img;
	}

	public String getWeburl() {
		return weburl;
	}

	public String getShareurl() {
		return shareurl;
	}

	public String getSharetitle() {
		return sharetitle;
	}

	public String getShareimg() {
		return shareimg;
	}

	public List<String> getSharetype() {
		return sharetype;
	}
}
