/*
 * Stores HTTP cookies as rows of a cookie table in the database UsrDBHelper opens for the given
 * name. It reads them back as MyCookie objects or as one name=value string. Each method opens a
 * writable handle, does its work and closes the handle.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.apache.http.cookie.Cookie;
import org.teldanix.bean.MyCookie;

public class CookieDao {
	
	private UsrDBHelper helper;
	private SQLiteDatabase db;
	private String name;
	
	public CookieDao(Context context, String name){
		helper = new UsrDBHelper(context, name);
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void delAll(){
		db = helper.getWritableDatabase();
		db.delete("cookie", null, null);
		db.close();
	}
	
	public int delSameCookie(Cookie cookie){
		db = helper.getWritableDatabase();
		// Matches on name, path and domain together and returns the number of rows removed.
		int count = db.delete("cookie", 
			"name=? and " + 
			"path=? and " + 
			"domain=?", 
			new String[]{cookie.getName(), cookie.getPath(), cookie.getDomain()});
		db.close();
		return count;
	}
	
	/**
	 * 以cookie的格式返回cookie，格式：name=value;...
	 * @return 用户的所有的cookie
	 */
	public String getCookieString(){
		// Because getCookies wraps each value in quotes, two rows a/x and b/y give a="x";b="y";.
		// An empty table gives an empty string.
		ArrayList cookies = getCookies();
		StringBuffer sb = new StringBuffer();
		for(MyCookie cookie: (ArrayList<MyCookie>)cookies){
			sb.append(cookie.getName() + "=");
			sb.append(cookie.getValue() + ";");
		}
		return sb.toString();
	}
	
	public ArrayList getCookies(){
		db = helper.getWritableDatabase();
		//*查询数据
		Cursor cursor = db.query("cookie", 
				null, 
				null, 
				null, 
				null, null,
				null);
		ArrayList cookies = new ArrayList();
		int name, value, domain, path, version;
		while (cursor.moveToNext()) {
			MyCookie myCookie = new MyCookie();
			name = cursor.getColumnIndex("name");
			String sName = cursor.getString(name);
			value = cursor.getColumnIndex("value");
			String sValue = cursor.getString(value);
			domain = cursor.getColumnIndex("domain");
			String sDomain = cursor.getString(domain);
			path = cursor.getColumnIndex("path");
			String sPath = cursor.getString(path);
			version = cursor.getColumnIndex("version");
			int iVersion = cursor.getInt(version);
			
			myCookie.setName(sName);
			// The stored value is wrapped in double quotes, so x is returned as "x".
			myCookie.setValue( "\"" + sValue + "\"" );
			myCookie.setPath(sPath);
			myCookie.setVersion(iVersion);
			myCookie.setDomain(sDomain);
			
			cookies.add(myCookie);
		}
		cursor.close();
		db.close();
		return cookies;
	}
	/**
	 * 将Cookie值以string的方式存入数据库，其中domain和version没有
	 * @param name
	 * @param value
	 */
	public long insertCookie(String name, String value){
		db = helper.getWritableDatabase();
		String where = "name=? and " + 
					   "path=?";
		// Removing any row with the same name under this fixed path before inserting keeps this
		// method from leaving two such rows.
		db.delete("cookie", where, 
				new String[]{name,"xlzx"});
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        values.put("path", "xlzx");
        long id = db.insert("cookie", null, values);
        db.close();
        return id;
	}
	/**
	 * 将cookie存入数据库中
	 * @param cookie
	 */
	public long insertCookie(Cookie cookie){
		db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", cookie.getName());
        values.put("value", cookie.getValue());
        values.put("domain", cookie.getDomain());
        values.put("path", cookie.getPath());
        values.put("version", cookie.getVersion());
        // Adds a row without removing an existing one that has the same name, path and domain;
        // delSameCookie performs that removal.
        long id = db.insert("cookie", null, values);
        db.close();
        return id;
	}
}
