package org.teldanix.bean;

import java.io.Serializable;

/**
 * Same course-result shape as Score, but Serializable. All fields are strings or a string array,
 * declared after the accessors and null until set.
 */
public class TeachPlan implements Serializable {

    /**
     * No serialVersionUID is declared, so adding or removing a field changes the serialized form.
     */
    public String getCourseID() {

        return courseID;
    }

    public String getCourseName() {

        return courseName;
    }

    public String getCourseType() {

        return courseType;
    }

    public String getCourseTypeName() {

        return courseTypeName;
    }

    public String getCredit() {

        return credit;
    }

    public String getCurSemester() {

        return curSemester;
    }

    public String getIsPass() {

        return isPass;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's edits to it change this plan.
     */
    public String[] getPlanInfo() {

        return planInfo;
    }

    public String getScore() {

        return score;
    }

    public void setCourseID(String courseID) {

        this.courseID = courseID;
    }

    public void setCourseName(String courseName) {

        this.courseName = courseName;
    }

    public void setCourseType(String courseType) {

        this.courseType = courseType;
    }

    public void setCourseTypeName(String courseTypeName) {

        this.courseTypeName = courseTypeName;
    }

    public void setCredit(String credit) {

        this.credit = credit;
    }

    public void setCurSemester(String curSemester) {

        this.curSemester = curSemester;
    }

    public void setIsPass(String isPass) {

        this.isPass = isPass;
    }

    /**
     * Keeps a reference to the caller's array rather than copying it.
     */
    public void setPlanInfo(String[] planInfo) {

        this.planInfo = planInfo;
    }

    public void setScore(String score) {

        this.score = score;
    }

    private String   courseTypeName;
    private String   isPass;
    private String   score;
    private String   courseID;
    private String   courseType;
    private String   credit;
    private String   curSemester;
    private String   courseName;
    private String[] planInfo;
}
