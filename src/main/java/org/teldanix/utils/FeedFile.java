/*
 * Declares FeedFile, an empty public class with no fields or methods.
 */
package org.teldanix.utils;

public class FeedFile {
}
