/*
 * Stores and queries course records in a SQLite table, and most reads and writes are limited to
 * the current user id and site code held in GlobalUserInfo. Callers get the shared instance
 * through getIntence. Before any query or update they must call open, which waits on a flag and
 * opens the writable database, and afterwards they release the flag with close. Single-row methods
 * find a course by its online id together with user and site, while the hasdownload methods match
 * on course id instead. The fetch and get methods turn rows into Course objects, and destroy drops
 * the shared instance and closes the database.
 */
package org.teldanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.utils.Course;

public class CourseDao {

	/**
	 * Table and column names used by every query; the projection below and the ContentValues keys
	 * in the insert and update methods must match the column names of the table in the database
	 * file.
	 */
	private final String DB_ULC_L_COURSES_TABLE = "ULC_CourseTable";
	private final String KEY_COURSEID = "courseid";
	private final String KEY_COURSENAME = "coursename";
	private final String KEY_COURSE_DESCRIPTION = "description";
	private final String KEY_DOWNLOADPERCENT = "downloadpercent";
	private final String KEY_FILENAME = "filename";
	private final String KEY_FILESIZE = "filesize";
	private final String KEY_ID = "id";
	private final String KEY_CREDIT = "credit";
	private final String KEY_ONLINEID = "onlineid";
	private final String KEY_PICLOCATION = "piclocation";
	private final String KEY_SITECODE = "sitecode";
	private final String KEY_STUDYPERCENT = "studypercent";
	private final String KEY_TEACHER = "teacher";
	private final String KEY_TIME = "time";
	private final String KEY_TORRENT_NAME = "torname";
	private final String KEY_TOTAL_TIME = "total_time";
	private final String KEY_TYPE = "type";
	private final String KEY_URL = "url";
	private final String KEY_USERNAME = "username";
	private final String KEY_VIDEO_ROOM_ID = "roomid";
	private final String KEY_ISDOWNLOAD = "isdownload";
	private final String KEY_ABSURL = "absurl";
	private final String KEY_NETPIC = "netPic";
	private final String KEY_HASDOWNLOAD = "hasdownload";

	/**
	 * Projection for the full-row queries. The columns addtime, maxtime, overtime and isover are
	 * named by literal strings. absurl is written by AddCourse and updateCourse but is not in this
	 * list, so cursors from these queries do not carry it.
	 */
	private String[] culomns = new String[] { KEY_ID, KEY_SITECODE,
			KEY_USERNAME, KEY_COURSEID, KEY_COURSENAME, KEY_FILENAME,
			KEY_TORRENT_NAME, KEY_DOWNLOADPERCENT, KEY_PICLOCATION, KEY_URL,
			KEY_STUDYPERCENT, KEY_FILESIZE, KEY_ONLINEID, KEY_TEACHER,
			KEY_TOTAL_TIME, KEY_CREDIT, KEY_COURSE_DESCRIPTION,
			KEY_VIDEO_ROOM_ID, KEY_TIME, KEY_TYPE, "addtime", "maxtime",
			"overtime", "isover", KEY_ISDOWNLOAD, KEY_NETPIC, KEY_HASDOWNLOAD };
	private SQLiteDatabase mdb;
	private CourseDBHelper mdbHelper;

	/**
	 * Shared instance handed out by getIntence and cleared by destroy, so the first getIntence
	 * after destroy builds a fresh DAO and helper.
	 */
	public static CourseDao db = null;

	/**
	 * Open flag: 0 means free, and 1 means a caller of open holds it until close resets it. It is
	 * volatile so that a reset made on another thread is seen by a thread spinning in open.
	 */
	private volatile byte lock = 0;

	/**
	 * Resolved once when the instance is built, so the file name follows the user id current at
	 * that moment, e.g. user id 42 gives 42ULCdatabase1.db. A later change of user id takes effect
	 * only after destroy and a new getIntence.
	 */
	private String DABABASE_NAME = GlobalUserInfo.USERID + "ULCdatabase1.db";

	/**
	 * Creates the instance on the first call only; while the instance exists, the context passed
	 * on later calls is ignored.
	 */
	public static CourseDao getIntence(Context context) {
		if (db == null) {
			db = new CourseDao(context);
		}
		return db;
	}

	/**
	 * Only builds the helper; the database itself is not opened until open is called.
	 */
	private CourseDao(Context context) {
		mdbHelper = new CourseDBHelper(context, DABABASE_NAME);
	}

	/**
	 * Inserts only when fetchCourse finds no row with the same online id for this user and site,
	 * and returns false for a duplicate. The user id and site code come from GlobalUserInfo, not
	 * from the Course.
	 */
	public boolean AddCourse(Course course) {
		boolean result = false;
		// mdb stays null until open has run, so open must come before this call.
		SQLiteDatabase db = mdb;
		Cursor existing = fetchCourse(course.onlineid);
		int existingCount = existing.getCount();
		// The cursor from fetchCourse belongs to the caller, so it is closed here right after its
		// count is read.
		existing.close();
		if (existingCount <= 0) {
			ContentValues args = new ContentValues();
			args.put(KEY_SITECODE, GlobalUserInfo.USERSITECODE);
			args.put(KEY_USERNAME, GlobalUserInfo.USERID);
			args.put(KEY_COURSENAME, course.coursename);
			args.put(KEY_FILENAME, course.filename);
			args.put(KEY_TORRENT_NAME, course.torname);
			args.put(KEY_ABSURL, course.absurl);
			args.put(KEY_DOWNLOADPERCENT, course.percent);
			args.put(KEY_PICLOCATION, course.pic);
			args.put(KEY_URL, course.url);
			args.put(KEY_STUDYPERCENT, course.studyPercent);
			args.put(KEY_FILESIZE, course.sizeWhenDone);
			args.put(KEY_ONLINEID, course.onlineid);
			args.put(KEY_TEACHER, course.teacher);
			args.put(KEY_TOTAL_TIME, course.totalTime);
			args.put(KEY_CREDIT, course.credit);
			args.put(KEY_COURSE_DESCRIPTION, course.description);
			args.put(KEY_VIDEO_ROOM_ID, course.roomid);
			args.put(KEY_COURSEID, course.courseid);
			// time starts out empty. maxtime is stored as text, e.g. maxTime 30 becomes "30", and
			// the fetch methods parse it back.
			args.put(KEY_TIME, "");
			args.put(KEY_TYPE, course.type);
			args.put("addtime", course.addTime);
			args.put("maxtime", course.maxTime + "");
			args.put(KEY_NETPIC, course.netPic);
			// The boolean is stored as 1 or 0, the values that the fetch methods and
			// getDownloadCourse test for.
			if (course.isDownload) {
				args.put(KEY_ISDOWNLOAD, 1);
			} else {
				args.put(KEY_ISDOWNLOAD, 0);
			}

			// KEY_ID is the null-column hack passed to insert. The row id that insert returns is
			// not used, so true reports only that the duplicate check passed.
			db.insert(DB_ULC_L_COURSES_TABLE, KEY_ID, args);
			result = true;
		}
		return result;

	}

	/**
	 * Removes the whole table, not just the current user's rows.
	 */
	public void DropTable() {
		mdb.execSQL("Drop Table " + DB_ULC_L_COURSES_TABLE);
	}

	public boolean ExistCourse(String onlineId) {
		Cursor cursor = mdb.query(DB_ULC_L_COURSES_TABLE, culomns, KEY_ONLINEID
				+ "=? and " + KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { onlineId, GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE }, null, null, null);
		// Any number of matching rows counts; one or more means the course exists.
		boolean isExist = cursor != null && cursor.getCount() > 0;
		cursor.close();
		return isExist;
	}

	/**
	 * Releases the flag set by open so the next open can proceed; the database connection stays
	 * open for the next open to reuse.
	 */
	public void close(String tag) {

		if (lock != 0) {
			lock = 0;
		}
	}

	/**
	 * Deletes only the current user's rows for the current site. Returns true when at least one
	 * row was removed, so an already empty set of rows gives false.
	 */
	public boolean deleteAllCourse() {
		return mdb.delete(DB_ULC_L_COURSES_TABLE, KEY_USERNAME + "=? and "
				+ KEY_SITECODE + "=?", new String[] {
				GlobalUserInfo.USERID, GlobalUserInfo.USERSITECODE }) > 0;
	}

	/**
	 * Returns true whether or not a row matched.
	 */
	public boolean deleteCourse(String onlineId) {
		mdb.delete(DB_ULC_L_COURSES_TABLE, KEY_ONLINEID + "=? and "
				+ KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { onlineId, GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE });
		return true;
	}

	/**
	 * Clears the shared reference before closing, so the next getIntence builds a new instance;
	 * mdb must have been opened, since it is closed directly.
	 */
	public void destroy() {
		db = null;
		mdb.close();
		mdbHelper.close();
	}

	/**
	 * Returns an open, unpositioned cursor over rows with this online id at the current site
	 * across all users; the caller must close it.
	 */
	public Cursor fetchAllCourses(String onlineId) {
		return mdb.query(DB_ULC_L_COURSES_TABLE, culomns, KEY_ONLINEID
				+ "=? and " + KEY_SITECODE + "=?", new String[] { onlineId,

		GlobalUserInfo.USERSITECODE }, null, null, null);
	}

	/**
	 * Fills the map, keyed by online id, with the current user's courses whose isdownload flag is
	 * 1. The map is cleared only when at least one row exists, so when there are no rows its
	 * earlier contents stay as they were.
	 */
	public void fetchAllCourses(LinkedHashMap DownCourseMap) {
		Cursor cursor = mdb.query(DB_ULC_L_COURSES_TABLE, culomns, KEY_SITECODE
				+ "=? and " + KEY_USERNAME + "=? ", new String[] {
				GlobalUserInfo.USERSITECODE, GlobalUserInfo.USERID },
				null, null, null);
		// moveToFirst followed by do/while needs at least one row, which this count check
		// guarantees.
		if (cursor.getCount() > 0) {
			// Column indexes are looked up once, outside the loop, and reused for every row.
			int indexcourseid = cursor.getColumnIndex(KEY_COURSEID);
			int indexfilename = cursor.getColumnIndex(KEY_FILENAME);
			int indextorrent = cursor.getColumnIndex(KEY_TORRENT_NAME);
			int indexcoursename = cursor.getColumnIndex(KEY_COURSENAME);
			int indexpercent = cursor.getColumnIndex(KEY_DOWNLOADPERCENT);
			int indexpic = cursor.getColumnIndex(KEY_PICLOCATION);
			int indexStudyPercent = cursor.getColumnIndex(KEY_STUDYPERCENT);
			int indexSizewhdown = cursor.getColumnIndex(KEY_FILESIZE);
			int indexUrl = cursor.getColumnIndex(KEY_URL);
			int indexonlineid = cursor.getColumnIndex(KEY_ONLINEID);
			int indexteacher = cursor.getColumnIndex(KEY_TEACHER);
			int indextotaltime = cursor.getColumnIndex(KEY_TOTAL_TIME);
			int indexcredit = cursor.getColumnIndex(KEY_CREDIT);
			int indexdesc = cursor.getColumnIndex(KEY_COURSE_DESCRIPTION);
			int indexvideoroomid = cursor.getColumnIndex(KEY_VIDEO_ROOM_ID);
			int indexType = cursor.getColumnIndex(KEY_TYPE);
			int indexAddTime = cursor.getColumnIndex("addtime");
			int indexMaxTime = cursor.getColumnIndex("maxtime");
			int indexIsDownload = cursor.getColumnIndex(KEY_ISDOWNLOAD);
			int indexNetPic = cursor.getColumnIndex(KEY_NETPIC);

			DownCourseMap.clear();
			cursor.moveToFirst();
			do {

				try {

					Course course = new Course();
					course.courseid = cursor.getString(indexcourseid);
					course.filename = cursor.getString(indexfilename);
					course.coursename = cursor.getString(indexcoursename);
					course.percent = cursor.getString(indexpercent);
					course.pic = cursor.getString(indexpic);
					course.studyPercent = cursor.getString(indexStudyPercent);
					course.sizeWhenDone = cursor.getString(indexSizewhdown);
					course.url = cursor.getString(indexUrl);
					course.onlineid = cursor.getString(indexonlineid);
					course.teacher = cursor.getString(indexteacher);
					course.torname = cursor.getString(indextorrent);
					course.totalTime = cursor.getString(indextotaltime);
					course.credit = cursor.getString(indexcredit);
					// Courses read here always start as neither downloading nor local.
					course.downloading = false;
					course.description = cursor.getString(indexdesc);
					course.roomid = cursor.getString(indexvideoroomid);
					course.type = cursor.getString(indexType);
					course.local = false;
					course.addTime = cursor.getString(indexAddTime);
					course.netPic = cursor.getString(indexNetPic);
					// Values other than 0 or 1 leave isDownload at whatever a new Course holds by
					// default.
					int isdown = cursor.getInt(indexIsDownload);
					if (isdown == 0) {
						course.isDownload = false;
					} else if (isdown == 1) {
						course.isDownload = true;
					}

					// A missing or non-numeric maxtime falls back to 0: null or "abc" throws and
					// is caught, while "45" yields 45.
					try {
						course.maxTime = Integer.parseInt(cursor
								.getString(indexMaxTime));
					} catch (Exception e) {
						e.printStackTrace();
						course.maxTime = 0;
					}

					// A later row with the same online id replaces the earlier value but keeps the
					// key's original position, as LinkedHashMap does for keys that are put again.
					if (course.isDownload)
						DownCourseMap.put(course.onlineid, course);
				} catch (Exception e) {
					// A failure while reading one row is logged and skips only that row; the loop
					// goes on to the next.
					e.printStackTrace();
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Reads rows the same way as fetchAllCourses with a map, but every row of the current user and
	 * site goes into the map, whatever its download flag.
	 */
	public void fetchAllCourses2(LinkedHashMap DownCourseMap) {
		Cursor cursor = mdb.query(DB_ULC_L_COURSES_TABLE, culomns, KEY_SITECODE
				+ "=? and " + KEY_USERNAME + "=? ", new String[] {
				GlobalUserInfo.USERSITECODE, GlobalUserInfo.USERID },
				null, null, null);
		if (cursor.getCount() > 0) {
			int indexcourseid = cursor.getColumnIndex(KEY_COURSEID);
			int indexfilename = cursor.getColumnIndex(KEY_FILENAME);
			int indextorrent = cursor.getColumnIndex(KEY_TORRENT_NAME);
			int indexcoursename = cursor.getColumnIndex(KEY_COURSENAME);
			int indexpercent = cursor.getColumnIndex(KEY_DOWNLOADPERCENT);
			int indexpic = cursor.getColumnIndex(KEY_PICLOCATION);
			int indexStudyPercent = cursor.getColumnIndex(KEY_STUDYPERCENT);
			int indexSizewhdown = cursor.getColumnIndex(KEY_FILESIZE);
			int indexUrl = cursor.getColumnIndex(KEY_URL);
			int indexonlineid = cursor.getColumnIndex(KEY_ONLINEID);
			int indexteacher = cursor.getColumnIndex(KEY_TEACHER);
			int indextotaltime = cursor.getColumnIndex(KEY_TOTAL_TIME);
			int indexcredit = cursor.getColumnIndex(KEY_CREDIT);
			int indexdesc = cursor.getColumnIndex(KEY_COURSE_DESCRIPTION);
			int indexvideoroomid = cursor.getColumnIndex(KEY_VIDEO_ROOM_ID);
			int indexType = cursor.getColumnIndex(KEY_TYPE);
			int indexAddTime = cursor.getColumnIndex("addtime");
			int indexMaxTime = cursor.getColumnIndex("maxtime");
			int indexIsDownload = cursor.getColumnIndex(KEY_ISDOWNLOAD);
			int indexNetPic = cursor.getColumnIndex(KEY_NETPIC);

			DownCourseMap.clear();
			cursor.moveToFirst();
			do {

				try {

					Course course = new Course();
					course.courseid = cursor.getString(indexcourseid);
					course.filename = cursor.getString(indexfilename);
					course.coursename = cursor.getString(indexcoursename);
					course.percent = cursor.getString(indexpercent);
					course.pic = cursor.getString(indexpic);
					course.studyPercent = cursor.getString(indexStudyPercent);
					course.sizeWhenDone = cursor.getString(indexSizewhdown);
					course.url = cursor.getString(indexUrl);
					course.onlineid = cursor.getString(indexonlineid);
					course.teacher = cursor.getString(indexteacher);
					course.torname = cursor.getString(indextorrent);
					course.totalTime = cursor.getString(indextotaltime);
					course.credit = cursor.getString(indexcredit);
					course.downloading = false;
					course.description = cursor.getString(indexdesc);
					course.roomid = cursor.getString(indexvideoroomid);
					course.type = cursor.getString(indexType);
					course.local = false;
					course.addTime = cursor.getString(indexAddTime);
					course.netPic = cursor.getString(indexNetPic);
					int isdown = cursor.getInt(indexIsDownload);
					if (isdown == 0) {
						course.isDownload = false;
					} else if (isdown == 1) {
						course.isDownload = true;
					}
					try {
						course.maxTime = Integer.parseInt(cursor
								.getString(indexMaxTime));
					} catch (Exception e) {
						// Parse failures here are logged under the tag "tag" instead of printed,
						// and maxTime then falls back to 0.
						Log.e("tag", e.toString());
						course.maxTime = 0;
					}

					// Keyed by online id, so duplicate ids collapse to the last row read.
					DownCourseMap.put(course.onlineid, course);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Adds every stored file name to the set, with no user or site filter. It never clears the set
	 * first, so names build up across calls, and a null file name is added as null.
	 */
	public void fetchAllFile(HashSet set) {
		Cursor cursor = mdb.query(DB_ULC_L_COURSES_TABLE, new String[] { KEY_FILENAME }, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			int Indexfilename = cursor.getColumnIndex(KEY_FILENAME);
			cursor.moveToFirst();
			do {
				set.add(cursor.getString(Indexfilename));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Returns a cursor already moved to its first row if there is one; callers read getCount or
	 * the current row and must close it.
	 */
	public Cursor fetchCourse(String onlineId) {
		Cursor cursor = mdb.query(DB_ULC_L_COURSES_TABLE, culomns, KEY_ONLINEID
				+ "=? and " + KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { onlineId, GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE }, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Returns an empty map when no row matches or the type is outside the accepted pair. When
	 * several rows match, the single Course object is overwritten and the last row wins. The
	 * cursor is closed before returning.
	 */
	public LinkedHashMap getCourseById(String courseId, int flag) {
		LinkedHashMap map = new LinkedHashMap();
		Cursor cursor = mdb.query(DB_ULC_L_COURSES_TABLE, culomns, KEY_ONLINEID
				+ "=? and " + KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { courseId, GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE }, null, null, null);
		Course c = new Course();
		// moveToNext on a fresh cursor lands on the first row, so no moveToFirst is needed.
		while (cursor.moveToNext()) {
			// Only eleven columns are copied; teacher, description, the times and the download
			// flag stay at Course defaults.
			c.courseid = cursor.getString(cursor.getColumnIndex("courseid"));
			c.onlineid = cursor.getString(cursor.getColumnIndex(KEY_ONLINEID));
			c.pic = cursor.getString(cursor.getColumnIndex("piclocation"));
			c.netPic = cursor.getString(cursor.getColumnIndex("netPic"));
			c.coursename = cursor.getString(cursor.getColumnIndex("coursename"));
			c.credit = cursor.getString(cursor.getColumnIndex("credit"));
			c.studyPercent = cursor.getString(cursor
					.getColumnIndex("studypercent"));
			c.torname = cursor.getString(cursor.getColumnIndex("torname"));
			c.filename = cursor.getString(cursor.getColumnIndex("filename"));
			c.url = cursor.getString(cursor.getColumnIndex("url"));
			c.type = cursor.getString(cursor.getColumnIndex("type"));
			// flag 0 accepts types 1 and 2, any other flag accepts types 3 and 4
			if (flag == 0) {
				if ("1".equals(c.type) || "2".equals(c.type)) {
					map.put("course", c);
					map.put("select", "f");
					// The thread key is stored with a null value, so the map still reports that
					// key as present.
					map.put("thread", null);
				}

			} else {
				if ("3".equals(c.type) || "4".equals(c.type)) {
					map.put("course", c);
					map.put("select", "f");
					map.put("thread", null);
				}
			}

		}
		cursor.close();

		return map;

	}

	/**
	 * Returns the course name from the first matching row, or the empty string when no row
	 * matches.
	 */
	public String getCourseName(String onlineId) {
		String name = "";
		Cursor cursor = mdb.query(DB_ULC_L_COURSES_TABLE, culomns, KEY_ONLINEID
				+ "=? and " + KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { onlineId, GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE }, null, null, null);
		if (cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex(KEY_COURSENAME));
		}
		cursor.close();
		return name;
	}

	/**
	 * Projects only studypercent, so index 0 is that column. Returns null when no row matches, and
	 * a stored null also comes back as null.
	 */
	public String getCourseStudypercent(String onlineId) {
		String percent = null;
		Cursor c = mdb.query(DB_ULC_L_COURSES_TABLE,
				new String[] { KEY_STUDYPERCENT }, KEY_ONLINEID + "=? and "
						+ KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { onlineId, GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE }, null, null, null);
		if (c.moveToNext()) {
			percent = c.getString(0);
		}
		c.close();
		return percent;
	}


	/**
	 * Lists the current user's rows whose isdownload is 1, copying the same eleven columns as
	 * getCourseById into a new Course per row.
	 */
	public ArrayList getDownloadCourse() {
		ArrayList list = new ArrayList();
		Cursor cursor = mdb.query(DB_ULC_L_COURSES_TABLE, culomns,
				KEY_USERNAME + "=? and " + KEY_SITECODE + "=? and "
						+ KEY_ISDOWNLOAD + "=?", new String[] {
						GlobalUserInfo.USERID, GlobalUserInfo.USERSITECODE,
						"1" }, null, null, null);
		while (cursor.moveToNext()) {
			Course c = new Course();
			c.courseid = cursor.getString(cursor.getColumnIndex("courseid"));
			c.onlineid = cursor.getString(cursor.getColumnIndex(KEY_ONLINEID));
			c.pic = cursor.getString(cursor.getColumnIndex("piclocation"));
			c.netPic = cursor.getString(cursor.getColumnIndex("netPic"));
			c.coursename = cursor.getString(cursor.getColumnIndex("coursename"));
			c.credit = cursor.getString(cursor.getColumnIndex("credit"));
			c.studyPercent = cursor.getString(cursor
					.getColumnIndex("studypercent"));
			c.torname = cursor.getString(cursor.getColumnIndex("torname"));
			c.filename = cursor.getString(cursor.getColumnIndex("filename"));
			c.url = cursor.getString(cursor.getColumnIndex("url"));
			c.type = cursor.getString(cursor.getColumnIndex("type"));
			list.add(c);
		}
		cursor.close();

		return list;
	}

	/**
	 * Looks rows up by course id, not online id. With several matches the last row's value wins,
	 * and 0 is returned when none match.
	 */
	public int getHasDownload(String id) {

		Cursor c = mdb.query(DB_ULC_L_COURSES_TABLE,
				new String[] { KEY_HASDOWNLOAD }, KEY_COURSEID + "=? and "
						+ KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { id, GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE }, null, null, null);
		int has = 0;
		while (c.moveToNext()) {
			has = c.getInt(c.getColumnIndex(KEY_HASDOWNLOAD));
		}
		c.close();
		return has;
	}

	/**
	 * True when no caller currently holds the flag set by open.
	 */
	public boolean isClose() {

		return lock == 0;
	}

	/**
	 * This is a busy-wait lock on a volatile byte, and open() is synchronized so the check and the
	 * set happen together. Each open() must be paired with close(), or later callers spin forever.
	 */
	public synchronized CourseDao open(String tag) {

		// wait until the previous holder releases the lock via close()
		while (lock != 0) {
			// close is not synchronized, so it can clear the flag while this thread sleeps holding
			// the monitor; an interrupt is swallowed and the wait goes on.
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		lock = 1;
		// The connection is opened once and kept across close, so only the first open runs
		// getWritableDatabase.
		if (mdb == null)
			mdb = mdbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Applies caller-built values to the current user's row with this online id; the keys in args
	 * must be real column names.
	 */
	public void updateColumn(String onlineId, ContentValues args) {
		mdb.update(DB_ULC_L_COURSES_TABLE, args, KEY_ONLINEID + "=? and "
				+ KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { onlineId, GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE });
	}

	/**
	 * Sets the torrent name to "local" on every row with this file name, across all users and
	 * sites, and always returns true.
	 */
	public boolean updateCourse(String filename) {

		ContentValues args = new ContentValues();
		args.put(KEY_TORRENT_NAME, "local");
		mdb.update(DB_ULC_L_COURSES_TABLE, args, KEY_FILENAME + "=?",
				new String[] { filename });
		return true;
	}

	/**
	 * Rewrites the row found by the onlineid argument. Because course.onlineid is written too, a
	 * Course with a different online id re-keys the row. The username and site code are not
	 * rewritten.
	 */
	public boolean updateCourse(String onlineid, Course course) {

		ContentValues args = new ContentValues();
		args.put(KEY_ABSURL, course.absurl);
		args.put(KEY_COURSENAME, course.coursename);
		args.put(KEY_FILENAME, course.filename);
		args.put(KEY_TORRENT_NAME, course.torname);
		args.put(KEY_DOWNLOADPERCENT, course.percent);
		args.put(KEY_PICLOCATION, course.pic);
		args.put(KEY_URL, course.url);
		args.put(KEY_STUDYPERCENT, course.studyPercent);
		args.put(KEY_FILESIZE, course.sizeWhenDone);
		args.put(KEY_ONLINEID, course.onlineid);
		args.put(KEY_TEACHER, course.teacher);
		args.put(KEY_TOTAL_TIME, course.totalTime);
		args.put(KEY_CREDIT, course.credit);
		args.put(KEY_COURSE_DESCRIPTION, course.description);
		args.put(KEY_COURSEID, course.courseid);
		args.put("addtime", course.addTime);
		args.put("maxtime", course.maxTime + "");
		args.put(KEY_NETPIC, course.netPic);
		// A null roomid leaves the stored room id unchanged instead of clearing it.
		if (course.roomid != null) {
			args.put(KEY_VIDEO_ROOM_ID, course.roomid);
		}
		if (course.isDownload) {
			args.put(KEY_ISDOWNLOAD, 1);
		} else {
			args.put(KEY_ISDOWNLOAD, 0);
		}

		mdb.update(DB_ULC_L_COURSES_TABLE, args, KEY_ONLINEID + "=? and "
				+ KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { onlineid,
						GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE });
		return true;
	}

	/**
	 * Sets only the isdownload flag, 1 or 0, which decides whether fetchAllCourses with a map and
	 * getDownloadCourse pick up the row.
	 */
	public void updateCourseDowanloadStatu(String onlineid, boolean isDownload) {

		ContentValues args = new ContentValues();
		if (isDownload) {
			args.put(KEY_ISDOWNLOAD, 1);
		} else {
			args.put(KEY_ISDOWNLOAD, 0);
		}
		mdb.update(DB_ULC_L_COURSES_TABLE, args, KEY_ONLINEID + "=? and "
				+ KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { onlineid,
						GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE });
	}
	
	/**
	 * Writes overtime and isover as text, e.g. isOver 1 is stored as "1".
	 */
	public void updateCourseOverTime(String overTime,String onlineid,int isOver){
		

		ContentValues args = new ContentValues();
		args.put("overtime", overTime);
		args.put("isover", isOver+"");
		mdb.update(DB_ULC_L_COURSES_TABLE, args, KEY_ONLINEID + "=? and "
				+ KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { onlineid,
						GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE });
		
		
	}

	/**
	 * Stores the given string as the study percent that getCourseStudypercent reads back; returns
	 * true however many rows matched.
	 */
	public boolean updateCourseReadpercent(String onlineid,
			String totalwhdownload) {

		ContentValues args = new ContentValues();

		args.put(KEY_STUDYPERCENT, totalwhdownload);
		mdb.update(DB_ULC_L_COURSES_TABLE, args, KEY_ONLINEID + "=? and "
				+ KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { onlineid,
						GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE });
		return true;
	}

	/**
	 * Overwrites total_time with the given string on the current user's row; always returns true.
	 */
	public boolean updateCourseStudyTime(String onlineid, String totaltime) {

		ContentValues args = new ContentValues();
		args.put(KEY_TOTAL_TIME, totaltime);
		mdb.update(DB_ULC_L_COURSES_TABLE, args, KEY_ONLINEID + "=? and "
				+ KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { onlineid,

				GlobalUserInfo.USERID,

				GlobalUserInfo.USERSITECODE, });
		return true;
	}

	/**
	 * Matches on course id like getHasDownload, so every row of this user and site with that
	 * course id gets the 1 or 0 flag.
	 */
	public void updateHasDownload(String id, boolean has) {

		ContentValues args = new ContentValues();
		if (has) {
			args.put(KEY_HASDOWNLOAD, 1);
		} else {
			args.put(KEY_HASDOWNLOAD, 0);
		}

		mdb.update(DB_ULC_L_COURSES_TABLE, args, KEY_COURSEID + "=? and "
				+ KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { id, GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE });
	}

	/**
	 * Changes the type that getCourseById's flag test reads, which moves a course between the two
	 * flag groups.
	 */
	public void updateType(String onlineId, String type) {

		ContentValues args = new ContentValues();

		args.put(KEY_TYPE, type);

		mdb.update(DB_ULC_L_COURSES_TABLE, args, KEY_ONLINEID + "=? and "
				+ KEY_USERNAME + "=? and " + KEY_SITECODE + "=?",
				new String[] { onlineId, GlobalUserInfo.USERID,
						GlobalUserInfo.USERSITECODE });
	}
}
