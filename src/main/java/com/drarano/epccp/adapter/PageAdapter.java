/*
 * Base adapter that shows one fixed-size page of a shared list, mapping page positions to list
 * indexes.
 */
package com.drarano.epccp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * @Description ： 分页网格一页的适配器：第 page 页显示列表中从 page * pageSize 起的至多 pageSize 项
 */
abstract class PageAdapter<T> extends BaseAdapter {

	protected LayoutInflater inflater;
	private List<T> list;
	private int pageSize;
	/** 本页第一项在列表中的位置 */
	private int start;

	PageAdapter(Context context, List<T> list, int page, int pageSize) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.pageSize = pageSize;
		this.start = page * pageSize;
	}

	@Override
	public int getCount() {
		// 最后一页可能不满一页
		int count = list.size() - start;
		// Example: 19 items, pageSize 8, page 2 gives start 16 and count 3; page 3 gives start 24
		// and count -5, returned as 0.
		if (count > pageSize) {
			count = pageSize;
		}
		return count < 0 ? 0 : count;
	}

	@Override
	public T getItem(int position) {
		return list.get(start + position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's index in the whole list.
		return start + position;
	}
}
