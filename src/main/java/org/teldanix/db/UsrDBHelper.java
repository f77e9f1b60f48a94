/*
 * Defines the schema of a local SQLite database with twelve tables: messages, teaching plans,
 * scores, course menus, items, records, dynamics, friends, cookies, home pages, questions and
 * child course chapters. A fresh database gets every table at once in onCreate, at schema version
 * 6. An older database is brought forward by onUpgrade, which runs each version step in turn so
 * the result matches what onCreate builds.
 */
package org.teldanix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UsrDBHelper extends SQLiteOpenHelper {


	/**
	 * The file name comes from the caller while version 6 is fixed here, so a database stored at a
	 * lower version is passed to onUpgrade when first opened.
	 */
	public UsrDBHelper(Context context, String name){
		super(context, name, null ,6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql="";

		// SQLite treats varchar columns as text and does not enforce their lengths; isread and the
		// other integer columns hold numbers.
		sql="create table message("
		+"_id integer PRIMARY KEY AUTOINCREMENT,"
		+"msgid varchar(50),"
		+"msgtitle varchar(50),"
		+"msgdate varchar(50),"
		+"msgauthor varchar(50),"
		+"msgcontent varchar(255),"
		+"isread integer,"
		+"msgtype varchar(50),"
		+"msgtop varchar(20)"
		+")";
		db.execSQL(sql);
		db.execSQL("create table teachplan(_id integer primary key autoincrement,cId varchar(50),cName varchar(100),credit varchar(20),cType varchar(50),cTypeId varchar(10),cInfo varchar(255))");
		db.execSQL("create table score(_id integer primary key autoincrement,cId varchar(50),cName varchar(100),credit varchar(30),cType varchar(50),cTypeId varchar(10),sTotal varchar(30),sInfo varchar(255),semAct varchar(10),sStatus varchar(10))");
		db.execSQL("create table menu(_id integer primary key autoincrement,courseId varchar(50),menuInfo varchar(255))");
		db.execSQL("create table item(_id integer primary key autoincrement,menuId varchar(50),itemInfo varchar(255))");
		db.execSQL("create table record(_id integer primary key autoincrement,itemId varchar(50),recordInfo varchar(255))");
		// The dynamic table includes isCanDel here, while the upgrade path adds it later with an
		// alter.
		db.execSQL("create table dynamic(_id integer primary key autoincrement,dynamicId varchar(50),userId varchar(255),userPic varchar(255),userNick varchar(50),content varchar(255),publishDate varchar(50),toFriends varchar(255),imgArray varchar(255),comments varchar(255),isCanDel integer)");
		db.execSQL("create table friend(_id integer primary key autoincrement,userId varchar(50),userPic varchar(255),userNick varchar(50),status varchar(20),userRange varchar(255),type varchar(50))");
		db.execSQL("create table cookie(_id integer primary key autoincrement,name varchar(50),value varchar(255),domain varchar(50),path varchar(20),version integer)");
		db.execSQL("create table homepage(_id integer primary key autoincrement,userId varchar(50),dynamics varchar(255))");
		db.execSQL("create table question(_id integer primary key autoincrement,questionId varchar(50),title varchar(255),body varchar(255),keyword varchar(255),publishDate varchar(255),courseId varchar(255),submituserId varchar(255),submituserName varchar(255),submituserType varchar(255),siteCode varchar(255),lastReplyDate varchar(255),lastReplyUserId varchar(255),lastReplyUserName varchar(255),replyCount varchar(255),teacherReplyCount varchar(255),teacherRecommendCount varchar(255),groupId varchar(255),userPic varchar(255),isCollect integer,imgArray varchar(255),type varchar(255),answers varchar(255))");
		db.execSQL("create table childcourse(_id integer primary key autoincrement," +
				"courseId varchar(50)," +
				"courseOnlineId varchar(50)," +
				"coursecode varchar(50)," +
				"courseChapterIndex integer," +
				"courseChapterTorname varchar(255)," +
				"courseChapterName varchar(255)," +
				"downloadStatus integer," +
				"downloadPercent varchar(50)," +
				"waturl varchar(255)" +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion==1){
			db.execSQL("create table menu(_id integer primary key autoincrement,courseId varchar(50),menuInfo varchar(255))");
			db.execSQL("create table item(_id integer primary key autoincrement,menuId varchar(50),itemInfo varchar(255))");
			db.execSQL("create table record(_id integer primary key autoincrement,itemId varchar(50),recordInfo varchar(255))");
		    oldVersion=2;
		}
		if(oldVersion==2){
			// Created without isCanDel; the step for version 3 adds that column, so the upgraded
			// table ends with the same columns as the one onCreate builds.
			db.execSQL("create table dynamic(_id integer primary key autoincrement,dynamicId varchar(50),userId varchar(255),userPic varchar(255),userNick varchar(50),content varchar(255),publishDate varchar(50),toFriends varchar(255),imgArray varchar(255),comments varchar(255))");
			db.execSQL("create table friend(_id integer primary key autoincrement,userId varchar(50),userPic varchar(255),userNick varchar(50),status varchar(20),userRange varchar(255),type varchar(50))");
			db.execSQL("create table cookie(_id integer primary key autoincrement,name varchar(50),value varchar(255),domain varchar(50),path varchar(20),version integer)");
			db.execSQL("create table homepage(_id integer primary key autoincrement,userId varchar(50),dynamics varchar(255))");
			oldVersion=3;
		}
		if(oldVersion==3){
			// Adds the column as the last one, the same position it has in the table onCreate
			// builds.
			db.execSQL("alter table dynamic add isCanDel integer");
			oldVersion=4;
	    }
		if(oldVersion==4){
			// Same columns as the question table in onCreate, split over several strings.
			db.execSQL("create table question(_id integer primary key autoincrement,questionId varchar(50),title varchar(255),body varchar(255)," +
					"keyword varchar(255),publishDate varchar(255),courseId varchar(255),submituserId varchar(255)," +
					"submituserName varchar(255),submituserType varchar(255),siteCode varchar(255),lastReplyDate varchar(255)," +
					"lastReplyUserId varchar(255),lastReplyUserName varchar(255),replyCount varchar(255),teacherReplyCount varchar(255),teacherRecommendCount varchar(255),groupId varchar(255),userPic varchar(255),isCollect integer,imgArray varchar(255),type varchar(255),answers varchar(255))");
			oldVersion=5;
		}
		if(oldVersion==5){
			// Last step. A new schema version means changing onCreate, the constructor's version
			// and this chain together.
			db.execSQL("create table childcourse(_id integer primary key autoincrement,courseId varchar(50),courseOnlineId varchar(50),coursecode varchar(50),courseChapterIndex integer,courseChapterTorname varchar(255),courseChapterName varchar(255),downloadStatus integer,downloadPercent varchar(50),waturl varchar(255))");
			oldVersion=6;
		}
	}

}
