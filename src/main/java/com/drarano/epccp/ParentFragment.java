/*
 * Base fragment that subclasses extend for an empty click handler, one progress dialog at a time,
 * and showing the current user's avatar.
 */
package com.drarano.epccp;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.drarano.epccp.util.ImageLoader;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccphandle.util.ValueUtils;

/**
 * 碎片基类：点击事件、加载对话框与用户头像
 */
public class ParentFragment extends Fragment implements View.OnClickListener {

	private ProgressDialog progressDialog;

	@Override
	public void onClick(View v) {
	}

	/**
	 * 显示加载对话框
	 */
	public void loading(String tips) {
		// Dismisses any earlier dialog first, so at most one is open.
		destroyDialog();
		// Indeterminate and not cancelable, so only destroyDialog removes it.
		progressDialog = ProgressDialog.show(getActivity(), null, tips, true, false);
	}

	/**
	 * 显示当前用户的头像(文件服务器地址 + 头像路径)；没有头像时保持原图
	 */
	protected void showAvatar(ImageView imageView) {
		String avatar = ValueUtils.getInstance().getAvatar();
		if (avatar != null && avatar.length() > 0) {
			ImageLoader imageLoader = new ImageLoader(getActivity());
			imageLoader.setStub_id(R.drawable.dialog_head_normal);
			// The address is the stored SERVER_FILE_DOWNLOAD_KEY preference followed by the avatar
			// path.
			imageLoader.DisplayImage(SharedPreferencesUtil.getInstance(getActivity())
					.getSharedString("SERVER_FILE_DOWNLOAD_KEY") + avatar, imageView, true);
		}
	}

	public void destroyDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
