/*
 * Keeps one shared instance holding the app Context, a lazily fetched ConnectivityManager and a
 * home handler. Its static eventTask helpers run a BasicUIEvent command through a CommandTaskEvent
 * with a loading text. setContext must come before the context-based methods. quitapp drops the
 * instance and its state and cancels the last started task.
 */
package com.drarano.epccp.handler;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;

import com.drarano.epccp.ParentFragment;
import com.drarano.epccp.ParentFragmentActivity;
import com.drarano.epccp.event.BasicUIEvent;
import com.drarano.epccp.event.CommandTaskEvent;

public class UICore  {
	private Context context;
	private Handler homeHandler;
	private static UICore ins = new UICore(); 
	private ConnectivityManager conMgr=null;

	/**
	 * After quitapp sets ins to null, the next call builds a fresh instance with no context.
	 */
	public static UICore getInstance() {
		if (ins == null)
			ins = new UICore();
		return ins;
	}

	public void setHomeHandler(Handler handler) {
		homeHandler = handler;
	}

	public void cancelInBackground() {
		if(context==null){
		}
	}

	public ConnectivityManager getConnectivityManager() {
		return conMgr;
	}

	/**
	 * Returns null until setContext has run. The manager is fetched once and reused, so
	 * getConnectivityManager returns null until this has run.
	 */
	public NetworkInfo getNetWorkInfo() {
		if (conMgr == null) {
			if (context == null) {
				return null;
			}
			conMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return conMgr.getActiveNetworkInfo();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 发送一个广播
	 * 
	 * @param intent
	 * 
	 */
	public void sendBroadcast(Intent intent) {
		context.sendBroadcast(intent);
	}

	/** 触觉反馈，目前不做任何处理 */
	public static void hapticFeedback(View view) {
	}

	public SQLiteDatabase openOrCreateDatabase(String name,int mode,SQLiteDatabase.CursorFactory factory) {
		return context.openOrCreateDatabase(name, mode, factory);
	}

	// ///-实现各种事件
	private static CommandTaskEvent commandTask;

	public static void eventTask(BasicUIEvent basicUIEvent,ParentFragmentActivity parentActivity,int commandId,String tips,Object obj) {
		try {
			commandTask=new CommandTaskEvent(basicUIEvent, parentActivity, tips);
			// The command id goes as text, and CommandTaskEvent parses it back: commandId 7
			// travels as "7". If starting throws, the host's dialog is closed.
			commandTask.execute( "" + commandId ,obj); 
		} catch (Exception e) {
			e.printStackTrace(); 
			parentActivity.destroyDialog();
		}
	}
	public static void eventTask(BasicUIEvent basicUIEvent,ParentFragmentActivity parentActivity,int commandId,int tips,Object obj) {
		try { 
			// The resource text is cast to String. Text that is not a plain String fails the cast
			// and goes to the catch.
			commandTask=new CommandTaskEvent(basicUIEvent, parentActivity, 
					(String) parentActivity.getResources().getText(tips) );
			commandTask.execute( "" + commandId ,obj); 
		} catch (Exception e) {
			e.printStackTrace(); 
			parentActivity.destroyDialog();
		}
	}
 
	public static void eventTask(BasicUIEvent basicUIEvent,ParentFragment parentFragment,int commandId,String tips,Object obj) {
		try {
			commandTask=new CommandTaskEvent(basicUIEvent, parentFragment, tips);
			commandTask.execute( "" + commandId ,obj); 
		} catch (Exception e) {
			e.printStackTrace(); 
			parentFragment.destroyDialog();
		}
	}
	/**parentfragment为空时将报错误*/
	public static void eventTask(BasicUIEvent basicUIEvent,ParentFragment parentFragment,int commandId,int tips,Object obj) {
		try { 
		commandTask=new CommandTaskEvent(basicUIEvent, parentFragment, (String) parentFragment.getResources().getText(tips) );
		commandTask.execute( "" + commandId ,obj); 
		} catch (Exception e) {
			e.printStackTrace(); 
			parentFragment.destroyDialog();
		}
	}

	public void quitapp() {
		cancelInBackground();
		ins = null;
		context=null;
		homeHandler=null;
		conMgr=null;
		if (commandTask != null) {
			if(!commandTask.isCancelled()) commandTask.cancel(true); //如果有wait.则释放掉
			commandTask = null;
		}
		
	}
	public static CommandTaskEvent getCommandTaskEvent() {
		return commandTask;
	}
}
