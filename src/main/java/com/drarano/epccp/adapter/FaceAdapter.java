/*
 * Adapter for one page of the face grid; PageAdapter chooses the slice and getView sets each
 * cell's image to the face's resource.
 */
package com.drarano.epccp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarano.epccp.R;
import com.drarano.epccp.vo.FaceInfo;

import java.util.List;

/**
 * @Description ： 表情列表一页的适配器(每页21个表情)
 */
public class FaceAdapter extends PageAdapter<FaceInfo> {
	/** 每页表情数，须与 MessageFragment 的 FACE_PAGE_SIZE 一致 */
	private static final int PAGE_SIZE = 21;

	/**
	 * With 21 per page, page 2 starts at list index 42.
	 */
	public FaceAdapter(Context context, List<FaceInfo> list, int page) {
		super(context, list, page, PAGE_SIZE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no view to reuse.
			convertView = inflater.inflate(R.layout.face_list_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.face_item_image);
		image.setImageResource(getItem(position).faceId);
		return convertView;
	}
}
