/*
 * Carries share content to ShareDialog. Every field has a getter and a setter, so a caller can
 * fill in only the parts a given share needs. Any field left unset stays null, or false for
 * shareLocalImg.
 */
package com.pelvedor.gzq.entity;

/**
 * 分享的内容，交给 ShareDialog
 */
public class ShareEntity {

	private String title;
	/**
	 * titleUrl, url and siteUrl are stored separately, and nothing here copies one into another,
	 * so each one must be set on its own.
	 */
	private String titleUrl;
	private String url;
	private String imageUrl;
	private String siteName;
	private String siteUrl;
	private String content;
	/**
	 * Starts false until setShareLocalImg is called.
	 */
	private boolean shareLocalImg;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isShareLocalImg() {
		return shareLocalImg;
	}

	public void setShareLocalImg(boolean shareLocalImg) {
		this.shareLocalImg = shareLocalImg;
	}
}
