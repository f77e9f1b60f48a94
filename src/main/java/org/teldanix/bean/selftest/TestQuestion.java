/*
 * One self-test question with its options, the user's choice and scoring, exposed as public fields
 * and parceled for passing between Android components. writeToParcel writes ints, strings and
 * floats in a fixed order before the options list, and the Parcel constructor reads them back in
 * that order.
 */
package org.teldanix.bean.selftest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.teldanix.bean.AnsOption;

public class TestQuestion implements Parcelable {
	
	/**
	 * Fields are public and are read or written directly, without accessors.
	 */
	public int index;

	public String title; // 问题题目
	
	public String type;

	public String questionId;
	
	public String correctOption;
	
	public String usrOption;	//用户选择结果
	
	public String solution; //答案
	
	public int correctness; //对错 ：0/1/2 错/对/未答
	
	public float score; //该题分值
	
	public float uscore; //用户得到分值
	
	public ArrayList options = new ArrayList(); // 问题选项

	/**
	 * 用于将该类对象序列化的一个类
	 * 
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		// 将Parcel对象反序列化为该类实例。
		public TestQuestion createFromParcel(Parcel in) {
			return new TestQuestion(in);
		}

		// 创建数组
		public TestQuestion[] newArray(int size) {
			return new TestQuestion[size];
		}
	};

	public TestQuestion() {
	}

	public TestQuestion(Parcel in) {
		 index = in.readInt();
		 title = in.readString();
		 type = in.readString();
		 questionId = in.readString();
		 correctOption= in.readString();
		 usrOption = in.readString();
		 solution = in.readString();
		 correctness = in.readInt();
		 score = in.readFloat();
		 uscore = in.readFloat();

		// The options list is written last and read last; it is filled in place using the option
		// type's CREATOR, so each element must be that same Parcelable type.
		in.readTypedList(options, AnsOption.CREATOR);
	}

	public int describeContents() 
	{
		return 0;
	}
	
	/**
	 * Ends with a newline and carriage return, so printing a list of questions puts each on its
	 * own line.
	 */
	public String toString()
	{
		return "TestQuestion{" + "index=" + index + ", title='" + title + '\'' 
					+ ", type='" + type + '\''  + ", questionId='" + questionId + '\''
					+ ", correctOption='" + correctOption + '\'' + ", usrOption='" + usrOption + '\'' 
					+ ", solution='" + solution + '\'' 
					+ ", correctness=" + correctness 
					+ ", score=" + score + ", uscore=" + uscore + ", options=" + options + "}\n\r";
	}

	// 将类属性写入Parcel
	public void writeToParcel(Parcel out, int arg1) 
	{
		out.writeInt(index);
		out.writeString(title);
		out.writeString(type);
		out.writeString(questionId);
		out.writeString(correctOption);
		out.writeString(usrOption);
		out.writeString(solution);
		out.writeInt(correctness);
		out.writeFloat(score);
		out.writeFloat(uscore);
		out.writeTypedList(options);
	}
}
