/*
 * Rebuilds NetFileItem objects from a Parcel and allocates arrays for them. The class is
 * package-private and is reached through NetFileItem.CREATOR.
 */
package org.teldanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class NetFileItemCreator implements Parcelable.Creator {
    @Override
    public NetFileItem createFromParcel(Parcel source) {

        NetFileItem fileItem = new NetFileItem();
        // Reads follow the write order path, rev, modify, size, index. Fields that are not read
        // keep their defaults, so isDir, deleted and select are false.
        fileItem.path = (String) source.readString();
        fileItem.rev = (String) source.readString();
        fileItem.modify = (long) source.readLong();
        fileItem.size = (long) source.readLong();
        fileItem.index = (int) source.readInt();
        return fileItem;
    }

    @Override
    public NetFileItem[] newArray(int size) {

        // Returns an array of the requested size in which every slot is null.
        return new NetFileItem[size];
    }
}
