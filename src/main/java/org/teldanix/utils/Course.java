/*
 * Serializable record of one course, holding catalogue data, download state and learning-record
 * state as public mutable fields that Controller copies, keeps in its map, and passes to the
 * database and the torrent layer. toString lists many of these fields for logging, though not
 * needScan, ostatus, group or sid.
 */
package org.teldanix.utils;

import java.io.Serializable;

public class Course implements Serializable {
    /**
     * Key of Controller's course map and of the database calls that find or update a course.
     */
    public String onlineid;
    public String coursecode = "";
    public String coursename;
    public String filename;
    public String credit;
    /**
     * For a course built from a local .wat file this holds the file's length in bytes as text.
     */
    public String sizeWhenDone;
    public String teacher;
    public String totalTime;       //课程总时长
    public String studyPercent;        //本课程学过的时间  根据学习记录跟总时长得出学习完成百分比
    public String time;
    /**
     * addCourse stores end and endtime joined by one space here.
     */
    public String end;
    public String endtime;
    public String description;
    public String pic;                        //课程图片
    public String roomid;
    public String type;                   //课程类型
    /**
     * Names the learning-record files, e.g. "<courseid>.stu" and "<courseid>.stu.me".
     */
    public String courseid;
    /**
     * Set true by addCourse, startDownloading and reStartTorrent, and false by pauseDownloading
     * and deleteCourse.
     */
    public boolean downloading = false;
    public String percent;               //下载的百分比
    public boolean getRecord = false;  //是否获取过学习记录
    /**
     * True only for courses built from .wat files found on external storage.
     */
    public boolean local = false;
    public String torname;               //种子的名字
    public String url;                    //下载课程的url
    public boolean flag;
    /**
     * Joined with filename under the wats folder to give the path that the torrent URL serves.
     */
    public String absurl;           //课程的相对路径
    public String addTime;                          //Documentation.txt解压的时间（作为排序的依据）
    public String netPic;                  //从服务器上获取的图片的相对路径，download的时候如果发现本地存在图片则赋给pic字段，如果没有图片则赋给netPic字段，最后在利用Http从服务器上下载下来
    public int downloadTime;                        //已下载时间合计
    public int downloadedTime;                    //下载过课程的时间总和
    public int maxTime;                                    //下载队列中最大的时间
    public boolean isCheck = false;             //是否被选中
    public int downStatus = 0;                     //0 torrent输入流解析失败  1 解析成功  2 文件夹是空 3 下载成功
    public boolean isDel = false; //是否要删除该课程下载的文件
    /**
     * addCourse sets this true when an already known course is added again.
     */
    public boolean isDownload = false;//是否下载过文档
    public boolean needSync = false;//学习记录是否需要同步
    public boolean needScan;
    public int ostatus;
    public String group;
    public String sid;


    /**
     * String fields are wrapped in single quotes, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "Course{" +
                "courseid='" + courseid + '\'' +
                ", coursecode='" + coursecode + '\'' +
                ", coursename='" + coursename + '\'' +
                ", description='" + description + '\'' +
                ", downloading=" + downloading +
                ", end='" + end + '\'' +
                ", endtime='" + endtime + '\'' +
                ", filename='" + filename + '\'' +
                ", getRecord=" + getRecord +
                ", credit='" + credit + '\'' +
                ", local=" + local +
                ", onlineid='" + onlineid + '\'' +
                ", percent='" + percent + '\'' +
                ", pic='" + pic + '\'' +
                ", studyPercent='" + studyPercent + '\'' +
                ", roomid='" + roomid + '\'' +
                ", sizeWhenDone='" + sizeWhenDone + '\'' +
                ", teacher='" + teacher + '\'' +
                ", time='" + time + '\'' +
                ", torname='" + torname + '\'' +
                ", totalTime='" + totalTime + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", absurl='" + absurl + '\'' +
                ", addTime='" + addTime + '\'' +
                ", downloadTime=" + downloadTime +
                ", downloadedTime=" + downloadedTime +
                ", maxTime=" + maxTime +
                ", isCheck=" + isCheck +
                ", downStatus=" + downStatus +
                ", netPic='" + netPic + '\'' +
                ", isDel=" + isDel +
                ", isDownload=" + isDownload +
                ", needSync=" + needSync +
                ", flag=" + flag +
                '}';
    }
}
