package com.drarano.epccp.db.bean.pmessagestyle;

public class PMessageStyle3 extends PMessageStyle {
	private String url;
	private int time;

	public PMessageStyle3() {
		super();
		// Style 3 carries url and time. It is set in the constructor, so a new instance never
		// holds another style number.
		this.setStyle(3);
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
