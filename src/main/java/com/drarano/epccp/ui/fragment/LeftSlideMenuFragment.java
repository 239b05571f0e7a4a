package com.drarano.epccp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.epccp.ParentFragment;
import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.db.dao.DatabaseDao;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.ThreadUtil;
import com.drarano.epccphandle.util.ValueUtils;

/**
 * 左侧滑动菜单：头像、昵称、未读消息数，以及首页、消息、设置三个页面的切换
 */
public class LeftSlideMenuFragment extends ParentFragment {

	public static TextView tv_unread_num;
	public static TextView tv_nickname;
	private ImageView iv_headImg;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views that the worker
	 * thread must not.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the boxed count posted by showUnRead.
			int unRead = (Integer) msg.obj;
			tv_unread_num.setText(String.valueOf(unRead));
			// Zero hides the badge instead of showing "0".
			tv_unread_num.setVisibility(unRead > 0 ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_menu, container, false);
		iv_headImg = (ImageView) view.findViewById(R.id.iv_headImg);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_unread_num = (TextView) view.findViewById(R.id.tv_unread_num);
		TextView tv_menu_one = (TextView) view.findViewById(R.id.tv_menu_one);
		TextView tv_menu_two = (TextView) view.findViewById(R.id.tv_menu_two);
		TextView tv_menu_three = (TextView) view.findViewById(R.id.tv_menu_three);
		tv_menu_one.setText(Constant.MENU_ONE);
		tv_menu_two.setText(Constant.MENU_TWO);
		tv_menu_three.setText(Constant.MENU_THREE);
		tv_menu_one.setOnClickListener(this);
		tv_menu_two.setOnClickListener(this);
		tv_menu_three.setOnClickListener(this);
		tv_unread_num.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		tv_nickname.setText(ValueUtils.getInstance().getNkname());
		showAvatar(iv_headImg);
		showUnRead();
		// Only senders holding the app's signature permission (the app itself) reach this receiver.
		getActivity().registerReceiver(receiveMessageReceiver, new IntentFilter(Constant.RECEIVE_MESSAGE_BROADCAST), Constant.CHAT_BROADCAST_PERMISSION, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with the register in onResume, so the receiver is active only while the menu
		// is resumed.
		getActivity().unregisterReceiver(receiveMessageReceiver);
	}

	/** 收到新消息时刷新未读数 */
	private final BroadcastReceiver receiveMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnRead();
		}
	};

	private void showUnRead() {
		// 未登录时没有本地消息库
		if (!"".equals(ValueUtils.getInstance().getUsername())) {
			// Taken before the task is queued, so the worker never calls getActivity().
			final Context context = getActivity().getApplicationContext();
			ThreadUtil.getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					// The database count runs on the pool thread, not on the main thread.
					int unRead = DatabaseDao.getInstance(context).getUnReadMsgInfoCount();
					mHandler.sendMessage(mHandler.obtainMessage(0, unRead));
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_menu_one:
			// Indices 0, 1 and 2 are the tab numbers stored by switchTab.
			switchTab(0, new HomeFragment());
			break;
		case R.id.tv_menu_two:
			switchTab(1, new MessageFragment());
			break;
		case R.id.tv_menu_three:
			switchTab(2, new UserFragment());
			break;
		}
	}

	/**
	 * 记下当前页(MainFragmentActivity 按它转换当前页的类型)再切换
	 */
	private void switchTab(int tab, Fragment fragment) {
		SharedPreferencesUtil.getInstance(getActivity()).setSharedInt(Constant.DEFAULT_CURRENT_TAB, tab);
		((MainFragmentActivity) getActivity()).switchContent(fragment);
	}

}
