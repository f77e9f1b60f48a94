/*
 * Plain public-field holder for one rated entry, with no behaviour.
 */
package org.teldanix.utils;

public class ScoreItem {
	public int rate;
	public String content;
	public String id;
	public String author;
	public String replyTo;
	public String date;
}
