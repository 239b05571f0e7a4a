package com.drarano.epccp.ui.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarano.epccp.util.FileCache;
import com.drarano.epccp.util.FileUtil;
import com.drarano.epccp.util.HttpUtil;

/**
 * 下载视频到文件缓存，下载中在 TextView 显示进度
 */
public class LoadVideoAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private final ProgressBar progressBar;
	private final TextView textView;
	private final FileCache fileCache;

	public LoadVideoAsyncTask(ProgressBar progressBar, Context context, TextView textView) {
		this.progressBar = progressBar;
		this.textView = textView;
		this.fileCache = new FileCache(context, FileUtil.CHAT_PICTURE_PATH);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return HttpUtil.download(params[0], fileCache.getFile(params[0]), new HttpUtil.ProgressListener() {
			@Override
			public void onProgress(long done, long total) {
				// Percent of bytes, e.g. 512 of 2048 gives 25. An unknown total (0 or less) sends
				// -1. The multiplication is done in long.
				publishProgress(total > 0 ? (int) (done * 100 / total) : -1);
			}
		});
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		textView.setText(values[0] < 0 ? "视频下载中..." : "视频下载中 " + values[0] + "%");
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		progressBar.setVisibility(View.GONE);
		// Failure offers another download; success offers playback.
		textView.setText(ok ? "点击播放视频" : "点击下载视频");
	}

}
