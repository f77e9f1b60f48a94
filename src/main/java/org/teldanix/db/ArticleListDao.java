/*
 * Caches the raw content of a channel's article list in the articlelist table. Each row is keyed
 * by chnlid and carries the pno and pagesize it was stored with. isArticlesExist and isPnoSame
 * report whether a row exists and whether it matches a requested page. insert and
 * updateArticleList store content. getData looks up only page 0 with size 10, so only that page is
 * served from the cache.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ArticleListDao {

	private MyDBHelper helper;
	private SQLiteDatabase db;

	public ArticleListDao(Context context) {
		helper = new MyDBHelper(context);
	}

	// 查询频道所属的文章
	public String getData(String chnlid) {
		db = helper.getReadableDatabase();

		// Fixed to the first page of 10; rows stored with any other pno or pagesize never match,
		// and the result is an empty string.
		int pno = 0;
		int pagesize = 10;
		Cursor cursor = db.rawQuery(
				"SELECT articlescontent FROM articlelist where chnlid=? and pno=? and pagesize=?",
				new String[] { chnlid, pno + "", pagesize + "" });
		String result = "";
		if (cursor.moveToNext()) {
			result = cursor.getString(0);
		}
		// 关闭
		cursor.close();
		db.close();
		return result;

	}

	/* 插入频道的文章列表 */
	public long insert(String chnlid, int pno, int pagesize, String result) {
		// 获取数据库
		db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("chnlid", chnlid);
		cv.put("pno", pno);
		cv.put("pagesize", pagesize);
		cv.put("articlescontent", result);
		long flag = db.insert("articlelist", null, cv);
		db.close();
		return flag;
	}

	// 检查文章列表表里是否存在对应的栏目
	public boolean isArticlesExist(String chnlid) {
		db = helper.getReadableDatabase();
		// 根据条件来查询
		Cursor cursor = db.query("articlelist", null, "chnlid=?",
				new String[] { chnlid }, null, null, null);
		boolean flag = cursor.moveToNext();
		cursor.close();
		db.close();
		return flag;
	}

	// 检查pno跟pagesize是否相同
	public boolean isPnoSame(String chnlid, int pno, int pagesize) {
		db = helper.getReadableDatabase();
		// 根据条件来查询
		Cursor cursor = db.query("articlelist",
				new String[] { "pno", "pagesize" },
				"chnlid=?", new String[] { chnlid }, null, null, null);
		boolean flag = false;
		boolean pnoflag = false;
		boolean pagesizeflag = false;
		// Only the first matching row is compared. For pno 0 and pagesize 10 against a stored 0/10
		// row this gives true; against 1/10 it gives false. With no row for chnlid it stays false.
		if (cursor.moveToNext()) {
			pnoflag = pno == cursor.getInt(0);
			pagesizeflag = pagesize == cursor.getInt(1);
			if (pnoflag && pagesizeflag) {
				flag = true;
			}
		}
		cursor.close();
		db.close();
		return flag;
	}

	/* 修改频道的文章列表内容 */
	public int updateArticleList(String chnlid, String articlescontent) {

		db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("articlescontent", articlescontent);

		// Rewrites content for every row of this chnlid but keeps pno and pagesize, so isPnoSame
		// still reports the settings from insert.
		int result = db.update("articlelist", cv, "chnlid=?",
				new String[] { chnlid });
		db.close();
		return result;
	}

}
