/*
 * Opens msgs.db and, on first creation, builds the dynamicMsg table of per-account message
 * entries, with isRead stored as text.
 */
package org.teldanix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MsgHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "msgs.db";// 数据库名
    private static final int START_VERSION = 1;// 起始版本
    private static final int CURRENT_VERSION = 1;// 当前版本

    public static final String TABLE_DYNAMIC = "dynamicMsg";// 动态消息表名

    public MsgHelper(Context context) {
        // The framework compares against START_VERSION, so it calls onUpgrade only when that value
        // rises. CURRENT_VERSION is used only by the call in onCreate.
        super(context, DB_NAME, null, START_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table "+TABLE_DYNAMIC+"(_id integer PRIMARY KEY AUTOINCREMENT,"+
                "loginID varchar(100),"+ // 本帐号LoginID
                "id varchar(100),"+ // 消息id
                "msgID varchar(50),"+ // 消息ID
                "msgTitle varchar(50),"+ // 消息标题
                "date varchar(50),"+ // 时间日期
                "msgAuthorLoginID  varchar(50),"+ // 消息作者Login
                "type varchar(50),"+ // 消息类型
                "photo varchar(200),"+ //头像URL
                "isRead varchar)"; // 是否已读
        
        db.execSQL(sql);
        // With both versions at 1, this runs the empty onUpgrade. Any upgrade steps added there
        // would also run on a fresh install, right after the table is created.
        onUpgrade(db, START_VERSION, CURRENT_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
