/*
 * Pairs a folder File with a count and a selection flag. File is null until set; the count and
 * flag start at 0 and false.
 */
package org.teldanix.bean;

import java.io.File;

public class PhotoDirItem {
    public File f;
    public int  num;
    public boolean selected;     //用以对应手机相册文件夹显示是否被选中
}
