/*
 * Creates and migrates the per-user course table at schema version 3. A new database gets the base
 * table and then runs the same upgrade steps as a version 1 database, so both end up with the same
 * columns.
 */
package org.teldanix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.utils.WtLog;

public class CourseDBHelper extends SQLiteOpenHelper{
	
	public static final String TAG = "CourseDBHelper";
	/**
	 * Being static, the name is built once, when the class loads, from GlobalUserInfo.USERID at
	 * that moment. Later changes to the user id do not change it, but the two-argument constructor
	 * takes an explicit file name.
	 */
	private static String DABABASE_NAME = GlobalUserInfo.USERID + "ULCdatabase1.db";
	private final String DB_ULC_L_COURSES_TABLE = "ULC_CourseTable";
	private final String DB_CREATE_COURSES_TABLE = 
		"CREATE TABLE  if not exists "+DB_ULC_L_COURSES_TABLE+" (id INTEGER PRIMARY KEY," +
		"username TEXT," +//用户名
		"sitecode TEXT," +//课程所属平台
		"courseid TEXT," +//课程内部标识
		 "coursename TEXT," +
		 "filename TEXT," +//课程在客户端保存的视频文件
		 "torname TEXT," +//课程在网络中的torrent文件标识
		 "downloadpercent TEXT," +//课程下载百分比
		 "piclocation TEXT," +//图片在本地保存的路径
		 "url TEXT," +
		 "studypercent TEXT," +
		 "filesize TEXT," +//课程在网络中的大小
		 "onlineid TEXT," +//课程在网络中的标识
		 "teacher TEXT," +
		 "total_time TEXT," +
		 "credit TEXT," +
		 "description TEXT," +//课程的描述
		 "roomid TEXT," +//课程的房间id
		 "time TEXT," +
		 "type TEXT," +
		 "addtime TEXT," +//课程添加时间
		 "maxtime TEXT," +
		 "overtime text," +
		 "isover integer," +
		 "isdownload integer," +
		 "netPic varchar(50))";
	
	public CourseDBHelper(Context context) {
		super(context, DABABASE_NAME, null, CURRENT_VERSION);
	}
	public CourseDBHelper(Context context,String name){
		super(context, name, null, CURRENT_VERSION);
	}
	
	private static final int START_VERSION = 1;
	private static final int CURRENT_VERSION = 3;
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE_COURSES_TABLE);
		// Running the upgrade from version 1 adds the absurl and hasdownload columns to a new
		// table as well.
		onUpgrade(db, START_VERSION, CURRENT_VERSION);
		WtLog.d(TAG, "not db -version=" + CURRENT_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		WtLog.d(TAG, "upgrade-version=" + oldVersion + " to " + newVersion);
		//升级版本
		switch (oldVersion) {
		case START_VERSION:
			WtLog.d(TAG, "upgrade START_VERSION");
			String url_upgrade = "ALTER TABLE " + DB_ULC_L_COURSES_TABLE + " ADD COLUMN absurl TEXT DEFAULT \"\";";
			db.execSQL(url_upgrade);
			
		case 2:
			WtLog.d(TAG, "upgrade SECOND_VERSIO");
			String upgrade = "ALTER TABLE " + DB_ULC_L_COURSES_TABLE + " ADD COLUMN hasdownload integer DEFAULT \"\";";
			db.execSQL(upgrade);
			break;

		default:
			break;
		}
	}

}
