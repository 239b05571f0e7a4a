package com.drarano.epccp.db.bean.pmessagestyle;

public class PMessageStyle1 extends PMessageStyle {
	private String content;

	public PMessageStyle1() {
		super();
		// Each subclass fixes its own style number here, so the style always matches the fields it
		// carries.
		this.setStyle(1);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
