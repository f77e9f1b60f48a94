/*
 * Four per-site feature flags, all false until Type or TypeSAXHandler sets them.
 */
package org.teldanix.utils;

public class TypeInfo{
	public boolean answer = false;
	public boolean forum = false;
	public boolean score = false;
	public boolean hw = false;
}
