/*
 * Keeps a background heartbeat running for the XMPP connection. Once a minute, while the shared
 * isRun flag is set, the thread checks the network and sends a packet over the connection. If that
 * send throws, it stops ChatService, closes the connection, waits two seconds and starts
 * ChatService again. start creates the thread only when the flag is clear, and the thread reads
 * that flag as its loop condition. shutdown clears the flag and keeps interrupting until the
 * thread has ended. A handler that reacts to message 4 logs the user out and returns to the login
 * screen.
 */
package com.drarano.epccp.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.drarano.epccp.EPCCPApplication;
import com.drarano.epccp.ui.LoginActivity;
import com.drarano.epccp.util.LogUtils;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.ToastUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccphandle.handle.ConnectionManager;
import com.drarano.epccphandle.util.ValueUtils;

import java.io.ByteArrayInputStream;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;

/**
 * 心跳处理
 */
public class HeartbeatManager {

  private final static String TAG = HeartbeatManager.class.getSimpleName();
  /**
   * Created eagerly, so every caller shares this one flag and at most one heartbeat thread.
   */
  private static final HeartbeatManager _instance = new HeartbeatManager();
  private boolean isRun = false;// 该start 原子操作 ， 保证只有第一个start的线程有效。 后面的线程忽略
  /**
   * Set by start and nulled by shutdown once the thread has died; start decides by isRun alone,
   * not by this field.
   */
  private HeartbeatThread heartbeatThread;

  public static HeartbeatManager getInstance() {
    return _instance;
  }

  // 启动心跳
  public synchronized void start(String username, String password) {
    try {
      // When the flag is already set, for example on a repeated onStartCommand, the new username
      // and password are dropped and the running thread keeps its own.
      if (!isRun) {
        this.isRun = true;
        heartbeatThread =
            new HeartbeatThread(username, password);
        Log.d(TAG, "heartbeat thread start");
      } else {
        Log.w(TAG, "heartbeat thread is already started");
      }
    } catch (Exception e) {
      Log.e(TAG, "start error:", e);
    }

  }

  // 关闭心跳
  public synchronized void shutdown() {
    try {
      Log.w(TAG, "begin to shutdown heartbeat thread");
      // The flag is cleared before interrupting, so a thread woken from sleep sees isRun false at
      // the loop check and exits without sending.
      isRun = false;
      if (heartbeatThread != null) {
        // This blocks the caller until the thread has really finished its current step, such as a
        // pending send or service restart, re-interrupting every 10 ms.
        while (heartbeatThread.isAlive()) {
          heartbeatThread.interrupt();
          Thread.sleep(10);
        }
        heartbeatThread = null;
      }
      Log.w(TAG, "Shutdown heartbeat thread finish");
    } catch (Exception e) {
      Log.e(TAG, "shutdown error:", e);
    }

  }

  /**
   * heartbeat thread
   */
  private class HeartbeatThread extends Thread {
    private String username = "";
    private String password = "";
    private String user = "";
    private String serviceName = "";

    /**
     * The constructor starts the thread itself, so it is already running before start assigns it
     * to heartbeatThread.
     */
    public HeartbeatThread(String username, String password) {
      this.setName("HeartbeatThread");
      this.username = username;
      this.password = password;
      this.start();
    }

    public void run() {
      Log.d(TAG, "HeartbeatThread thread started");
      // Each pass sleeps first, so the first heartbeat goes out about 60 seconds after start, then
      // one every minute plus the time a send or restart takes.
      while (isRun) {
        try {
          LogUtils.yejh("<<<<<<<<<<<<<<<< 60秒检查连接 >>>>>>>>>>>>>>>>>>");
          try {
            Thread.sleep(1000 * 60);
          } catch (InterruptedException e) {
            e.printStackTrace();
            // Only shutdown interrupts: the loop's isRun check ends the thread, with no heartbeat.
            continue;
          }
          // With no network nothing is sent and no reconnect is tried; the loop just waits for the
          // next minute.
          if (!Utils.isNetworkConnected(Utils.getInstance().getContext())) {
            LogUtils.yejh("<<<<<<<<<<<<<<<< 无网络  >>>>>>>>>>>>>>>>>>");
          } else {
            LogUtils.yejh("<<<<<<<<<<<<<<<< 网络可用！！！！  >>>>>>>>>>>>>>>>>>");
            try {
              LogUtils.lizp("心跳0000***********/***************");
              // The anonymous packet serializes to a single space, so only whitespace is written
              // to the XMPP stream, keeping it active without sending a stanza.
              ConnectionManager.getInstance().getConnection().sendPacket(new Packet() {

                @Override
                public String toXML() {
                  return " ";
                }
              });
            } catch (Exception e) {
              // Any exception here, from getConnection or from sendPacket, is treated as a dropped
              // link.
              LogUtils.lizp("心跳发送失败，进行重练");
              //连接断开,停止service,重新连接
              try {
                // The order is: stop ChatService, close the connection, pause 2 seconds, then
                // start ChatService again, so the restart begins only after the old connection is
                // torn down.
                Utils.getInstance().getContext()
                    .stopService(new Intent(Utils.getInstance().getContext(), ChatService.class));
                ConnectionManager.getInstance().closeConnection();
                try {
                  sleep(2000);
                } catch (InterruptedException e1) {
                  e1.printStackTrace();
                  // Shut down while waiting: ChatService is not started again.
                  continue;
                }
                Utils.getInstance().getContext()
                    .startService(new Intent(Utils.getInstance().getContext(), ChatService.class));
              } catch (Exception e1) {
                e1.printStackTrace();
              }
            }
          }
        } catch (Exception e) {
          // This outer catch keeps the loop alive on unexpected errors; only a cleared isRun ends
          // the thread.
          Log.e(TAG, "request ping error:", e);
        }
      }
    }

    /**
     * Walks the whole document and, for each iq start tag, stores its from attribute in
     * serviceName and its to attribute in user; a later iq overwrites an earlier one. A parse
     * error is printed and leaves both fields as they were.
     */
    private void parserResultXML(String resultStr) {
      try {
        XmlPullParser xmlParser = Xml.newPullParser();
        xmlParser.setInput(
            new ByteArrayInputStream(resultStr.getBytes("UTF-8")),
            "UTF-8");
        int event_type = xmlParser.getEventType();
        while (event_type != XmlPullParser.END_DOCUMENT) {
          switch (event_type) {
            case XmlPullParser.START_DOCUMENT:
              break;
            case XmlPullParser.START_TAG:
              if ("iq".equals(xmlParser.getName())) {
                serviceName = xmlParser.getAttributeValue("",
                    "from");
                user = xmlParser.getAttributeValue("", "to");
              }
              break;
            case XmlPullParser.END_TAG:
              break;
          }
          event_type = xmlParser.next();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Returns the code attribute of the first error element, null if that element has no code
     * attribute, or the empty string when no error element is found or parsing fails.
     */
    private String parserErrorXML(String resultStr) {
      try {
        XmlPullParser xmlParser = Xml.newPullParser();
        xmlParser.setInput(
            new ByteArrayInputStream(resultStr.getBytes("UTF-8")),
            "UTF-8");
        int event_type = xmlParser.getEventType();
        while (event_type != XmlPullParser.END_DOCUMENT) {
          switch (event_type) {
            case XmlPullParser.START_DOCUMENT:
              break;
            case XmlPullParser.START_TAG:
              if ("error".equals(xmlParser.getName())) {
                return xmlParser.getAttributeValue("",
                    "code");
              }
              break;
            case XmlPullParser.END_TAG:
              break;
          }
          event_type = xmlParser.next();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return "";
    }
  }

  // ----------------------------------------------------------------------------------------------------------------------
  // get | set |
  public boolean isRun() {
    return isRun;
  }

  /**
   * Setting false stops the loop at its next check without an interrupt and keeps the thread
   * reference. Setting true while no thread runs makes later start calls skip creating one.
   */
  public void setRun(boolean isRun) {
    this.isRun = isRun;
  }

  /**
   * The no-argument Handler binds to the Looper of the thread that first loads this class, so that
   * thread needs a Looper when the singleton is built.
   */
  private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Message 4 does a full logout. It stops the heartbeat and both services, clears the
        // stored credentials, resets the saved tab to 0, closes all activities and opens
        // LoginActivity. Then it closes the connection and shows a toast.
        case 4:// 密码被异常修改，退出登录
          shutdown();
          Utils.getInstance().getContext().stopService(new Intent(Utils.getInstance().getContext(), HeartbeatService.class));
          Utils.getInstance().getContext().stopService(new Intent(Utils.getInstance().getContext(), ChatService.class));
          ValueUtils.getInstance().setUsername("");
          ValueUtils.getInstance().setPassword("");
          ValueUtils.getInstance().setLogined(false);
          SharedPreferencesUtil.getInstance(Utils.getInstance().getContext()).setSharedInt(
              "DEFAULT_CURRENT_TAB", 0);
          EPCCPApplication.getsInstance().finishAll();
          Intent intent = new Intent(Utils.getInstance().getContext(), LoginActivity.class);
          // Starting an activity from a context that is not an Activity requires
          // FLAG_ACTIVITY_NEW_TASK.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          Utils.getInstance().getContext().startActivity(intent);
          ConnectionManager.getInstance().closeConnection();
          ToastUtil.showTextToast(Utils.getInstance().getContext(), "密码被异常修改");
          break;
      }
    };
  };
}
