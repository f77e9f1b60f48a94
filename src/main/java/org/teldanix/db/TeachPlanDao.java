/*
 * Saves and loads TeachPlan rows in the "teachplan" table, with the course id column cId used for
 * lookups and updates. Each method gets a database from the helper, runs one query, insert or
 * update, and closes it before returning. planInfo is joined with "&" into the cInfo column and
 * split back on read, and the writers require planInfo to hold at least one entry.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.teldanix.bean.TeachPlan;

public class TeachPlanDao {

	private String name;
	private UsrDBHelper helper;
	/**
	 * Reopened by each method and closed before it returns.
	 */
	private SQLiteDatabase db;

	public TeachPlanDao(Context context, String name) {
		helper = new UsrDBHelper(context, name);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public long insert(ArrayList teachplans) {
		db = helper.getWritableDatabase();
		ContentValues values = null;
		// Overwritten on each insert, so only the last TeachPlan's row id comes back, or 0 for an
		// empty list.
		long rowid = 0;
		for (TeachPlan s : (ArrayList<TeachPlan>) teachplans) {
			values = new ContentValues();
			values.put("cId", s.getCourseID());
			values.put("cName", s.getCourseName());
			values.put("credit", s.getCredit());
			values.put("cType", s.getCourseTypeName());
			values.put("cTypeId", s.getCourseType());
			String[] info = s.getPlanInfo();
			// Builds "A&B&C&" from ["A","B","C"]; the trailing "&" is removed below.
			StringBuffer buffer = new StringBuffer();
			int length = info.length;
			for (int i = 0; i < length; i++) {
				buffer.append(info[i]).append("&");
			}
			// With an empty planInfo there is no "&", so lastIndexOf gives -1 and deleteCharAt
			// throws StringIndexOutOfBoundsException; planInfo needs at least one entry.
			buffer.deleteCharAt(buffer.lastIndexOf("&"));
			values.put("cInfo", buffer.toString());
			rowid = db.insert("teachplan", null, values);
		}
		db.close();
		return rowid;
	}

	public long insert(TeachPlan s) {

		db = helper.getWritableDatabase();

		// insert values
		ContentValues values = new ContentValues();
		values.put("cId", s.getCourseID());
		values.put("cName", s.getCourseName());
		values.put("credit", s.getCredit());
		values.put("cType", s.getCourseTypeName());
		values.put("cTypeId", s.getCourseType());
		String[] info = s.getPlanInfo();
		StringBuffer buffer = new StringBuffer();
		int length = info.length;
		for (int i = 0; i < length; i++) {
			buffer.append(info[i]).append("&");
		}
		// Same join, and the same need for at least one entry, as the list insert.
		buffer.deleteCharAt(buffer.lastIndexOf("&"));
		values.put("cInfo", buffer.toString());

		long rowid = db.insert("teachplan", null, values);
		db.close();
		return rowid;

	}

	/**
	 * 按cId判断是否存在
	 * 
	 * @param id
	 */
	public boolean isTeachPlanExist(String id) {
		boolean isExisted = false;

		db = helper.getReadableDatabase();

		String sql = "cId=?";
		String[] selectionArgs = new String[] { id };
		Cursor cursor = db.query("teachplan", null, sql, selectionArgs, null,
				null, null);
		// True when any row has this cId.
		isExisted = cursor.moveToNext();
		cursor.close();
		db.close();
		return isExisted;
	}

	/**
	 * 获取所有教学方案
	 */
	public ArrayList queryAll() {

		ArrayList list = new ArrayList();
		db = helper.getReadableDatabase();
		Cursor cursor = db.query("teachplan", null, null, null, null, null,
				null);

		while (cursor.moveToNext()) {

			TeachPlan score = new TeachPlan();
			score.setCourseID(cursor.getString(cursor.getColumnIndex("cId")));
			score.setCourseName(cursor.getString(cursor.getColumnIndex("cName")));
			score.setCredit(cursor.getString(cursor.getColumnIndex("credit")));
			score.setCourseTypeName(cursor.getString(cursor
					.getColumnIndex("cType")));
			score.setCourseType(cursor.getString(cursor
					.getColumnIndex("cTypeId")));
			String info = cursor.getString(cursor.getColumnIndex("cInfo"));
			// Reverses the join; an entry that itself contains "&" comes back split into more
			// pieces.
			String[] infos = info.split("&");
			score.setPlanInfo(infos);
			list.add(score);
		}

		cursor.close();
		db.close();
		return list;

	}

	public int update(TeachPlan s) {

		db = helper.getWritableDatabase();// 如果对数据库进行更新操作，一定要用可写的数据库
		ContentValues values = new ContentValues();
		values.put("cId", s.getCourseID());
		values.put("cName", s.getCourseName());
		values.put("credit", s.getCredit());
		values.put("cType", s.getCourseTypeName());
		values.put("cTypeId", s.getCourseType());
		String[] info = s.getPlanInfo();
		StringBuffer buffer = new StringBuffer();
		int length = info.length;
		for (int i = 0; i < length; i++) {
			buffer.append(info[i]).append("&");
		}
		// Same need for a non-empty planInfo as the inserts.
		buffer.deleteCharAt(buffer.lastIndexOf("&"));
		values.put("cInfo", buffer.toString());

		// Matched by cId only; returns 0 when no row has that id, and nothing is inserted then.
		int count = db.update("teachplan", values, "cId=?",
				new String[] { s.getCourseID() });
		db.close();
		return count;

	}

}
