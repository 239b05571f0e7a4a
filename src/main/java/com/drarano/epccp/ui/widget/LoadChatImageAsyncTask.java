package com.drarano.epccp.ui.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drarano.epccp.util.FileCache;
import com.drarano.epccp.util.FileUtil;
import com.drarano.epccp.util.HttpUtil;

import java.io.File;

/**
 * 下载聊天图片(GIF)到文件缓存，再在 WebView 中显示
 */
public class LoadChatImageAsyncTask extends AsyncTask<String, Void, File> {

	private final ProgressBar progressBar;
	private final WebView webView;
	private final FileCache fileCache;

	public LoadChatImageAsyncTask(ProgressBar progressBar, Context context, WebView webView) {
		this.progressBar = progressBar;
		this.webView = webView;
		this.fileCache = new FileCache(context, FileUtil.CHAT_PICTURE_PATH);
	}

	@Override
	protected File doInBackground(String... params) {
		File file = fileCache.getFile(params[0]);
		// A cached file skips the download. A failed download returns null and nothing is shown.
		return file.exists() || HttpUtil.download(params[0], file, null) ? file : null;
	}

	@Override
	protected void onPostExecute(File file) {
		// The spinner is hidden on success and failure alike.
		progressBar.setVisibility(View.GONE);
		if (file != null) {
			String html = "<body bgColor='#000000'><table bgColor='#000000' width='100%' height='100%' style='text-align:center'>"
					+ "<tr><td><img style='border:0;' width='200px' src=file://" + file.getAbsolutePath()
					+ " /></td></tr></table></body>";
			webView.loadDataWithBaseURL(null, html, null, null, null);
			// Color 0 is fully transparent, so the page's black background shows.
			webView.setBackgroundColor(0);
		}
	}

}
