/*
 * Plain mutable holder for a chat tool's display name, icon value and key.
 */
package com.drarano.epccp.vo;

public class ChatToolInfo {

	public String toolName;
	public int toolIcon;
	public int toolKey;
}
