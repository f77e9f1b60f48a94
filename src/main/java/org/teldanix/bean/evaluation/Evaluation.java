/*
 * A single rating entry that passes between Android components as a Parcelable. writeToParcel
 * writes the star score and then three strings, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package org.teldanix.bean.evaluation;

import android.os.Parcel;
import android.os.Parcelable;

public class Evaluation implements Parcelable {

	private float star;// 课程评分

	private String evaName;// 评分人

	private String evaContent;// 评分内容

	private String evaTime;// 评分时间

	/**
	 * 用于将该类对象序列化的一个类
	 * 
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		// 将Parcel对象反序列化为该类实例。
		public Evaluation createFromParcel(Parcel in) {
			return new Evaluation(in);
		}

		// 创建数组
		public Evaluation[] newArray(int size) {
			return new Evaluation[size];
		}
	};

	public Evaluation() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: float, then name, content,
	 * time. A Parcel carries no field names, so reordering either side corrupts every value after
	 * the change.
	 */
	public Evaluation(Parcel in) {
		star = in.readFloat();
		evaName = in.readString();
		evaContent = in.readString();
		evaTime = in.readString();

	}


	/**
	 * Zero means the flattened form holds no file descriptors.
	 */
	public int describeContents() {

		return 0;
	}

	public String getEvaContent() {
		return evaContent;
	}

	public String getEvaName() {
		return evaName;
	}

	public String getEvaTime() {
		return evaTime;
	}

	public float getStar() {
		return star;
	}

	public void setEvaContent(String evaContent) {
		this.evaContent = evaContent;
	}

	public void setEvaName(String evaName) {
		this.evaName = evaName;
	}

	public void setEvaTime(String evaTime) {
		this.evaTime = evaTime;
	}

	public void setStar(float star) {
		this.star = star;
	}

	@Override
	public String toString() {
		return "Evaluation{" + "star=" + star + ", evaName='" + evaName + '\''
				+ ", evaContent='" + evaContent + '\'' + ", evaTime='" + evaTime + '\'' + '}';
	}


	public void writeToParcel(Parcel out, int arg1) {

		out.writeFloat(star);
		out.writeString(evaName);
		out.writeString(evaContent);
		out.writeString(evaTime);
	}

}
