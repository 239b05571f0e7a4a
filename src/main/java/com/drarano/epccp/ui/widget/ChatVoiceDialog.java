package com.drarano.epccp.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.drarano.epccp.R;

/**
 * @Description ： 录音提示框。录音时循环播放音量图片，手指上移时显示取消发送的图片
 */
public class ChatVoiceDialog extends Dialog {

	/** 录音时循环显示的音量图片 */
	private static final int[] VOICE_IMGS = { R.drawable.voice_img_01, R.drawable.voice_img_02,
			R.drawable.voice_img_03, R.drawable.voice_img_04, R.drawable.voice_img_05,
			R.drawable.voice_img_06, R.drawable.voice_img_07 };
	/** 音量图片切换间隔(毫秒) */
	private static final int FRAME_DELAY = 200;

	private ImageView voiceImg;
	private int frame = 0;
	/** 是否为取消发送的样子 */
	private boolean cancelLook = false;
	/**
	 * Bound to the main looper, so frame changes touch the view on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			// Wraps after the last image: with 7 images frames go 0 to 6 and back to 0, one every
			// 200 ms.
			frame = (frame + 1) % VOICE_IMGS.length;
			voiceImg.setImageResource(VOICE_IMGS[frame]);
			// It reschedules itself. Only removeCallbacks in onStop, cancelSend and showVoiceLook
			// stops it.
			handler.postDelayed(this, FRAME_DELAY);
		}
	};

	private ChatVoiceDialog(Context context) {
		super(context, R.style.chatVoiceDialog);
		setContentView(R.layout.chatvoicedlg);
		voiceImg = (ImageView) findViewById(R.id.chat_voice_dlg_img);
	}

	/**
	 * 每次录音取一个新的提示框，用完 dismiss 即可
	 */
	public static ChatVoiceDialog getDialogInstance(Context context) {
		return new ChatVoiceDialog(context);
	}

	@Override
	protected void onStart() {
		super.onStart();
		showVoiceLook();
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(nextFrame);
	}

	/**
	 * 手指移出说话按钮：显示取消发送
	 */
	public void cancelSend() {
		// Repeated move events while outside keep a single cancel state.
		if (cancelLook) {
			return;
		}
		cancelLook = true;
		handler.removeCallbacks(nextFrame);
		voiceImg.setBackgroundResource(R.drawable.chat_vocie_cancle);
		// Clears the foreground, so only the cancel background shows.
		voiceImg.setImageDrawable(null);
	}

	/**
	 * 手指移回说话按钮：恢复录音的样子
	 */
	public void goonVoice() {
		if (!cancelLook) {
			return;
		}
		showVoiceLook();
	}

	private void showVoiceLook() {
		cancelLook = false;
		// Removed first, so a pending frame cannot run alongside the new one and double the speed.
		handler.removeCallbacks(nextFrame);
		frame = 0;
		voiceImg.setBackgroundResource(R.drawable.chat_voice_dlg);
		voiceImg.setImageResource(VOICE_IMGS[frame]);
		handler.postDelayed(nextFrame, FRAME_DELAY);
	}
}
