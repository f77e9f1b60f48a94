/*
 * Stores and reads dynamic messages in a local SQLite table opened through MsgHelper, and ties
 * every row to the current GlobalUserInfo.USERID through the loginID column. Each method opens a
 * database from the helper, keeps it in the shared db field, runs one insert, delete or query and
 * closes it before returning. getUnReadNum is built on getAll, and getOneDyn runs the same
 * row-to-bean mapping for a single msgID.
 */
package org.teldanix.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.teldanix.bean.msg.DynamicMsg;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.DynamMsgDao;
import org.teldanix.db.MsgHelper;
import org.teldanix.utils.WtLog;

/*-------------------------------------------------------
 * 内容：DynamMsgDao数据库接口实现类
 *--------------------------------------------------------*/

public class DynamMsgDaoImpl implements DynamMsgDao {
	/**
	 * Created once per DAO instance and reused by every call to open the database.
	 */
	private MsgHelper msgHelper;
	/**
	 * Reassigned at the start of each method and closed before it returns, so between calls it
	 * refers to a closed handle.
	 */
	private SQLiteDatabase db;
	private static final String TAG = "DynamMsgDaoImpl";

	public DynamMsgDaoImpl(Context context) {
		msgHelper = new MsgHelper(context);
	}

	@Override
	public void insert(DynamicMsg msg) {
		// loginID comes from the logged-in user at insert time, not from the message itself.
		db = msgHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", msg.getdynamicID());
		values.put("msgID", msg.getMsgID());
		values.put("msgTitle", msg.getMsgTitle());
		values.put("date", msg.getDate());
		values.put("msgAuthorLoginID", msg.getMsgAuthorLoginID());
		values.put("type", msg.getType());
		values.put("photo", msg.getPhoto());
		values.put("isRead", msg.getIsRead());
		values.put("loginID", GlobalUserInfo.USERID);
		db.insert("DynamicMsg", null, values);// 数据库的表名和表中的对应行的数据
		db.close();
	}

	@Override
	public void insertAll(ArrayList arrayMsg) {
		// One handle serves the whole list, and rows are inserted one by one without a surrounding
		// transaction. An empty list opens and closes the database without writing anything, and
		// any element that is not a DynamicMsg throws ClassCastException.
		db = msgHelper.getWritableDatabase();
		for (int i = 0; i < arrayMsg.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("id", ((DynamicMsg) arrayMsg.get(i)).getdynamicID());
			values.put("msgID", ((DynamicMsg) arrayMsg.get(i)).getMsgID());
			values.put("msgTitle",
					((DynamicMsg) arrayMsg.get(i)).getMsgTitle());
			values.put("date", ((DynamicMsg) arrayMsg.get(i)).getDate());
			values.put("msgAuthorLoginID",
					((DynamicMsg) arrayMsg.get(i)).getMsgAuthorLoginID());
			values.put("type", ((DynamicMsg) arrayMsg.get(i)).getType());
			values.put("photo", ((DynamicMsg) arrayMsg.get(i)).getPhoto());
			values.put("isRead", ((DynamicMsg) arrayMsg.get(i)).getIsRead());
			WtLog.d(TAG,
					"isRead: " + ((DynamicMsg) arrayMsg.get(i)).getIsRead());
			values.put("loginID", GlobalUserInfo.USERID);
			db.insert("DynamicMsg", null, values);// 数据库的表名和表中的对应行的数据
		}
		db.close();
	}

	@Override
	public void del(DynamicMsg msg) {
		// A null message returns at once without opening the database.
		if (msg != null) {
			db = msgHelper.getWritableDatabase();
			// SQLite matches table names without regard to case, so "dynamicMsg" names the same
			// table the inserts write to as "DynamicMsg". Only rows matching both the current user
			// and msgID are removed.
			db.delete("dynamicMsg", "loginID=? and msgID=?", new String[] {
					GlobalUserInfo.USERID, msg.getMsgID() });
			db.close();
		}
	}

	@Override
	public void delAll() {
		db = msgHelper.getWritableDatabase();
		// Clears only the current user's rows; rows stored under other loginIDs stay.
		db.delete("dynamicMsg", "loginID=?", new String[] { GlobalUserInfo.USERID });
		db.close();
	}

	@Override
	public ArrayList getAll() {
		db = msgHelper.getReadableDatabase();
		ArrayList dynamicMsgs = new ArrayList();
		// Passing null columns returns all of them, and with no ORDER BY the rows come back in
		// whatever order SQLite yields.
		Cursor cursor = db.query("dynamicMsg", null, "loginID=?", new String[] { GlobalUserInfo.USERID }, null,
				null, null);
		while (cursor.moveToNext()) {
			DynamicMsg msg = new DynamicMsg();
			msg.setdynamicID(cursor.getString(cursor.getColumnIndex("id")));
			msg.setMsgID(cursor.getString(cursor.getColumnIndex("msgID")));
			msg.setMsgTitle(cursor.getString(cursor.getColumnIndex("msgTitle")));
			msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
			msg.setMsgAuthorLoginID(cursor.getString(cursor.getColumnIndex("msgAuthorLoginID")));
			msg.setType(cursor.getString(cursor.getColumnIndex("type")));
			msg.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
			msg.setisRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			dynamicMsgs.add(msg);
		}
		cursor.close();
		db.close();
		return dynamicMsgs;
	}

	public DynamicMsg getOneDyn(String msgID) {
		db = msgHelper.getReadableDatabase();
		Cursor cursor = db.query("dynamicMsg", null, "loginID=? and msgID=?",
				new String[] {GlobalUserInfo.USERID, msgID }, null, null, null);
		// When nothing matches, the result is an empty DynamicMsg rather than null; when several
		// rows match, only the first is read.
		DynamicMsg msg = new DynamicMsg();
		if (cursor.moveToFirst()) {
			msg.setdynamicID(cursor.getString(cursor.getColumnIndex("id")));
			msg.setMsgID(cursor.getString(cursor.getColumnIndex("msgID")));
			msg.setMsgTitle(cursor.getString(cursor.getColumnIndex("msgTitle")));
			msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
			msg.setMsgAuthorLoginID(cursor.getString(cursor
					.getColumnIndex("msgAuthorLoginID")));
			msg.setType(cursor.getString(cursor.getColumnIndex("type")));
			msg.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
			msg.setisRead(cursor.getInt(cursor.getColumnIndex("isRead")));
		}
		cursor.close();
		db.close();
		return msg;
	}

	public int getUnReadNum() {
		// Loads every row for the user and counts in memory. For example, rows with isRead 0, 1
		// and 0 give 2.
		ArrayList<DynamicMsg> arrayMsg = getAll();
		int result = 0;
		for (DynamicMsg msg : arrayMsg) {
			if (msg.getIsRead() == 0)
				result++;
		}
		return result;
	}

}
