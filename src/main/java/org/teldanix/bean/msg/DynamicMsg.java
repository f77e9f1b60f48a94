/*
 * Plain data holder for a message record: author, title, type, date, photo and a read flag, with
 * getters, setters and a toString that prints every field.
 */
package org.teldanix.bean.msg;

public class DynamicMsg {

	private String date;
	private String dynamicID;
	private String msgAuthorLoginID; // 作者ID号
	private String msgID;
	private String msgTitle;
	private String type;
	private int isRead; // 0未读,1已读
	private String photo;

	public String getDate() {
		return date;
	}

	public int getIsRead() {
		return isRead;
	}

	public String getMsgAuthorLoginID() {
		return msgAuthorLoginID;
	}

	public String getMsgID() {
		return msgID;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public String getPhoto() {
		return photo;
	}

	public String getType() {
		return type;
	}

	/**
	 * This accessor pair is spelled with a lower-case d, so code that calls or reflects on these
	 * names must use this exact spelling.
	 */
	public String getdynamicID() {
		return dynamicID;
	}

	/**
	 * Returns the same int as getIsRead, not a boolean: 0 or 1 per the field's note.
	 */
	public int isRead() {
		return isRead;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public void setMsgAuthorLoginID(String msgAuthorLoginID) {
		this.msgAuthorLoginID = msgAuthorLoginID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setdynamicID(String dynamicID) {
		this.dynamicID = dynamicID;
	}

	/**
	 * Same effect as setIsRead; both setters write the one isRead field.
	 */
	public void setisRead(int isRead) {
		this.isRead = isRead;
	}

	@Override
	public String toString() {
		return "DynamicMsg{" + "date='" + date + '\'' + ", dynamicID='" + dynamicID + '\''
				+ ", msgAuthorLoginID='" + msgAuthorLoginID + '\'' + ", msgID='" + msgID + '\''
				+ ", msgTitle='" + msgTitle + '\'' + ", type='" + type + '\'' + ", isRead="
				+ isRead + ", photo='" + photo + '\'' + '}';
	}

}
