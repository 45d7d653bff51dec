/*
 * Read-only data for one carousel slide: an image, a target web address, and what to share from it
 * (share link, title, image and a list of share types). The fields have getters only, so they are
 * set only through reflection.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 轮播图
 */
public class Shuffling {

	private String id;
	private String type;
	private String pic;
	private String weburl;
	private String shareurl;
	private String sharetitle;
	private String shareimg;
	private List<String> sharetype;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getPic() {
		return pic;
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
