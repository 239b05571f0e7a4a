/*
 * Stores and reads push messages in MW_APP_PUSH_MESSAGES and user messages in
 * MW_APP_USER_MESSAGES, in a SQLite database opened per user. getInstance must run first, because
 * it creates the static DBOpenHelper that every data method uses; DestroyDBHelper clears it so the
 * next getInstance builds one for whoever is then connected. Every query and write method holds
 * the static _writeLock, so these calls run one at a time across threads, and each opens a
 * database from the helper and closes it before returning. SQL errors are caught and printed or
 * ignored, so callers get null, 0, false or nothing instead of an exception.
 */
package com.drarano.epccp.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.drarano.epccp.db.DBOpenHelper;
import com.drarano.epccp.db.bean.PushMessageDBInfo;
import com.drarano.epccp.util.LogUtils;
import com.drarano.epccp.vo.MsgInfo;
import com.drarano.epccphandle.handle.ConnectionManager;
import com.drarano.epccphandle.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 数据库功能操作
 * 
 */
public class DatabaseDao {
	/**
	 * Shared by all callers. It is null until getInstance runs and again after DestroyDBHelper;
	 * data methods called while it is null fail on the dereference.
	 */
	private static DBOpenHelper mDBHelper = null;

	/**
	 * Created eagerly, but DestroyDBHelper sets it back to null, which is why getInstance checks
	 * it again.
	 */
	private static DatabaseDao instance = new DatabaseDao();
	// 写锁，在进行数据库写操作时，进行同步
	private static final byte[] _writeLock = new byte[0];

	/**
	 * The context is used only when the helper is created; while a helper exists, later calls
	 * ignore their context and keep the database of the user read at creation time.
	 */
	public static synchronized DatabaseDao getInstance(Context context) {
		if (mDBHelper == null) {
			// If reading the connection or user throws, userid stays at this initial value and the
			// helper is still created with it.
			String userid = "";
			try {
				// Smack's parseName keeps the part of the address before '@', so "alice@host/res"
				// gives "alice".
				userid = StringUtils.parseName(ConnectionManager.getInstance().getConnection().getUser());
			} catch (Exception e) {
				System.err.println("创建数据库失败：" + e.getMessage());
			}
			mDBHelper = new DBOpenHelper(context, userid);
		}
		// Null only after DestroyDBHelper has run.
		if (instance == null) {
			instance = new DatabaseDao();
		}
		return instance;
	}

	private DatabaseDao() {
	}

	/**
	 * 销毁数据库
	 */
	public void DestroyDBHelper() {
		// Closes the helper and clears both statics, so the next getInstance re-reads the
		// connected user and creates a new helper.
		try {
			if (mDBHelper != null) {
				mDBHelper.close();
				mDBHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		instance = null;
		System.gc();
	}

	/**
	 * 插入公告信息
	 * 
	 * @param objs
	 */
	public void executeWritePushMessage(List<PushMessageDBInfo> objs) {
		// Inserts every item of the list inside one transaction under the lock. A row that breaks
		// a constraint is logged and skipped, and the loop goes on with the next item.
		SQLiteDatabase w_db = null;
		synchronized (_writeLock) {
			try {
				// A null list opens no database, so w_db stays null and the finally block does
				// nothing.
				if (objs != null) {
					w_db = mDBHelper.getWritableDatabase();
					w_db.beginTransaction();// 事务处理
					for (PushMessageDBInfo pushMessage : objs) {
						StringBuilder sql = new StringBuilder();
						// FROM and TO are SQL keywords, so they are quoted as column names.
						sql.append("insert into ").append("MW_APP_PUSH_MESSAGES").append("(")
								.append("SERIAL").append(",").append("ECODE")
								.append(",").append("ICODE").append(",")
								.append("\"FROM\"").append(",").append("\"TO\"")
								.append(",").append("MSG_ID").append(",")
								.append("BODY").append(",").append("VALIDITY")
								.append(")").append(" values(?,?,?,?,?,?,?,?)");
						try {
							// Values must follow the column list above: SERIAL, ECODE, ICODE,
							// FROM, TO, MSG_ID, BODY, VALIDITY.
							w_db.execSQL(sql.toString(), new Object[] {
									pushMessage.getSERIAL(),
									pushMessage.getECODE(),
									pushMessage.getICODE(),
									pushMessage.getFROM(),
									pushMessage.getTO(),
									pushMessage.getMSG_ID(),
									pushMessage.getBODY(), 
									pushMessage.getVALIDITY()});
						} catch (SQLiteConstraintException e) {
							// SQLite aborts only the failing statement, so the transaction stays
							// open for the remaining items.
							System.out.println("function:PushMessageDao$executeWritePushMessage--->已经存在记录：");
						}
					}
					w_db.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (w_db != null) {
					// Commits the batch once every item was tried; an SQL error before that rolls
					// it back.
					w_db.endTransaction();
					// The database is closed after each call; the next call opens it again through
					// the helper.
					w_db.close();
				}
			}
		}
	}

	/**
	 * 插入公告信息
	 * 
	 * @param pushMessage
	 */
	public void executeWritePushMessageInfo(PushMessageDBInfo pushMessage) {
		// Insert-or-update keyed on SERIAL: it tries an insert and, on a constraint violation,
		// rewrites the other five columns of the row with the same SERIAL. FROM and TO are not
		// written here. A null pushMessage throws NullPointerException, which the SQLException
		// catch does not stop, so the transaction ends without a commit.
		SQLiteDatabase w_db = null;
		synchronized (_writeLock) {
			try {
				w_db = mDBHelper.getWritableDatabase();
				w_db.beginTransaction();// 事务处理
				StringBuilder sql = new StringBuilder();
				sql.append("insert into ").append("MW_APP_PUSH_MESSAGES").append("(")
						.append("BODY").append("  ,")
						.append("ECODE").append("  ,")
						.append("ICODE").append("  ,")
						.append("MSG_ID").append("  ,")
						.append("SERIAL").append("  ,")
						.append("VALIDITY").append(")").append(" values(?,?,?,?,?,?)");
				try {
					// This order (BODY, ECODE, ICODE, MSG_ID, SERIAL, VALIDITY) follows this
					// method's column list, not the one in executeWritePushMessage.
					w_db.execSQL(sql.toString(),new Object[] {
							pushMessage.getBODY(), 
							pushMessage.getECODE(),
							pushMessage.getICODE(),
							pushMessage.getMSG_ID(),
							pushMessage.getSERIAL(),
							pushMessage.getVALIDITY()});
				} catch (SQLiteConstraintException e) {
					System.out.println("function:DatabaseDao$executeWritePushMessageInfo--->已经存在记录："+pushMessage.getSERIAL());
					System.err.println("内容："+pushMessage.getBODY());
					//更新语句
					StringBuffer updateSql = new StringBuffer();
					updateSql.append("update ").append("MW_APP_PUSH_MESSAGES")
					.append(" set ")
					.append("BODY").append(" =?  ,")
					.append("ECODE").append(" =?  ,")
					.append("ICODE").append(" =?  ,")
					.append("MSG_ID").append(" =?  ,")
					.append("VALIDITY").append(" =?  ")
					.append(" where ").append("SERIAL")
					.append(" = ? ");
					// The five SET values come first and SERIAL comes last, for the WHERE
					// placeholder.
					w_db.execSQL(updateSql.toString(), new Object[]{
							pushMessage.getBODY(),
							pushMessage.getECODE(),
							pushMessage.getICODE(),
							pushMessage.getMSG_ID(),
							pushMessage.getVALIDITY(),
							pushMessage.getSERIAL()});
					
				}
				// Commits whichever statement ran. An SQLException from the update skips this
				// line, so endTransaction rolls back.
				w_db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (w_db != null) {
					w_db.endTransaction();
					w_db.close();
				}
			}
		}
	}

	/**
	 * 查询公告信息列表
	 * 
	 * @param currPage 当前页数
	 * @param pageSize 每页条数
	 * @param isShowOverMsg false，包括有效期外的  true，有效期内的
	 * @return
	 */
	public List<PushMessageDBInfo> selectPushMessageInfoList(int currPage, int pageSize,Boolean isShowOverMsg) {
		// Returns one page of push messages, an empty list when the page has no rows, or null if
		// the query throws. A null isShowOverMsg throws NullPointerException on unboxing before
		// the lock is taken.
		List<PushMessageDBInfo> list = new ArrayList<PushMessageDBInfo>();
		// Example: currPage 3 and pageSize 20 give offset 40, which returns rows 41 to 60;
		// currPage 1 gives offset 0.
		int firstResult = (currPage - 1) * pageSize;
		int maxResult = pageSize;
		StringBuilder sql = new StringBuilder();
		sql.append("select  *   from   ").append("MW_APP_PUSH_MESSAGES");
		// The cutoff is System.currentTimeMillis() written into the SQL text, so VALIDITY is
		// compared with milliseconds since the epoch.
		if (isShowOverMsg) {
			sql.append(" where ").append("VALIDITY").append(" > ")
			.append(System.currentTimeMillis());
		}
		sql.append(" limit ?,?");
		// rawQuery takes its arguments only as strings, so the offset and count are passed as
		// text.
		String[] para = {
				String.valueOf(firstResult),
				String.valueOf(maxResult) };
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Reads also take the write lock, so they wait for any write in progress and for each
		// other.
		synchronized (_writeLock) {
			try {
				db = mDBHelper.getReadableDatabase();
				cursor = db.rawQuery(sql.toString(), para);
				while (cursor.moveToNext()) {
					PushMessageDBInfo pushMessageInfo = new PushMessageDBInfo();
					// Columns are found by name, so their order in the table does not matter. FROM
					// and TO are not copied into the result.
					pushMessageInfo.setBODY(cursor.getString(cursor.getColumnIndex("BODY")));
					pushMessageInfo.setECODE(cursor.getString(cursor.getColumnIndex("ECODE")));
					pushMessageInfo.setICODE(cursor.getString(cursor.getColumnIndex("ICODE")));
					pushMessageInfo.setMSG_ID(cursor.getString(cursor.getColumnIndex("MSG_ID")));
					pushMessageInfo.setSERIAL(cursor.getString(cursor.getColumnIndex("SERIAL")));
					pushMessageInfo.setVALIDITY(cursor.getString(cursor.getColumnIndex("VALIDITY")));
					list.add(pushMessageInfo);
				}
				// The finally block still closes the cursor and database before the list reaches
				// the caller.
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		// Reached only after an exception, so callers must treat null apart from an empty page.
		return null;
	}
	
	/**
	 * 查询公告信息条数
	 * 
	 * @return
	 */
	public int getPushMessageInfoCount() {
		// Any exception is swallowed without logging and 0 is returned, which looks the same as an
		// empty table.
		int totalNum = 0;
		SQLiteDatabase db = null;
		Cursor c = null;
		synchronized (_writeLock) {
			try {
				db = mDBHelper.getWritableDatabase();
				StringBuilder sql = new StringBuilder();
				sql.append("select count (*)   ").append("from   ").append("MW_APP_PUSH_MESSAGES")
				.append("  ");
				c = db.rawQuery(sql.toString(), new String[] {});
				// count(*) always yields exactly one row, so moveToFirst fails only if the query
				// failed.
				if (c.moveToFirst()) {
					totalNum = c.getInt(0);
				}
			} catch (Exception e) {
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return totalNum;
		}
	}
	
	/**
	 * 插入消息
	 * 
	 * @param msgInfo
	 */
	public Boolean executeWriteMsgInfo(MsgInfo msgInfo) {
		// Returns true only when a new row was inserted. A constraint violation, such as a
		// repeated serial, returns false after committing an empty transaction, and any other
		// SQLException also returns false.
		SQLiteDatabase w_db = null;
		synchronized (_writeLock) {
			try {
				w_db = mDBHelper.getWritableDatabase();
				w_db.beginTransaction();// 事务处理
				StringBuilder sql = new StringBuilder();
				// Sixteen columns match sixteen placeholders and the sixteen values below; adding
				// a column means changing all three together.
				sql.append("insert into ").append("MW_APP_USER_MESSAGES").append("(")
						.append("MSG_TYPE").append("  ,")
						.append("MSG_CONTENT").append("  ,")
						.append("SEND_TYPE").append("  ,")
						.append("PIC_PATH").append("  ,")
						.append("VOICE_PATH").append("  ,")
						.append("SEND_TIME").append("  ,")
						.append("VOICE_LEN").append("  ,")
						.append("SERIAL_NUM").append("  ,")
						.append("VOIDE_PIC").append("  ,")
						.append("VOIDE_LEN").append(" ,")
						.append("EM_TYPE").append(" ,")
						.append("HAVE_NAME").append(" ,")
						.append("UREAD").append(" ,")
						.append("SEND_STATE").append(" , ")
						.append("SEND_TO").append(" , ")
						.append("SEND_TO_NAME").append("  ")
	                    .append(")").append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				try {
					// The values must stay in column order. HAVE_NAME comes from the current user
					// name, and SEND_STATE is always 1 on insert.
					w_db.execSQL(sql.toString(), new Object[] {
							msgInfo.getMsgType(),
							msgInfo.getMsgContent(),
							msgInfo.getSendType(), 
							msgInfo.getPicPath(),
							msgInfo.getVoicePath(), 
							msgInfo.getSendTime(), 
							msgInfo.getVoiceLen(),
							msgInfo.getSerialNum(), 
							msgInfo.getVoidePic(), 
							msgInfo.getVoideLen(), 
							msgInfo.getEmtype(),
							ValueUtils.getInstance().getUsername(),
							msgInfo.getUnRead(),
							1,
							msgInfo.getSendTo(),
							msgInfo.getSendToName()});
					// The return value is fixed here, but the commit itself happens in
					// endTransaction in the finally block.
					w_db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
					return true;
				} catch (SQLiteConstraintException e1) {
					// Nothing was written, so marking success only lets endTransaction finish
					// without a rollback; control then falls through to return false.
					w_db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
					System.out.println("function:DatabaseDao$executeWriteMsgInfo--->已经存在记录："+msgInfo.getSerialNum());
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (w_db != null) {
					w_db.endTransaction();
					w_db.close();
				}
			}
			// Reached only after the constraint-violation case.
			return false;
		}
	}
	
	/**
	 * 设置已读
	 */
	public void updateMsgInfoToRead() {
		// Sets UREAD to 1 on every user message, with no WHERE clause and no transaction. Errors
		// are printed and the method returns normally.
		SQLiteDatabase w_db = null;
		synchronized (_writeLock) {
			try {
				w_db = mDBHelper.getWritableDatabase();
				StringBuilder sql = new StringBuilder();
				sql.append("update    ").append("MW_APP_USER_MESSAGES")
				    .append("  set ").append("UREAD").append("= 1");
				w_db.execSQL(sql.toString(), new Object[]{});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (w_db != null) {
					w_db.close();
				}
			}
		}
	}
	
	/**
	 * 查询未读消息条数
	 * 
	 * @return
	 */
	public int getUnReadMsgInfoCount() {
		// Counts rows with UREAD = 0, which updateMsgInfoToRead brings to 0. Errors are ignored
		// silently and give 0.
		int totalNum = 0;
		SQLiteDatabase db = null;
		Cursor c = null;
		synchronized (_writeLock) {
			try {
				db = mDBHelper.getWritableDatabase();
				StringBuilder sql = new StringBuilder();
				sql.append("select count (*)   ").append("from   ").append("MW_APP_USER_MESSAGES").append(" where ")
				.append("UREAD").append(" = 0").append("  ");
				c = db.rawQuery(sql.toString(), new String[] {});
				if (c.moveToFirst()) {
					totalNum = c.getInt(0);
				}
			} catch (Exception e) {
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return totalNum;
		}
	}
	
	/**
	 * 查询消息条数
	 * 
	 * @return
	 */
	public int getMsgInfoCount() {
		// Counts all user messages, read or unread; errors give 0 without logging.
		int totalNum = 0;
		SQLiteDatabase db = null;
		Cursor c = null;
		synchronized (_writeLock) {
			try {
				db = mDBHelper.getWritableDatabase();
				StringBuilder sql = new StringBuilder();
				sql.append("select count (*)   ").append("from   ").append("MW_APP_USER_MESSAGES")
				.append("  ");
				c = db.rawQuery(sql.toString(), new String[] {});
				if (c.moveToFirst()) {
					totalNum = c.getInt(0);
				}
			} catch (Exception e) {
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return totalNum;
		}
	}
	
	/**
	 * 查询消息信息列表
	 * 
	 * @param currPage 当前页数
	 * @param pageSize 每页条数
	 * @return
	 */
	public List<MsgInfo> selectMsgInfoList(int currPage, int pageSize) {
		// Returns one page of user messages ordered oldest SEND_TIME first, an empty list past the
		// end, or null if the query throws. Example: currPage 2 and pageSize 10 give offset 10,
		// the 11th to 20th earliest messages.
		List<MsgInfo> list = new ArrayList<MsgInfo>();
		int firstResult = (currPage - 1) * pageSize;
		int maxResult = pageSize;
		StringBuilder sql = new StringBuilder();
		sql.append("select  *   from   ").append("MW_APP_USER_MESSAGES").append(" order by  ").append("SEND_TIME")
		.append("  ").append("asc ").append(" limit ?,?");
		
		String[] para = {String.valueOf(firstResult),String.valueOf(maxResult) };
		SQLiteDatabase db = null;
		Cursor cursor = null;
		synchronized (_writeLock) {
			try {
				db = mDBHelper.getReadableDatabase();
				cursor = db.rawQuery(sql.toString(), para);
				while (cursor.moveToNext()) {
					MsgInfo msgInfo = new MsgInfo();
					// HAVE_NAME is stored on insert but is not copied back into MsgInfo here.
					msgInfo.setMsgType(cursor.getInt(cursor.getColumnIndex("MSG_TYPE")));
					msgInfo.setMsgContent(cursor.getString(cursor.getColumnIndex("MSG_CONTENT")));
					msgInfo.setPicPath(cursor.getString(cursor.getColumnIndex("PIC_PATH")));
					msgInfo.setSerialNum(cursor.getString(cursor.getColumnIndex("SERIAL_NUM")));
					msgInfo.setSendTime(cursor.getString(cursor.getColumnIndex("SEND_TIME")));
					msgInfo.setSendType(cursor.getInt(cursor.getColumnIndex("SEND_TYPE")));
					msgInfo.setVoiceLen(cursor.getInt(cursor.getColumnIndex("VOICE_LEN")));
					msgInfo.setVoicePath(cursor.getString(cursor.getColumnIndex("VOICE_PATH")));
					msgInfo.setVoideLen(cursor.getInt(cursor.getColumnIndex("VOIDE_LEN")));
					msgInfo.setVoidePic(cursor.getString(cursor.getColumnIndex("VOIDE_PIC")));
					msgInfo.setEmtype(cursor.getInt(cursor.getColumnIndex("EM_TYPE")));
					msgInfo.setUnRead(cursor.getInt(cursor.getColumnIndex("UREAD")));
					msgInfo.setSendState(cursor.getInt(cursor.getColumnIndex("SEND_STATE")));
					msgInfo.setSendTo(cursor.getString(cursor.getColumnIndex("SEND_TO")));
					msgInfo.setSendToName(cursor.getString(cursor.getColumnIndex("SEND_TO_NAME")));
					list.add(msgInfo);
				}
				// The cursor and database are closed in finally before the list is returned.
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		// Reached only after an exception; null here is distinct from an empty page.
		return null;
	}
	
	/**
	 * 修改消息内容
	 * @param serialNum
	 * @param msgContent
	 */
	public void updateMsgContent(String serialNum,String msgContent) {
		// Replaces MSG_CONTENT on every row whose SERIAL_NUM matches; no match leaves the table
		// unchanged. The log shows the SQL with placeholders, not the bound values.
		SQLiteDatabase w_db = null;
		synchronized (_writeLock) {
			try {
				StringBuilder sql = new StringBuilder();
				w_db = mDBHelper.getWritableDatabase();
				sql.append(" update ").append("MW_APP_USER_MESSAGES")
				    .append(" set ").append("MSG_CONTENT")
					.append(" = ? where ").append("SERIAL_NUM").append(" = ? ").append(";");
				// The order must match the placeholders: new content first, then the serial in the
				// WHERE clause.
				String[] para = {msgContent, serialNum};
				w_db.execSQL(sql.toString(), para);
				LogUtils.lizp("************************修改内容："+sql.toString());
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (w_db != null) {
					w_db.close();
				}
			}
		}
	}
	
	/**
	 * 修改消息发送状态
	 */
	public void updateSendState(String serialNum,int sendState) {
		// Changes SEND_STATE for the matching serial; executeWriteMsgInfo always inserts it as 1,
		// and this method is how it changes. The state is bound as a string.
		SQLiteDatabase w_db = null;
		synchronized (_writeLock) {
			try {
				StringBuilder sql = new StringBuilder();
				w_db = mDBHelper.getWritableDatabase();
				sql.append(" update ").append("MW_APP_USER_MESSAGES")
				    .append(" set ").append("SEND_STATE")
					.append(" = ? where ").append("SERIAL_NUM").append(" = ? ").append(";");
				String[] para = {String.valueOf(sendState), serialNum};
				w_db.execSQL(sql.toString(), para);
				LogUtils.lizp("************************消息发送状态："+sql.toString());
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (w_db != null) {
					w_db.close();
				}
			}
		}
	}
	
	/**
	 * 根据serial删除消息
	 * @param serialNum
	 */
	public void deleteMsgInfoBySerial(String serialNum) {
		// Deletes the user messages with the given serial. Failures are not logged, and the
		// database is closed in both the catch and the finally blocks.
		SQLiteDatabase db = null;
		synchronized (_writeLock) {
			try {
				db = mDBHelper.getWritableDatabase();
				StringBuilder sql = new StringBuilder();
				sql.append("delete from   ").append("MW_APP_USER_MESSAGES").append(" where ")
				.append("SERIAL_NUM").append(" =?");
				db.execSQL(sql.toString(), new String[]{serialNum});
				db.close();
			} catch (Exception e) {
				if (db != null) {
					db.close();
				}
			} finally{
				if (db != null) {
					db.close();
				}
			}
		}
	}
	
	/**
	 * 删除全部消息
	 */
	public void deleteMsgInfo() {
		// Empties MW_APP_USER_MESSAGES; push messages are untouched. The statement is fixed, so it
		// is built before the lock is taken.
		SQLiteDatabase db = null;
		StringBuilder delSql = new StringBuilder();
		delSql.append("delete from ").append("MW_APP_USER_MESSAGES");
		synchronized (_writeLock) {
			try {
				db = mDBHelper.getReadableDatabase();
				db.execSQL(delSql.toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
}
