/*
 * Sends the current user's profile fields, read from ValueUtils, to the server on a background
 * thread and reports the boolean reply through mHandler. run() fills a Request112, wraps its JSON
 * in a Protocol envelope with icode 112, calls changePersonalInfo and posts the result. Any
 * exception posts false instead. The handler branches on the calling activity. Outside
 * MainFragmentActivity, success opens MainFragmentActivity and finishes the caller. Inside it, the
 * new avatar is shown in headPic and reloaded into the left fragment's header image.
 */
package com.drarano.epccp.process;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.drarano.epccp.R;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccp.ui.widget.RoundImageView;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.ToastUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.handle.UserActionImpl;
import com.drarano.epccphandle.protocol.Protocol;
import com.drarano.epccphandle.request.Request112;
import com.drarano.epccphandle.util.JSONUtils;
import com.drarano.epccphandle.util.ValueUtils;

import org.jivesoftware.smack.XMPPException;

/**
 * 修改个人信息
 */
public class UpdatePerInfoThread implements Runnable {

	private static final int UPDATE_PERSONALINFO_RESULT = 1;
	private Activity activity;
	private RoundImageView headPic;
	private Fragment leftFrag;
	private Bitmap picBitmap;
	private BitmapUtils headUtils;
	private String headUrl;

	/**
	 * This constructor leaves headPic, leftFrag, picBitmap, headUrl and headUtils null. It
	 * therefore suits only callers other than MainFragmentActivity, whose success branch uses all
	 * of them.
	 */
	public UpdatePerInfoThread(Activity activity) {
		this.activity = activity;
	}

	public UpdatePerInfoThread(Activity activity, RoundImageView headPic,
			Fragment leftFrag, Bitmap picBitmap, String headUrl,
			BitmapUtils headUtils) {
		this.activity = activity;
		this.headPic = headPic;
		this.leftFrag = leftFrag;
		this.picBitmap = picBitmap;
		this.headUrl = headUrl;
		this.headUtils = headUtils;
	}

	/**
	 * The handler is bound to the looper of the thread that constructs this object, so the toasts
	 * and view updates below happen there and not on the thread running run().
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PERSONALINFO_RESULT:
				boolean result = (Boolean) msg.obj;
				if (result) {
					if (!(activity.getClass().getSimpleName()
							.equalsIgnoreCase("MainFragmentActivity"))) {
						ToastUtil.showTextToast(activity, "修改个人信息成功！");
						activity.startActivity(new Intent(activity,
								MainFragmentActivity.class));
						activity.finish();
					} else {
						ToastUtil.showTextToast(activity, "修改头像成功！");
						// headPic gets the local bitmap at once, while the left fragment's copy is
						// loaded from the server below.
						headPic.setImageBitmap(picBitmap);
						View view = leftFrag.getView();
						// getView() is null when the fragment has no view. In that case only
						// headPic is updated.
						if (view != null) {
							ImageView iv_headImg = (ImageView) view
									.findViewById(R.id.iv_headImg);
							// 利用图片缓存类显示头像
							String downPath = SharedPreferencesUtil.getInstance(
									Utils.getInstance().getContext())
									.getSharedString(
											"SERVER_FILE_DOWNLOAD_KEY")
									+ headUrl;
							// The image address is the stored SERVER_FILE_DOWNLOAD_KEY prefix
							// joined with headUrl. The placeholder, failure image and RGB_565
							// config are set before display so that they apply to this load.
							headUtils
									.configDefaultLoadingImage(R.drawable.dialog_head_normal);
							headUtils
									.configDefaultLoadFailedImage(R.drawable.dialog_head_normal);
							headUtils
									.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
							headUtils.display(iv_headImg, downPath);
						}
					}
				} else {
					if (!(activity.getClass().getSimpleName()
							.equalsIgnoreCase("MainFragmentActivity"))) {
						ToastUtil.showTextToast(activity, "修改个人信息失败！");
					} else {
						ToastUtil.showTextToast(activity, "修改头像失败！");
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void run() {
		try {
			// 创建实体类
			Request112 request112 = new Request112();
			// 性别
			request112.setSex(ValueUtils.getInstance().getSexInt());
			// 昵称
			request112.setNickname(ValueUtils.getInstance().getNkname());
			// 用户名
			request112.setUsername(ValueUtils.getInstance().getUsername());
			// Every profile field is sent, not only the changed one, so an avatar-only change
			// still carries the current nickname, sex, QQ and email.
			request112.setAvatar(ValueUtils.getInstance().getAvatar());
			// QQ
			request112.setQq(ValueUtils.getInstance().getQq());
			// 邮箱
			request112.setEmail(ValueUtils.getInstance().getEmail());

			String request112Data = JSONUtils.toJSON(request112);
			Protocol protocol = new Protocol();// 标准协议
			protocol.setSerial(Utils.getSerialNum(ValueUtils.getInstance()
					.getUsername()));
			protocol.setIcode("112");
			protocol.setEcode(HandleStaticValue.COMPANY_CODE);
			protocol.setRcode("");
			protocol.setRmsg("");
			protocol.setData(request112Data);
			boolean result = UserActionImpl.getInstance().changePersonalInfo(
					protocol);
			mHandler.sendMessage(mHandler.obtainMessage(
					UPDATE_PERSONALINFO_RESULT, result));
		} catch (XMPPException e) {
			// Both this branch and the general catch post false, so any failure ends in the
			// matching failure toast.
			mHandler.sendMessage(mHandler.obtainMessage(
					UPDATE_PERSONALINFO_RESULT, false));
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("UpdatePerInfoThread", "request 112 error:", e);
			mHandler.sendMessage(mHandler.obtainMessage(
					UPDATE_PERSONALINFO_RESULT, false));
		}
	}

}
