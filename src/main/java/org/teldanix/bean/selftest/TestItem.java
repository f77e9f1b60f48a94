/*
 * Summary of one self-test for handing between Android components: dates and scores are kept as
 * strings, and an isRedo flag marks the attempt kind. writeToParcel writes eight strings then the
 * flag, and the Parcel constructor, reached through CREATOR, reads them in the same sequence.
 */
package org.teldanix.bean.selftest;

import android.os.Parcel;
import android.os.Parcelable;

public class TestItem implements Parcelable {
	private String startDate;

	private String endDate;

	private String finalScore;

	private String score;

	private String testID;

	private String title;

	private String type;
	// 练习状态有：0123 ,0 未完成至1 已完成0 已完成1 未完成 10 未进入
	private String testResult;

	// 区分复欲测还是预测
	private boolean isRedo;

	/**
	 * 用于将该类对象序列化的一个类
	 * 
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		// 将Parcel对象反序列化为该类实例。
		public TestItem createFromParcel(Parcel in) {
			return new TestItem(in);
		}

		// 创建数组
		public TestItem[] newArray(int size) {
			return new TestItem[size];
		}
	};

	public TestItem() {
	}

	/**
	 * Read order must match writeToParcel exactly: start, end, final score, score, ID, title,
	 * type, result, then the flag. A Parcel holds no field names, so any mismatch shifts every
	 * later value.
	 */
	public TestItem(Parcel in) {
		startDate = in.readString();
		endDate = in.readString();
		finalScore = in.readString();
		score = in.readString();

		testID = in.readString();
		title = in.readString();
		type = in.readString();
		testResult = in.readString();

		// Reads the one-element boolean array written for isRedo; the array must have length 1 to
		// match what was written.
		boolean[] myBool = new boolean[1];
		in.readBooleanArray(myBool);
		isRedo = myBool[0];

	}

	public int describeContents() {
		return 0;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getFinalScore() {
		return finalScore;
	}

	public String getScore() {
		return score;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getTestID() {
		return testID;
	}

	public String getTestResult() {
		return testResult;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public boolean isRedo() {
		return isRedo;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setFinalScore(String finalScore) {
		this.finalScore = finalScore;
	}

	public void setIsRedo(boolean isRedo) {
		this.isRedo = isRedo;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setTestID(String testID) {
		this.testID = testID;
	}

	public void setTestResult(String testResult) {
		this.testResult = testResult;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	// 将类属性写入Parcel
	public void writeToParcel(Parcel out, int arg1) {

		out.writeString(startDate);
		out.writeString(endDate);
		out.writeString(finalScore);
		out.writeString(score);

		out.writeString(testID);
		out.writeString(title);
		out.writeString(type);
		out.writeString(testResult);

		// Written last because the constructor reads it last.
		out.writeBooleanArray(new boolean[] { isRedo });
	}

}
