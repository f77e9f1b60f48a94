/*
 * Keeps per-user file paths, grouped by a type string, in the SQLite table "local". Rows are
 * scoped to the logged-in user id and the JGID of that user's first site, both read from
 * GloableParameters. The one shared instance from getIntence owns the helper and one writable
 * handle. Each public method takes a busy flag with open() and releases it with close() in a
 * finally block, while the handle stays open until realClose(). record and record2 store new
 * paths, getAll and getAll2 read them back, and delete removes one.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.LinkedList;

import org.teldanix.bean.PhotoDirItem;
import org.teldanix.ui.activity.GloableParameters;

public class LocaldbUtil {

    /**
     * Process-wide instance, created on the first getIntence call.
     */
    private static LocaldbUtil db;
    private final String DABABASE_NAME = "local.db";
    private final String TABLE_USR = "local";
    /**
     * The schema does not stop duplicate rows, so create looks for a matching row before
     * inserting.
     */
    private final String USR_TABLE_CREATED = "create table if not exists "
            + TABLE_USR
            + " (" 
            + "_id integer primary key autoincrement,"
            + "usrid text not null," 
            + "sitecode text,"
            + "path text,"
            + "type text" + ");";
    int DATABASE_VERSION = 1;

    /**
     * Busy flag set by open() and cleared by close(); it orders callers but does not close the
     * database.
     */
    private boolean open = false;
    private DatabaseHelper mdbHelper;
    private SQLiteDatabase mdb;

    private LocaldbUtil(Context ctx) {
        mdbHelper = new DatabaseHelper(ctx);
    }

    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, "local.db", null, DATABASE_VERSION);
        }

        /**
         * Left empty because onOpen creates the table on every open, so the table exists again
         * even after onUpgrade drops it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // With "if not exists", running this on every open has no effect once the table
            // exists; any failure is swallowed.
            try {
                String sql = USR_TABLE_CREATED;
                db.execSQL(sql);
            } catch (Exception e) {

            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops every stored path; the empty onCreate adds nothing, and the table returns
            // empty on the next onOpen.
            db.execSQL("drop table if exists " + TABLE_USR);
            onCreate(db);

        }

    }

    /**
     * Closes and forgets the handle, so the next open() asks the helper for a new one.
     */
    private void Close() {
        if (mdb != null) {
            mdb.close();
            mdb = null;
        }
    }

    /**
     * Releases only the busy flag; the database stays open.
     */
    private void close() {
        if (open) {
            open = false;
        }
    }

    /**
     * Uses mdb directly, so it must run between open() and close(). It inserts only when no row
     * matches user, site, path and type, so recording one path twice under one type stores it
     * once.
     */
    private long create(String path, String type) {
        String[] ret = {"_id"};
        Cursor cursor = null;
        String[] arg = {GloableParameters.login.id,
                GloableParameters.login.site[0].JGID, path, type};
        long id = 0;
        cursor = mdb.query(TABLE_USR, ret, "usrid=? and sitecode=? and path=? and type=?", arg, null, null, null);
        // A fresh cursor sits before the first row; only getCount below decides whether to insert.
        if (cursor == null || cursor.isFirst()) {
        } else {
            cursor.moveToFirst();
        }
        if (cursor == null) {
            close();
            return id;
        } else if (cursor.getCount() > 0) {

        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("usrid", GloableParameters.login.id);
            initialValues.put("sitecode", GloableParameters.login.site[0].JGID);
            initialValues.put("path", path);
            initialValues.put("type", type);

            id = mdb.insert(TABLE_USR, null, initialValues);
        }
        cursor.close();
        return 0;
    }

    /**
     * Builds the instance with the first context given; contexts passed on later calls are
     * ignored.
     */
    public static LocaldbUtil getIntence(Context ctx) {
        if (db == null) {
            db = new LocaldbUtil(ctx);
        }
        return db;
    }

    /**
     * Sleeps in 100 ms steps while another caller holds the flag, then takes it. Every call needs
     * a matching close(), or later callers keep waiting.
     */
    private LocaldbUtil open() {
        while (open) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        open = true;

        if (mdb == null) {
            mdb = mdbHelper.getWritableDatabase();
        }
        return this;
    }

    /**
     * 真正的关闭数据库
     */
    public static void realClose() {
        if (db != null) {
            db.Close();
        }
    }

    /**
     * Removes rows with this path of any type for the current user and site, and returns true
     * either way.
     */
    public boolean delete(String path) {
        open();
        try {
            String[] arg = {GloableParameters.login.id,
                    GloableParameters.login.site[0].JGID, path};
            mdb.delete(TABLE_USR, "usrid=? and sitecode=? and path=?", arg);
        } finally {
            close();
        }
        return true;
    }

    /**
     * Appends one PhotoDirItem per stored path of type s without clearing the list; no sort order
     * is requested.
     */
    public void getAll(LinkedList<PhotoDirItem> list, String s) {


        open();
        try {
            String[] ret = {"path"};
            String[] arg = {GloableParameters.login.id,
                    GloableParameters.login.site[0].JGID, s};
            Cursor cursor = null;
            cursor = mdb.query(TABLE_USR, ret, "usrid=? and sitecode=? and type=?",
                    arg, null, null, null);
            if (cursor == null || cursor.isFirst()) {
            } else {
                cursor.moveToFirst();
            }

            // Returning here still runs the finally block, which releases the flag.
            if (cursor == null) {
                return;
            } else {
                if (cursor.getCount() > 0) {
                    do {
                        PhotoDirItem p = new PhotoDirItem();

                        String d = cursor.getString(cursor.getColumnIndex("path"));
                        File f = new File(d);
                        p.f = f;
                        list.add(p);
                    } while (cursor.moveToNext());

                }
            }
            cursor.close();
        } finally {
            close();
        }


    }

    /**
     * Same query as getAll, but appends plain File objects.
     */
    public void getAll2(LinkedList<File> list, String s) {


        open();
        try {
            String[] ret = {"path"};
            String[] arg = {GloableParameters.login.id,
                    GloableParameters.login.site[0].JGID, s};
            Cursor cursor = null;
            cursor = mdb.query(TABLE_USR, ret, "usrid=? and sitecode=? and type=?",
                    arg, null, null, null);
            if (cursor == null || cursor.isFirst()) {
            } else {
                cursor.moveToFirst();
            }

            if (cursor == null) {
                return;
            } else {
                if (cursor.getCount() > 0) {
                    do {


                        String d = cursor.getString(cursor.getColumnIndex("path"));
                        File f = new File(d);
                        list.add(f);
                    } while (cursor.moveToNext());

                }
            }
            cursor.close();
        } finally {
            close();
        }


    }

    /**
     * Holds the flag across the whole loop so each create finds mdb open.
     */
    public void record(LinkedList<PhotoDirItem> list, String type) {
        open();
        try {
            for (int i = 0; i < list.size(); i++) {
                create(list.get(i).f.getAbsolutePath(), type);

            }
        } finally {
            close();
        }


    }

    public void record2(LinkedList<File> list, String type) {
        open();
        try {
            for (int i = 0; i < list.size(); i++) {
                create(list.get(i).getAbsolutePath(), type);

            }
        } finally {
            close();
        }


    }
}
