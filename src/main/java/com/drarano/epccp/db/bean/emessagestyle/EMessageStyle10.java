/*
 * Template 10: a picture, a link and an int time field.
 */
package com.drarano.epccp.db.bean.emessagestyle;

public class EMessageStyle10 extends EMessageStyle {
	private String pic;
	/**
	 * A primitive int, so it is 0 when never set.
	 */
	private int time;
	private String url;

	public EMessageStyle10() {
		super();
		// Fixed at 10 on construction.
		this.setStyle(10);
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
