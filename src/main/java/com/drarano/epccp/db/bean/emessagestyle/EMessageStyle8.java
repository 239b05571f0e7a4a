/*
 * Template 8: five numbered sets of picture, title, content and link, with no unnumbered fields
 * besides style.
 */
package com.drarano.epccp.db.bean.emessagestyle;

public class EMessageStyle8 extends EMessageStyle {
	/**
	 * Pictures 1 to 5; any left unset stays null.
	 */
	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;
	private String pic5;
	/**
	 * Titles 1 to 5, with the same numbering as the pictures.
	 */
	private String title1;
	private String title2;
	private String title3;
	private String title4;
	private String title5;
	/**
	 * Contents 1 to 5; each is a separate field, so a missing one stays null rather than shifting
	 * the others.
	 */
	private String content1;
	private String content2;
	private String content3;
	private String content4;
	private String content5;
	/**
	 * Links 1 to 5, completing the five numbered sets.
	 */
	private String url1;
	private String url2;
	private String url3;
	private String url4;
	private String url5;

	public EMessageStyle8() {
		super();
		// Fixes the template number at 8 before any field is filled.
		this.setStyle(8);
	}

	/**
	 * Getters and setters follow the same order as the fields: pictures, then titles, contents and
	 * links.
	 */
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

	public String getPic4() {
		return pic4;
	}

	public void setPic4(String pic4) {
		this.pic4 = pic4;
	}

	/**
	 * pic5 is the highest numbered picture; there is no sixth set.
	 */
	public String getPic5() {
		return pic5;
	}

	public void setPic5(String pic5) {
		this.pic5 = pic5;
	}

	/**
	 * Title accessors for sets 1 to 5.
	 */
	public String getTitle1() {
		return title1;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getTitle3() {
		return title3;
	}

	public void setTitle3(String title3) {
		this.title3 = title3;
	}

	public String getTitle4() {
		return title4;
	}

	public void setTitle4(String title4) {
		this.title4 = title4;
	}

	public String getTitle5() {
		return title5;
	}

	public void setTitle5(String title5) {
		this.title5 = title5;
	}

	/**
	 * Content accessors, numbered like the titles.
	 */
	public String getContent1() {
		return content1;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public String getContent3() {
		return content3;
	}

	public void setContent3(String content3) {
		this.content3 = content3;
	}

	public String getContent4() {
		return content4;
	}

	public void setContent4(String content4) {
		this.content4 = content4;
	}

	public String getContent5() {
		return content5;
	}

	public void setContent5(String content5) {
		this.content5 = content5;
	}

	/**
	 * Link accessors, the last group.
	 */
	public String getUrl1() {
		return url1;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

	public String getUrl2() {
		return url2;
	}

	public void setUrl2(String url2) {
		this.url2 = url2;
	}

	public String getUrl3() {
		return url3;
	}

	public void setUrl3(String url3) {
		this.url3 = url3;
	}

	public String getUrl4() {
		return url4;
	}

	public void setUrl4(String url4) {
		this.url4 = url4;
	}

	public String getUrl5() {
		return url5;
	}

	public void setUrl5(String url5) {
		this.url5 = url5;
	}

}
