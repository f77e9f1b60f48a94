/*
 * Getter-and-setter bean for one subtitle; times are stored as given, with nothing checking that
 * beginTime comes before endTime.
 */
package org.teldanix.bean;

/**
 * One subtitle of an .srt file, its times in milliseconds.
 */
public class SRT {
	private int beginTime;
	private int endTime;
	private String srtBody;

	public int getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public String getSrtBody() {
		return srtBody;
	}

	public void setSrtBody(String srtBody) {
		this.srtBody = srtBody;
	}
}
