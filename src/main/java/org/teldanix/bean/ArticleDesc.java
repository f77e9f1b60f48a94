/*
 * Plain bean holding an article's numeric id, title, time text and summary behind getters and
 * setters; Serializable, so a whole entry can be written out and read back.
 */
package org.teldanix.bean;

import java.io.Serializable;

/**
 * One article of a channel's list.
 */
public class ArticleDesc implements Serializable {
	private int id;
	private String title;
	private String time; // yyyy-MM-dd HH:mm:ss
	private String desc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
