/*
 * Handles a click on a voice message item by playing its local audio file through VoiceProcess,
 * passing along the item's images, position, type and message data. When the file is missing
 * nothing happens. When playback returns -1, a LoadVoiceAsyncTask is started to fetch the audio
 * again from voiceUri. If no VoiceProcess was supplied, one is created on the first click and kept
 * for later clicks.
 */
package com.drarano.epccp.listener;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.drarano.epccp.ui.widget.LoadVoiceAsyncTask;
import com.drarano.epccp.util.ImageUtil;
import com.drarano.epccp.util.LogUtils;
import com.drarano.epccp.util.VoiceProcess;
import com.drarano.epccp.vo.MsgInfo;

public class ConverMsgVoiceListener implements View.OnClickListener {

	private ImageView voiceImage;
	// 播放类型
	private int type;
	private Context context;
	private VoiceProcess voicePro = null;
	private String voicePath;
	// 自定义参数，标记该列表中的itemid
	private int position = -1;
	private String voiceUri;
	// 语音类型
	private int voiceType;
	// 人机短信上行的流水号
	private String serialNum;
	// 读取语音的状态图片
	private ImageView voiceReadImage;
	// 短信对象
	private MsgInfo msginfo;

	public ConverMsgVoiceListener(Context context, VoiceProcess voicePro,
			String voice, int type, ImageView img, int position,
			String voiceUri, int voiceType, String serialNum,
			ImageView voiceReadImage, MsgInfo msginfo) {
		this.context = context;
		this.voicePro = voicePro;
		this.position = position;
		// The stored path is VoiceProcess.FILE_PATH followed by the given voice name; onClick
		// checks this exact path for existence and plays it.
		this.voicePath = VoiceProcess.FILE_PATH + voice;
		this.voiceImage = img;
		this.type = type;
		this.voiceUri = voiceUri;
		this.voiceType = voiceType;
		this.serialNum = serialNum;
		this.voiceReadImage = voiceReadImage;
		this.msginfo = msginfo;
	}

	@Override
	public void onClick(View v) {

		int status = 0;
		// Creating the processor lazily lets callers pass null without breaking the click.
		if (voicePro == null) {
			voicePro = new VoiceProcess(context);
			Log.e("---voice---test---", "voicePro == null");
		}
		// 文件存在，直接播放
		if (ImageUtil.isExistsFile(voicePath)) {
			// 播放录制的音频
			status = voicePro.playRecordVoice(voicePath, voiceImage, type,
					position, voiceType, serialNum, voiceReadImage, msginfo);

			// A status of -1 from playRecordVoice is taken as an unusable file, so the audio is
			// fetched again from voiceUri rather than retried locally.
			if (status == -1) {
				// 开启异步任务，重新下载
				new LoadVoiceAsyncTask(context, 2).execute(voiceUri);
				LogUtils.lizp("音频文件错误，重新下载 中.....");
			}
		}

	}

}
