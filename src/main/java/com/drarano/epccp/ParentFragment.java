package com.drarano.epccp;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 碎片基类：点击事件与加载对话框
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
		destroyDialog();
		progressDialog = ProgressDialog.show(getActivity(), null, tips, true, false);
	}

	public void destroyDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
