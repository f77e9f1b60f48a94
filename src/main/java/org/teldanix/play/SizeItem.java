/*
 * Plain holder pairing a width and height with a scale factor.
 */
package org.teldanix.play;

public class SizeItem {
	public int width;
	public int height;
	public float scale;
}
