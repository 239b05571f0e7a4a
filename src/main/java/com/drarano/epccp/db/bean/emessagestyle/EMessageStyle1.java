/*
 * Template 1: title, content and a link, with no picture.
 */
package com.drarano.epccp.db.bean.emessagestyle;

public class EMessageStyle1 extends EMessageStyle {
	private String title;
	private String content;
	private String url;

	public EMessageStyle1() {
		super();
		// Set here so a newly built object already carries template number 1 before any field is
		// filled.
		this.setStyle(1);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
