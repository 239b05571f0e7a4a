package com.drarano.epccp.db.bean.pmessagestyle;

public class PMessageStyle4 extends PMessageStyle {
	private String pic;
	private int time;
	private String url;

	public PMessageStyle4() {
		super();
		// Style 4 is the only one of these that holds pic as well as url and time. Its number is
		// fixed at construction.
		this.setStyle(4);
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
