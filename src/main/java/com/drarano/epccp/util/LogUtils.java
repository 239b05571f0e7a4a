/*
 * Wraps android.util.Log behind the compile-time switch DEBUG. Overloads log under the shared TAG
 * or a tag the caller gives. saveLog appends timestamped lines to a daily text file regardless of
 * that switch.
 */
package com.drarano.epccp.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.drarano.epccp.constant.Constant;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {

	/**
	 * With false, every Log wrapper below returns without writing; saveLog does not read this
	 * flag.
	 */
	public static  final boolean DEBUG= false;
	
	/**
	 * Public and non-final, so any caller can change the tag used by the one-argument methods.
	 */
	public static String TAG = "debug";

	public static void i(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (DEBUG) {
			Log.e(TAG, msg);
		}
	}
	
	public static void v(String msg) {
		if (DEBUG) {
			Log.v(TAG, msg);
		}
	}
	
	public static void w(String msg) {
		if (DEBUG) {
			Log.w(TAG, msg);
		}
	}
	
	public static void yejh(String msg){
		if (DEBUG) {
			Log.v("yejh", msg);
		}
	}
	
	public static void lizp(String msg){
		if (DEBUG) {
			Log.v("lizp", msg);
		}
	}
	
	public static void guow(String msg){
		if (DEBUG) {
			Log.v("guow", msg);
		}
	}
	
	public static void i(String tag,String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag,String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}
	
	public static void w(String tag,String msg) {
		if (DEBUG) {
			Log.w(tag, msg);
		}
	}
	
	public static void d(String tag,String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
	
	public static void v(String tag,String msg) {
		if (DEBUG) {
			Log.v(tag, msg);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public static void saveLog(String  logString,Boolean logSave){
		// Always true, so the logSave argument has no effect and every call writes to the file.
		if(Boolean.valueOf(true)){
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
			DateFormat fileName = new SimpleDateFormat("yyyy-MM-dd");
			// The name holds only the day, so all writes on one day share a file. The true flag
			// makes FileWriter append rather than overwrite. If the /epccp folder is missing, the
			// IOException is printed and the entry is lost.
			String logFileName = fileName.format(new Date())+"_log.txt";// 生成文件名
			try (FileWriter writer = new FileWriter(Constant.ENVIROMENT_DIR + "/epccp/"+logFileName,true)) {
				writer.write(format.format(new Date()) + logString);
				// Carriage return (13) then line feed (10) end each entry with CRLF.
				writer.write(13);
				writer.write(10);
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
