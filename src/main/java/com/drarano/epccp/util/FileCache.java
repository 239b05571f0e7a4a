package com.drarano.epccp.util;

import android.content.Context;

import java.io.File;

/**
 * 文件缓存：每个网址对应目录下一个固定的文件(以网址的 hashCode 命名)
 */
public class FileCache {

	private final File cacheDir;

	public FileCache(Context context, String dir) {
		cacheDir = new File(dir);
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

}
