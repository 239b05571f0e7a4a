/*
 * Holds the four strings of one advertisement image entry: source, title, content and link. The
 * class has no logic, and each field stays null until set.
 */
package com.drarano.epccp.vo;

/**
 * 首页广告图片：图片地址、标题、内容与链接
 */
public class ADImageInfo {

	private String picSrc;
	private String picTitle;
	private String picContent;
	private String picURL;

	public String getPicSrc() {
		return picSrc;
	}

	public void setPicSrc(String picSrc) {
		this.picSrc = picSrc;
	}

	public String getPicTitle() {
		return picTitle;
	}

	public void setPicTitle(String picTitle) {
		this.picTitle = picTitle;
	}

	public void setPicContent(String picContent) {
		this.picContent = picContent;
	}

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}

}
