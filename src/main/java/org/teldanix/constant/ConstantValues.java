/*
 * Holds the fixed file names and relative paths the app looks for inside course packages. It also
 * holds a debug switch, a size value and two test credential keys, all as compile-time constants
 * that any class can read.
 */
package org.teldanix.constant;

/**
 * APP常量
 */
public interface ConstantValues {

    /**
     * Being a compile-time constant, code guarded by this flag is fixed at build time.
     */
    boolean DEBUG = false; // 调试开关
    String MEDIAXML = "media.xml";
    String IMSMANIFEST = "/imsmanifest.xml"; // IMSMANIFEST

    String PRESENTATION = "Data/jalnorioPresentation.xml"; // PRESENTATION

    String SCREEN_VIDEO_OLD = "video.mp4";
    String SCREEN_VIDEO_NEW = "Data/presentation.mp4";
    String SCREEN_SCREEN_OLD = "screen.mp4";
    String SCREEN_SCREEN_NEW = "Data/screen.mp4";

    String SCORMCONFIG_WATS = "_model/navigate/scormconfig.xml"; // whatysolid SCORMCONFIG
    String SCORMCONFIG_WATS_NEW = "_navigate/scormconfig.xml"; // whatysolid SCORMCONFIG
    String SCORMCONFIG_WAT = "/navigate/scormconfig.xml"; // jalnorio SCORMCONFIG

    int MORESIZE_DT = 7;


    String COURSETYPE = "coursetype.xml"; // 课程类型的文件

    String testID = "TEST_ID";
    String testPWD = "TEST_PASSWORD";

}
