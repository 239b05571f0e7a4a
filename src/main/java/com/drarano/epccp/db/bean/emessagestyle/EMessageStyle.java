/*
 * Holds the template number; each subclass sets its own in its constructor.
 */
package com.drarano.epccp.db.bean.emessagestyle;

/**
 * 首页/企业推送消息模板的基类：style 为模板编号，各子类的字段名即JSON键
 */
public class EMessageStyle implements MessageStyle {
	private int style;

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

}
