/*
 * Parcelable bean for one answer option; CREATOR rebuilds it from a Parcel and writeToParcel
 * flattens it, both in the same field order.
 */
package org.teldanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a self-test question and whether the user has ticked it.
 */
public class AnsOption implements Parcelable {
	public String id;
	public String content;
	public boolean isCheck;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public AnsOption createFromParcel(Parcel in) {
			return new AnsOption(in);
		}

		public AnsOption[] newArray(int size) {
			return new AnsOption[size];
		}
	};

	public AnsOption() {
	}

	/**
	 * Reads id, content, then the tick flag in the order writeToParcel writes them; a change to
	 * one must be made to the other.
	 */
	public AnsOption(Parcel in) {
		id = in.readString();
		content = in.readString();
		// Any int other than 1 reads back as unticked.
		isCheck = in.readInt() == 1;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(content);
		out.writeInt(isCheck ? 1 : 0);
	}
}
