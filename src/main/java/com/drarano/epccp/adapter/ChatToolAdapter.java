package com.drarano.epccp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.epccp.R;
import com.drarano.epccp.vo.ChatToolInfo;

import java.util.List;

/**
 * @Description ： 聊天工具条一页的适配器(每页8项)
 */
public class ChatToolAdapter extends BaseAdapter {
	/** 每页工具数，须与 MessageFragment 的 CHAT_PAGE_SIZE 一致 */
	private static final int PAGE_SIZE = 8;

	private LayoutInflater inflater;
	private List<ChatToolInfo> toolList;
	/** 本页第一项在列表中的位置 */
	private int start;

	public ChatToolAdapter(Context context, List<ChatToolInfo> list, int page) {
		this.inflater = LayoutInflater.from(context);
		this.toolList = list;
		this.start = page * PAGE_SIZE;
	}

	@Override
	public int getCount() {
		// 最后一页可能不满一页
		int count = toolList.size() - start;
		if (count > PAGE_SIZE) {
			count = PAGE_SIZE;
		}
		return count < 0 ? 0 : count;
	}

	@Override
	public Object getItem(int position) {
		return toolList.get(start + position);
	}

	@Override
	public long getItemId(int position) {
		return start + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_tool_list_item, parent, false);
		}
		ChatToolInfo tool = toolList.get(start + position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.chat_tool_item_image);
		TextView name = (TextView) convertView.findViewById(R.id.chat_tool_item_text);
		icon.setImageResource(tool.toolIcon);
		name.setText(tool.toolName);
		return convertView;
	}
}
