package com.drarano.epccp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarano.epccp.ParentFragment;
import com.drarano.epccp.R;
import com.drarano.epccp.ui.ChangePwdActivity;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccp.ui.PersonalInfoActivity;
import com.drarano.epccp.ui.SettingAboutActivity;
import com.drarano.epccp.ui.SystemSetActivity;
import com.drarano.epccp.ui.widget.RoundImageView;
import com.drarano.epccphandle.util.ValueUtils;

/**
 * "设置"页：头像、昵称，以及个人信息、修改密码、系统设置、关于的入口
 */
public class UserFragment extends ParentFragment {

	/** 点击头像时通知所在的 activity(修改头像) */
	public interface OnMyButtonClickListener {
		/**
		 * The hosting activity must implement this. The click handler casts getActivity() to it
		 * and throws ClassCastException otherwise.
		 */
		void onMyButtonClick(RoundImageView riv);
	}

	public static Button btn_show_menu;
	private RoundImageView riv_setting_headPic;
	private TextView tv_setting_nickname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_activity, container, false);
		btn_show_menu = (Button) view.findViewById(R.id.btn_show_menu);
		riv_setting_headPic = (RoundImageView) view.findViewById(R.id.riv_setting_headPic);
		tv_setting_nickname = (TextView) view.findViewById(R.id.tv_setting_nickname);
		btn_show_menu.setOnClickListener(this);
		riv_setting_headPic.setOnClickListener(this);
		view.findViewById(R.id.tv_setting_personalinfo).setOnClickListener(this);
		view.findViewById(R.id.tv_setting_changePwd).setOnClickListener(this);
		view.findViewById(R.id.tv_setting_systemset).setOnClickListener(this);
		view.findViewById(R.id.tv_setting_about).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		tv_setting_nickname.setText(ValueUtils.getInstance().getNkname());
		// Refreshed in onResume, so a nickname saved in PersonalInfoActivity shows on return.
		showAvatar(riv_setting_headPic);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the menu toggle and the avatar click require the host to be MainFragmentActivity
		// implementing OnMyButtonClickListener.
		case R.id.btn_show_menu:
			((MainFragmentActivity) getActivity()).getSlidingMenu().toggle();
			break;
		case R.id.riv_setting_headPic:
			((OnMyButtonClickListener) getActivity()).onMyButtonClick(riv_setting_headPic);
			break;
		case R.id.tv_setting_personalinfo:
			startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
			break;
		case R.id.tv_setting_changePwd:
			startActivity(new Intent(getActivity(), ChangePwdActivity.class));
			break;
		case R.id.tv_setting_systemset:
			startActivity(new Intent(getActivity(), SystemSetActivity.class));
			break;
		case R.id.tv_setting_about:
			startActivity(new Intent(getActivity(), SettingAboutActivity.class));
			break;
		}
	}

}
