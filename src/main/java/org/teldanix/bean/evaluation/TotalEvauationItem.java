/*
 * Rating item that is both Parcelable and Serializable, so it can travel in a Parcel or through
 * Java serialization; its Parcel form is id, name, then value as a double.
 */
package org.teldanix.bean.evaluation;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One rated aspect of a course; value is the share of positive ratings (0..1).
 */
public class TotalEvauationItem implements Parcelable, Serializable {
	private String id;
	private String name;
	private double value;

	/**
	 * Android uses this to rebuild items from a Parcel, one at a time or as arrays.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public TotalEvauationItem createFromParcel(Parcel in) {
			return new TotalEvauationItem(in);
		}

		public TotalEvauationItem[] newArray(int size) {
			return new TotalEvauationItem[size];
		}
	};

	public TotalEvauationItem() {
	}

	/**
	 * Must read in the order writeToParcel writes, two strings then a double; reading out of that
	 * order puts values into the wrong fields.
	 */
	public TotalEvauationItem(Parcel in) {
		id = in.readString();
		name = in.readString();
		value = in.readDouble();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeDouble(value);
	}
}
