/*
 * Plays short raw resources, using a new MediaPlayer for each call that releases itself in its
 * completion listener.
 */
package com.drarano.epccp.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 提示音工具类
 */
public class VoiceUtil {

	/**
	 * 播放一段 res/raw 下的提示音，播完释放；播放失败只记日志
	 */
	public static void playNotifyRing(Context context, int rawResId) {
		try {
			MediaPlayer player = MediaPlayer.create(context, rawResId);
			// create returns null when the resource cannot be prepared, and then nothing plays.
			if (player == null) {
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			Log.w("VoiceUtil", "play ring error:", e);
		}
	}

}
