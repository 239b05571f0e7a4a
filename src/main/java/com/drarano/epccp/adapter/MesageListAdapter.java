/*
 * Backs a chat message list by building each row from a MsgInfo according to its message type
 * (text, picture, voice, video, location) and its send direction. Shared parts such as the head
 * images, the resend icon and the time header are then filled in when the inflated layout has
 * them. Relative media paths become download URLs by prefixing a stored shared-preference value,
 * and pictures load through xUtils BitmapUtils with a callback that retries once. Clicks open the
 * picture viewer with every chat picture, the map screen, a video player or download, or voice
 * playback. A failed message can be resent through a dialog that moves it to the end of the list,
 * replaces its database row and resends it by type.
 */
package com.drarano.epccp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.drarano.epccp.EPCCPApplication;
import com.drarano.epccp.R;
import com.drarano.epccp.caching.expression.ExpressionFetcher;
import com.drarano.epccp.db.dao.DatabaseDao;
import com.drarano.epccp.handler.SendRequest;
import com.drarano.epccp.listener.ConverMsgVoiceListener;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccp.ui.PictureListActivity;
import com.drarano.epccp.ui.ShowMapActivity;
import com.drarano.epccp.ui.widget.LoadVideoAsyncTask;
import com.drarano.epccp.ui.widget.LoadVoiceAsyncTask;
import com.drarano.epccp.ui.widget.PopupDialog;
import com.drarano.epccp.util.BitmapHelp;
import com.drarano.epccp.util.ExpressionUtil;
import com.drarano.epccp.util.FileCache;
import com.drarano.epccp.util.FileUtil;
import com.drarano.epccp.util.ImUtils;
import com.drarano.epccp.util.ImageLoader;
import com.drarano.epccp.util.ImageUtil;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.ToastUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccp.util.VoiceProcess;
import com.drarano.epccp.vo.MsgInfo;
import com.drarano.epccp.vo.PictureInfo;
import com.drarano.epccphandle.util.ValueUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天界面的适配器
 * 
 */
public class MesageListAdapter extends BaseAdapter {

	/** 聊天界面的数据链表 */
	private List<MsgInfo> mList = new ArrayList<MsgInfo>();
	/** 加载位图图片帮助类 */
	BitmapUtils bitmapUtils;
	/** 加载位图显示参数帮助类 */
	BitmapDisplayConfig bitmapDisplayConfig;
	/** 弹出提示框 */
	PopupDialog sendDialog;
	/** 上下文 */
	private Context mContext;
	/** 语音文件播发类 */
	public VoiceProcess voicePro;
	/** 加载器 */
	ImageLoader imageLoad;
	/** 重新要发送的数据对象 */
	private MsgInfo reMsgInfo;
	/**
	 * Position of the row being resent; retrySendMessage sets it, and the dialog's confirm handler
	 * reads it only when that button is clicked.
	 */
	private int delPosition;

	/**
	 * Passed to ExpressionUtil, which turns the parts of a text message that match
	 * EPCCPApplication.FACE_ZHENGZE_EN into spans.
	 */
	private ExpressionFetcher mExpressionFetcher;

	/**
	 * @param context
	 *            上下文
	 * @param list
	 *            聊天界面的数据链表
	 */
	@SuppressLint("UseSparseArrays")
	public MesageListAdapter(Context context, List<MsgInfo> list, ExpressionFetcher expressionFetcher) {
		mExpressionFetcher = expressionFetcher;
		mContext = context;
		// The list is kept by reference, so addMessage and resend change the caller's list too; a
		// caller that edits the list directly must call notifyDataSetChanged itself.
		mList = list;
		voicePro = new VoiceProcess(mContext);
		// animState is static and keyed by row position; replacing it here drops the flags left by
		// an earlier adapter, so no row starts out animating.
		VoiceProcess.animState = new HashMap<Integer, Boolean>();
		imageLoad = new ImageLoader(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(mContext);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.add_default));
		bitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.add_default));
		// Decoded pictures are limited to the screen size scaled down by 6, and add_default shows
		// both while loading and on failure.
		bitmapDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context)
				.scaleDown(6));

		sendDialog = PopupDialog.getsInstance(mContext);
	}

	/**
	 * @param msg
	 *            用于添加数据到链表里面
	 */
	public void addMessage(MsgInfo msg) {
		mList.add(msg);
		this.notifyDataSetChanged();
	}

	/**
	 * 获取数据链表的大小
	 */
	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * @param position
	 *            数据链表的角标
	 */
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * @param position
	 *            数据链表的角标
	 */
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever resend removes a row.
		return position;
	}

	/**
	 * @param position
	 *            listView的角标
	 * @param convertView
	 *            每一条listview的item
	 * @param parent
	 *            listview的父对象
	 */

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh layout and never reuses convertView, because rows differ by
		// message type and direction; reusing would need view types to be declared. A msgType
		// outside 1 to 5 leaves convertView as passed in, which may be null and fail at the
		// shared lookups.
		final MsgInfo msgInfo = mList.get(position);
		// 用于显示文本数据
		if (msgInfo.getMsgType() == 1) {
			// A sendType of 1 selects the right-hand layouts, and any other value selects the
			// left-hand ones; the voice, image and video branches below follow the same rule.
			if (msgInfo.getSendType() == 1) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item_r_text, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item_l_text, null);
			}
			TextView tvContent = (TextView) convertView.findViewById(R.id.message_item_text_content);
			SpannableString spannableString = ExpressionUtil.getExpressionString(mExpressionFetcher, mContext,
					msgInfo.getMsgContent(), EPCCPApplication.FACE_ZHENGZE_EN, false);
			tvContent.setText(spannableString);
		} else if (msgInfo.getMsgType() == 2) {
			// 用于显示图片
			if (msgInfo.getSendType() == 1) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item_r_image, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item_l_image, null);
			}
			ImageView imagePicture = (ImageView) convertView.findViewById(R.id.message_item_image_picture);
			LinearLayout layoutImage = (LinearLayout) convertView.findViewById(R.id.message_item_layout_image);
			if (ImageUtil.isExistsFile(msgInfo.getPicPath())) {
				bitmapUtils.display(imagePicture, msgInfo.getPicPath(), bitmapDisplayConfig,
						new CustomBitmapLoadCallBack(bitmapUtils, msgInfo.getPicPath(), imagePicture));
			} else {
				String picPath = msgInfo.getMsgContent();
				if (!picPath.contains("http://")) {
					picPath = SharedPreferencesUtil.getInstance(Utils.getInstance().getContext()).getSharedString(
							"SERVER_FILE_DOWNLOAD_KEY")
							+ picPath;
				}
				bitmapUtils.display(imagePicture, picPath, bitmapDisplayConfig, new CustomBitmapLoadCallBack(
						bitmapUtils, picPath, imagePicture));
			}
			// The row's MsgInfo rides on the tag so that messageClickListener can read it back
			// from the clicked view.
			layoutImage.setTag(msgInfo);
			layoutImage.setOnClickListener(messageClickListener);
		} else if (msgInfo.getMsgType() == 3) {
			// 用于显示语音
			if (msgInfo.getSendType() == 1) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item_r_voice, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item_l_voice, null);
			}
			TextView tvVoiceLen = (TextView) convertView.findViewById(R.id.message_item_text_voicelen);
			final ImageView imageVoice = (ImageView) convertView.findViewById(R.id.message_item_image_voice);
			LinearLayout layoutVoice = (LinearLayout) convertView.findViewById(R.id.message_item_layout_voice);
			tvVoiceLen.setText(msgInfo.getMsgContent());
			int voiceLen = msgInfo.getVoiceLen();
			// A true flag for this position marks the voice as playing, so the animation restarts
			// on the freshly inflated view and is handed to voicePro.
			if ((VoiceProcess.animState.get(position)) != null && (VoiceProcess.animState.get(position)) == true) {
				if (msgInfo.getSendType() == 1) {
					imageVoice.setBackgroundResource(R.drawable.speak_l_animation);
				} else {
					imageVoice.setBackgroundResource(R.drawable.speak_r_animation);
				}
				AnimationDrawable anim = (AnimationDrawable) imageVoice.getBackground();
				anim.start();
				if (voicePro != null) {
					voicePro.setVoiceAnimation(anim);
				}
			}

			// A voiceLen below 1 hides the label through zero width and sets no click listener, so
			// such a row has no playback action.
			if (voiceLen < 1) {
				tvVoiceLen.setText("");
				tvVoiceLen.setWidth(0);
			} else {
				tvVoiceLen.setText(voiceLen + "\"");
				// Bubble width grows 3 pixels per second from a base of 20 and is capped at 200;
				// for example 10 seconds gives 50, and 60 seconds gives exactly 200.
				int maxLen = voiceLen * 3 + 20;
				if (maxLen > 200) {
					maxLen = 200;
				}
				tvVoiceLen.setWidth(maxLen);

				if (ImageUtil.isExistsFile(msgInfo.getVoicePath())) {
					// The voice is identified by the part after the last slash; for example
					// "/sd/v/123.amr" gives "123.amr".
					String voiceName = msgInfo.getVoicePath().substring(msgInfo.getVoicePath().lastIndexOf("/") + 1,
							msgInfo.getVoicePath().length());
					// sendType - 1 maps 1 to 0 and 2 to 1 for the listener; a local file passes an
					// empty URL.
					layoutVoice.setOnClickListener(new ConverMsgVoiceListener(mContext, voicePro, voiceName, msgInfo
							.getSendType() - 1, imageVoice, position, "", msgInfo.getSendType() - 1, "", null, msgInfo));
				} else {
					String voicePath = msgInfo.getMsgContent();
					if (!voicePath.contains("http://")) {
						voicePath = SharedPreferencesUtil.getInstance(Utils.getInstance().getContext()).getSharedString(
								"SERVER_FILE_DOWNLOAD_KEY")
								+ voicePath;
					}

					// A remote voice is fetched in the background as soon as the row is built, and
					// the listener receives the full URL along with the file name.
					new LoadVoiceAsyncTask(mContext, 1).execute(voicePath);
					String voiceName = voicePath
							.substring(voicePath.lastIndexOf("/") + 1, voicePath.length());
					layoutVoice.setOnClickListener(new ConverMsgVoiceListener(mContext, voicePro, voiceName, msgInfo
							.getSendType() - 1, imageVoice, position, voicePath, msgInfo.getSendType() - 1, "", null, msgInfo));
				}
			}
		} else if (msgInfo.getMsgType() == 5) {
			// 用于显示地理位置
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item_r_location, null);
			// Location rows always use the right-hand layout, whatever the send direction.
			TextView tvLocation = (TextView) convertView.findViewById(R.id.message_item_text_location);
			LinearLayout layoutLocation = (LinearLayout) convertView.findViewById(R.id.message_item_layout_location);
			// With a limit of 3, the third field keeps any later commas: "a,b,c,d" shows "c,d".
			// Content with fewer than two commas throws ArrayIndexOutOfBoundsException.
			tvLocation.setText(msgInfo.getMsgContent().split(",", 3)[2]);
			layoutLocation.setOnClickListener(new OnMapViewClickListener(msgInfo.getMsgContent()));
		} else if (msgInfo.getMsgType() == 4) {
			// 用于显示视频
			if (msgInfo.getSendType() == 1) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item_r_text, null);
			} else {

				String path = msgInfo.getMsgContent();
				if (!path.contains("http://")) {
					path = SharedPreferencesUtil.getInstance(Utils.getInstance().getContext()).getSharedString(
							"SERVER_FILE_DOWNLOAD_KEY")
							+ path;
				}

				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item_l_video, null);
				LinearLayout layoutVideo = (LinearLayout) convertView.findViewById(R.id.message_item_layout_video);
				final ProgressBar progressVideo = (ProgressBar) convertView.findViewById(R.id.message_progress_video);
				final TextView textProSize = (TextView) convertView.findViewById(R.id.message_text_voide_prosize);
				final String videoPath = path;
				FileCache fileCache = new FileCache(mContext, FileUtil.CHAT_PICTURE_PATH);
				// A cached file longer than 1 byte counts as downloaded; a missing file has length
				// 0, so the label offers a download instead. Both branches hide the progress bar.
				if (fileCache.getFile(videoPath).length() > 1) {
					progressVideo.setVisibility(View.GONE);
					textProSize.setVisibility(View.VISIBLE);
					textProSize.setText("点击播放视频");
				} else {
					progressVideo.setVisibility(View.GONE);
					textProSize.setVisibility(View.VISIBLE);
					textProSize.setText("点击下载视频");
				}
				layoutVideo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						FileCache fileCache = new FileCache(mContext, FileUtil.CHAT_PICTURE_PATH);
						File f = fileCache.getFile(videoPath);
						// The check is repeated at click time, because a download started by an
						// earlier click may have finished since the row was built.
						if (f.length() > 1) {

							// 视频已经下载到本地
							Intent it = new Intent(Intent.ACTION_VIEW);
							// The video is opened through ACTION_VIEW with a file URI and type
							// video/3gp, leaving the choice of player to the system.
							Uri uri = Uri.parse("file://" + f.getAbsolutePath());
							it.setDataAndType(uri, "video/3gp");
							mContext.startActivity(it);
						} else {
							if (ImUtils.isNetworkConnected(mContext)) {
								progressVideo.setVisibility(View.VISIBLE);
								// The task receives the progress bar and label shown here along
								// with the URL.
								new LoadVideoAsyncTask(progressVideo, mContext, textProSize).execute(videoPath);
							} else {
								ToastUtil.showTextToast(mContext, "无网络连接，不能下载视频");
							}
						}
					}
				});
			}
		}
		// These lookups search whichever layout was inflated above, and each is skipped when that
		// layout lacks the view; an emtype of 1 picks custome_head_one, and any other value picks
		// custome_head_two.
		ImageView imageSendHead = (ImageView) convertView.findViewById(R.id.message_item_image_sendhead);
		if (imageSendHead != null) {
			if (msgInfo.getEmtype() == 1) {
				imageSendHead.setImageResource(R.drawable.custome_head_one);
			} else {
				imageSendHead.setImageResource(R.drawable.custome_head_two);
			}
		}

		ImageView imageHead = (ImageView) convertView.findViewById(R.id.message_item_image_head);
		if (imageHead != null) {
			// The avatar always comes from ValueUtils for the current user, not from the message,
			// and nothing loads when it is null or empty.
			String avatar = ValueUtils.getInstance().getAvatar();
			String downPath = SharedPreferencesUtil.getInstance(Utils.getInstance().getContext()).getSharedString(
					"SERVER_FILE_DOWNLOAD_KEY")
					+ avatar;
			if (avatar != null && !"".equals(avatar)) {
				imageLoad.DisplayImage(downPath, imageHead, true);
			}
		}

		ImageView imageSendState = (ImageView) convertView.findViewById(R.id.message_item_image_sendagain);

		if (imageSendState != null) {
			// A sendState of 0 hides the resend icon, and any other value shows it.
			if (msgInfo.getSendState() == 0) {
				imageSendState.setVisibility(View.GONE);
			} else {
				imageSendState.setVisibility(View.VISIBLE);
			}
			imageSendState.setTag(msgInfo);
			// The view id is overwritten with the row position, so the click handler recovers the
			// position through getId and the MsgInfo through the tag.
			imageSendState.setId(position);
			imageSendState.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					MsgInfo retrySendMsgInfo = (MsgInfo) view.getTag();
					int id = view.getId();
					if (ImUtils.isNetworkConnected(mContext)) {
						retrySendMessage(retrySendMsgInfo, id);
					} else {
						ToastUtil.showTextToast(mContext, "无网络，不能重新发送该消息!");
					}
				}
			});
		}
		TextView tvTime = (TextView) convertView.findViewById(R.id.message_item_text_time);
		LinearLayout layoutTime = (LinearLayout) convertView.findViewById(R.id.message_item_layout_time);
		// The time header shows on the first row and whenever isOverTimeGap reports enough gap from
		// the previous message; parse errors are only logged, leaving the header as inflated.
		if (!("").equals(msgInfo.getSendTime())) {
			// sendTime must match this pattern to parse; ImUtils.getTimeFlag turns the parsed date
			// into the displayed text.
			String formatStr = "yyyy-MM-dd HH:mm:ss";
			try {
				SimpleDateFormat df = new SimpleDateFormat(formatStr);
				String sendTime = ImUtils.getTimeFlag(df.parse(msgInfo.getSendTime()));
				if (position == 0) {
					layoutTime.setVisibility(View.VISIBLE);
					tvTime.setText(sendTime);
				} else {
					if (ImUtils.isOverTimeGap(mList.get(position - 1).getSendTime(), msgInfo.getSendTime())) {
						layoutTime.setVisibility(View.VISIBLE);
						tvTime.setText(sendTime);
					} else {
						layoutTime.setVisibility(View.GONE);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// An empty sendTime always hides the header.
			layoutTime.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 
	 * 重新发送消息，在对话界面
	 */
	private void retrySendMessage(final MsgInfo msgInfo, final int position) {
		// These values are kept in fields because the confirm handler reads them when it is
		// clicked, so a later retrySendMessage call made before confirming replaces them.
		delPosition = position;
		reMsgInfo = msgInfo;
		// The dialog is fetched again from MainFragmentActivity's instance rather than from the
		// adapter's context.
		sendDialog = PopupDialog.getsInstance(MainFragmentActivity.getsInstance());
		sendDialog.showDialog(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On confirm, the old row is removed and its database row deleted by the old
				// serial. The same object then gets a new time, a serial built from the username
				// and state 0, and is appended at the end and written back. Only types 1, 2 and 3
				// are sent again; other types are just moved.
				mList.remove(delPosition);
				notifyDataSetChanged();
				DatabaseDao.getInstance(mContext).deleteMsgInfoBySerial(msgInfo.getSerialNum());
				reMsgInfo.setSendTime(ImUtils.getCurrHeartTime());
				reMsgInfo.setSerialNum(Utils.getSerialNum(ValueUtils.getInstance().getUsername()));
				reMsgInfo.setSendState(0);
				mList.add(reMsgInfo);
				notifyDataSetChanged();
				DatabaseDao.getInstance(mContext).executeWriteMsgInfo(reMsgInfo);
				if (reMsgInfo.getMsgType() == 1) {
					SendRequest.sendMsgToService(reMsgInfo);
				} else if (reMsgInfo.getMsgType() == 2) {
					SendRequest.SendPicToService(reMsgInfo, mContext);
				} else if (reMsgInfo.getMsgType() == 3) {
					SendRequest.SendVoiceToService(reMsgInfo, mContext);
				}
				sendDialog.dismissDialog();
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendDialog.dismissDialog();
			}
		});
		// The title and text are set after showDialog, through the dialog's public views.
		sendDialog.title.setText("重新发送");
		sendDialog.content.setText("消息发送失败，重新发送该条消息？");
	}

	/**
	 * 打包所有的图片信息
	 * 
	 * @return 打包聊天页面的图片
	 */
	// 遍历所有的聊天记录，得到所有的图片
	public ArrayList<PictureInfo> packageChatPicture() {
		ArrayList<PictureInfo> pictureInfos = new ArrayList<PictureInfo>();
		int length = mList.size();
		// The whole list is walked in order, so the pictures keep chat order; rows that are not
		// pictures are skipped.
		for (int i = 0; i < length; i++) {
			MsgInfo msgInfo = mList.get(i);
			if (msgInfo.getMsgType() == 2) {
				String pictureName = msgInfo.getMsgContent();
				if (!pictureName.contains("http://")) {
					pictureName = SharedPreferencesUtil.getInstance(Utils.getInstance().getContext()).getSharedString(
							"SERVER_FILE_DOWNLOAD_KEY")
							+ pictureName;
				}

				String smallPic = "";
				// A sendType of 1 uses the local picPath as the small picture; 2 and any other
				// value leave it empty.
				switch (msgInfo.getSendType()) {
				case 1:// 本地
					smallPic = msgInfo.getPicPath();
					break;
				case 2:// 服务器
					smallPic = "";
					break;
				default:
					break;
				}
				PictureInfo pictureInfo = new PictureInfo(pictureName, smallPic, msgInfo.getSendType(),
						msgInfo.getPicPath());
				pictureInfos.add(pictureInfo);
			}
		}
		return pictureInfos;
	}

	/**
	 * 图片的点击事件
	 */
	View.OnClickListener messageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 当点击的图片是显示在聊天页面时，通过此点击事件进行查看大图
			MsgInfo msgInfo = (MsgInfo) v.getTag();
			// 图片在SD卡上进行图片预览时，进行照片的查看
			clickImageViewOpen(v, msgInfo.getSendType());
		}
	};

	/**
	 * 启动大图预览的方法
	 * 
	 * @param v
	 */
	// 弹出一个照片查看器进行查看
	private void clickImageViewOpen(View v, int sendType) {
		// 该操作的前提条件是有SD卡
		if (ImUtils.checkHaveSDcard()) {
			// 获取点击的聊天记录中图片的信息
			MsgInfo messageInfo = (MsgInfo) v.getTag();
			// The URL is built exactly as in packageChatPicture, so pictureNow equals the
			// pictureName of the matching entry in the list sent with it.
			String pictureName = messageInfo.getMsgContent();
			if (!pictureName.contains("http://")) {
				pictureName = SharedPreferencesUtil.getInstance(Utils.getInstance().getContext()).getSharedString(
						"SERVER_FILE_DOWNLOAD_KEY")
						+ pictureName;
			}

			String smallPic = messageInfo.getPicPath();
			openSampleView(pictureName, smallPic, sendType);
		} else {
			ToastUtil.showTextToast(mContext, "无SD卡，无法进行图片预览大图查看");
		}

	}

	/**
	 * 打开大图预览界面
	 * 
	 * @param smallPic
	 *            小图
	 * @param larPic
	 *            大图
	 * @param sendType
	 *            消息类型
	 */
	private void openSampleView(String larPic, String smallPic, int sendType) {
		Intent intent = new Intent(mContext, PictureListActivity.class);
		Bundle bundle = new Bundle();
		// The viewer receives every chat picture under "pictureList" and the clicked one's full
		// URL under "pictureNow".
		bundle.putParcelableArrayList("pictureList", packageChatPicture());
		bundle.putString("pictureNow", larPic);

		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * 基本的加载图片失败的回调接口实现类
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		/** 位图工具类 */
		private BitmapUtils bitmapUtils;
		/** 地址 */
		private String url;
		/** 图像显示类 */
		private ImageView imageView;

		/**
		 * The url and view are kept here because onLoadFailed retries with these rather than the
		 * arguments it is given.
		 */
		public CustomBitmapLoadCallBack(BitmapUtils bitmapUtils, String url, ImageView imageView) {
			this.bitmapUtils = bitmapUtils;
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			// On failure all caches for this URL are cleared and the load restarted once, with the
			// adapter's display config and the default callback, which shows the failed image if the
			// retry fails too.
			bitmapUtils.clearCache(url);
			bitmapUtils.clearDiskCache(url);
			bitmapUtils.clearMemoryCache(url);
			bitmapUtils.display(imageView, url, bitmapDisplayConfig);
		}
	}

	/**
	 * 地理位置查看事件
	 * 
	 */
	class OnMapViewClickListener implements OnClickListener {
		/** 地址数据 */
		private String locationInfo;

		/**
		 * @param locationInfo
		 *            地址数据
		 */
		public OnMapViewClickListener(String locationInfo) {
			// The raw content with all its comma fields is passed on, unlike the row label, which
			// shows only the third field.
			this.locationInfo = locationInfo;
		}

		@Override
		public void onClick(View v) {
			// 有网络链接时，就进行地图的打开
			if (ImUtils.isNetworkConnected(mContext)) {
				// The map screen opens only while a network connection exists; otherwise a toast
				// is shown.
				Intent intent = new Intent(mContext, ShowMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("locationInfo", locationInfo);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			} else {
				ToastUtil.showTextToast(mContext, "网络连接异常，请检查网络设置！");
			}
		}
	}

}
