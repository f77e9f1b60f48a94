/*
 * Describes one remote file or directory entry and makes it Parcelable through NetFileItemCreator.
 * writeToParcel writes only path, rev, modify, size and index, in that order, and the creator
 * reads them back in the same order. isDir, deleted and select are not written, so after a parcel
 * round trip they come back false. The setters only assign their argument.
 */
package org.teldanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NetFileItem implements Parcelable {

    public boolean        isDir;  //是否是目录
    public String         path;  //全路径 root路径为/
    public String         rev;
    public long           modify;   //修改时间
    public long           size;    //大小
    public boolean        deleted;
    public boolean        select;    //用于选中效果的实现
    /**
     * Android finds the creator by looking for a public static final field named CREATOR, so this
     * declaration's name and modifiers must stay as they are.
     */
    public static final Creator CREATOR = new NetFileItemCreator();
    /**
     * Starts at -1 rather than 0, so position 0 can be told apart from an index that was never
     * set.
     */
    public int            index = -1;     //目标文件的位置  用于显示图片

    @Override
    public int describeContents() {

        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    public void setDeleted(boolean deleted) {

        this.deleted = deleted;
    }

    public void setDir(boolean isDir) {

        this.isDir = isDir;
    }

    public void setIndex(int index) {

        this.index = index;
    }

    public void setModify(long modify) {

        this.modify = modify;
    }

    public void setPath(String path) {

        this.path = path;
    }

    public void setRev(String rev) {

        this.rev = rev;
    }

    public void setSelect(boolean select) {

        this.select = select;
    }

    public void setSize(long size) {

        this.size = size;
    }

    @Override
    public String toString() {

        return "NetFileItem [isDir=" + isDir + ", path=" + path + ", rev=" + rev + ", modify=" + modify + ", size=" + size + ", deleted=" +
                deleted + ", select=" + select + ", index=" + index + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This write order must match createFromParcel exactly. Adding a field on only one side
        // shifts every later read; for example, an extra string written before size would be
        // misread as a long.
        dest.writeString(path);
        dest.writeString(rev);
        dest.writeLong(modify);
        dest.writeLong(size);
        dest.writeInt(index);
    }

}
