/*
 * Keeps a single shared instance that wraps its own SQLite file, whose table links chapter
 * tornames to a course id. The connection in mdb is shared. open() polls every 100 ms until no
 * caller holds mdb, then opens it, and close() releases it; a caller that opens must later close,
 * or every following open() keeps waiting. delete, insert and getChildTorName open and close the
 * database themselves only when mdb is null, and otherwise reuse the open handle. fetchAllChild,
 * getCursor, getCursorArgs and update read mdb directly, so open() must be called first.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 存放用户已经下载的course文件
 * */
public class ChildTordbUtil {
	
	private static ChildTordbUtil db=null;
	private final String DABABASE_NAME = "dbForChildTor.db";
	private final String TABLE_NAME = "child";
	private final String KEY = "_id";
	private final String TORNAME = "torname";
	private final String COURSEID = "courseId";
	/**
	 * The create statement makes only _id and torname; the courseId column is added by onUpgrade,
	 * which onCreate also runs.
	 */
	private final String USR_TABLE_CREATED = "create table if not exists "
			+ TABLE_NAME
			+ " (_id integer primary key autoincrement," + TORNAME + " text not null);";

	private SQLiteDatabase mdb = null;
	private final int START_VERSION = 1;
	private final int CURRENT_VERSION = 2;
	private DatabaseHelper mdbHelper = null;
	
	private ChildTordbUtil(Context context) {
		mdbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Only the context from the first call is used; contexts passed later are ignored once the
	 * instance exists.
	 */
	public static ChildTordbUtil getIntence(Context context){
		if(db == null){
			db = new ChildTordbUtil(context);
		}
		return db;
	}

	/*
	 * close
	 */
	public void close() {
		mdbHelper.close();
		mdb = null;
	}// end methord close()

	/*
	 * delete
	 */
	public void delete(String id) {
		// Remembers whether this call opened the database, so it closes only a handle it opened
		// itself and leaves an open() session's handle alone.
		boolean lazy = mdb == null;
		if(lazy){
			mdb = mdbHelper.getWritableDatabase();
		}
		mdb.delete(TABLE_NAME, COURSEID + "=?", new String[]{id});
		if(lazy) close();
	}// end methord delete()

	/*
	 * fetchAllChild
	 */
	/**
	 * 获取所有章节的torname
	 */
	public void fetchAllChild(HashSet childList) {
		Cursor cur = mdb.query(TABLE_NAME, new String[] { TORNAME }, null, null, null, null, null);
		// The count check matters because the do/while reads a row before it first moves. Results
		// go into a HashSet, so duplicate tornames collapse into one entry.
		if (cur.getCount() > 0) {
			int tnamecol = cur.getColumnIndex(TORNAME);
			cur.moveToFirst();
			do {
				String torname = cur.getString(tnamecol);
				childList.add(torname);
			} while (cur.moveToNext());
		}
		cur.close();
	}// end methord fetchAllChild()
	
	/**
	 * 获取课程的所有章节
	 * @param couseid
	 */
	public ArrayList getChildTorName(String couseid){
		boolean lazy = mdb == null;
		if(lazy){
			mdb = mdbHelper.getWritableDatabase();
		}
		ArrayList torlist = new ArrayList();
		Cursor cur = mdb.query(TABLE_NAME, null, COURSEID + "=?", new String[]{couseid}, null, null, null);
		while (cur.moveToNext()) {
			int tnamecol = cur.getColumnIndex(TORNAME);
			torlist.add(cur.getString(tnamecol));
		}
		cur.close();
		if(lazy) close();
		return torlist;
	}
	/*
	 * getCursor
	 */
	/**
	 * 获取子章节标题
	 * @param columns
	 */
	public Cursor getCursor(String... columns) {
		Cursor cur = mdb.query(TABLE_NAME, columns, null, null, null, null, null);
		// Leaves the cursor on its first row. On an empty result moveToFirst fails and the cursor
		// stays before the first row.
		if ((cur != null) && !cur.isFirst()) {
			cur.moveToFirst();
		}
		return cur;
	}// end methord getCursor()


	public Cursor getCursorArgs(String[] columns, String[] selectionArgs) {
		Cursor cur = mdb.query(TABLE_NAME, columns, "torname=?", selectionArgs, null, null,
				null);
		if ((cur != null) && !cur.isFirst()) {
			cur.moveToFirst();
		}
		return cur;
	}

/*
 * insert
 */
	public void insert(String courseid, String torName){
		boolean lazy = mdb == null;
		if(lazy){
			mdb = mdbHelper.getWritableDatabase();
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(COURSEID, courseid);
		initialValues.put(TORNAME, torName);
		mdb.insert(TABLE_NAME, null, initialValues);
		if(lazy) close();
	}

	/*
	 * open
	 */
	public synchronized ChildTordbUtil open() {

		// Waits for whoever holds mdb to call close(). Because this method is synchronized, other
		// open() callers are queued behind it while it waits.
		while (mdb != null) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}// end try
		}//
		mdb = mdbHelper.getWritableDatabase();
		return this;
	}//

	/*
	 * update
	 */
	/**
	 * 根据行id更新torname
	 * @param rowId
	 * @param torName
	 */
	public boolean update(String rowId, String torName) {
		String[] whereArgs = { rowId };
		ContentValues args = new ContentValues();
		args.put(TORNAME, torName);
		mdb.update(TABLE_NAME, args, KEY + "= ?", whereArgs);
		// Returns true whether or not any row had this _id.
		return true;
	}// end methord update()

	/*
	 * DatabaseHelper class
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DABABASE_NAME, null, CURRENT_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(USR_TABLE_CREATED);
			onUpgrade(db, START_VERSION, CURRENT_VERSION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//升级版本
			switch (oldVersion) {
			case START_VERSION:
				String upgrade = "alter table " + TABLE_NAME + " add column " + COURSEID + " varchar(255)";
				db.execSQL(upgrade);
			case 2:
				
			}
		}
	}
}
