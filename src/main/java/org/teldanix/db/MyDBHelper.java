/*
 * Creates and upgrades whatyschool.db, which holds tree, article-list and article content plus
 * saved accounts. A fresh install at version 4 gets every table, including all current account
 * columns. An older install is brought up to date in onUpgrade by adding account columns one
 * version at a time.
 */
package org.teldanix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.teldanix.utils.WtLog;

public class MyDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "MyDBHelper";

    public MyDBHelper(Context context) {
        // Version 4 matches the last step in onUpgrade; raising it needs a new case there, or
        // existing installs keep their old columns.
        super(context, "whatyschool.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table tree(_id integer primary key autoincrement,treeid varchar(50),treecontent varchar(250),updatetime TimeStamp NOT NULL DEFAULT CURRENT_TIMESTAMP)";
        db.execSQL(sql);
        sql = "create table articlelist(_id integer primary key autoincrement,chnlid varchar(50),pno integer,pagesize integer,articlescontent varchar(250),updatetime TimeStamp NOT NULL DEFAULT CURRENT_TIMESTAMP)";
        db.execSQL(sql);
        sql = "create table article(_id integer primary key autoincrement,articleid varchar(50),articledetail varchar(250))";
        db.execSQL(sql);
        // These columns must equal the version-1 account columns plus all that onUpgrade adds, so
        // fresh and upgraded databases agree.
        sql = "CREATE TABLE account(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(20), " +
                "password VARCHAR(50),tip varchar(50)," +
                "loginId varchar(50)," +
                "nick varchar(30)," +
                "token varchar(50)," +
                "type varchar(50)," +
                "site varchar(255)," +
                "headphotoURL varchar(255)," +
                "siteName varchar(255)," +
                "gName varchar(255)," +
                "mName varchar(255)," +
                "eduName varchar(255)," +
                "sexName varchar(255)," +
                "loginTime TimeStamp NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                "loginTimeNew varchar(255)" +
                ")";

        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WtLog.i(TAG, "更新数据库");
        // 逐级升级，各分支依次贯穿执行
        switch (oldVersion){
            case 1:
                db.execSQL("alter table account add headphotoURL varchar(255)");
            case 2:
                db.execSQL("alter table account add siteName varchar(255)");
                db.execSQL("alter table account add gName varchar(255)");
                db.execSQL("alter table account add mName varchar(255)");
                db.execSQL("alter table account add eduName varchar(255)");
                db.execSQL("alter table account add sexName varchar(255)");
            case 3:
                db.execSQL("alter table account add loginTimeNew varchar(255)");

        }
    }

}
