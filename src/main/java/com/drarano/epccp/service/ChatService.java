/*
 * Runs a foreground service that takes chat packets from the shared XMPP connection, stores them,
 * tells the UI and logs back in after the connection drops. onCreate starts a polling thread that
 * waits for ConnectionManager's connection, then starts the ProcessThread and registers the chat
 * callback and xmppListener. Incoming strings are queued by the chat callback and consumed by
 * ProcessThread. It routes acknowledgements into the static ackQueue, writes 202 and 206 message
 * items to the database, broadcasts each stored item and sends a receipt. On a close the
 * ConnectionListener schedules timed login retries; on a conflict error it clears the credentials
 * and posts to the main-thread handler, which opens LoginActivity.
 */
package com.drarano.epccp.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.drarano.epccp.EPCCPApplication;
import com.drarano.epccp.R;
import com.drarano.epccp.db.dao.DatabaseDao;
import com.drarano.epccp.ui.LoginActivity;
import com.drarano.epccp.util.ImUtils;
import com.drarano.epccp.util.LogUtils;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.ToastUtil;
import com.drarano.epccp.util.VoiceUtil;
import com.drarano.epccp.vo.MessageState;
import com.drarano.epccp.vo.MsgInfo;
import com.drarano.epccphandle.OnChatListener;
import com.drarano.epccphandle.bean.MessageInfo;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.handle.ConnectionManager;
import com.drarano.epccphandle.handle.UserActionImpl;
import com.drarano.epccphandle.protocol.Protocol;
import com.drarano.epccphandle.util.ValueUtils;
import com.drarano.epccphandle.util.XMLUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatService extends Service {

    private static final String TAG = "ChatService";

    /**
     * Set by the connect thread once a connected instance is found. onDestroy's disconnect thread
     * reads it to remove the listener, and it stays null if no connected instance was ever seen.
     */
    private XMPPConnection mXMPPConnection;

    /**
     * Written only by the connect thread. Once it is true that thread's polling loop ends, so the
     * listeners are not attached a second time.
     */
    private boolean isConnection = false;
    /**
     * Guards startClient against a second ProcessThread and is the loop condition of
     * ProcessThread.run. shutdownClient clears it before interrupting, and both methods are
     * synchronized, so this flag and pt change together.
     */
    private boolean isRun = false;
    /** Set by onDestroy, so the connect thread stops polling. */
    private volatile boolean isDestroyed = false;

    /**
     * The consumer thread. It is null before startClient and after shutdownClient, and the chat
     * callback checks for that before handing it data.
     */
    private ProcessThread pt = null;

    private PowerManager.WakeLock mWakeLock;

    /**
     * Set true when the server ends the session with a conflict error, and reset to false in
     * onDestroy. It is static, so its value does not belong to one service instance.
     */
    public static boolean isKick = false;

    /**
     * Acknowledgements (icode 2080) become MessageState entries here, holding the rcode as send
     * state and the packet serial. Capacity is 50: once 50 are unread, put blocks the
     * ProcessThread, which halts handling of all later chat packets until something takes from
     * this queue.
     */
    public static BlockingQueue<MessageState> ackQueue = new LinkedBlockingQueue<MessageState>(50);

    /**
     * Creating the ProcessThread also starts it, because its constructor calls start(). A second
     * call while isRun is true only logs a warning.
     */
    public synchronized void startClient() {
        try {
            if (!isRun) {
                isRun = true;
                pt = new ProcessThread();
                Log.d(TAG, "Chat Client start");
            } else {
                Log.w(TAG, "Chat Client is started");
            }
        } catch (Exception e) {
            Log.e(TAG, "start error:", e);
        }
    }

    /**
     * Clears isRun, then interrupts the thread every 10 ms until it has ended. The interrupt wakes
     * a take() blocked on an empty queue, the exception is caught inside run, and the next loop
     * check sees isRun false. The caller waits for all of this, and pt is null afterwards.
     */
    public synchronized void shutdownClient() {
        try {
            Log.w(TAG, "begin to shutdown Chat Client");
            isRun = false;
            if (pt != null) {
                while (pt.isAlive()) {
                    pt.interrupt();
                    Thread.sleep(10);
                }
                pt = null;
            }
            Log.w(TAG, "Shutdown Chat Client finish");
        } catch (Exception e) {
            Log.e(TAG, "shutdown error:", e);
        }
    }

    private class ProcessThread extends Thread {
        /**
         * Capacity 10. When it is full, putRecv blocks the thread delivering chat data until
         * ProcessThread takes a string.
         */
        private BlockingQueue<String> chatQueue = new LinkedBlockingQueue<String>(10);

        public ProcessThread() {
            this.setName("ProcessThread");
            this.start();
        }

        /**
         * Null is ignored. If the put is interrupted, the string is dropped without notice. reMsg
         * keeps the last string queued, and run only takes from the queue while reMsg is
         * non-empty.
         */
        public void putRecv(String msg) {
            if (msg != null) {
                try {
                    chatQueue.put(msg);
                    reMsg = msg;
                } catch (InterruptedException e) {

                }
            }
        }

        /**
         * Each pass takes one raw packet string, parses it and dispatches on its icode. 2080 goes
         * to ackQueue, and 202 and 206 are stored and answered with a receipt. Any other code or a
         * null parse result is dropped. A JSON or other exception drops the current packet, and
         * the loop goes on to the next one.
         */
        public void run() {
            while (isRun) {
                try {
                    if (!"".equals(reMsg)) {
                        String recvMsg = chatQueue.take();
                        LogUtils.lizp("消息：" + recvMsg);
                        MessageInfo info = XMLUtils.parserMessage(recvMsg);
                        if (info != null) {
                            if ("2080".equals(info.getIcode())) {
                                MessageState msgState = new MessageState();
                                // Integer.parseInt throws on a non-numeric rcode; the generic
                                // catch then drops this acknowledgement.
                                msgState.setSendState(Integer.parseInt(info.getRcode()));
                                msgState.setSerialNum(info.getSerial());
                                ackQueue.put(msgState);
                                continue;
                            }
                            // The data field must be a JSON object with string fields from and
                            // body. A missing field throws JSONException, and the whole packet is
                            // dropped.
                            JSONObject dataJson = new JSONObject(info.getData());

                            String from = dataJson.getString("from");

                            String bodys = dataJson.getString("body");
                            if ("202".equals(info.getIcode())) {
                                // Only emtype 2 is handled for 202. Packets with other values are
                                // neither stored nor answered with a receipt.
                                int emtype = dataJson.getInt("emtype");
                                if (emtype == 2) {
                                    JSONArray bodyArr = new JSONArray(bodys);
                                    for (int i = 0; i < bodyArr.length(); ++i) {
                                        JSONObject bodyJson = new JSONObject(bodyArr.getString(i));
                                        int style = bodyJson.getInt("style");
                                        MsgInfo reviceMsgInfo = new MsgInfo();
                                        reviceMsgInfo.setSendType(2);
                                        reviceMsgInfo.setEmtype(2);
                                        // SERIAL_NUM is the key of the stored message, so items after the
                                        // first get the message serial with their index.
                                        reviceMsgInfo.setSerialNum(i == 0 ? info.getSerial() : info.getSerial() + "_" + i);
                                        reviceMsgInfo.setSendTime(ImUtils.getCurrHeartTime());
                                        reviceMsgInfo.setUnRead(EPCCPApplication.IN_CHAT_TAG ? 1 : 0);
                                        // Style 1 keeps content as type 1. Style 8 keeps pic1 as
                                        // type 2. Style 9 keeps url and time as type 3. Style 10
                                        // keeps url, pic and time as type 4. Any other style is
                                        // stored with neither type nor content set.
                                        if (style == 1) {
                                            reviceMsgInfo.setMsgType(1);
                                            reviceMsgInfo.setMsgContent(bodyJson.getString("content"));
                                        } else if (style == 8) {
                                            reviceMsgInfo.setMsgType(2);
                                            reviceMsgInfo.setMsgContent(bodyJson.getString("pic1"));
                                        } else if (style == 9) {
                                            reviceMsgInfo.setMsgType(3);
                                            reviceMsgInfo.setMsgContent(bodyJson.getString("url"));
                                            reviceMsgInfo.setVoiceLen(bodyJson.getInt("time"));
                                        } else if (style == 10) {
                                            reviceMsgInfo.setMsgType(4);
                                            reviceMsgInfo.setVoidePic(bodyJson.getString("pic"));
                                            reviceMsgInfo.setVoideLen(bodyJson.getInt("time"));
                                            reviceMsgInfo.setMsgContent(bodyJson.getString("url"));
                                        }

                                        LogUtils.lizp("接受到的消息：" + reviceMsgInfo.getMsgContent());

                                        // Only a successful write is signalled, broadcast and
                                        // answered. A failed write is only logged with the serial,
                                        // and no receipt goes out for that item.
                                        boolean isSuccess = DatabaseDao.getInstance(ChatService.this).executeWriteMsgInfo(reviceMsgInfo);
                                        if (isSuccess) {
                                            Intent intent = new Intent("com.drarano.epccp.broadcast.receiveMessageBroadcast");
                                            intent.putExtra("reviceMsgInfo", reviceMsgInfo);
                                            intent.putExtra("from", from);
                                            intent.putExtra("fname", "");
                                            // Here show() runs before the broadcast, while
                                            // sendMsgBroad broadcasts first; both run on the
                                            // ProcessThread.
                                            show();
                                            sendBroadcast(intent);

                                            // 发送2020消息回执
                                            Protocol protocol = new Protocol();
                                            // One receipt with the packet serial and rcode 0 is
                                            // sent for each stored item, so a body with two stored
                                            // items sends two receipts carrying the same serial.
                                            protocol.setSerial(info.getSerial());
                                            protocol.setIcode("2020");
                                            protocol.setEcode(HandleStaticValue.COMPANY_CODE);
                                            protocol.setRcode("0");
                                            protocol.setRmsg(null);
                                            protocol.setData(null);
                                            UserActionImpl.getInstance().sendChat("PMessage",
                                                    protocol);
                                            LogUtils.lizp("202消息回执：" + XMLUtils.toXML(protocol));
                                            LogUtils.saveLog("接收到消息内容：" + reviceMsgInfo.getMsgContent() + "流水号：" + reviceMsgInfo.getSerialNum(), true);
                                            LogUtils.saveLog("2020消息回执,流水号：" + info.getSerial(), true);
                                        } else {
                                            LogUtils.lizp("流水号：" + info.getSerial());
                                        }
                                    }
                                }
                            } else if ("206".equals(info.getIcode())) {
                                // fname is optional for 206 and defaults to empty; 202 items are
                                // always broadcast with an empty fname.
                                String fname = "";
                                if (dataJson.has("fname")) {
                                    fname = dataJson.getString("fname");
                                }
                                // 206 bodies are stored with emtype 1 and the current time, and
                                // the style number becomes the message type.
                                sendMsgBroad(bodys, 1, ImUtils.getCurrHeartTime(), info.getSerial(), from, fname);

                                // The 2060 receipt is sent once per packet after sendMsgBroad
                                // returns. This happens whether or not any item was stored, since
                                // sendMsgBroad catches its own exceptions.
                                Protocol protocol = new Protocol();
                                protocol.setSerial(info.getSerial());
                                protocol.setIcode("2060");
                                protocol.setEcode(HandleStaticValue.COMPANY_CODE);
                                protocol.setRcode("0");
                                protocol.setRmsg(null);
                                protocol.setData(null);
                                UserActionImpl.getInstance().sendChat(
                                        "PMessage",
                                        protocol);
                                LogUtils.lizp("206消息回执：" + XMLUtils.toXML(protocol));
                                LogUtils.saveLog("2060消息回执，流水号：" + info.getSerial(), true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(TAG, "unknow error:", e);
                }
            }
        }
    }

    public ChatService() {
    }

    /**
     * Reacts to lifecycle events of the shared connection. A plain close, or an error that is not
     * a conflict, leads to timed login retries. A conflict logs the user out. The reconnection
     * callbacks only log.
     */
    private ConnectionListener xmppListener = new ConnectionListener() {

        // 重连机制

        class LoginTask extends TimerTask {

            /**
             * Runs on the Timer thread. Empty stored credentials end the retry chain after
             * logging. A failed login schedules another LoginTask on the current loginTimer after
             * delayed ms, so attempts repeat every 2 s until one succeeds, the credentials are
             * emptied or the timer is cancelled.
             */
            @Override
            public void run() {
                username = ValueUtils.getInstance().getUsername();
                password = ValueUtils.getInstance().getPassword();
                if ("".equals(username) || "".equals(password)) {
                    LogUtils.saveLog("不能执行登录操作>>>>>>username:" + username + " password:"
                            + ("".equals(password) ? "" : "***"), true);
                    return;
                }
                Log.d("xmppListener", "尝试登录");
                int loginReslut = UserActionImpl.getInstance().userLogin(username, password);
                // LOGIN_SUCCESS and ALREADY_LOGIN both count as a successful login. After that, presence is
                // announced and a toast is posted through the main-thread handler.
                if (loginReslut == UserActionImpl.LOGIN_SUCCESS || loginReslut == UserActionImpl.ALREADY_LOGIN) {
                    Log.i("xmppListener", "登录成功！！！");
                    Presence presence = new Presence(Presence.Type.available);
                    // The packet goes on the connection ConnectionManager returns at this moment,
                    // which after closeConnection need not be the one held in mXMPPConnection.
                    ConnectionManager.getInstance().getConnection().sendPacket(presence);
                    Message message = new Message();
                    message.what = 0;
                    mHandler.sendMessage(message);
                } else {
                    Log.w("xmppListener", "重链登录失败，重新再次登录！！！");
                    if (loginTimer != null)
                        loginTimer.schedule(new LoginTask(), delayed);
                }

            }
        }

        // Replaced by scheduleLogin on every handled close; null until the first one.
        private Timer loginTimer;
        private String username;

        private String password;

        // Delay in milliseconds before the first login attempt and before each retry.
        private int delayed = 2000;

        /**
         * A new Timer is made on every close. The earlier one is cancelled, so its thread ends and
         * only the newest retry chain runs.
         */
        private void scheduleLogin() {
            if (loginTimer != null)
                loginTimer.cancel();
            loginTimer = new Timer();
            loginTimer.schedule(new LoginTask(), delayed);
        }

        @Override
        public void reconnectionSuccessful() {
            Log.i("ChatService", "重连成功");
        }

        @Override
        public void reconnectionFailed(Exception e) {
            Log.w("ChatService", "重连失败");
        }

        @Override
        public void reconnectingIn(int seconds) {
            Log.w("ChatService", "重新指定连接秒数：" + seconds);
        }

        @Override
        public void connectionClosed() {
            Log.w("ChatService", "关闭连接");
            // Acts only while ValueUtils still reports a logged-in user, so a close after logout
            // starts no retries.
            if (ValueUtils.getInstance().isLogined()) {
                scheduleLogin();
            }

        }

        @Override
        public void connectionClosedOnError(Exception e) {
            // Errors that are not XMPPException skip all handling and are only logged below.
            if (e instanceof XMPPException) {
                XMPPException xmppExcetpion = (XMPPException) e;
                // An XMPPException need not carry a stream error; one without it is no conflict,
                // so the relogin below runs.
                StreamError error = xmppExcetpion.getStreamError();
                String code = error == null ? null : error.getCode();
                Log.w("ChatService", "error code:" + code);
                LogUtils.saveLog("网络异常：" + code
                        + "[" + error + "]", true);
                // A conflict is recognised by comparing the stream error code with the string form
                // of XMPPError.Condition.conflict. A null code never matches.
                boolean isConflict = XMPPError.Condition.conflict.toString().equals(code) ? true : false;

                // Not a conflict, while logged in: the connection is closed first, then login
                // retries start after delayed ms.
                if (ValueUtils.getInstance().isLogined() && isConflict == false) {
                    ConnectionManager.getInstance().closeConnection();
                    scheduleLogin();
                } else if (ValueUtils.getInstance().isLogined() && isConflict == true) {
                    Log.w("ChatService", "被迫下线");
                    LogUtils.saveLog("被迫下线", true);
                    isKick = true;
                    ValueUtils.getInstance().setUsername("");
                    ValueUtils.getInstance().setPassword("");
                    ValueUtils.getInstance().setLogined(false);
                    ConnectionManager.getInstance().closeConnection();
                    SharedPreferencesUtil.getInstance(getApplicationContext()).setSharedInt("DEFAULT_CURRENT_TAB", 0);
                    HeartbeatManager.getInstance().shutdown();
                    stopService(new Intent(getApplicationContext(), HeartbeatService.class));
                    stopService(new Intent(getApplicationContext(), HeartbeatManager.class));
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);

                }
            }
            Log.e(TAG, "xmpp close:", e);
        }
    };

    /**
     * Created while the service object is constructed, which Android does on the main thread, so
     * handleMessage runs there. what 0 follows a successful relogin; what 1 follows a conflict and
     * returns the user to LoginActivity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showTextToast(getApplicationContext(), "自动重连成功");
                    break;
                case 1:
                    ToastUtil.showTextToast(getApplicationContext(), "你的账户在别的手机上登录了");
                    ValueUtils.getInstance().setUsername("");
                    ValueUtils.getInstance().setLogined(false);
                    // finishAll runs before LoginActivity starts. FLAG_ACTIVITY_NEW_TASK is
                    // required because startActivity is called from a service context rather than
                    // an activity.
                    EPCCPApplication.getsInstance().finishAll();
                    Intent intent = new Intent(getApplicationContext(),
                            LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
            }
        }

        ;
    };
    /**
     * Last string passed to putRecv. It starts as "1", so run takes from the queue from its first
     * pass.
     */
    private String reMsg = "1";

    /**
     * 处理讯息广播
     */
    private void sendMsgBroad(String bodys, int emtype, String sendTime, String searilNum, String from, String fname) {
        // Stores each item of a 206 body with the given emtype, sendTime and serial, and
        // broadcasts every stored item with from and fname. Styles 1, 2 and 3 fill content from
        // content, pic and url, and 3 also takes time. Other styles are stored without content.
        try {
            // The body must be a JSON array with one JSON object (or JSON-encoded string) per message
            // part. A malformed item ends the loop, and later items are not stored.
            JSONArray bodyArr = new JSONArray(bodys);
            for (int i = 0; i < bodyArr.length(); ++i) {
                JSONObject bodyJson = new JSONObject(bodyArr.getString(i));
                int style = bodyJson.getInt("style");
                MsgInfo reviceMsgInfo = new MsgInfo();
                reviceMsgInfo.setMsgType(style);
                reviceMsgInfo.setSendType(2);
                reviceMsgInfo.setEmtype(emtype);
                // Example: serial S with three items gives S, S_1 and S_2.
                reviceMsgInfo.setSerialNum(i == 0 ? searilNum : searilNum + "_" + i);
                reviceMsgInfo.setSendTime(sendTime);
                reviceMsgInfo.setUnRead(EPCCPApplication.IN_CHAT_TAG ? 1 : 0);
                if (style == 1) {
                    reviceMsgInfo.setMsgContent(bodyJson.getString("content"));
                } else if (style == 2) {
                    reviceMsgInfo.setMsgContent(bodyJson.getString("pic"));
                } else if (style == 3) {
                    reviceMsgInfo.setMsgContent(bodyJson.getString("url"));
                    reviceMsgInfo.setVoiceLen(bodyJson.getInt("time"));
                }

                LogUtils.lizp("接收到的消息：" + reviceMsgInfo.getMsgContent());

                // A failed write is skipped without logging, and the loop goes on with the next
                // item.
                boolean isSuccess = DatabaseDao.getInstance(this).executeWriteMsgInfo(reviceMsgInfo);
                if (isSuccess) {
                    Intent intent = new Intent("com.drarano.epccp.broadcast.receiveMessageBroadcast");
                    intent.putExtra("reviceMsgInfo", reviceMsgInfo);
                    intent.putExtra("from", from);
                    intent.putExtra("fname", fname);
                    sendBroadcast(intent);
                    show();
                    LogUtils.saveLog("接收到消息内容：" + reviceMsgInfo.getMsgContent() + "流水号：" + reviceMsgInfo.getSerialNum(), true);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "unknow error:", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "ChatService onCreate()");
        // The service stays in the foreground from creation until onDestroy calls stopForeground;
        // the notification is built empty.
        startForeground(7995394, new Notification());
        acquireWakeLock();
        // The connection may not exist yet, so it is awaited on its own thread and onCreate
        // returns at once.
        Thread connectThread = new Thread() {

            public void run() {
                // The loop polls every 200 ms until the connection exists and is connected, or the
                // service is destroyed. The listener and the chat callback are attached only once
                // after that.
                while (!isConnection && !isDestroyed) {
                    try {
                        Log.v(TAG, "-----------------------------------------");
                        // getConnection is called again on every pass, so a connection made after
                        // the service starts is picked up.
                        mXMPPConnection = ConnectionManager.getInstance()
                                .getConnection();
                        if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
                            startClient();
                            Log.v(TAG, "开启链接监听器！！！");
                            mXMPPConnection.addConnectionListener(xmppListener);
                            ValueUtils.getInstance().setServiceName(
                                    mXMPPConnection.getServiceName());
                            UserActionImpl.getInstance().setOnChatListener(
                                    new OnChatListener() {

                                        public void receiveChat(String data) {
                                            // onDestroy clears pt before this listener is removed.
                                            ProcessThread thread = pt;
                                            if (thread != null)
                                                thread.putRecv(data);
                                        }
                                    });
                            UserActionImpl.getInstance().receiveChat();
                            // Set last, so an exception in any step above leaves it false and the
                            // attach sequence is tried again on the next pass.
                            isConnection = true;
                        }
                        try {
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "addConnectionListener error:", e);
                    }
                }

            }
        };
        connectThread.start();
    }

    /**
     * 新消息提示音与振动提醒（3秒内只提醒一次）
     */
    private void show() {
        long sendTime = SharedPreferencesUtil.getInstance(this).getSharedLong("save_noti_sendtime");
        boolean isVoiceOn = SharedPreferencesUtil.getInstance(this).getSharedBoolean("SHAREDPREFERENCES_KEY_SETTING_VOICE");
        boolean isVibrateOn = SharedPreferencesUtil.getInstance(this).getSharedBoolean("SHAREDPREFERENCES_KEY_SETTING_SHOCK");
        // Example: the last alert is stored at 10,000 ms. A message at 12,500 ms (gap 2,500) gives
        // no alert and leaves the stamp unchanged, while one at 13,001 ms passes and stores
        // 13,001. The stamp is updated even when sound and vibration are then skipped.
        if (System.currentTimeMillis() - sendTime > 3000L) {
            SharedPreferencesUtil.getInstance(this).setSharedLong("save_noti_sendtime", System.currentTimeMillis());
            // No sound or vibration is given while IN_CHAT_TAG is set. Messages are also marked
            // unread only when that flag is set.
            if (!EPCCPApplication.IN_CHAT_TAG) {
                if (isVoiceOn) {
                    AudioManager audiomanage = (AudioManager) ChatService.this.getSystemService(Context.AUDIO_SERVICE);
                    int current = audiomanage.getStreamVolume(AudioManager.STREAM_RING);
                    // Sound plays only when the ring stream volume is non-zero. Vibration is
                    // checked on its own setting and lasts 500 ms.
                    if (current != 0) {
                        VoiceUtil.playNotifyRing(ChatService.this, R.raw.office);
                    }
                }

                if (isVibrateOn) {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(500L);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "ChatService onDestroy()");
        // isKick is reset on every destroy, and isDestroyed ends the connect thread's polling loop
        // if it is still waiting.
        isKick = false;
        isDestroyed = true;
        stopForeground(true);
        releaseWakeLock();
        // shutdownClient blocks until ProcessThread has ended and leaves pt null, so chat data
        // arriving before the listener is removed is ignored by the callback.
        shutdownClient();
        // Listener removal runs on a new thread, so onDestroy returns without waiting for it.
        Thread disconnectThread = new Thread() {

            @Override
            public void run() {
                try {
                    UserActionImpl.getInstance().removeChat();
                    if (mXMPPConnection != null)
                        mXMPPConnection.removeConnectionListener(xmppListener);
                } catch (Exception e) {
                    Log.e(TAG, "removeConnectionListener error:", e);
                }

            }
        };
        disconnectThread.start();
    }

    /**
     * Acquires a partial wake lock at most once: while mWakeLock is non-null, a call does nothing.
     */
    private void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * Releases the lock and clears the field so acquireWakeLock can take a new one; does nothing
     * when no lock is held.
     */
    private void releaseWakeLock() {

        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
