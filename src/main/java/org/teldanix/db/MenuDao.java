/*
 * Stores and fetches text by id in three tables of the database that UsrDBHelper opens for the
 * given name. Menu text is keyed by courseId, item text by menuId and record text by itemId. Every
 * method takes a fresh handle from the helper, runs one query, insert or update, and closes that
 * handle before returning. No connection is held between calls, and the db field only keeps the
 * handle from the latest call.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MenuDao {
    private UsrDBHelper helper;
    private SQLiteDatabase db;
    /**
     * Name handed to UsrDBHelper; getName returns it unchanged.
     */
    private String name;

    public MenuDao(Context context, String name) {
        helper = new UsrDBHelper(context, name);
        this.name = name;
    }

    /**
     * Returns itemInfo from the first matching row, or "" when none exists. With several rows for
     * one menuId, which comes first is not fixed, since no order is given.
     */
    public String getItem(String menuId){
        String itemInfo = "";
        db = helper.getReadableDatabase();
        Cursor c = db.query("item", new String[]{"itemInfo"}, "menuId=?", new String[]{menuId}, null, null, null);
        if (c.moveToNext()){
            itemInfo = c.getString(0);
        }
        c.close();
        db.close();
        return itemInfo;
    }

    /**
     * Same lookup as getItem, on menu by courseId.
     */
    public String getMenu(String courseId){
        String menuInfo = "";
        db = helper.getReadableDatabase();
        Cursor c = db.query("menu", new String[]{"menuInfo"}, "courseId=?", new String[]{courseId}, null, null, null);
        if (c.moveToNext()){
            menuInfo = c.getString(0);
        }
        c.close();
        db.close();
        return menuInfo;
    }

    public String getName(){
        return this.name;
    }

    /**
     * Same lookup, on record by itemId.
     */
    public String getRecord(String itemId){
        String recordInfo = "";
        db = helper.getReadableDatabase();
        Cursor c = db.query("record", new String[]{"recordInfo"}, "itemId=?", new String[]{itemId}, null, null, null);
        if (c.moveToNext()){
            recordInfo = c.getString(0);
        }
        c.close();
        db.close();
        return recordInfo;
    }

    /**
     * Adds a row without checking for an existing menuId, so repeated calls store duplicates.
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public long insertItem(String menuId, String itemInfo){
        long ret = 0;
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("menuId", menuId);
        values.put("itemInfo", itemInfo);
        ret = db.insert("item", null , values);

        db.close();

        return ret;
    }

    /**
     * Like insertItem: no duplicate check; returns the row id or -1.
     */
    public long insertMenu(String courseId, String menuInfo){
        long ret = 0;
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("courseId", courseId);
        values.put("menuInfo", menuInfo);
        ret = db.insert("menu", null , values);

        db.close();

        return ret;
    }

    /**
     * Like insertItem: no duplicate check; returns the row id or -1.
     */
    public long insertRecord(String itemId, String recordInfo){
        long ret = 0;
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("itemId", itemId);
        values.put("recordInfo", recordInfo);
        ret = db.insert("record", null , values);

        db.close();

        return ret;
    }

    /**
     * True when at least one item row has this menuId; only the first row is read.
     */
    public boolean isItemExist(String menuId){
        boolean ret = false;
        db = helper.getReadableDatabase();
        Cursor c = db.query("item", new String[]{"itemInfo"}, "menuId=?", new String[]{menuId}, null, null, null);
        if (c.moveToNext()){
            ret = true;
        }
        c.close();
        db.close();
        return ret;
    }

    /**
     * True when any menu row has this courseId.
     */
    public boolean isMenuExist(String courseId){
        boolean ret = false;
        db = helper.getReadableDatabase();
        Cursor c = db.query("menu", new String[]{"menuInfo"}, "courseId=?", new String[]{courseId}, null, null, null);
        if (c.moveToNext()){
            ret = true;
        }
        c.close();
        db.close();
        return ret;
    }

    /**
     * True when any record row has this itemId.
     */
    public boolean isRecordExist(String itemId){
        boolean ret = false;
        db = helper.getReadableDatabase();
        Cursor c = db.query("record", new String[]{"recordInfo"}, "itemId=?", new String[]{itemId}, null, null, null);
        if (c.moveToNext()){
            ret = true;
        }
        c.close();
        db.close();
        return ret;
    }

    /**
     * Replaces itemInfo in every row with this menuId and returns how many changed. A result of 0
     * means no row matched, and nothing is inserted.
     */
    public int updateItem(String menuId, String itemInfo){
        int updateNum = 0;
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("itemInfo", itemInfo);
        updateNum = db.update("item", values, "menuId=?", new String[]{menuId});
        db.close();
        return updateNum;
    }

    /**
     * Replaces menuInfo in all rows with this courseId; returns the changed-row count.
     */
    public int updateMenu(String courseId, String menuInfo){
        int updateNum = 0;
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("menuInfo", menuInfo);
        updateNum = db.update("menu", values, "courseId=?", new String[]{courseId});
        db.close();
        return updateNum;
    }

    /**
     * Replaces recordInfo in all rows with this itemId; returns the changed-row count.
     */
    public int updateRecord(String itemId, String recordInfo){
        int updateNum = 0;
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("recordInfo", recordInfo);
        updateNum = db.update("record", values, "itemId=?", new String[]{itemId});
        db.close();
        return updateNum;
    }
}
