package com.drarano.epccp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarano.epccp.R;
import com.drarano.epccp.vo.FaceInfo;

import java.util.List;

/**
 * @Description ： 表情列表一页的适配器(每页21个表情)
 */
public class FaceAdapter extends BaseAdapter {
	/** 每页表情数，须与 MessageFragment 的 FACE_PAGE_SIZE 一致 */
	private static final int PAGE_SIZE = 21;

	private LayoutInflater inflater;
	private List<FaceInfo> faceList;
	/** 本页第一个表情在列表中的位置 */
	private int start;

	public FaceAdapter(Context context, List<FaceInfo> list, int page) {
		this.inflater = LayoutInflater.from(context);
		this.faceList = list;
		this.start = page * PAGE_SIZE;
	}

	@Override
	public int getCount() {
		// 最后一页可能不满一页
		int count = faceList.size() - start;
		if (count > PAGE_SIZE) {
			count = PAGE_SIZE;
		}
		return count < 0 ? 0 : count;
	}

	@Override
	public Object getItem(int position) {
		return faceList.get(start + position);
	}

	@Override
	public long getItemId(int position) {
		return start + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.face_list_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.face_item_image);
		image.setImageResource(faceList.get(start + position).faceId);
		return convertView;
	}
}
