package org.teldanix.bean;

/**
 * One entry of the study history (HistoryDBUtil).
 */
public class HistoryItem {
	/**
	 * time holds the time of day only; the date is not part of it.
	 */
	public int type;
	public String path;
	public String time; // HH:mm:ss
	public String disk;
}
