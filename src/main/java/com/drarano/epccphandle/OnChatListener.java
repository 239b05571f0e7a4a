package com.drarano.epccphandle;

/**
 * 聊天消息回调：收到带 x 扩展的消息时，传回该扩展的XML
 */
public interface OnChatListener {

	void receiveChat(String xml);

}
