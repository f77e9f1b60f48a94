/*
 * Deletes a file or directory tree depth-first and reports a running count to a listener after
 * each successful removal. getFileTotal counts the same tree beforehand, so the two numbers can be
 * compared for progress. The count field is instance state that each delFile resets, so one
 * instance should not run two deletions at the same time.
 */
package org.teldanix.utils;

import java.io.File;

/**
 * 递归删除文件夹，每删除一项回调一次已删除的个数
 */
public class FileUtils1 {

	public interface DelFileListener {
		/** 文件不存在 */
		void nolFileCallBack();

		/** count 为到目前为止删除的个数（文件和文件夹），与 getFileTotal 一致 */
		void delFileCallBack(int count);
	}

	private int count;

	public void delFile(File file, DelFileListener listener) {
		if (!file.exists()) {
			listener.nolFileCallBack();
			return;
		}
		count = 0;
		delete(file, listener);
	}

	private void delete(File file, DelFileListener listener) {
		File[] children = file.listFiles();
		if (children != null) {
			// Children go first because File.delete fails on a non-empty directory.
			for (File child : children) {
				delete(child, listener);
			}
		}
		// Failed deletions do not advance the count, so the last reported count can stay below
		// getFileTotal.
		if (file.delete()) {
			listener.delFileCallBack(++count);
		}
	}

	/** 文件和文件夹的总数（含自身） */
	public int getFileTotal(File file) {
		if (!file.exists()) {
			return 0;
		}
		// Starts at 1 to count this entry itself; e.g. a folder holding two files gives 3.
		int total = 1;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += getFileTotal(child);
			}
		}
		return total;
	}
}
