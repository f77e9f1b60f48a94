/*
 * Mutable bean that holds both the list fields and the detail fields of one piece of coursework; a
 * string left unset stays null and an int field 0, as nothing here sets defaults.
 */
package org.teldanix.bean;

/**
 * A piece of coursework, from the list and from its detail (HomeworkUtil).
 */
public class HomeWork {
	public String id;
	public String itemId;
	public String sectionId;
	public String chapter;
	public String chapterId;
	public String title;
	public String note;
	public String startDate;
	public String enddate;
	public int status;
	public String finalScore;
	public String referenceAnswer;
	public int allowComment;
	public int commentCount;
	public String commentStartDate;
	public String commentEndDate;
	public String teaName;
	public String teaPhoto;
	public String teaComment;
	public String stuHwId;
	public String stuName;
	public String stuPhoto;
	public String stuAnswer;
}
