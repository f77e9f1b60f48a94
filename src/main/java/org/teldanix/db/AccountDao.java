/*
 * Reads and writes rows of the local account table through MyDBHelper, storing a login name, its
 * password and the profile fields of a LoginInfo. Each method takes a fresh database handle, runs
 * one query or write and closes it, so calls need no particular order. insert and update stamp
 * loginTimeNew with the current time, and queryLastUsr sorts on that column to find the most
 * recent account. Updates and lookups match on name, while deleteUsr matches on loginId.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.teldanix.bean.Account;
import org.teldanix.bean.LoginInfo;
import org.teldanix.utils.WtLog;

public class AccountDao implements Serializable {

	/**
	 * Created once per DAO; every method asks it for a handle.
	 */
	private MyDBHelper helper;
	/**
	 * Reassigned at the start of each method and closed before it returns, so it never stays open
	 * between calls.
	 */
	private SQLiteDatabase db;

	/* 构造方法,创建数据库帮助类 */
	public AccountDao(Context context) {
		helper = new MyDBHelper(context);
	}

	/*删除用户数据*/
	public int deleteUsr(String loginId) {
		db = helper.getWritableDatabase();
		// Returns the number of deleted rows; 0 when no row has this loginId.
		int result = db.delete("account", "loginId=?", new String[] {loginId});
		db.close();
		return result;
	}

	/*插入新的用户*/
	public long insert(String name, String pwd,  LoginInfo info) {
		// info must be non-null, or this line throws before the database is touched.
		WtLog.d("display db", info.toString());
		db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("password", pwd);
		cv.put("tip", info.tip);
		cv.put("loginId", info.id);
		cv.put("nick", info.nick);
		cv.put("token", info.token);
		cv.put("type", info.type);
		cv.put("headphotoURL", info.headphotoURL);
		cv.put("siteName", info.siteName);
		cv.put("gName", info.gName);
		cv.put("mName", info.mName);
		cv.put("eduName", info.eduName);
		cv.put("sexName", info.sexName);
		// Time in milliseconds; queryLastUsr orders by this column, so the newest insert or update
		// becomes the last user.
		cv.put("loginTimeNew", System.currentTimeMillis());
		// The site column stores jginfo, which queryLastUsr reads back into Account.jginfo.
		cv.put("site", info.jginfo);

		// New row id, or -1 when SQLite rejects the row.
		long flag = db.insert("account", null, cv);

		db.close();
		return flag;
	}

	/*使用SQL语句方式添加用户名和密码*/
	public void insert(String name, String pwd) {
		db = helper.getWritableDatabase();
		// Only name and password are written; every other column, loginTimeNew included, is left
		// unset.
		db.execSQL("INSERT INTO account(name, password) VALUES(?, ?)",
				new Object[] { name, pwd });
		db.close();
	}

	/*查询用户是否存在*/
	public boolean isUsrExist(String name) {
		db = helper.getReadableDatabase();
		Cursor cursor = db.query("account", null, "name=?",
				new String[] { name }, null, null, null);
		// One matching row is enough, so duplicate names still yield true.
		if (cursor.moveToNext()) {
			cursor.close();
			db.close();
			return true;
		}
		cursor.close();
		db.close();
		return false;
	}

	/*查询_id为id的用户*/
	public Account query(int id) {
		db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT name, balance FROM account WHERE _id=?",
				new String[] { id + "" });
		Account account = null;
		// Returns null when no row has this _id.
		if (cursor.moveToNext()) {
			String name = cursor.getString(0);
			int balance = cursor.getInt(1);
			// balance is converted to text and passed as Account's second argument, the slot
			// queryLastUsr fills with the password.
			account = new Account(name, String.valueOf(balance));
		}
		cursor.close();
		db.close();
		return account;
	}

	/*得到所有的用户*/
	public List queryAllUsr() {
		db = helper.getReadableDatabase();
		Cursor cursor = db.query("account", new String[]{"name"}, null, null, null, null, null);
		List usrList = new ArrayList();

		while (cursor.moveToNext()) {
			usrList.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return usrList;
	}

	/*查询数据总个数*/
	public int queryCount() {
		db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM account", null);
		// COUNT(*) yields one row; the fallback 0 only covers an empty cursor.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		db.close();
		return count;
	}

	/*得到最后一个登陆用户的数据信息*/
	public Account queryLastUsr() {
		db = helper.getReadableDatabase();
		/*按登陆时间倒序取第一条*/
		Cursor cursor = db.rawQuery("SELECT * FROM account ORDER BY loginTimeNew DESC LIMIT 1", null);
		Account account = null;
		// Returns null when the table is empty.
		if (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String password = cursor.getString(cursor.getColumnIndex("password"));
			String tip = cursor.getString(cursor.getColumnIndex("tip"));
			String id = cursor.getString(cursor.getColumnIndex("loginId"));
			String nick = cursor.getString(cursor.getColumnIndex("nick"));
			String token = cursor.getString(cursor.getColumnIndex("token"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String site = cursor.getString(cursor.getColumnIndex("site"));
			String headphotoURL = cursor.getString(cursor.getColumnIndex("headphotoURL"));
			String siteName = cursor.getString(cursor.getColumnIndex("siteName"));
			String gName = cursor.getString(cursor.getColumnIndex("gName"));
			String eduName = cursor.getString(cursor.getColumnIndex("eduName"));
			String mName = cursor.getString(cursor.getColumnIndex("mName"));
			String sexName = cursor.getString(cursor.getColumnIndex("sexName"));

			account = new Account(name, password);
			account.loginId = id;
			account.nick = nick;
			account.jginfo = site;
			account.tip = tip;
			account.token = token;
			account.type = type;
			account.headphotoURL = headphotoURL;
			account.siteName = siteName;
			account.gName = gName;
			account.eduName = eduName;
			account.mName = mName;
			account.sexName = sexName;
		}
		cursor.close();
		db.close();
		return account;
	}

	/*修改用户的其他参数*/
	public int update(String name, String pwd, LoginInfo info) {
		db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("password", pwd);
		cv.put("tip", info.tip);
		cv.put("loginId", info.id);
		cv.put("nick", info.nick);
		cv.put("token", info.token);
		cv.put("type", info.type);
		cv.put("headphotoURL", info.headphotoURL);
		cv.put("siteName", info.siteName);
		cv.put("gName", info.gName);
		cv.put("mName", info.mName);
		cv.put("eduName", info.eduName);
		cv.put("sexName", info.sexName);
		cv.put("loginTimeNew", System.currentTimeMillis());

		// Matches by name, so every row with that name is overwritten. Returns the changed row
		// count, which is 0 if the name was never inserted. The site column is not written here,
		// so the jginfo stored at insert stays.
		int result = db.update("account", cv, "name=?", new String[] { name });
		db.close();
		return result;
	}

	/*修改头像URL*/
	public int updateHeadpic(String name, String headphotoURL){
		db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("headphotoURL", headphotoURL);
		int result = db.update("account", cv, "name=?", new String[] { name });
		db.close();
		return result;
	}

	/**
	 * Parameter order is new password first and name second, the reverse of update(name, pwd,
	 * info).
	 */
	public int updatePwd(String key, String name) {
		db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("password", key);

		int result = db.update("account", cv, "name=?", new String[] { name });
		db.close();
		return result;
	}

	/**
	 * Refreshes the password and session fields but leaves loginTimeNew, siteName, gName, mName,
	 * eduName and sexName untouched. This call therefore does not move the account ahead in
	 * queryLastUsr.
	 */
	public int updatePwd(String key, String name, LoginInfo info) {
		db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("password", key);
		cv.put("tip", info.tip);
		cv.put("loginId", info.id);
		cv.put("nick", info.nick);
		cv.put("token", info.token);
		cv.put("type", info.type);
		cv.put("headphotoURL", info.headphotoURL);
		cv.put("site", info.jginfo);



		int result = db.update("account", cv, "name=?", new String[] { name });
		db.close();
		return result;
	}

}
