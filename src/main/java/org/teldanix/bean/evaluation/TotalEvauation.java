/*
 * Aggregate rating summary for a course, parceled as ID, star, evaluated flag, rater count and a
 * typed list of item entries; the Parcel constructor mirrors writeToParcel field by field.
 */
package org.teldanix.bean.evaluation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TotalEvauation implements Parcelable {

	private ArrayList items = new ArrayList();

	private boolean isEvaluation;// 是否评分，true为已评分
	
	private float star;// 课程评分
	
	private String evaluationID;// 评分ID
	
	private int evaluationNum; // 评分人数

	public TotalEvauation() {

	}

	public TotalEvauation(Parcel in) {
		
		evaluationID = in.readString();
		
		star = in.readFloat();
		
		// The flag travels as a one-element boolean array, so the reader must size its array to 1
		// to match what writeToParcel wrote.
		boolean[] myBool = new boolean[1];
		in.readBooleanArray(myBool);
		isEvaluation = myBool[0];
		
		evaluationNum = in.readInt();

		// Fills the already-created items list in place with entries built by the item type's
		// CREATOR; the list was written last, so it must be read last.
		in.readTypedList(items, TotalEvauationItem.CREATOR);

	}

	// 重写Parcelable接口的方法

	public int describeContents() {
		return 0;
	}

	public String getEvaluationID() {
		return evaluationID;
	}

	public int getEvaluationNum() {
		return evaluationNum;
	}

	public boolean getIsEvaluation() {
		return isEvaluation;
	}

	public ArrayList getItems() {
		return items;
	}

	public float getStar() {
		return star;
	}

	public void setEvaluationID(String evaluationID) {
		this.evaluationID = evaluationID;
	}

	public void setEvaluationNum(int evaluationNum) {
		this.evaluationNum = evaluationNum;
	}

	public void setIsEvaluation(boolean isEvaluation) {
		this.isEvaluation = isEvaluation;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public void setStar(float star) {
		this.star = star;
	}

	/**
	 * 将类属性写入Parcel
	 */
	public void writeToParcel(Parcel out, int arg1) {

		out.writeString(evaluationID);
		out.writeFloat(star);
		out.writeBooleanArray(new boolean[] { isEvaluation });
		out.writeInt(evaluationNum);
		out.writeTypedList(items);
	}

}
