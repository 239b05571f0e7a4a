package com.drarano.epccp.ui.widget;

import android.content.Context;
import android.os.AsyncTask;

import com.drarano.epccp.util.HttpUtil;
import com.drarano.epccp.util.VoiceProcess;

import java.io.File;

/**
 * 下载语音文件到 VoiceProcess.FILE_PATH + 网址最后一段(播放时读这个文件)
 */
public class LoadVoiceAsyncTask extends AsyncTask<String, Void, Boolean> {

	/** 列表显示时预先下载(文件已有则不再下载)；2 为播放失败后重新下载 */
	private static final int MODE_PREFETCH = 1;

	private final int mode;

	public LoadVoiceAsyncTask(Context context, int mode) {
		this.mode = mode;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String url = params[0];
		// The file name is the last URL segment, e.g. ".../a/b.amr" gives "b.amr". A URL without
		// '/' uses the whole string.
		File file = new File(VoiceProcess.FILE_PATH + url.substring(url.lastIndexOf('/') + 1));
		if (mode == MODE_PREFETCH && file.exists()) {
			return true;
		}
		// An empty URL is reported as failure without a request.
		return url.length() > 0 && HttpUtil.download(url, file, null);
	}

}
