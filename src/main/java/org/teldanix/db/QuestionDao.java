/*
 * Stores and reads question rows in the "question" table through a helper built from the given
 * context and name. Each method gets a readable or writable database from the helper at its start,
 * runs one query, insert or update, and closes the database before returning, so the methods need
 * no set calling order and none leans on an earlier call's connection. Readers map each cursor row
 * onto a Question column by column, while insert and update do the reverse with ContentValues. The
 * answers column is written by insert and updateAnswers but left alone by update.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.teldanix.bean.Question;

public class QuestionDao {

	private UsrDBHelper helper;
	/**
	 * Reassigned by every method on entry and closed before that method returns; it carries
	 * nothing from one call to the next.
	 */
	private SQLiteDatabase db;

	private String name;
	/**
	 * Column that holds Question.id; the readers use this constant, while insert, update and the
	 * selections spell the same column name out.
	 */
	public static final String key_questionId = "questionId";

	public QuestionDao(Context context, String name) {
		this.helper = new UsrDBHelper(context, name);
		this.name = name;
	}

	/**
	 * 按type和courseId获取所有问题
	 * 
	 * @param type
	 * @param courseId
	 * @return
	 */
	public ArrayList getAllQuestions(String type, String courseId) {

		db = helper.getReadableDatabase();

		// Both values are bound as arguments, so a row must match type and courseId together.
		String sql = "type=? and courseId=?";
		String[] selectionArgs = new String[] { type, courseId };
		ArrayList list = new ArrayList();
		// A null projection returns every column, which the loop below needs because it reads all
		// of them by name.
		Cursor cursor = db.query("question", null, sql, selectionArgs, null,
				null, null);

		// One Question is built per matching row; with no match the list comes back empty rather
		// than null.
		while (cursor.moveToNext()) {
			Question question = new Question();
			question.id = cursor.getString(cursor
					.getColumnIndex(key_questionId));
			question.title = cursor
					.getString(cursor.getColumnIndex("title"));
			question.body = cursor.getString(cursor.getColumnIndex("body"));
			question.keyword = cursor
					.getString(cursor.getColumnIndex("keyword"));
			question.publishDate = cursor.getString(cursor
					.getColumnIndex("publishDate"));
			question.courseId = cursor.getString(cursor
					.getColumnIndex("courseId"));
			question.submituserId = cursor.getString(cursor
					.getColumnIndex("submituserId"));
			question.submituserName = cursor.getString(cursor
					.getColumnIndex("submituserName"));
			question.submituserType = cursor.getString(cursor
					.getColumnIndex("submituserType"));
			question.siteCode = cursor.getString(cursor
					.getColumnIndex("siteCode"));
			question.lastReplyDate = cursor.getString(cursor
					.getColumnIndex("lastReplyDate"));
			question.lastReplyUserId = cursor.getString(cursor
					.getColumnIndex("lastReplyUserId"));
			question.lastReplyUserName = cursor.getString(cursor
					.getColumnIndex("lastReplyUserName"));
			question.teacherReplyCount = cursor.getString(cursor
					.getColumnIndex("teacherReplyCount"));
			question.teacherRecommendCount = cursor.getString(cursor
					.getColumnIndex("teacherRecommendCount"));
			question.groupId = cursor.getString(cursor
					.getColumnIndex("groupId"));
			// isCollect is stored as an integer and only 1 reads as true; any other stored value
			// gives false.
			question.isCollect = cursor.getInt(cursor
					.getColumnIndex("isCollect")) == 1;
			question.imgArray =cursor.getString(cursor
					.getColumnIndex("imgArray"));
			question.type = cursor.getString(cursor
					.getColumnIndex("type"));
			question.answers = cursor.getString(cursor
					.getColumnIndex("answers"));
			question.userPic = cursor.getString(cursor
					.getColumnIndex("userPic"));
			question.replyCount = cursor.getString(cursor
					.getColumnIndex("replyCount"));
			list.add(question);
		}

		// The Question objects hold plain strings copied from the cursor, so they stay usable
		// after the cursor and database are closed.
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 取答案
	 * 
	 * @param questionId
	 * @return
	 */
	public String getAnswers(String questionId) {

		db = helper.getReadableDatabase();

		// Matches on questionId alone, unlike getQuestion, so when rows of several types share the
		// id only the first row the cursor yields is read.
		String sql = "questionId=?";
		String[] selectionArgs = new String[] { questionId };
		// Returned unchanged when no row has this questionId, so a missing question gives an empty
		// string; a row whose answers column is NULL gives null instead.
		String answer = "";
		Cursor cursor = db.query("question", new String[] { "answers" }, sql,
				selectionArgs, null, null, null);

		if (cursor.moveToNext()) {
			answer = cursor.getString(cursor.getColumnIndex("answers"));
		}

		cursor.close();
		db.close();
		return answer;
	}

	/**
	 * Returns the name given to the constructor, the same one handed to the helper.
	 */
	public String getName() {
		return name;
	}

	/**
	 * 按questionId获取question
	 * 
	 * @param questionId
	 * @param type
	 * @return
	 */
	public Question getQuestion(String questionId, String type) {
		db = helper.getReadableDatabase();

		String sql = "questionId=? and type=?";
		String[] selectionArgs = new String[] { questionId, type };
		Cursor cursor = db.query("question", null, sql, selectionArgs, null,
				null, null);
		// Stays null when no row matches both questionId and type, so callers must test for null;
		// when several rows match, only the first is mapped.
		Question question = null;
		if (cursor.moveToNext()) {
			question = new Question();
			question.id = cursor.getString(cursor
					.getColumnIndex(key_questionId));
			question.title = cursor
					.getString(cursor.getColumnIndex("title"));
			question.body = cursor.getString(cursor.getColumnIndex("body"));
			question.keyword = cursor
					.getString(cursor.getColumnIndex("keyword"));
			question.publishDate = cursor.getString(cursor
					.getColumnIndex("publishDate"));
			question.courseId = cursor.getString(cursor
					.getColumnIndex("courseId"));
			question.submituserId = cursor.getString(cursor
					.getColumnIndex("submituserId"));
			question.submituserName = cursor.getString(cursor
					.getColumnIndex("submituserName"));
			question.submituserType = cursor.getString(cursor
					.getColumnIndex("submituserType"));
			question.siteCode = cursor.getString(cursor
					.getColumnIndex("siteCode"));
			question.lastReplyDate = cursor.getString(cursor
					.getColumnIndex("lastReplyDate"));
			question.lastReplyUserId = cursor.getString(cursor
					.getColumnIndex("lastReplyUserId"));
			question.lastReplyUserName = cursor.getString(cursor
					.getColumnIndex("lastReplyUserName"));
			question.teacherReplyCount = cursor.getString(cursor
					.getColumnIndex("teacherReplyCount"));
			question.teacherRecommendCount = cursor.getString(cursor
					.getColumnIndex("teacherRecommendCount"));
			question.groupId = cursor.getString(cursor
					.getColumnIndex("groupId"));
			question.isCollect = cursor.getInt(cursor
					.getColumnIndex("isCollect")) == 1;
			question.imgArray =cursor.getString(cursor
					.getColumnIndex("imgArray"));
			question.type = cursor.getString(cursor
					.getColumnIndex("type"));
			question.answers = cursor.getString(cursor
					.getColumnIndex("answers"));
			question.userPic = cursor.getString(cursor
					.getColumnIndex("userPic"));
			question.replyCount = cursor.getString(cursor
					.getColumnIndex("replyCount"));
		}

		cursor.close();
		db.close();
		return question;
	}

	public long insert(Question question) {

		db = helper.getWritableDatabase();

		// insert values
		ContentValues values = new ContentValues();
		// Every Question field is copied, with id going into the questionId column; nothing here
		// checks for an existing row, which is what isQuestionExist and update are for.
		values.put("questionId", question.id);
		values.put("title", question.title);
		values.put("body", question.body);
		values.put("keyword", question.keyword);
		values.put("publishDate", question.publishDate);
		values.put("courseId", question.courseId);
		values.put("submituserId", question.submituserId);
		values.put("submituserName", question.submituserName);
		values.put("submituserType", question.submituserType);
		values.put("siteCode", question.siteCode);
		values.put("lastReplyDate", question.lastReplyDate);
		values.put("lastReplyUserId", question.lastReplyUserId);
		values.put("replyCount", question.replyCount);
		values.put("lastReplyUserName", question.lastReplyUserName);
		values.put("teacherReplyCount", question.teacherReplyCount);
		values.put("teacherRecommendCount", question.teacherRecommendCount);
		values.put("groupId", question.groupId);
		values.put("userPic", question.userPic);
		// Stored as 1 or 0 to match the == 1 test in the readers.
		if (question.isCollect) {
			values.put("isCollect", 1);
		} else {
			values.put("isCollect", 0);
		}
		values.put("imgArray", question.imgArray);
		values.put("type", question.type);
		values.put("answers", question.answers);

		// Android returns the new row id, or -1 when the insert fails.
		long rowid = db.insert("question", null, values);
		db.close();
		return rowid;

	}

	/**
	 * 按questionId和type判断是否存在
	 * 
	 * @param questionId
	 * @param type
	 */
	public boolean isQuestionExist(String questionId, String type) {
		boolean isExisted = false;

		db = helper.getReadableDatabase();

		String sql = "questionId=? and type=?";
		String[] selectionArgs = new String[] { questionId, type };
		Cursor cursor = db.query("question", null, sql, selectionArgs, null,
				null, null);
		// True as soon as one row matches both keys; no column of it is read.
		isExisted = cursor.moveToNext();
		cursor.close();
		db.close();
		return isExisted;
	}

	public int update(Question question) {
		db = helper.getWritableDatabase();// 如果对数据库进行更新操作，一定要用可写的数据库
		// Every column except answers is rewritten, so stored answers survive this call;
		// questionId and type are rewritten with the same values the row is matched on.
		ContentValues values = new ContentValues();
		values.put("questionId", question.id);
		values.put("title", question.title);
		values.put("body", question.body);
		values.put("keyword", question.keyword);
		values.put("publishDate", question.publishDate);
		values.put("courseId", question.courseId);
		values.put("submituserId", question.submituserId);
		values.put("submituserName", question.submituserName);
		values.put("submituserType", question.submituserType);
		values.put("siteCode", question.siteCode);
		values.put("lastReplyDate", question.lastReplyDate);
		values.put("lastReplyUserId", question.lastReplyUserId);
		values.put("lastReplyUserName", question.lastReplyUserName);
		values.put("teacherReplyCount", question.teacherReplyCount);
		values.put("teacherRecommendCount", question.teacherRecommendCount);
		values.put("groupId", question.groupId);
		values.put("userPic", question.userPic);
		values.put("replyCount", question.replyCount);
		if (question.isCollect) {
			values.put("isCollect", 1);
		} else {
			values.put("isCollect", 0);
		}
		values.put("imgArray", question.imgArray);
		values.put("type", question.type);
		

		// The count is the number of rows matching questionId and type, 0 when none does; no row
		// is inserted in that case.
		int count = db.update("question", values, "questionId=? and type=?",
				new String[] { question.id, question.type });
		db.close();
		return count;

	}

	/**
	 * 更新reply String
	 * 
	 * @param questionId
	 * @param replys
	 * @return
	 */
	public int updateAnswers(String questionId, String replys) {
		db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("answers", replys);
		// Selects by questionId alone, so every row with that id is changed whatever its type, and
		// the returned count includes all of them.
		int count = db.update("question", values, "questionId=?",
				new String[] { questionId });
		db.close();
		return count;
	}

}
