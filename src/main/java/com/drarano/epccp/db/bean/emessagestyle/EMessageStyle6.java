/*
 * Template 6: title, content, link and three pictures, pic1 to pic3.
 */
package com.drarano.epccp.db.bean.emessagestyle;

public class EMessageStyle6 extends EMessageStyle {
	private String title;
	private String content;
	private String url;
	/**
	 * Three separate picture fields rather than a list; each is null until set.
	 */
	private String pic1;
	private String pic2;
	private String pic3;

	public EMessageStyle6() {
		super();
		// Template 7 has exactly the same fields, so this value alone separates the two.
		this.setStyle(6);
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

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}

}
