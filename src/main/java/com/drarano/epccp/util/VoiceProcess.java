/*
 * Records microphone audio to an AMR-NB 3GP file in the chat voice directory, plays voice files
 * while animating a speaker icon, and converts voice files to and from Base64 text. Recording runs
 * startRecordVoice then stopRecordVoice, after which getVoiceFile or deleteVoiceFile act on the
 * recorded file. The MediaPlayer, the running AnimationDrawable, the icon and its direction sit in
 * static fields, so all instances share one player and one animation, and each new instance
 * replaces the shared player. playRecordVoice stops any earlier playback before starting, and its
 * listeners, stopPlay and releaseRecordVoice put the still icon back and mark animState entries,
 * keyed by list position, false.
 */
package com.drarano.epccp.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.drarano.epccp.R;
import com.drarano.epccp.vo.MsgInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 1.接收方：直接播放
 * 2.发送方：录音、播放
 */
public class VoiceProcess
{
	/** 录音互斥标量 */
	private boolean	isStopRecord;

	/** 当前正在播放动画的索引 */
	public static Map<Integer, Boolean>	animState			= null;

	/**
	 * Ends with "/" so a bare file name can be appended; recording and Base64 decoding both write
	 * here.
	 */
	public static final String			FILE_PATH			= FileUtil.CHAT_VOICE_PATH
																  + "/";

	private MediaRecorder				recorder			= null;

	public static MediaPlayer			player				= null;

	private Context						mContext;

	private AudioManager				audioMgr			= null;

	public static AnimationDrawable		anim				= null;

	private File						file				= null;

	/**
	 * Compared with the next path to play: an equal path means the same item was tapped again and
	 * playback is toggled off.
	 */
	private String						lastVoiceName		= "";						//最后一次播放语音的名字
	private int							lastVoicePos		= -1;						//最后一次ListView列表中放语音文件的位置
	private ImageView					lastVoiceImg		= null;
	private int							lastSendType		= 0;						//最后一次播放动画类型 0：发送 1：接收

	/** 语音播放时需要的 views */
	public static ImageView				imageView			= null;
	public static int					sendType			= -1;
	/**
	 * 播放语音消息的序号
	 */
	private static String				voiceSerialNum;
	/**
	 * 语音消息类型 0是发送 1是接收
	 */
	private static int					voiceSendType		= 0;

	public VoiceProcess(Context context)
	{
		this.mContext = context;
		// Assigns the shared static player, replacing one made by an earlier instance.
		player = new MediaPlayer();
	}

	/**
	 * 开始录音
	 */
	public void startRecordVoice(String fileName)
	{
		// Without an SD card nothing is recorded and file keeps its earlier value.
		if (!ImUtils.checkHaveSDcard())
		{
			return;
		}

		File dirFile = new File(FILE_PATH);
		if (!dirFile.exists())
		{
			dirFile.mkdirs();
		}
		File audioFile = new File(FILE_PATH + fileName);

		try
		{
			// MediaRecorder needs this order: source, output format, encoder, output file, then
			// prepare and start.
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 12200 bit/s is the highest AMR-NB rate.
			recorder.setAudioEncodingBitRate(12200);
			recorder.setOutputFile(audioFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			isStopRecord = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On failure the recorder is released and file is not updated, so getVoiceFile still
			// returns the previous file or null.
			isStopRecord = true;
			if (recorder != null)
			{
				recorder.release();
				recorder = null;
			}
			return;
		}
		file = audioFile;
	}

	/**
	 * 停止录音
	 */
	public void stopRecordVoice()
	{
		if (recorder != null)
		{
			// stop() throws when no audio has come yet (stopped right after starting); the
			// recorder is released all the same.
			try
			{
				recorder.stop();
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;

			isStopRecord = true;
		}
	}

	/**
	 * 播放语音文件
	 */
	public int playRecordVoice(String path, ImageView img, final int type, final int pos, int voiceType, String serialNum,
			ImageView voiceReadImage, MsgInfo msginfo)
	{
		// Returns 1 once the file is prepared, 0 when there is no player, the same path was tapped
		// again or type is neither 0 nor 1, and -1 when setup throws.
		voiceSendType = voiceType;
		voiceSerialNum = serialNum;

		// 检测状态
		if (player == null)
		{
			return 0;
		}

		imageView = img;
		sendType = type;

		if (player != null && player.isPlaying())
		{
			// stop then reset returns the player to the idle state that setDataSource requires.
			player.stop();
			player.reset();
		}

		// 上一次播放还没有结束，停止上一次的播放
		if (anim != null)
		{
			// The earlier animation's icon gets its still frame, using the new img when no earlier
			// icon is known, and its list position is marked not playing.
			anim.stop();
			anim = null;
			if (lastVoiceImg != null)
			{
				if (lastSendType == 0)
					lastVoiceImg.setBackgroundResource(R.drawable.speak_s_03);
				else
					lastVoiceImg.setBackgroundResource(R.drawable.speak_r_03);
			}
			else
			{
				if (lastSendType == 0)
					img.setBackgroundResource(R.drawable.speak_s_03);
				else
					img.setBackgroundResource(R.drawable.speak_r_03);
			}
			if (animState != null && lastVoicePos > -1)
			{
				animState.put(lastVoicePos, false);
			}
		}

		// Updated before the toggle check, so a second tap on the playing item has already stopped
		// it above.
		lastVoicePos = pos;
		lastVoiceImg = img;
		lastSendType = sendType;

		audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		final int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Example: tap A plays it and stores A; tap A again stops it, clears the name and returns
		// 0; a third tap plays it again.
		if (lastVoiceName.equals(path))
		{
			// // 再点一次，播放结束
			lastVoiceName = "";
			return 0;
		}

		// //新的点击播放
		lastVoiceName = path;

		// The background is an animation list for direction 0 or 1; any other type returns after
		// the earlier playback was already stopped.
		if (sendType == 0)
			imageView.setBackgroundResource(R.drawable.speak_l_animation);
		else if (sendType == 1)
			imageView.setBackgroundResource(R.drawable.speak_r_animation);
		else
		{
			return 0;
		}

		boolean mIsCondition = false;
		if (mIsCondition)
		{
			audioMgr.setSpeakerphoneOn(false);
			audioMgr.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
			audioMgr.setMode(AudioManager.MODE_IN_CALL);
		}
		else
		{
			audioMgr.setSpeakerphoneOn(true);
		}
		// The animation is only started in the prepared listener, so a file that fails to load
		// never animates.
		anim = (AnimationDrawable) imageView.getBackground();

		// 出现错误的可能 IllegalStateException , IOException , IllegalArgumentException

		player.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			// The listeners capture pos but read the static imageView and sendType, which each
			// call replaces.
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				if (player != null)
				{
					player.reset();
				}
				if (anim != null)
				{
					anim.stop();
					anim = null;
					if (sendType == 0)
						imageView.setBackgroundResource(R.drawable.speak_s_03);
					else
						imageView.setBackgroundResource(R.drawable.speak_r_03);
					if (animState != null)
					{
						animState.put(pos, false);
					}
				}
				// Returning false makes MediaPlayer also call the completion listener.
				return false;
			}
		});

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// 正常播放前才开启动画
				if (player != null)
				{
					player.start();
					if (anim != null)
					{
						anim.start();
						animState.put(pos, true);
					}
				}
			}
		});

		// Plays a completion sound, restores the icon and clears the shared playback state and
		// lastVoiceName, so the next tap on the same file plays it again.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{

				// 动画停止
				VoiceUtil.playNotifyRing(mContext,R.raw.play_completed);
				if (player != null)
				{
					player.reset();
				}
				if (anim != null)
				{
					anim.stop();
					anim = null;
					if (sendType == 0)
						imageView.setBackgroundResource(R.drawable.speak_s_03);
					else
						imageView.setBackgroundResource(R.drawable.speak_r_03);
					if (animState != null)
					{
						animState.put(pos, false);
					}
				}
				imageView = null;
				sendType = -1;
				audioMgr = null;
				lastVoiceName = "";
				lastSendType = 0;
				if (audioMgr != null)
				{
					audioMgr.setMode(AudioManager.MODE_NORMAL);
				}

			}
		});
		// Integer division, for example a maximum of 15 gives 15 * 8 / 10 = 12; the player's volume
		// is a 0-1 factor, so it gets 12 / 15.
		int curVolume = maxVolume * 8 / 10;// 设置最大音量的80%
		try
		{
			player.setDataSource(path);
			player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			player.setVolume(curVolume / (float) maxVolume, curVolume / (float) maxVolume);
			player.prepare();
			// 语音消息读标识符处
			if (!"".equals(voiceSerialNum) && voiceReadImage != null)
			{
				// The unread marker is hidden unless the serial number is empty.
				voiceReadImage.setVisibility(View.GONE);
			}
			return 1;
		}
		catch (Exception e)
		{
			// Undoes the animation set up above before returning -1.
			if (player != null)
			{
				player.reset();
			}
			if (anim != null)
			{
				anim.stop();
				anim = null;
				if (sendType == 0)
					imageView.setBackgroundResource(R.drawable.speak_s_03);
				else
					imageView.setBackgroundResource(R.drawable.speak_r_03);
				if (animState != null)
				{
					animState.put(pos, false);
				}
			}
			LogUtils.lizp(e.toString());
		}

		return -1;
	}

	/**
	 * 停止播放
	 */
	public void stopPlay()
	{
		// Only the icon background is reset; anim and animState are left as they are.
		if (player != null && player.isPlaying())
		{
			player.stop();
			player.reset();
		}

		// The imageView is set by an earlier play; before any play and after completion it is
		// null, and there is no icon to reset.
		if (imageView == null)
			return;
		if (sendType == 0)
			imageView.setBackgroundResource(R.drawable.speak_s_03);
		else
			imageView.setBackgroundResource(R.drawable.speak_r_03);
	}

	/**
	 * 提供给主界面释放对象的接口
	 */
	public void releaseRecordVoice()
	{
		if (player != null && player.isPlaying())
		{
			player.stop();
		}

		if (player != null)
		{
			// After this the static player is null, and playRecordVoice returns 0 until a new
			// instance is made.
			player.release();
			player = null;
		}

		if (anim != null)
		{
			anim.stop();
			anim = null;
			if (sendType == 0)
				imageView.setBackgroundResource(R.drawable.speak_s_03);
			else
				imageView.setBackgroundResource(R.drawable.speak_r_03);
		}
	}

	/**
	 * 获取录音结束后的录音文件
	 * 
	 */
	public File getVoiceFile()
	{
		return file;
	}

	public void deleteVoiceFile()
	{
		if (file != null)
		{
			if (file.exists())
			{
				// file is cleared even when the delete fails.
				file.delete();
			}
			file = null;
		}
	}

	/**
	 * 设置语音动画通道
	 * 
	 * 
	 */
	public void setVoiceAnimation(AnimationDrawable animation)
	{
		// Replaces the shared animation; the next playRecordVoice stops it and resets the last
		// icon.
		anim = animation;
	}

	/**
	 * 把文件转换为Base64字符串
	 */
	public static String fileToBase64String(File filePath)
	{
		// Reads the whole file into memory and returns null if it is missing or a read fails; an
		// empty file gives an empty string.
		FileInputStream fis = null;
		String base64Str = null;
		try
		{
			fis = new FileInputStream(filePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1892];
			int len;
			while ((len = fis.read(buffer)) > -1)
			{
				baos.write(buffer, 0, len);
			}
			// Base64.DEFAULT adds line breaks within long output and after it.
			base64Str = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return base64Str;
	}

	/**
	 * 把Base64字符串转换成文件
	 */
	public static File base64StringToFile(String base64, String fileName)
	{
		File tempFile = null;
		// Null or empty input, or storage that is not mounted, returns null and writes nothing.
		if (base64 != null && !base64.equals(""))
		{
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				File dir = new File(FILE_PATH);
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				tempFile = new File(FILE_PATH + fileName);
				ByteArrayInputStream in = null;
				BufferedOutputStream bos = null;

				try
				{
					bos = new BufferedOutputStream(new FileOutputStream(tempFile));
					byte[] byteArray = Base64.decode(base64, Base64.DEFAULT);
					in = new ByteArrayInputStream(byteArray);
					byte[] buff = new byte[1892];

					int len;
					while ((len = in.read(buff)) > -1)
					{
						bos.write(buff, 0, len);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					tempFile = null;
				}
				finally
				{
					try
					{
						if (in != null)
							in.close();

						if (bos != null)
						{
							// flush writes the buffered bytes before close; a failure there also
							// makes the result null.
							bos.flush();
							bos.close();
						}
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
						tempFile = null;
					}

				}

			}
		}
		// Null also after a failed write, so a partly written file is not returned.
		return tempFile;
	}
}
