/*
 * Template 9: only a link and an int time field.
 */
package com.drarano.epccp.db.bean.emessagestyle;

public class EMessageStyle9 extends EMessageStyle {
	private String url;
	/**
	 * An int, so 0 when not set.
	 */
	private int time;

	public EMessageStyle9() {
		super();
		this.setStyle(9);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

}
