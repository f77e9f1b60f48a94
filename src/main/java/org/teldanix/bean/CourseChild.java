package org.teldanix.bean;

/**
 * One chapter (package) of a course and its download state (ChildCourseDao's row).
 */
public class CourseChild {
	public int courseChapterIndex;
	public String courseChapterTorname;
	public String courseName; // courseChapterName
	public String courseChapterWatUrl;
	public String downPercent;
	public int downloadStatus; // 0 未下载, 1 下载中, 2 已下载
	/**
	 * Kept beside downloadStatus; nothing in this class keeps the two in step.
	 */
	public boolean isDownload;
}
