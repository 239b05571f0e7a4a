/*
 * Template 3: title, content, link and one picture.
 */
package com.drarano.epccp.db.bean.emessagestyle;

public class EMessageStyle3 extends EMessageStyle {
	private String title;
	private String content;
	private String url;
	/**
	 * Fields left unset stay null.
	 */
	private String pic;

	public EMessageStyle3() {
		super();
		// Same fields as templates 2, 4 and 5; only this number set at construction differs.
		this.setStyle(3);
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
