/*
 * Opens a per-user SQLite database through SQLiteOpenHelper and creates two tables in it, one for
 * user chat messages and one for push messages. The file name is the username, an underscore and a
 * fixed base name, so each account gets its own database file. onCreate builds both tables in a
 * new file. With DB_VERSION at 4, every onUpgrade call drops and rebuilds the user message table,
 * which discards its rows, and leaves the push message table as it is.
 */
package com.drarano.epccp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarano.epccp.db.bean.PushMessageDBInfo;
import com.drarano.epccp.util.LogUtils;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	// 用户消息数据库表常量
	public static final String TABLE_USER_MESSAGES = "MW_APP_USER_MESSAGES";
	public static final String TABLE_PUSH_MESSAGES = "MW_APP_PUSH_MESSAGES";
	private static final String DBNAME = "epccep_.db";
	
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, passing the
	 * stored version as oldVersion.
	 */
	public static final int DB_VERSION = 4;
	/**
	 * 创建数据库
	 * 数据库名称：用户名+"_"+epccep_.db
	 * 
	 * @param context
	 * @param username
	 */
	public DBOpenHelper(Context context,String username) {
		// For example, username "u1" gives the file "u1_epccep_.db"; the null argument selects the
		// default cursor factory.
		super(context,username+"_"+DBNAME, null, DB_VERSION);
		LogUtils.lizp("启用数据库："+username+DBNAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtils.lizp("创建表");
		createUserMessageTable(db);
		createPushMessageTable(db);
	}

	private void createUserMessageTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		// SERIAL_NUM is the primary key, so inserting a second row with the same serial fails
		// unless the insert names a conflict rule.
		sql.append("create table ").append(DBOpenHelper.TABLE_USER_MESSAGES).append(" ( ").append(
				"MSG_TYPE").append(" integer ,").append("MSG_CONTENT")
				.append(" text ,").append("SEND_TYPE").append(" integer ,").append(
						"PIC_PATH").append(" text ,").append("VOICE_PATH")
				.append(" text ,").append("SEND_TIME").append(" text ,").append(
						"VOICE_LEN").append(" integer ,").append("SERIAL_NUM")
				.append(" text  primary key ,").append("VOIDE_PIC").append(" text ,").append(
						"VOIDE_LEN").append(" integer , ").append("EM_TYPE")
				.append(" integer , ").append("HAVE_NAME").append(" text , ").append(
						"UREAD").append(" integer , ").append("SEND_STATE")
				.append(" integer ,  ").append("SEND_TO").append(" text , ").append(
						"SEND_TO_NAME").append(" text  ").append(" )");
		LogUtils.lizp("**********" + sql.toString());
		db.execSQL(sql.toString());
	}
	
	private void createPushMessageTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		// SERIAL is this table's primary key, and every column is text, so ids and validity values
		// are stored and compared as strings.
		sql.append("create table ").append(DBOpenHelper.TABLE_PUSH_MESSAGES).append(" ( ")
		.append(PushMessageDBInfo.Columns.ECODE).append(" text , ")
		.append(PushMessageDBInfo.Columns.SERIAL).append(" text  primary key  ,")
		.append(PushMessageDBInfo.Columns.ICODE).append(" text, ")
		.append("\"").append(PushMessageDBInfo.Columns.FROM).append("\" text , ")
		.append("\"").append(PushMessageDBInfo.Columns.TO).append("\" text , ")
		.append(PushMessageDBInfo.Columns.MSG_ID).append(" text , ")
		.append(PushMessageDBInfo.Columns.BODY).append(" text , ")
		.append(PushMessageDBInfo.Columns.VALIDITY).append(" text ")
		.append(" )");
		LogUtils.lizp("**********" + sql.toString());
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// For an upgrade from 3 to 4, the first test is false because newVersion is 4, and both
		// later tests are true. The user message table is therefore dropped and created twice, and
		// "if exists" lets the second drop succeed.
		if(newVersion <= 2){
			db.execSQL("drop table if exists  " + TABLE_USER_MESSAGES);
			db.execSQL("drop table if exists  " + TABLE_PUSH_MESSAGES);
			createUserMessageTable(db);
			createPushMessageTable(db);
		}
		if(oldVersion < 4){
			db.execSQL("drop table if exists  " + TABLE_USER_MESSAGES);
			createUserMessageTable(db);
		}
		if(oldVersion < 5){
			db.execSQL("drop table if exists  " + TABLE_USER_MESSAGES);
			createUserMessageTable(db);
		}
	}
}
