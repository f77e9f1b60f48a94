/*
 * Reads and writes chapter rows of the childcourse table in the database that UsrDBHelper opens
 * for the given name, converting each row to and from CourseChild and Course. Each method gets its
 * own handle from the helper and stores it in the shared db field. Most methods close that handle
 * before returning, and closeDB closes whichever handle the field last held. A chapter is
 * identified by its course online id plus its chapter torname. downloadStatus is an integer:
 * insert and the whole-chapter updates set it to 1 or 0 from CourseChild.isDownload, while other
 * writers and the queries also use values such as 2.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.teldanix.bean.CourseChild;
import org.teldanix.utils.Course;
import org.teldanix.utils.WtLog;

public class ChildCourseDao {
	
	public static final String TABNAME = "childcourse";
	private static final String TAG = "ChildCourseDao";
	private UsrDBHelper helper;
	/**
	 * Every method call overwrites this with the handle it opens, so closeDB only reaches the most
	 * recent one.
	 */
	private SQLiteDatabase db;
	private String name;
	
	public ChildCourseDao(Context context, String name){
		// The name goes to UsrDBHelper and is also kept so getName can return it.
		helper = new UsrDBHelper(context, name);
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * 将该课程所有章节清为未下载
	 */
	public int changeChildStatus(String onlineid){
		// Sets downloadStatus to 0 on every chapter row of the given course and returns how many
		// rows changed, which is 0 when the course has no rows.
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("downloadStatus", 0);
		int count = db.update(TABNAME, values, "courseOnlineId=?", new String[]{onlineid});
		db.close();
		return count;
	}
	
	public void closeDB(){
		if(db != null){
			db.close();
		}
	}
	
	
	public void del(String onlineid, String torname){
		db = helper.getWritableDatabase();
		// The delete below matches on torname only, so a row with the same torname under a
		// different course id is removed as well; onlineid appears only in this log line.
		WtLog.d(TAG, "onlineId: " + onlineid + " ,torname: " + torname);
		db.delete(TABNAME, "courseChapterTorname=?", 
				new String[]{torname});
	}
	
	/**
	 * 清空表中存储的内容
	 */
	public void deletAll(){
		db = helper.getWritableDatabase();
		// A null where clause removes every row in the table.
		db.delete(TABNAME, null, null);
	}
	public ArrayList getAll(String onlineid){
		// Builds a raw list with one CourseChild per row of the given course, in the order the
		// query returns them, and returns an empty list when nothing matches.
		db = helper.getReadableDatabase();
		//*查询数据
		Cursor cursor = db.query(TABNAME, null, 
								"courseOnlineId=?", new String[]{onlineid}, 
								null, null, null);
		ArrayList childs = new ArrayList();
		int tor, name, index, status, per;
		while (cursor.moveToNext()) {
			CourseChild child = new CourseChild();
			// Column indexes are looked up by name on every row, so the physical column order of
			// the table does not matter.
			tor = cursor.getColumnIndex("courseChapterTorname");
			child.courseChapterTorname = cursor.getString(tor);
			name = cursor.getColumnIndex("courseChapterName");
			child.courseName = cursor.getString(name);
			index = cursor.getColumnIndex("courseChapterIndex");
			child.courseChapterIndex = cursor.getInt(index);
			per = cursor.getColumnIndex("downloadPercent");
			child.downPercent = cursor.getString(per);
			status = cursor.getColumnIndex("downloadStatus");
			child.downloadStatus = cursor.getInt(status);
			childs.add(child);
		}
		cursor.close();
		db.close();
		return childs;
	}
	/**
	 * 章节下载状态
	 * @param torname
	 */
	public int getChildStatus(String torname){
		// Stays 0 when no row has this torname. If several rows match, only the first row's status
		// is read.
		int status = 0;
		db = helper.getReadableDatabase();
		WtLog.d("courseChapterTorname", "courseChapterTorname : " + torname);
		Cursor cursor = db.query(TABNAME, null, 
				"courseChapterTorname=?", new String[]{torname}, 
				null, null, null);
		if(cursor.moveToNext()){
			db.close();
			int statuscol = cursor.getColumnIndex("downloadStatus");
			status = cursor.getInt(statuscol);
		}else{
			db.close();
		}
		cursor.close();
			
		return status;
	}
	
	/**
	 * 获取正在下载、已经下载完成的章节
	 */
	public ArrayList getDownloadChild(){
		db = helper.getReadableDatabase();
		// All rows are read here and filtered in Java below instead of in the query.
		Cursor cursor = db.query(TABNAME, null, 
				null, null, 
				null, null, null);
		ArrayList childs = new ArrayList();
		int tor, name, index, status, per;
		while (cursor.moveToNext()) {
			CourseChild child = new CourseChild();
			tor = cursor.getColumnIndex("courseChapterTorname");
			child.courseChapterTorname = cursor.getString(tor);
			name = cursor.getColumnIndex("courseChapterName");
			child.courseName = cursor.getString(name);
			index = cursor.getColumnIndex("courseChapterIndex");
			child.courseChapterIndex = cursor.getInt(index);
			per = cursor.getColumnIndex("downloadPercent");
			child.downPercent = cursor.getString(per);
			status = cursor.getColumnIndex("downloadStatus");
			child.downloadStatus = cursor.getInt(status);
			// Keeps only rows with a non-zero status. For example, rows with statuses 0, 1 and 2
			// give a list holding the last two.
			if(child.downloadStatus != 0){
				childs.add(child);
			}
		}
		cursor.close();
		db.close();
		return childs;
	}
	
	public ArrayList getDownloadCourseId(){
		ArrayList onlineid = new ArrayList();
		db = helper.getReadableDatabase();
		// Only rows with downloadStatus 2 count. The status is bound as the string "2" because
		// selection arguments are strings.
		Cursor cursor = db.query(TABNAME, null, 
				"downloadStatus=?", new String[]{"2"}, 
				null, null, null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("courseOnlineId"));
			// Removes duplicates with a linear contains check, since one course can have many
			// chapters. For example, rows with ids A, A, B give [A, B].
			if(!onlineid.contains(id)){
				onlineid.add(id);
			}
		}
		cursor.close();
		return onlineid;
	}
	
	/**
	 * 获取指定状态的章节
	 */
	public ArrayList getSelectChildren(String onlineid, int status){
		db = helper.getReadableDatabase();
		//*查询数据
		Cursor cursor = db.query(TABNAME, null, 
								"courseOnlineId=? and " +
								"downloadStatus=?", 
								new String[]{onlineid, status + ""}, 
								null, null, null);
		ArrayList childs = new ArrayList();
		int tor, name, index, per, statuscol;
		while (cursor.moveToNext()) {
			CourseChild child = new CourseChild();
			tor = cursor.getColumnIndex("courseChapterTorname");
			child.courseChapterTorname = cursor.getString(tor);
			name = cursor.getColumnIndex("courseChapterName");
			child.courseName = cursor.getString(name);
			index = cursor.getColumnIndex("courseChapterIndex");
			child.courseChapterIndex = cursor.getInt(index);
			per = cursor.getColumnIndex("downloadPercent");
			child.downPercent = cursor.getString(per);
			statuscol = cursor.getColumnIndex("downloadStatus");
			child.downloadStatus = cursor.getInt(statuscol);
			// Status 0 maps to false and 1 maps to true. Any other status, such as 2, leaves
			// isDownload as the CourseChild constructor set it.
			if(child.downloadStatus == 0){
				child.isDownload = false;
			}else if(child.downloadStatus == 1){
				child.isDownload = true;
			}
			
			childs.add(child);
		}
		cursor.close();
		db.close();
		return childs;
	}
	
	/**
	 * 插入课程章节数据
	 * @param course 课程数据
	 * @param child	章节数据
	 */
	public long insert(Course course, CourseChild child){
		db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("courseId", course.courseid);
        values.put("courseOnlineId", course.onlineid);
        values.put("coursecode", course.coursecode);
        values.put("courseChapterIndex", child.courseChapterIndex);
        values.put("courseChapterTorname", child.courseChapterTorname);
        values.put("courseChapterName", child.courseName);
        // Because the status comes from the isDownload flag, a new row starts at 1 or 0. The
        // method returns the new row id, or -1 if SQLite rejects the insert.
        values.put("downloadStatus", child.isDownload ? 1 : 0);
        values.put("downloadPercent", child.downPercent);
        values.put("waturl", course.url);
        long rowid = db.insert(TABNAME, null, values);
        db.close();
        return rowid;
	}
	/**
	 * 判断章节是否存在
	 * @param onlineid
	 * @param torname
	 */
	public CourseChild isChildExist(String onlineid, String torname){
		db = helper.getReadableDatabase();
		//*查询数据
		Cursor cursor = db.query(TABNAME, null, 
				"courseOnlineId=? and courseChapterTorname=?", 
				new String[]{onlineid, torname}, 
				null, null, null);
		// Stays null when no row matches the course and torname pair. If several rows match, only
		// the first is mapped.
		CourseChild child = null;
		int tor, name, index, per, status;
		if (cursor.moveToNext()) {
			child = new CourseChild();
			tor = cursor.getColumnIndex("courseChapterTorname");
			child.courseChapterTorname = cursor.getString(tor);
			name = cursor.getColumnIndex("courseChapterName");
			child.courseName = cursor.getString(name);
			index = cursor.getColumnIndex("courseChapterIndex");
			child.courseChapterIndex = cursor.getInt(index);
			per = cursor.getColumnIndex("downloadPercent");
			child.downPercent = cursor.getString(per);
			status = cursor.getColumnIndex("downloadStatus");
			child.downloadStatus = cursor.getInt(status);
		}
		db.close();
		cursor.close();
		return child;
	}
	
	/**
	 * 修改课程章节数据
	 * @param course 课程数据
	 * @param child	章节数据
	 */
	public int update(Course course, CourseChild child){
		db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("courseId", course.courseid);
        values.put("courseOnlineId", course.onlineid);
        values.put("coursecode", course.coursecode);
        values.put("courseChapterIndex", child.courseChapterIndex);
        values.put("courseChapterTorname", child.courseChapterTorname);
        values.put("courseChapterName", child.courseName);
        values.put("downloadStatus", child.isDownload ? 1 : 0);
        values.put("downloadPercent", child.downPercent);
        values.put("waturl", course.url);
        int rowid = db.update(TABNAME, 
        		values, 
        		"courseOnlineId=? and " + 
        		"courseChapterTorname=?", 
        		new String[]{course.onlineid, child.courseChapterTorname});
        db.close();
        return rowid;
	}
	
	/**
	 * 根据course更新章节数据完成状态
	 * @param onlineid 课程id
	 * @param torname 章节标识
	 * @param status 状态
	 */
	public int updateDownStatus(String onlineid, String torname, int status){
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
        // Unlike the other overloads, this one stores the caller's status as given, which is how
        // values other than 0 and 1 reach the table.
        values.put("downloadStatus", status);
        int rowid = db.update(TABNAME, values, 
        		"courseOnlineId=? and " + 
            	"courseChapterTorname=?",
            	new String[]{onlineid,torname});
        db.close();
        return rowid;
	}
	
	/**
	 * 修改下载过程中的状态
	 * @param course
	 * @param child
	 */
	public int updateDownStatus(Course course, CourseChild child){
		db = helper.getWritableDatabase();
		 ContentValues values = new ContentValues();
		 // Changes only the status, the percent and the url; the chapter name, index and course
		 // identifiers are left as they are.
		 values.put("downloadStatus", child.isDownload ? 1 : 0);
	     values.put("downloadPercent", child.downPercent);
	     values.put("waturl", course.url);
	     int rowid = db.update(TABNAME, 
	        		values, 
	        		"courseOnlineId=? and " + 
	        		"courseChapterTorname=?", 
	        		new String[]{course.onlineid, child.courseChapterTorname});
        db.close();
        return rowid;
	}
	
	/**
	 * 更新章节的选中状态
	 * @param select
	 */
	public int updateDownStatus(boolean select, String onlineid, String torname){
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// A selected chapter is stored as 1 and an unselected one as 0, for the row that matches
		// both keys.
		values.put("downloadStatus", select ? 1 : 0);
		int rowid = db.update(TABNAME, 
				values, 
				"courseOnlineId=? and " + 
        		"courseChapterTorname=?", 
        		new String[]{onlineid, torname});
		db.close();
		return rowid;
	}
}
