/*
 * Manages the app's storage tree under Constant.ENVIROMENT_DIR plus "/epccp". Path constants name
 * the chat image, thumbnail, voice, head, history and app folders; createSaveImFile creates them,
 * and clearAppSDCache removes the chat subtree through the recursive deletefile. The other helpers
 * save a bitmap as PNG, format a byte count, take a file suffix and read a file's size.
 */
package com.drarano.epccp.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.drarano.epccp.constant.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作
 */
public class FileUtil {
	static final String LOG_TAG = "FileUtil";

	public static final String FILE_ROOT = "/epccp";
	public static final String FIRST_PICTURE_PATH = Constant.ENVIROMENT_DIR	+ FILE_ROOT;// /epccp
	public static final String CHAT_PATH = FIRST_PICTURE_PATH + "/chat";// 目录/epccp/chat
	public static final String CHAT_PICTURE_PATH = CHAT_PATH + "/image/chat";// 目录/epccp/chat/image/chat
	public static final String THUMB_PICTURE_PATH = CHAT_PATH + "/image/thumb";// 目录/epccp/chat/image/thumb
	public static final String CHAT_VOICE_PATH = CHAT_PATH + "/voice/chat";// 目录/epccp/chat/voice/chat
	public static final String HEAD_PICTURE_PATH = FIRST_PICTURE_PATH + "/head";// 目录/epccp/head
	public static final String HISTORY_TXT_PATH = FIRST_PICTURE_PATH + "/history";// 目录/epccp/history
	public static final String APP_PICTURE_PATH = CHAT_PATH + "/image/app";// 目录/epccp/chat/image/app

	/**
	 * 保存图片
	 * 
	 * @param bitmap
	 */
	public static void saveImg(String path, Bitmap bitmap) {
		try {
			File file = new File(path);// 将要保存图片的路径
			// An existing file is deleted first; otherwise missing parent folders are created so
			// the FileOutputStream below can open.
			if (file.exists()) {
				file.delete();// 为了保持最新图片
			} else if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}

			FileOutputStream fileOutputStream;

			fileOutputStream = new FileOutputStream(file);

			// PNG is lossless, so compress ignores the quality value of 100.
			boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100,
					fileOutputStream);
			// The stream is closed whether or not compress succeeds, and only a successful save is
			// logged as saved.
			try {
				if (saved) {
					fileOutputStream.flush();
				}
			} finally {
				fileOutputStream.close();
			}
			Log.e(LOG_TAG, saved ? "文件保存成功" : "保存失败");
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "保存失败");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(LOG_TAG, "保存失败");
			e.printStackTrace();
		}
	}

	/**
	 * 创建文件夹
	 */
	public static void createSaveImFile() {
		// mkdirs also creates missing parents, so making CHAT_PICTURE_PATH first brings the /epccp
		// and /epccp/chat folders into being as well.
		File dir = new File(CHAT_PICTURE_PATH);// 新建一级主目录
		if (!dir.exists()) {// 判断文件目录是否存在
			dir.mkdirs();
		}
		
		dir = new File(THUMB_PICTURE_PATH);
		if (!dir.exists()) {// 判断文件目录是否存在
			dir.mkdirs();
		}
		
		dir = new File(HEAD_PICTURE_PATH);
		if (!dir.exists()) {// 判断文件目录是否存在
			dir.mkdirs();
		}

		dir = new File(CHAT_VOICE_PATH);
		if (!dir.exists()) {// 判断文件目录是否存在
			dir.mkdirs();
		}

		dir = new File(HISTORY_TXT_PATH);
		if (!dir.exists()) {// 判断文件目录是否存在
			dir.mkdirs();
		}

		dir = new File(APP_PICTURE_PATH);
		if (!dir.exists()) {// 判断文件目录是否存在
			dir.mkdirs();
		}
	}

	public static void createChatFile() {
	}

	/**
	 * 清空app文件夹下的cache
	 */
	public static void clearAppSDCache() {
		try {
			// Removes the whole chat tree, including the image and voice folders under it; the
			// directories are not recreated here.
			deletefile(CHAT_PATH);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件夹以及目录下的文件
	 * 
	 * @param delpath
	 *            被删除目录的文件路径
	 * @return 始终返回true
	 */
	private static boolean deletefile(String delpath)throws FileNotFoundException, IOException {
		// Walks the tree depth-first. Plain files are deleted at once, subfolders go through a
		// recursive call, and each folder is removed only after its entries, because File.delete
		// fails on a non-empty directory. A path that does not exist is not a directory, so it
		// takes the plain-delete branch and nothing changes.
		try {
			File file = new File(delpath);
			// 当且仅当此抽象路径名表示的文件存在且 是一个目录时，返回 true
			if (!file.isDirectory()) {
				file.delete();
			} else if (file.isDirectory()) {
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					File delfile = new File(delpath + "/" + filelist[i]);
					if (!delfile.isDirectory()) {
						delfile.delete();
					} else if (delfile.isDirectory()) {
						deletefile(delpath + "/" + filelist[i]);
					}
				}
				file.delete();
			}
		} catch (FileNotFoundException e) {
		}
		return true;
	}

	public static String formatFileSize(long size) {
		String fileSize = null;
		int index;

		// Picks the largest unit the size reaches and cuts to two decimals. For 1536 bytes the
		// quotient is 1.5 with "." at index 1, and "1.5000" cut to four characters gives "1.50KB".
		// The appended "000" guarantees two digits after the point. Sizes under 1024, such as 512,
		// give "512B".
		if (size >= 1024 * 1024 * 1024) {
			index = String.valueOf((float) size / (1024 * 1024 * 1024)).indexOf(".");
			fileSize = (String.valueOf((float) size / (1024 * 1024 * 1024) + "000")).
				substring(0, index + 3) + "GB";
		} else if (size >= 1024 * 1024) {
			index = String.valueOf((float) size / (1024 * 1024)).indexOf(".");
			fileSize = (String.valueOf((float) size / (1024 * 1024) + "000")).
					substring(0, index + 3) + "MB";
		} else if (size >= 1024) {
			index = String.valueOf((float) size / 1024).indexOf(".");
			fileSize = (String.valueOf((float) size	/ 1024 + "000")).
				substring(0, index + 3) + "KB";
		} else if (size < 1024) {
			fileSize = Long.toString(size) + "B";
		}
		return fileSize;
	}

	/**
	 * 截取文件后缀
	 * 
	 * @param fileName
	 * @return 后缀，取不到时为空字符串
	 */
	public static String getFileFix(String fileName) {
		String fix = "";
		try {
			// Takes everything from the last dot to the end, dot included, so "a.b.jpg" gives
			// ".jpg". With no dot, lastIndexOf returns -1, substring throws and "" is returned; a
			// null name ends the same way.
			fix = fileName.substring(fileName.lastIndexOf("."),	fileName.length());
		} catch (Exception exception) {
		}
		return fix;
	}

	public static long getFileSizes(String fileName) {
		long s = 0;
		try {
			File f = new File(fileName);
			// The size is read with available() on a newly opened stream. A missing path is
			// created as an empty file, and 0 is returned for it.
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				s = fis.available();
				fis.close();
			} else {
				f.createNewFile();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}
}
