/*
 * Unlike EMessageStyle it implements no interface; style stays 0 until set.
 */
package com.drarano.epccp.db.bean.pmessagestyle;

/**
 * 个人(客服)消息模板的基类：style 为模板编号，各子类的字段名即JSON键
 */
public class PMessageStyle {
	private int style;

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

}
