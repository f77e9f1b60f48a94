/*
 * Caches article bodies in the local article table keyed by articleid, using MyDBHelper with one
 * open-query-close cycle per call. isArticleExist lets a caller choose between insert and
 * updateArticle. getArticleDetail returns an empty string when nothing is cached.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ArticleDetailDao {

	private MyDBHelper helper;
	private SQLiteDatabase db;

	public ArticleDetailDao(Context context) {
		helper = new MyDBHelper(context);
	}

	// 根据articleid查询对应的文章
	public String getArticleDetail(String articleid) {
		db = helper.getReadableDatabase();
		Cursor cursor = db.query("article", new String[] { "articledetail" },
				"articleid=?", new String[] { articleid }, null, null, null);
		// Empty string, not null, is the miss value, so a missing article and a cached empty one
		// look the same.
		String articledetail = "";
		if (cursor.moveToNext()) {
			articledetail = cursor.getString(0);
		}
		// query必须要close
		cursor.close();
		db.close();
		return articledetail;
	}

	/* 插入一篇新的文章 */
	public long insert(String articleid, String articledetail) {
		// 获取数据库
		db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("articleid", articleid);
		cv.put("articledetail", articledetail);
		// -1 if the insert fails, else the new row id.
		long flag = db.insert("article", null, cv);
		db.close();
		return flag;
	}

	// 检查文章表里是否存在对应的文章
	public boolean isArticleExist(String articleid) {
		db = helper.getReadableDatabase();
		// 根据条件来查询
		Cursor cursor = db.query("article", null, "articleid=?",
				new String[] { articleid }, null, null, null);
		// True as soon as one row matches; duplicates make no difference.
		boolean flag = cursor.moveToNext();
		cursor.close();
		db.close();
		return flag;
	}

	/* 修改文章内容,根据articleid */
	public int updateArticle(String articleid, String detail) {

		db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("articledetail", detail);

		// Returns the number of rows changed; 0 means no cached row exists, so insert is the call
		// needed instead.
		int result = db.update("article", cv, "articleid=?",
				new String[] { articleid });
		db.close();
		return result;
	}
}
