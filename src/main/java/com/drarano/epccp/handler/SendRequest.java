/*
 * Sends chat messages as a "208" protocol packet over the chat connection and waits for the
 * server's acknowledgement. Picture and voice messages with empty content first upload their file
 * on a worker thread, then store the returned URL as content and in the database. They then post
 * to the shared handler, which calls sendMsgToService. sendMsgToService sends on a new thread,
 * waits on ChatService.ackQueue for an ack with its serial number, and broadcasts the outcome.
 * Upload failures reach the handler as a toast plus a send-failed broadcast.
 */
package com.drarano.epccp.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarano.epccp.db.dao.DatabaseDao;
import com.drarano.epccp.service.ChatService;
import com.drarano.epccp.util.HttpUtil;
import com.drarano.epccp.util.ImUtils;
import com.drarano.epccp.util.ImageUtil;
import com.drarano.epccp.util.LogUtils;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.ToastUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccp.vo.MessageState;
import com.drarano.epccp.vo.MsgInfo;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.handle.UserActionImpl;
import com.drarano.epccphandle.protocol.Protocol;
import com.drarano.epccphandle.request.Request204;
import com.drarano.epccphandle.util.JSONUtils;
import com.drarano.epccphandle.util.ValueUtils;
import com.drarano.epccphandle.util.XMLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPException;

public class SendRequest {
	private static final String TAG = SendRequest.class.getSimpleName();
	private static final int UPLOAD_PIC_SUCCESS = 101;
	private static final int UPLOAD_VOICE_SUCCESS = 102;
	private static final int SHOW_ERROR_MSG = 103;
	/**
	 * Created with no Looper argument, so it runs on the Looper of the thread that first
	 * initializes SendRequest; that thread must have one. Worker threads post here, so toasts,
	 * broadcasts and the call to sendMsgToService happen on that thread.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPLOAD_PIC_SUCCESS:
					MsgInfo msgInfo = (MsgInfo) msg.obj;
					if (msgInfo != null) {
						// The content now holds the uploaded URL, or the one already present, so
						// the packet can carry it.
						sendMsgToService(msgInfo);
					} else {
						ToastUtil.showTextToast(Utils.getInstance().getContext(), "图片发送失败！");
					}
					break;
				case UPLOAD_VOICE_SUCCESS:
					MsgInfo info = (MsgInfo) msg.obj;
					if (info != null) {
						sendMsgToService(info);
					} else {
						ToastUtil.showTextToast(Utils.getInstance().getContext(), "语音消息发送失败！");
					}
					break;
				case SHOW_ERROR_MSG:
					if (msg.getData() != null) {
						Bundle bundle = msg.getData();
						// Listeners learn which message failed by its serial number, even when no
						// error text comes with it.
						Intent receiverIntent = new Intent("com.drarano.epccp.broadcast.messageSendFaildBroadcast");
						receiverIntent.putExtra("serialNum", bundle.getString("serialNum"));
						Utils.getInstance().getContext().sendBroadcast(receiverIntent);
						String errorStr = bundle.getString("errorMsg");
						if (errorStr != null && !"".equals(errorStr)) {
							ToastUtil.showTextToast(Utils.getInstance().getContext(), errorStr);
						}
					}
					break;
				// sendMsgToService posts 200 when there is no network or sending throws. This case
				// only shows a toast; the message's state is left to the ack wait.
				case 200:
					ToastUtil.showTextToast(Utils.getInstance().getContext(), "消息发送失败！");
					break;
			}
		}
	};

	public static void sendMsgToService(MsgInfo msgInfo) {
		// A resend gives the same msgInfo a new serial, so each send waits for the serial it sent.
		final String serialNum = msgInfo.getSerialNum();
		new Thread() {
			@Override
			public void run() {
				try {
					// 发送消息协议包
					Protocol protocol = new Protocol();
					protocol.setSerial(serialNum);
					protocol.setIcode("208");
					protocol.setEcode(HandleStaticValue.COMPANY_CODE);
					protocol.setRcode("");
					protocol.setRmsg("");
					Request204 data = new Request204();
					data.setTo(msgInfo.getSendTo());
					data.setFrom(ValueUtils.getInstance().getUsername());
					data.setFname(ValueUtils.getInstance().getNkname());
					data.setTname(msgInfo.getSendToName());
					data.setValidity(0);
					data.setMsg_src(11);
					Request204.Body body = new Request204.Body();
					// msgType picks the body style: 1 carries the text as content, 2 the content
					// as picture URL, and 3 the content as voice URL plus its length. Other types
					// call no body setters.
					if (msgInfo.getMsgType() == 1) {
						body.setStyle("1");
						body.setContent(msgInfo.getMsgContent());
					} else if (msgInfo.getMsgType() == 2) {
						body.setStyle("2");
						body.setPic(msgInfo.getMsgContent());
					} else if (msgInfo.getMsgType() == 3) {
						body.setStyle("3");
						body.setTime(msgInfo.getVoiceLen());
						body.setUrl(msgInfo.getMsgContent());
					} else if (msgInfo.getMsgType() == 5) {
						msgInfo.setMsgContent(msgInfo.getMsgContent());
					}
					List<Request204.Body> bodylist = new ArrayList<Request204.Body>();
					bodylist.add(body);
					data.setBody(bodylist);
					// The request travels as JSON inside the protocol's data field; the XML form
					// is only logged.
					protocol.setData(JSONUtils.toJSON(data));
					
					LogUtils.lizp(XMLUtils.toXML(protocol));
					LogUtils.saveLog("发送消息,流水号："+msgInfo.getSerialNum()+"发送内容："+msgInfo.getMsgContent(), true);
					
					
					// Without a network nothing is sent, but the thread still goes on to the ack
					// wait below.
					if (ImUtils.isNetworkConnected(Utils.getInstance().getContext())){
						UserActionImpl.getInstance().sendChat("PMessage", protocol);
					}else{
						mHandler.sendEmptyMessage(200);
					}
				} catch (XMPPException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(200);
				} catch (Exception e){
					mHandler.sendEmptyMessage(200);
					Log.e("MessageFragment", "Request204 204 error:", e);
				}
					
				// The wait runs whatever happened above. Each empty 10-second poll costs one of
				// the 5 tries, so with no acks at all the message counts as failed after about 50
				// seconds. The deadline is checked only after a foreign ack.
				int waitCount = 5;
				long deadline = System.currentTimeMillis() + 50 * 1000L;
				while (waitCount > 0) {
					try {
						MessageState ack = ChatService.ackQueue.poll(10, TimeUnit.SECONDS);
						LogUtils.lizp("waitCount="+waitCount);
						LogUtils.saveLog("waitCount="+waitCount, true);
						if (ack == null) {
							Log.w(TAG, "receive ack failed, wait for ack");
							waitCount--;
						} else if (ack != null && serialNum.equals(ack.getSerialNum())) {
							Log.i(TAG, "send msg successed, serial :" + msgInfo.getSerialNum() + " msg send state:" + msgInfo.getSendState());
							LogUtils.saveLog("收到回执,流水号："+msgInfo.getSerialNum()+"发送状态："+msgInfo.getSendState(), true);
							DatabaseDao.getInstance(Utils.getInstance().getContext()).updateSendState(ack.getSerialNum(), ack.getSendState());
							Intent receiverIntent = new Intent("com.drarano.epccp.broadcast.messageSendStateBroadcast");
							receiverIntent.putExtra("serialNum", ack.getSerialNum());
							receiverIntent.putExtra("sendState", ack.getSendState());
							Utils.getInstance().getContext().sendBroadcast(receiverIntent);
							break;
						} else if (ack != null && !serialNum.equals(ack.getSerialNum())) {
							// Another send's ack goes back for its own waiter; it costs no try, only
							// time, so sends close together do not use up each other's tries.
							Log.w(TAG, "serial is not match, wait for ack");
							ChatService.ackQueue.put(ack);
							Thread.sleep(100);
							// Example: if only other messages' acks keep arriving, each is
							// requeued every 100 ms, and the wait ends once 50 seconds have passed
							// since the send.
							if (System.currentTimeMillis() > deadline) {
								waitCount = 0;
							}
						}
						
						// Reached after the fifth empty poll or after the deadline, so the failed
						// broadcast goes out once, just before the loop ends.
						if (waitCount == 0) {
							Log.w(TAG, "send msg failed");
							LogUtils.saveLog("消息发送失败，没收到回执信息,流水号："+msgInfo.getSerialNum(), true);
							Intent receiverIntent = new Intent("com.drarano.epccp.broadcast.messageSendFaildBroadcast");
							receiverIntent.putExtra("serialNum", serialNum);
							Utils.getInstance().getContext().sendBroadcast(receiverIntent);
						}
					} catch (InterruptedException e) {
						waitCount--;
						Log.e(TAG, "send msg failed", e);
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * Tells the handler that the message with this serial number failed, with the text to show.
	 */
	private static void sendErrorMsg(String serialNum, String errorMsg) {
		Message msg = new Message();
		msg.what = SHOW_ERROR_MSG;
		Bundle data = new Bundle();
		data.putString("serialNum", serialNum);
		data.putString("errorMsg", errorMsg);
		msg.setData(data);
		// The handler's SHOW_ERROR_MSG case broadcasts the serial number and toasts the text when
		// it is not empty.
		mHandler.sendMessage(msg);
	}

	/**
	 * 发送图片
	 */
	public static void SendPicToService(final MsgInfo msgInfo, final Context context) {
		// Empty content means the picture is not uploaded yet. Any other content is taken as its
		// URL and goes straight to the handler as a success.
		if ("".equals(msgInfo.getMsgContent())) {
			if (ImUtils.isNetworkConnected(context)) {
				new Thread() {
					@Override
					public void run() {
						try {
							if (ImageUtil.isExistsFile(msgInfo.getPicPath())) {
								File file = new File(msgInfo.getPicPath());
								// The upload target comes from the shared preference
								// "SERVER_FILE_UPLOAD_KEY". The second argument is a fixed code
								// that differs between picture ("33") and voice ("31") uploads.
								String uploadedUrl = HttpUtil.upload(SharedPreferencesUtil.getInstance(Utils.getInstance().getContext()).getSharedString("SERVER_FILE_UPLOAD_KEY"), "33", file);
								// A result of length 0 or 1 counts as a failed upload. The URL is
								// written to the message and the database before the handler is
								// told.
								if (uploadedUrl.length() > 1) {
									msgInfo.setMsgContent(uploadedUrl);
									// 更新图片地址到数据库
									DatabaseDao.getInstance(context).updateMsgContent(msgInfo.getSerialNum(), msgInfo.getMsgContent());
									Message msg = new Message();
									msg.what = UPLOAD_PIC_SUCCESS;
									msg.obj = msgInfo;
									mHandler.sendMessage(msg);
								} else {
									sendErrorMsg(msgInfo.getSerialNum(), "图片上传失败!");
								}
							} else {
								sendErrorMsg(msgInfo.getSerialNum(), "图片不存在，上传失败!");
							}
						} catch (Exception e) {
							// An exception during upload is told like a failed upload, so the
							// message is marked failed.
							Log.e("MessageFragment", "上传图片异常 error:", e);
							sendErrorMsg(msgInfo.getSerialNum(), "图片上传失败!");
						}
					}
				}.start();
			} else {
				// With no network there is no upload and no failed broadcast, only a toast.
				ToastUtil.showTextToast(Utils.getInstance().getContext(), "无网络连接，图片发送失败！");
			}
		} else {
			Message msg = new Message();
			msg.what = UPLOAD_PIC_SUCCESS;
			msg.obj = msgInfo;
			mHandler.sendMessage(msg);
		}
	}
	
	/***
	 * 发送语音
	 */
	public static void SendVoiceToService(final MsgInfo msgInfo, final Context context) {
		// Same flow as SendPicToService, using the voice path and UPLOAD_VOICE_SUCCESS.
		if ("".equals(msgInfo.getMsgContent())) {
			if (ImUtils.isNetworkConnected(context)) {
				new Thread() {
					@Override
					public void run() {
						try {
							if (ImageUtil.isExistsFile(msgInfo.getVoicePath())) {
								File file = new File(msgInfo.getVoicePath());
								String uploadedUrl = HttpUtil.upload(SharedPreferencesUtil.getInstance(Utils.getInstance().getContext()).getSharedString("SERVER_FILE_UPLOAD_KEY"), "31", file);
								if (uploadedUrl.length() > 1) {
									msgInfo.setMsgContent(uploadedUrl);
									// 更新地址到数据库
									DatabaseDao.getInstance(context).updateMsgContent(msgInfo.getSerialNum(), msgInfo.getMsgContent());
									Message msg = new Message();
									msg.what = UPLOAD_VOICE_SUCCESS;
									msg.obj = msgInfo;
									mHandler.sendMessage(msg);
								} else {
									sendErrorMsg(msgInfo.getSerialNum(), "语音上传失败！");
								}
							} else {
								sendErrorMsg(msgInfo.getSerialNum(), "语音不存在，上传失败！");
							}
						} catch (Exception e) {
							Log.e("MessageFragment", "上传语音异常 error:", e);
							sendErrorMsg(msgInfo.getSerialNum(), "语音上传失败！");
						}
					}
				}.start();
			} else {
				ToastUtil.showTextToast(Utils.getInstance().getContext(), "无网络连接，语音发送失败！");
			}
		} else {
			Message msg = new Message();
			msg.what = UPLOAD_VOICE_SUCCESS;
			msg.obj = msgInfo;
			mHandler.sendMessage(msg);
		}
	}
	
}
