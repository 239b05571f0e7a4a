/*
 * Sets up process-wide state when the app starts and keeps it in static fields that other code
 * reads. onCreate hands the context to helper singletons, loads the XML configuration and lets
 * saved preferences override company code, server IP and port, then prepares faces and the
 * expression fetcher and records the screen size. Every activity created afterwards is tracked
 * through lifecycle callbacks, so finishAll can close them together. A service is started and a
 * receiver is registered for the once-a-minute time tick.
 */
package com.drarano.epccp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.drarano.epccp.caching.expression.ExpressionCache;
import com.drarano.epccp.caching.expression.ExpressionFetcher;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.handler.UICore;
import com.drarano.epccp.receiver.DaemonReceiver;
import com.drarano.epccp.service.InitializeService;
import com.drarano.epccp.util.ImUtils;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.Utils;
import com.drarano.epccp.util.WebXmlService;
import com.drarano.epccp.vo.FaceInfo;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.util.ValueUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：启动时初始化配置、表情与后台服务，并记录打开的界面以便一起关闭
 */
public class EPCCPApplication extends Application {

	private static EPCCPApplication sInstance;

	/** 聊天界面是否在前台 */
	public static boolean IN_CHAT_TAG = false;
	public static List<FaceInfo> FACE_LIST = new ArrayList<FaceInfo>();
	/** 表情代码 → 图片资源 */
	public static Map<String, Integer> FACE_MAP = new HashMap<String, Integer>();
	public static Map<String, String> FACE_NAME_MAP_ZW_TO_EN = new HashMap<String, String>();
	public static Map<String, String> FACE_NAME_MAP_EN_TO_ZN = new HashMap<String, String>();
	/** 表情代码、中文表情名的正则(以 | 连接) */
	public static String FACE_ZHENGZE_EN = "";
	public static String FACE_ZHENGZE_ZW = "";
	/**
	 * Created in onCreate; its processBitmap turns a face code into a bitmap through FACE_MAP and
	 * returns null for a code the map lacks.
	 */
	public static ExpressionFetcher mExpressionFetcher;

	/**
	 * Activities alive right now: each is added on create and removed on destroy by the callbacks
	 * registered in onCreate.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();
	private int widthPixels;
	private int heightPixels;

	public static EPCCPApplication getsInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that code run later in this method can already reach the instance through
		// getsInstance.
		sInstance = this;
		ValueUtils.getInstance().setContext(this);
		Utils.getInstance().setContext(this);
		UICore.getInstance().setContext(this);

		// Kept ahead of the preference overrides so that those are applied last.
		WebXmlService.parseXml();
		// 用户在设置界面改过的企业编码、服务器地址与端口优先于 web_config.xml
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
		String companyCode = sp.getSharedString(Constant.SHAREDPREFERENCES_KEY_COMPANYCODE);
		if (Utils.isNotNull(companyCode)) {
			HandleStaticValue.COMPANY_CODE = companyCode;
		}
		String ip = sp.getSharedString(Constant.SHAREDPREFERENCES_KEY_SERVER_IP);
		if (Utils.isNotNull(ip)) {
			HandleStaticValue.SERVER_IP = ip;
		}
		int port = sp.getSharedInt(Constant.SHAREDPREFERENCES_KEY_SERVER_PORT);
		// A stored 0 counts as no saved port and keeps the configured one.
		if (port != 0) {
			HandleStaticValue.SERVER_PORT = port;
		}

		ImUtils.getFace(this);
		mExpressionFetcher = new ExpressionFetcher(this);
		mExpressionFetcher.setLoadingImage(R.drawable.add_default);
		// The disk cache lives in an "expression" folder of the app cache directory; the memory
		// cache gets a sixteenth of the maximum heap, in kilobytes.
		mExpressionFetcher.addImageCache(new ExpressionCache.ImageCacheParams(this, "expression"));

		DisplayMetrics dm = getResources().getDisplayMetrics();
		widthPixels = dm.widthPixels;
		// Measured once here; the getters below keep returning these values even if the display
		// changes later.
		heightPixels = dm.heightPixels;

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});

		startService(new Intent(this, InitializeService.class));
		// ACTION_TIME_TICK is sent once a minute and only reaches receivers registered in code,
		// not in the manifest.
		registerReceiver(new DaemonReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	/**
	 * 关闭所有打开的界面(包括主界面)
	 */
	public void finishAll() {
		// Loops over a copy so that entries removed by onActivityDestroyed cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	public int getWidthPixels() {
		return widthPixels;
	}

	public int getHeightPixels() {
		return heightPixels;
	}

}
