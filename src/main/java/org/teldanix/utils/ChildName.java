/*
 * Holds one child course's name, id and file name, and derives its .wat file name from the file
 * name; for example, "lesson1" gives "lesson1.wat".
 */
package org.teldanix.utils;

public class ChildName{
	/**
	 * 文件名
	 */
	String filename;
	/**
	 * 课程名
	 */
	String coursename;
	/**
	 * 课程ID
	 */
	String id;
	public String getTorname() {
		return filename + ".wat";
	}
	public void setCourseName(String coursename) {
		this.coursename = coursename;
	}
	public void setFileName(String filename) {
		this.filename = filename;
	}
	public void setId(String _id) {
		id = _id;
	}
	
}
