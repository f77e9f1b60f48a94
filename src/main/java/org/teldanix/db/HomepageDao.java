/*
 * Saves and loads one dynamics string per userId in a "homepage" table of the database from
 * UsrDBHelper, opening and closing the database around each call. insertHome does not check for an
 * existing row, so isHomeExist can be used to choose between insertHome and updateHome.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HomepageDao {

    private UsrDBHelper helper;
    private SQLiteDatabase db;
    private String name;
    public HomepageDao(Context context, String name){
        this.helper = new UsrDBHelper(context, name);
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

    //新增主页
    public long insertHome(String userId, String dynamics){
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("dynamics", dynamics);

        // Returns the new row id, or -1 when the insert fails.
        long num = db.insert("homepage", null,values);
        db.close();
        return num;
    }

    //更新主页
    public int updateHome(String userId, String dynamics){
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("dynamics", dynamics);

        // Rewrites dynamics for every row with this userId; returns 0 when no such row exists, and
        // in that case nothing is stored.
        int num = db.update("homepage",values,"userId=?",new String[]{userId});
        db.close();
        return num;
    }

    //查询主页
    public String getHome(String userId){
        // Returned as "" when the user has no row.
        String dynamics = "";
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("homepage",null,"userId=?",new String[]{userId},null, null,null);
        if (cursor.moveToNext()){
            dynamics = cursor.getString(cursor.getColumnIndex("dynamics"));
        }
        cursor.close();
        db.close();

        return dynamics;
    }

    //判断主页是否存在
    public boolean isHomeExist(String userId){
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("homepage", null, "userId=?", new String[]{userId}, null, null, null);
        if (cursor.moveToNext()){
            cursor.close();
            db.close();
            return true;
        }else {
            cursor.close();
            db.close();
            return false;
        }
    }
}
