/*
 * Saves and loads Score rows in the "score" table, with the course id column cId used for lookups
 * and updates. Each method gets a database from the helper, does one job and closes it before
 * returning. The planInfo string array is joined with "&" into the single sInfo column on the way
 * in and split on "&" on the way out, so insert, update and queryAll must keep the same separator.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.Score;

public class ScoreDao {

	private String name;
	private UsrDBHelper helper;
	/**
	 * Reopened at the start of each method and closed before it returns.
	 */
	private SQLiteDatabase db;

	public ScoreDao(Context context, String name) {
		helper = new UsrDBHelper(context, name);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public long insert(ArrayList scores) {
		db = helper.getWritableDatabase();
		ContentValues values = null;
		// Overwritten on each insert, so the value returned is the row id of the last Score (-1 if
		// that insert failed), or 0 for an empty list.
		long rowid = 0;
		for (Score s : (ArrayList<Score>) scores) {
			values = new ContentValues();
			values.put("cId", s.getCourseID());
			values.put("cName", s.getCourseName());
			values.put("credit", s.getCredit());
			values.put("cType", s.getCourseTypeName());
			values.put("cTypeId", s.getCourseType());
			values.put("sTotal", s.getScore());
			values.put("semAct", s.getCurSemester());
			values.put("sStatus", s.getIsPass());
			String[] info = s.getPlanInfo();
			// Joins planInfo with "&": ["A","B","C"] gives "A&B&C&" and then "A&B&C" once the
			// trailing separator is dropped.
			StringBuffer buffer = new StringBuffer();
			int length = info.length;
			for (int i = 0; i < length; i++) {
				buffer.append(info[i]).append("&");
			}
			// The guard keeps an empty array away from deleteCharAt, where lastIndexOf would give
			// -1; sInfo is then the empty string.
			if (length > 0) {
				buffer.deleteCharAt(buffer.lastIndexOf("&"));
			}
			values.put("sInfo", buffer.toString());
			rowid = db.insert("score", null, values);
		}
		db.close();
		return rowid;
	}

	public long insert(Score s) {

		db = helper.getWritableDatabase();

		// insert values
		ContentValues values = new ContentValues();
		values.put("cId", s.getCourseID());
		values.put("cName", s.getCourseName());
		values.put("credit", s.getCredit());
		values.put("cType", s.getCourseTypeName());
		values.put("cTypeId", s.getCourseType());
		values.put("sTotal", s.getScore());
		values.put("semAct", s.getCurSemester());
		values.put("sStatus", s.getIsPass());
		// Same "&" join and empty-array guard as the list insert.
		String[] info = s.getPlanInfo();
		StringBuffer buffer = new StringBuffer();
		int length = info.length;
		for (int i = 0; i < length; i++) {
			buffer.append(info[i]).append("&");
		}
		if (length > 0) {
			buffer.deleteCharAt(buffer.lastIndexOf("&"));
		}
		values.put("sInfo", buffer.toString());

		long rowid = db.insert("score", null, values);
		db.close();
		return rowid;

	}

	/**
	 * 按cId判断是否存在
	 * 
	 * @param id
	 */
	public boolean isScoreExist(String id) {
		boolean isExisted = false;

		db = helper.getReadableDatabase();

		String sql = "cId=?";
		String[] selectionArgs = new String[] { id };
		Cursor cursor = db.query("score", null, sql, selectionArgs, null, null,
				null, null);
		// True when at least one row has this cId.
		isExisted = cursor.moveToNext();
		cursor.close();
		db.close();
		return isExisted;
	}

	/**
	 * 获取所有考试信息
	 */
	public ArrayList queryAll() {

		db = helper.getReadableDatabase();

		ArrayList list = new ArrayList();

		// Null selection and projection read every column of every row.
		Cursor cursor = db.query("score", null, null, null, null, null, null);

		while (cursor.moveToNext()) {

			Score score = new Score();
			score.setCourseID(cursor.getString(cursor.getColumnIndex("cId")));
			score.setCourseName(cursor.getString(cursor.getColumnIndex("cName")));
			score.setCredit(cursor.getString(cursor.getColumnIndex("credit")));
			score.setCourseTypeName(cursor.getString(cursor
					.getColumnIndex("cType")));
			score.setCourseType(cursor.getString(cursor
					.getColumnIndex("cTypeId")));

			score.setCurSemester(cursor.getString(cursor.getColumnIndex("semAct")));
			score.setIsPass(cursor.getString(cursor.getColumnIndex("sStatus")));
			score.setScore(cursor.getString(cursor.getColumnIndex("sTotal")));

			String info = cursor.getString(cursor.getColumnIndex("sInfo"));
			// Splitting undoes the join: "A&B&C" gives three entries, and an empty sInfo gives a
			// one-element array holding an empty string.
			String[] infos = info.split("&");
			score.setPlanInfo(infos);
			list.add(score);
		}

		cursor.close();
		db.close();
		return list;

	}

	public int update(Score s) {
		int count = 0;
		db = helper.getWritableDatabase();// 如果对数据库进行更新操作，一定要用可写的数据库
		ContentValues values = new ContentValues();
		values.put("cId", s.getCourseID());
		values.put("cName", s.getCourseName());
		values.put("credit", s.getCredit());
		values.put("cType", s.getCourseTypeName());
		values.put("cTypeId", s.getCourseType());
		values.put("sTotal", s.getScore());
		values.put("semAct", s.getCurSemester());
		values.put("sStatus", s.getIsPass());
		// Same "&" join as the inserts, so queryAll can split the result back.
		String[] info = s.getPlanInfo();
		StringBuffer buffer = new StringBuffer();
		int length = info.length;
		for (int i = 0; i < length; i++) {
			buffer.append(info[i]).append("&");
		}
		if (length > 0) {
			buffer.deleteCharAt(buffer.lastIndexOf("&"));
		}
		values.put("sInfo", buffer.toString());

		// StringUtils.isNotBlank rejects a null, empty or whitespace-only course id; then no
		// update runs and 0 is returned, though the database is still opened and closed.
		if (StringUtils.isNotBlank(s.getCourseID())) {
			count = db.update("score", values, "cId=?",
					new String[] { s.getCourseID() });
		}

		db.close();
		return count;

	}

}
