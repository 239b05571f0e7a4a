/*
 * Adapter for one page of the chat tool grid: PageAdapter picks the page's slice of the tool list,
 * and getView shows each tool's icon and name.
 */
package com.drarano.epccp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.epccp.R;
import com.drarano.epccp.vo.ChatToolInfo;

import java.util.List;

/**
 * @Description ： 聊天工具条一页的适配器(每页8项)
 */
public class ChatToolAdapter extends PageAdapter<ChatToolInfo> {
	/** 每页工具数，须与 MessageFragment 的 CHAT_PAGE_SIZE 一致 */
	private static final int PAGE_SIZE = 8;

	/**
	 * page counts from 0, so page 1 shows list items 8 to 15.
	 */
	public ChatToolAdapter(Context context, List<ChatToolInfo> list, int page) {
		super(context, list, page, PAGE_SIZE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is given; a reused row just gets a new icon and
			// text.
			convertView = inflater.inflate(R.layout.chat_tool_list_item, parent, false);
		}
		ChatToolInfo tool = getItem(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.chat_tool_item_image);
		TextView name = (TextView) convertView.findViewById(R.id.chat_tool_item_text);
		icon.setImageResource(tool.toolIcon);
		name.setText(tool.toolName);
		return convertView;
	}
}
