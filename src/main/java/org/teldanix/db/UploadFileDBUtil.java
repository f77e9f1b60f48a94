/*
 * Records in a local SQLite table which files have been uploaded for each user and site, keyed by
 * local path and a remote disk path, and keeps those records in step with the device's files and
 * the remote listing. getIntence hands out one shared instance. Each public method calls open,
 * works on the shared writable database, then calls close; open and close only guard a busy flag
 * so callers take turns. Writes go through insert, which chooses between adding and rewriting a
 * row, while reads fill sets or maps that the caller passes in.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.teldanix.bean.LocalFileItem;
import org.teldanix.bean.NetFileItem;
import org.teldanix.ui.activity.GloableParameters;

public class UploadFileDBUtil {

	private final String KEY = "_id";
	private final String DABABASE_NAME = "file.db";
	private final String TABLE_USR = "upload_file";
	/**
	 * Every column except the id is text, so flags and timestamps are stored as strings such as
	 * "true" or a millisecond count and parsed back on read.
	 */
	private final String USR_TABLE_CREATED = "create table if not exists upload_file "
			+ "("
			+ "_id integer primary key autoincrement,"
			+ "path text not null,"
			+ "upload text,"
			+ "userid text,"
			+ "sitecode text,"
			+ "time text,"
			+ "disk text,"
			+ "netid text);";
	/**
	 * Raising this value makes the helper drop the table, losing every stored row; see onUpgrade.
	 */
	int DATABASE_VERSION = 4;
	private DatabaseHelper mdbHelper;
	private SQLiteDatabase mdb;
	/**
	 * Busy flag set by open and cleared by close; it says nothing about mdb, which stays open
	 * across calls.
	 */
	private boolean open = false;

	private UploadFileDBUtil(Context context) {
		mdbHelper = new DatabaseHelper(context);
	}

	/**
	 * Closes the helper's database and drops the shared instance, so the next getIntence call
	 * builds a new instance with a new helper.
	 */
	private void Close() {
		try {
			mdbHelper.close();
			db = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * Adds a new row with all seven columns; the row id SQLite returns is not passed on, and the
	 * method reports 0.
	 */
	private long Insert(String path, String upload, String userid,
			String sitecode, String time, String disk, String netid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("path", path);
		initialValues.put("upload", upload);
		initialValues.put("userid", userid);
		initialValues.put("sitecode", sitecode);
		initialValues.put("time", time);
		initialValues.put("disk", disk);
		initialValues.put("netid", netid);
		mdb.insert(TABLE_USR, null, initialValues);
		return 0;
	}

	/**
	 * Only releases the busy flag for the next waiting open; the database itself stays open for
	 * later calls.
	 */
	private void close() {
		if (open)
			open = false;
	}

	// counts the '/' separators in a path
	private int getCount(String path) {
		// For "/a/b/c" the count is 3; the two-argument updateRecord uses this count as the depth
		// of a disk path.
		char[] arrs = path.toCharArray();
		int i = 0;
		for (int j = 0; j < arrs.length; j++) {
			if (arrs[j] == '/')
				i++;
		}
		return i;
	}

	/**
	 * Selects the given columns from the rows of one user and site; whereValue must hold the user
	 * id and then the site code, matching the two placeholders.
	 */
	private Cursor getCursorArgs(String[] value, String[] whereValue) {
		Cursor cursor = mdb.query(TABLE_USR, value, "userid=? and sitecode=?",
				whereValue, null, null, null);
		return cursor;
	}

	/**
	 * Shared instance, built lazily by getIntence and cleared by Close.
	 */
	private static UploadFileDBUtil db;

	/**
	 * Only the first caller's context reaches the helper; later calls ignore their context and get
	 * the same instance.
	 */
	public static UploadFileDBUtil getIntence(Context context) {
		if (db == null)
			db = new UploadFileDBUtil(context);
		return db;
	}

	/**
	 * Upserts one file record matched on path, user, site and disk. An existing row is rewritten
	 * when it is not marked uploaded, when its time differs, or when its netid differs. Example:
	 * stored upload "true", time "100", netid "7" and a call with time "100" and netid "7" writes
	 * nothing, while time "200" rewrites the row. Callers must have called open first.
	 */
	private void insert(String path, String upload, String userid,
			String sitecode, String time, String disk, String netid) {
		String[] value = { "upload", "time", "netid" };
		String[] whereValue = { path, userid, sitecode, disk };
		Cursor cursor = mdb
				.query(TABLE_USR, value,
						"path=? and userid=? and sitecode=? and disk=?",
						whereValue, null, null, null);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int indexUpload = cursor.getColumnIndex("upload");
				int indexTime = cursor.getColumnIndex("time");
				int indexNetid = cursor.getColumnIndex("netid");
				// parseBoolean gives false for null or for any text other than "true" in any case,
				// so such rows count as not uploaded.
				boolean u = Boolean.parseBoolean(cursor.getString(indexUpload));
				String record_time = cursor.getString(indexTime);
				String record_netid = cursor.getString(indexNetid);

				if ((u && !record_time.equals(time))
						|| !u || !netid.equals(record_netid)) {
					update(path, upload, userid, sitecode, time, disk, netid);
				}
			} else {
				Insert(path, upload, userid, sitecode, time, disk, netid);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Waits in 100 ms steps until the busy flag clears, then takes it; the writable database is
	 * fetched on the first call and reused afterwards.
	 */
	private UploadFileDBUtil open() {
		while (open) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		open = true;
		if (mdb == null)
			mdb = mdbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Static way to close the database for good; it does nothing if no instance was ever made.
	 */
	public static void realClose() {
		if (db != null)
			db.Close();
	}

	/**
	 * Rewrites upload, time, disk and netid of the rows matching path, user, site and disk, and
	 * reports whether any row changed; disk is matched on the same value it is set to, so it stays
	 * the same.
	 */
	private boolean update(String path, String upload, String userid,
			String sitecode, String time, String disk, String netid) {
		String[] whereValue = { path, userid, sitecode, disk };
		ContentValues args = new ContentValues();
		args.put("upload", upload);
		args.put("time", time);
		args.put("disk", disk);
		args.put("netid", netid);
		return mdb.update(TABLE_USR, args,
				"path=? and userid=? and sitecode=? and disk=?", whereValue) > 0;
	}

	/**
	 * Removes the logged-in user's records for the first site that carry the given netid; the
	 * value "-1" instead empties the whole table, for every user and site.
	 */
	public void delete(String netid) {
		open();
		String[] whereValue = { GloableParameters.login.id,
				GloableParameters.login.site[0].JGID, netid };
		if (netid.equals("-1")) {
			mdb.delete(TABLE_USR, null, null);
		} else {
			mdb.delete(TABLE_USR, "userid=? and sitecode=? and netid=?",
					whereValue);
		}

		close();
	}

	/**
	 * Deletes the logged-in user's rows whose disk path begins with the given prefix. The match is
	 * a plain string prefix, so "/docs" removes "/docs" and "/docs/a" but also "/docs2". Disk
	 * values are read into a list, and the cursor is closed before any delete runs.
	 */
	public void deleteAll(String disk) {
		open();
		Cursor cursor = getCursorArgs(new String[] { "disk" }, new String[] {
				GloableParameters.login.id, GloableParameters.login.site[0].JGID });
		if (cursor.getCount() > 0) {
			ArrayList<String> location = new ArrayList<String>();
			int diskIndex = cursor.getColumnIndex("disk");
			cursor.moveToFirst();
			do {
				try {
					location.add(cursor.getString(diskIndex));
				} catch (Exception e) {
					Log.e("tag", "all course error\n" + e.toString());
				}
			} while (cursor.moveToNext());
			cursor.close();
			for (int j = 0; j < location.size(); j++) {
				String str = location.get(j);
				if (str != null && str.startsWith(disk)) {
					mdb.delete(TABLE_USR, "disk=? and userid=? and sitecode=?",
							new String[] {
									str,
									GloableParameters.login.id,
									GloableParameters.login.site[0].JGID });
				}
			}
		}
		close();
	}

	/**
	 * Fills files with one user's and site's records, keyed as path + "#$%" + disk path, the key
	 * format that record splits apart. Rows whose local file no longer exists are skipped. A row
	 * whose file was modified after its stored time is marked not uploaded, so an edited file
	 * needs upload again. A row that fails to parse, such as one with a null time, is logged and
	 * left out.
	 */
	public void getFileList(HashMap<String, LocalFileItem> files,
			String userid, String sitecode) {
		open();
		Cursor cursor = getCursorArgs(new String[] { "path", "upload", "time",
				"disk", "netid" }, new String[] { userid, sitecode });
		if (cursor.getCount() > 0) {
			int pathIndex = cursor.getColumnIndex("path");
			int uploadIndex = cursor.getColumnIndex("upload");
			int timeIndex = cursor.getColumnIndex("time");
			int diskIndex = cursor.getColumnIndex("disk");
			int netidIndex = cursor.getColumnIndex("netid");
			cursor.moveToFirst();
			do {
				try {
					LocalFileItem file = new LocalFileItem();
					file.upload = Boolean.parseBoolean(cursor
							.getString(uploadIndex));
					file.time = Long.parseLong(cursor.getString(timeIndex));
					file.diskPath = cursor.getString(diskIndex);
					file.id = cursor.getString(netidIndex);
					String path = cursor.getString(pathIndex);
					File rf = new File(path);
					if (rf.exists()) {

						// Example: a stored time of 1000 and a file last modified at 1500 give
						// upload false.
						if (file.time < rf.lastModified())
							file.upload = false;
						files.put(path + "#$%" + file.diskPath, file);
					}

				} catch (Exception e) {
					Log.e("tag", "all course error\n" + e.toString());
				}
			} while (cursor.moveToNext());
			cursor.close();
		}
		close();
	}

	/**
	 * These getters return column names for building queries.
	 */
	public String getFilePath() {
		return "path";
	}

	public String getKEY() {
		return KEY;
	}

	public String getSiteCode() {
		return "sitecode";
	}

	public String getUpload() {
		return "upload";
	}

	/**
	 * Replaces the set's contents with "path#disk" for every record of the logged-in user and
	 * first site, whatever its upload flag.
	 */
	public void getUpload(HashSet<String> paths) {
		open();
		paths.clear();
		Cursor cursor = getCursorArgs(new String[] { "path", "disk" },
				new String[] { GloableParameters.login.id,
						GloableParameters.login.site[0].JGID });
		if (cursor == null) {

		} else {
			if (cursor.getCount() > 0) {
				int diskIndex = cursor.getColumnIndex("disk");
				int pathIndex = cursor.getColumnIndex("path");
				cursor.moveToFirst();
				do {
					paths.add(cursor.getString(pathIndex) + "#"
							+ cursor.getString(diskIndex));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		close();
	}

	/**
	 * Like getUpload, but only for rows whose upload column is exactly "true", the text that
	 * record writes for a true flag; the comparison is case-sensitive.
	 */
	public void getUploaded(HashSet<String> paths) {
		open();
		paths.clear();
		String[] value = { "path", "disk" };
		String[] whereValue = { GloableParameters.login.id,
				GloableParameters.login.site[0].JGID, "true" };
		Cursor cursor = mdb
				.query(TABLE_USR, value,
						"userid=? and sitecode=? and upload=?",
						whereValue, null, null, null);
		if (cursor == null) {

		} else {
			if (cursor.getCount() > 0) {
				int diskIndex = cursor.getColumnIndex("disk");
				int pathIndex = cursor.getColumnIndex("path");
				cursor.moveToFirst();
				do {
					paths.add(cursor.getString(pathIndex) + "#"
							+ cursor.getString(diskIndex));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		close();
	}

	/**
	 * Public wrapper around insert; the finally block releases the busy flag even if the write
	 * throws.
	 */
	public void insertChild(String path, String upload, String userid,
			String sitecode, String time, String disk, String netid) {
		open();
		try {
			insert(path, upload, userid, sitecode, time, disk, netid);
		} finally {
			close();
		}
	}

	/**
	 * Writes each entry whose local file still exists, using the file's current modification time
	 * as the stored time. A key may carry the "#$%" suffix that getFileList builds; the part
	 * before the suffix is the local path. Because insert compares time and netid, unchanged
	 * entries cause no write.
	 */
	public void record(HashMap<String, LocalFileItem> uploadfilehm,
			String userid, String sitecode) {
		open();
		Iterator<Map.Entry<String, LocalFileItem>> iter = uploadfilehm
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, LocalFileItem> entry = iter.next();
			String path = entry.getKey();
			if (path.contains("#$%"))
				path = path.substring(0, path.indexOf("#$%"));
			File file = new File(path);
			if (file.exists()) {
				long time = file.lastModified();
				insert(path, (entry.getValue().upload) + "", userid, sitecode,
						(file.lastModified()) + "", entry.getValue().diskPath,
						entry.getValue().id);
			}
		}
		close();
	}

	/**
	 * Updates one row directly, without the lookup that insert does; nothing is added if no row
	 * matches.
	 */
	public void updateFile(String path, String upload, String userid,
			String sitecode, String time, String disk, String netid) {
		open();
		update(path, upload, userid, sitecode, time, disk, netid);
		close();
	}

	/**
	 * Prunes the logged-in user's records whose disk path starts with none of the item paths,
	 * skipping rows marked "false". Example: items with path "/a" keep disk "/a/x" and delete
	 * "/b". A null upload value throws inside the try and is logged, so that row is kept.
	 */
	public void updateRecord(ArrayList<NetFileItem> items) {
		open();
		Cursor cursor = getCursorArgs(new String[] { "disk", "upload" },
				new String[] { GloableParameters.login.id,
						GloableParameters.login.site[0].JGID });
		if (cursor.getCount() > 0) {
			ArrayList<String> location = new ArrayList<String>();
			int diskuploadIndex = cursor.getColumnIndex("upload");
			int diskIndex = cursor.getColumnIndex("disk");
			cursor.moveToFirst();
			do {
				try {
					if (!(cursor.getString(diskuploadIndex).equals("false"))) {
						String str = cursor.getString(diskIndex);
						if (str != null) {
							boolean b = false;
							for (int i = 0; i < items.size(); i++) {
								if (str.startsWith(items.get(i).path)) {
									b = true;
									break;
								}
							}
							if (!b)
								location.add(str);
						}
					}
				} catch (Exception e) {
					Log.e("tag", "all course error\n" + e.toString());
				}
			} while (cursor.moveToNext());
			cursor.close();
			for (int j = 0; j < location.size(); j++) {
				String str1 = location.get(j);
				mdb.delete(TABLE_USR, "disk=? and userid=? and sitecode=?",
						new String[] { str1, GloableParameters.login.id,
								GloableParameters.login.site[0].JGID });
			}
		}
		close();
	}
	
	/**
	 * Narrower prune, limited to the direct children of one disk folder. A row is deleted when its
	 * disk path starts with disk, has exactly one more '/' than disk, and is not among the item
	 * paths. Example: disk "/a" has one slash, so ccount is 2; "/a/b" is deleted unless listed,
	 * while "/a/b/c", with three slashes, is left alone.
	 */
	public void updateRecord(ArrayList<NetFileItem> items,String disk) {
		open();
		Cursor cursor = getCursorArgs(new String[] { "disk", "upload" },
				new String[] { GloableParameters.login.id,
				GloableParameters.login.site[0].JGID });
		if (cursor.getCount() > 0) {
			ArrayList<String> location = new ArrayList<String>();
			int diskuploadIndex = cursor.getColumnIndex("upload");
			int diskIndex = cursor.getColumnIndex("disk");
			cursor.moveToFirst();
			int ccount=getCount(disk)+1;
			HashSet<String> path=new HashSet<String>();
			for(int i=0;i<items.size();i++){
				path.add(items.get(i).path);
			}
			do {
				try {
					if (!(cursor.getString(diskuploadIndex).equals("false"))) {
						String str = cursor.getString(diskIndex);
						if (str != null&&getCount(str)==ccount&&str.startsWith(disk)&&!path.contains(str)) {
							location.add(str);
						}
					}
				} catch (Exception e) {
					Log.e("tag", "all course error\n" + e.toString());
				}
			} while (cursor.moveToNext());
			cursor.close();
			// Deletion is by exact disk value, so records deeper under a removed child are not
			// touched here.
			for (int j = 0; j < location.size(); j++) {
				String str1 = location.get(j);
				mdb.delete(TABLE_USR, "disk=? and userid=? and sitecode=?",
						new String[] { str1, GloableParameters.login.id,
								GloableParameters.login.site[0].JGID });
			}
		}
		close();
	}

	/**
	 * Opens file.db. The table is made not in onCreate but in onOpen, which runs on every open.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DABABASE_NAME, null  ,DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onOpen(SQLiteDatabase paramSQLiteDatabase) {
			try {
				// "create if not exists" lets this run on every open without error once the table
				// exists, and it builds the table after both a fresh create and an upgrade.
				paramSQLiteDatabase.execSQL(USR_TABLE_CREATED);
			} catch (Exception localException) {
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping the table discards all stored records; onCreate adds nothing, and onOpen
			// then recreates the table empty.
			db.execSQL("drop table if exists upload_file");
			onCreate(db);
		}
	}
}
