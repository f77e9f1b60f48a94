/*
 * Keeps tree content strings in the "tree" table of the database behind MyDBHelper, each row
 * stamped with the time it was last written. insert and updateTreeContent both set that updatetime
 * stamp, and queryLastTree relies on it to return the most recently written content. Each method
 * opens a database, does one operation and closes it before returning.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 保存树节点的DAO
 * */
public class TreeDao {

	private MyDBHelper helper;
	private SQLiteDatabase db;

	public TreeDao(Context context) {
		helper = new MyDBHelper(context);
	}

	public long insert(int treeId, String content) {
		db = helper.getWritableDatabase();

		// insert values
		ContentValues values = new ContentValues();

		values.put("treeid", treeId);
		values.put("treecontent", content);
		// Milliseconds since the epoch; queryLastTree orders rows on this value.
		values.put("updatetime", System.currentTimeMillis());

		long rowid = db.insert("tree", null, values);
		db.close();
		return rowid;
	}

	/**
	 * 判断是否存在
	 * 
	 */
	public boolean isTreeExist() {
		boolean isExisted = false;

		db = helper.getReadableDatabase();

		Cursor cursor = db.query("tree", null, null, null, null, null, null);
		// True when the table holds any row at all, whatever its treeid.
		isExisted = cursor.moveToNext();
		cursor.close();
		db.close();
		return isExisted;
	}

	/**
	 * 判断是否存在
	 * 
	 * @param treeId
	 */
	public boolean isTreeExist(int treeId) {
		boolean isExisted = false;

		db = helper.getReadableDatabase();

		String sql = "treeid=?";
		// The int treeId is bound as text for the selection.
		String[] selectionArgs = new String[] { String.valueOf(treeId) };
		Cursor cursor = db.query("tree", null, sql, selectionArgs, null, null,
				null);
		isExisted = cursor.moveToNext();
		cursor.close();
		db.close();
		return isExisted;
	}

	/**
	 * 获取数据库中最新的tree的数据
	 */
	public String queryLastTree() {
		// Returned when the table is empty.
		String treeContent = "";
		// Uses a local variable rather than the field, and closes it below.
		SQLiteDatabase db = helper.getReadableDatabase();
		// With LIMIT 1 the loop runs at most once, taking the row with the largest updatetime.
		String sql = "SELECT treecontent FROM tree ORDER BY updatetime DESC LIMIT 1";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			treeContent = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return treeContent;
	}

	/**
	 * 更新指定节点内容
	 * */
	public int updateTreeContent(int treeId, String content) {
		db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("treecontent", content);
		// Refreshing the stamp makes this row the one queryLastTree returns next.
		values.put("updatetime", System.currentTimeMillis());

		// Returns 0 when no row has treeId; no row is created then.
		int count = db.update("tree", values, "treeid=?", new String[]{String.valueOf(treeId)});
		db.close();
		return count;
	}

}
