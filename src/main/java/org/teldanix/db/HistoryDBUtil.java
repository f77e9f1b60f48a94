/*
 * Records a history of paths for the logged-in user and site in a local history.db table, and
 * reads it back grouped by day. A single instance from getIntence owns a SQLiteOpenHelper whose
 * onOpen creates the table when it is missing. Every add, delete and getList call brackets its
 * work with the private open() and close(): open() waits in 100 ms steps while the open flag is
 * set, and close() only clears the flag, keeping the database handle for later calls. realClose
 * closes the helper and drops the instance, so the next getIntence builds a fresh one.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;

import org.teldanix.bean.HistoryItem;
import org.teldanix.ui.activity.GloableParameters;

//浏览历史
public class HistoryDBUtil {
    /**
     * The single instance handed out by getIntence; cleared by Close so that a new one can be
     * built.
     */
    private static HistoryDBUtil db = null;

    private final String DABABASE_NAME = "history.db";
    private final String TABLE_USR = "history";

    private final String USR_TABLE_CREATED = "create table if not exists "
            + TABLE_USR + " (_id integer primary key autoincrement,"
            + "userid text,"
            + "sitecode text,"
            + "type integer,"
            + "path text,"
            + "time long,"
            + "disk text);"; // 没盘符则为""
    int DATABASE_VERSION = 1;

    private DatabaseHelper mdbHelper;
    private SQLiteDatabase mdb;

    /**
     * Set while an add, delete or getList call is in progress; open() waits on it and close()
     * clears it.
     */
    private boolean open = false;

    /**
     * value must hold the user id and then the site code; rows come back newest first.
     */
    private Cursor getCursorArgs(String[] key, String[] value) {
        return mdb.query(TABLE_USR, key, "userid=? and sitecode=?", value, null, null, "time desc");
    }

    /**
     * Formats a millisecond timestamp as yyyy-MM-dd HH:mm:ss in the default time zone; getList
     * splits the result at the space into the day and the time of day.
     */
    private String getDate(long timestamp){
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(timestamp);
        return sdf.format(cl.getTime());
    }

    /**
     * Closes the helper, and with it the database it opened, then clears the singleton; any
     * exception is ignored.
     */
    private void Close() {
        try {
            mdbHelper.close();
            db = null;
        } catch (Exception e) {
        }
    }

    /**
     * Only releases the open flag; the handle in mdb stays open for the next call.
     */
    private void close() {
        if (open) {
            open = false;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(HistoryDBUtil util, Context context) {
            super(context, util.DABABASE_NAME, null, util.DATABASE_VERSION);
            this.util = util;
        }

        private final HistoryDBUtil util;

        // 建表在 onOpen 中进行
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            try {
                db.execSQL(util.USR_TABLE_CREATED);
            } catch (Exception e) {

            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // onCreate does nothing, so after this drop the table comes back only when onOpen runs
            // its create-if-not-exists statement.
            db.execSQL("drop table if exists " + util.TABLE_USR);

            onCreate(db);
        }
    }

    private HistoryDBUtil(Context context) {
        mdbHelper = new DatabaseHelper(this, context);
    }

    /**
     * Creates the instance on the first call; the Context passed in later calls is ignored until
     * realClose clears it.
     */
    public static HistoryDBUtil getIntence(Context context) {
        if (db == null) {
            db = new HistoryDBUtil(context);
        }
        return db;

    }

    private HistoryDBUtil open() {
        while (open) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        open = true;

        // The writable database is fetched once and then reused by every later call on this
        // instance.
        if (mdb == null) {
            mdb = mdbHelper.getWritableDatabase();
        }
        return this;
    }

    public static void realClose() {
        if (db != null) {
            db.Close();
        }
    }

    public void add(int type, String path, long time) {
        open();
        ContentValues args = new ContentValues();
        // type and time are put as strings, and getList reads them back with getInt and getLong.
        // userid and sitecode come from GloableParameters.login, which must be set and hold at
        // least one site.
        args.put("type", "" + type);
        args.put("path", path);
        args.put("time", "" + time);
        // disk is stored empty here; the overload below stores spaceName instead.
        args.put("disk", "");
        args.put("userid",GloableParameters.login.id);
        args.put("sitecode",GloableParameters.login.site[0].JGID);
        mdb.insert(TABLE_USR, null, args);
        close();
    }

    public void add(int type, String path, long time, String spaceName) {
        open();
        ContentValues args = new ContentValues();
        args.put("type", "" + type);
        args.put("path", path);
        args.put("time", "" + time);
        args.put("disk", spaceName);
        args.put("userid",GloableParameters.login.id);
        args.put("sitecode",GloableParameters.login.site[0].JGID);
        mdb.insert(TABLE_USR, null, args);
        close();
    }

    /**
     * Each name is joined to parentPath with a slash unless parentPath is empty: "docs" and
     * "a.txt" give "docs/a.txt", while "" and "a.txt" give "a.txt". All rows share one time, and
     * parentPath must be non-null.
     */
    public void add(int type, String parentPath, String[] pathNames, long time) {
        open();
        for (int i = 0; i < pathNames.length; i++) {
            String path = null;
            if (parentPath.isEmpty()) {
                path = pathNames[i];
            } else {
                path = parentPath + "/" + pathNames[i];
            }
            ContentValues args = new ContentValues();
            args.put("type", "" + type);
            args.put("path", path);
            args.put("time", "" + time);
            args.put("disk", "");
            args.put("userid",GloableParameters.login.id);
            args.put("sitecode",GloableParameters.login.site[0].JGID);
            mdb.insert(TABLE_USR, null, args);
        }
        close();
    }

    /**
     * Works like the four-argument form but stores spaceName as disk; here spaceName comes before
     * time in the parameter list.
     */
    public void add(int type, String parentPath, String[] pathNames,
                    String spaceName, long time) {
        open();
        for (int i = 0; i < pathNames.length; i++) {
            String path = null;
            if (parentPath.isEmpty()) {
                path = pathNames[i];
            } else {
                path = parentPath + "/" + pathNames[i];
            }
            ContentValues args = new ContentValues();
            args.put("type", "" + type);
            args.put("path", path);
            args.put("time", "" + time);
            args.put("disk", spaceName);
            args.put("userid",GloableParameters.login.id);
            args.put("sitecode",GloableParameters.login.site[0].JGID);
            mdb.insert(TABLE_USR, null, args);
        }
        close();
    }
    public void add(HashSet paths,int type,String spaceName){
        // One timestamp is taken before the loop, so every path in the set gets the same time;
        // each entry is cast to String.
        long dateLong = System.currentTimeMillis();
        open();
        for (Object entry : paths){
            String path = (String) entry;
            ContentValues args = new ContentValues();
            args.put("type", "" + type);
            args.put("path", path);
            args.put("time", "" + dateLong);
            args.put("disk", spaceName);
            args.put("userid",GloableParameters.login.id);
            args.put("sitecode",GloableParameters.login.site[0].JGID);
            mdb.insert(TABLE_USR, null, args);
        }
        close();
    }
    public void delete() {
        open();
        // Removes every history row of the current user and first site; rows of other users and
        // sites stay.
        String[] args = new String[] { GloableParameters.login.id, GloableParameters.login.site[0].JGID };
        mdb.delete(TABLE_USR, "userid=? and sitecode=?", args);
        close();
    }

    /**
     * dataList receives one "yyyy-MM-dd" string per day, and listData gets a parallel LinkedList
     * of HistoryItem for that day; both are cleared first. Rows arrive newest first, so the rows
     * of one day are adjacent and a new bucket starts whenever the date changes. Two rows from one
     * day followed by one from the previous day give two dates, with lists of two items and one
     * item.
     */
    public void getList(LinkedList dataList, LinkedList listData) {
        open();
        dataList.clear();
        listData.clear();
        String dateFlag = "";
        Cursor c = getCursorArgs(new String[]{"type", "path", "time", "disk"},
                new String[]{GloableParameters.login.id,GloableParameters.login.site[0].JGID});
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                LinkedList list = null;
                do {
                    // Column indexes follow the projection order: 0 type, 1 path, 2 time, 3 disk.
                    String date = getDate(c.getLong(2)).split(" ")[0];
                    if (dateFlag.equals(date)) {
                    } else {
                        dateFlag = date;
                        dataList.add(date);
                        list = new LinkedList();
                        listData.add(list);
                    }
                    HistoryItem item = new HistoryItem();
                    item.path = c.getString(1);
                    // Each item keeps only the HH:mm:ss part of its time.
                    item.time = getDate(c.getLong(2)).split(" ")[1];
                    item.type = c.getInt(0);
                    item.disk = c.getString(3);
                    list.add(item);

                } while (c.moveToNext());
            }
            c.close();
        }
        close();
    }

}
