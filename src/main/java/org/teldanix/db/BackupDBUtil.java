/*
 * Keeps a per-user list of backup file paths in its own backup.db, separate from MyDBHelper's
 * database. One shared instance comes from getIntence. The public insert, delete and getFileList
 * each call open, work on mdb, then call close, which only releases a busy flag. Rows are tagged
 * with the login id and the first site's JGID from GloableParameters.login, so these calls need a
 * logged-in user and see only that user's paths. realClose shuts the helper and drops the
 * instance, so the next getIntence builds a new one.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import org.teldanix.ui.activity.GloableParameters;

public class BackupDBUtil {

    private final String DABABASE_NAME = "backup.db";
    private final String TABLE_USR = "backup";
    /**
     * Runs from onOpen rather than onCreate; the if-not-exists clause makes it harmless on every
     * open.
     */
    private final String USR_TABLE_CREATED = "create table if not exists " + TABLE_USR + " " + "(_id integer primary key autoincrement,"
            + "path text not null," + "userid text," + "sitecode text"
            + ");";
    private SQLiteDatabase mdb;
    private DatabaseHelper mdbHelper;
    /**
     * Raising this triggers onUpgrade, which drops the table and lets onOpen recreate it empty.
     */
    int DATABASE_VERSION = 1;

    /**
     * Busy flag: open waits while it is true, and close sets it back to false.
     */
    private boolean open = false;

    private static BackupDBUtil db;

    private BackupDBUtil(Context context) {
        mdbHelper = new DatabaseHelper(context);
    }


    // 添加一条备份路径
    private long Insert(String path) {
        ContentValues values = new ContentValues();

        values.put("path", path);
        values.put("userid", GloableParameters.login.id);
        values.put("sitecode", GloableParameters.login.site[0].JGID);
        mdb.insert(TABLE_USR, null, values);
        // Returns 0 whatever happens; the row id from mdb.insert is discarded.
        return 0;
    }

    // 删除一个条目,"-1"表示删除全部
    private boolean delete(String path) {
        // "-1" clears the whole table for every user and site, not only the current one.
        if (path.equals("-1")) {
            mdb.delete(TABLE_USR, null, null);
        } else {
            mdb.delete(
                    TABLE_USR,
                    "path=? and userid=? and sitecode=?",
                    new String[]{path, GloableParameters.login.id, GloableParameters.login.site[0].JGID});
        }
        return true;
    }

    // 获取全部条目
    private Cursor getCursor(String... strs) {
        Cursor mCursor = null;
        try {
            mCursor = mdb.query(TABLE_USR, strs, null, null, null, null, null);
            // Moves to the first row when there is one; a query error is swallowed and null comes
            // back.
            if (mCursor != null && !mCursor.isFirst()) {
                mCursor.moveToFirst();
            }
        } catch (Exception e) {
        }

        return mCursor;
    }

    private Cursor getCursorArgs(String[] cols, String[] selectionArgs) {
        return mdb.query(TABLE_USR, cols, "userid=? and sitecode=?", selectionArgs,
                null, null, null);
    }

    /**
     * Lazily creates one shared instance; the context passed on later calls is ignored.
     */
    public static BackupDBUtil getIntence(Context context) {
        if (db == null)
            db = new BackupDBUtil(context);
        return db;
    }

    public static void realClose() {
        if (db != null)
            db.Close();
    }

    private void Close() {
        try {
            mdbHelper.close();
            // Clearing the static field makes the next getIntence build a fresh helper and handle.
            db = null;
        } catch (Exception e) {
        }

    }

    /**
     * Does not close the database; it only lets the next open proceed.
     */
    public void close() {
        open = false;

    }

    public void delete(ArrayList ids) {
        open();
        for (int i = 0; i < ids.size(); i++) {
            delete((String) ids.get(i));
        }
        close();
    }

    public void getFileList(HashSet files) {
        open();
        files.clear();
        Cursor mCursor = getCursorArgs(new String[]{"path"}, new String[]{GloableParameters.login.id, GloableParameters.login.site[0].JGID});
        // An empty result skips the loop, so moveToFirst and getString are never called on an
        // empty cursor.
        if (mCursor.getCount() > 0) {
            int pathId = mCursor.getColumnIndex("path");
            mCursor.moveToFirst();
            do {
                try {
                    // A failing row is logged and skipped, and the loop moves on to the next row.
                    files.add(mCursor.getString(pathId));
                } catch (Exception e) {
                    Log.e("tag",
                            "all course error\n" + e.toString());
                }

            } while (mCursor.moveToNext());
            mCursor.close();
        }
        close();
    }

    public void insert(ArrayList ids) {
        open();
        for (int i = 0; i < ids.size(); i++) {
            Insert((String) ids.get(i));
        }
        close();
    }

    // 等待其他使用者释放后再占用
    public BackupDBUtil open() {
        // Polls every 100 ms with no timeout, so a caller that never reaches close keeps later
        // open calls waiting.
        while (open) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        open = true;
        // The writable handle is opened once and reused by later open calls on this instance.
        if (mdb == null)
            mdb = mdbHelper.getWritableDatabase();
        return this;
    }

    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context ctx) {
            super(ctx, DABABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {

            // Errors while creating the table are swallowed, so a failure only surfaces at the
            // first query.
            try {
                db.execSQL(USR_TABLE_CREATED);
            } catch (Exception e) {
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table if exists " + TABLE_USR);
            onCreate(db);
        }

    }

}
