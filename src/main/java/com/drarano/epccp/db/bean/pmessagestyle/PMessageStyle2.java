/*
 * Subclass of PMessageStyle whose constructor presets style 2 and which adds a pic string with
 * getter and setter.
 */
package com.drarano.epccp.db.bean.pmessagestyle;

public class PMessageStyle2 extends PMessageStyle {
	private String pic;

	public PMessageStyle2() {
		super();
		this.setStyle(2);
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
