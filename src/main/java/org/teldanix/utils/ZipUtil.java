/*
 * Writes a file or a whole directory tree into one ZIP archive at the path given to the
 * constructor. The public compress opens the output stream, and the private compress sends each
 * entry to compressDirectory or compressFile. compressDirectory recurses with the directory name
 * appended to the base path, and compressFile copies bytes in 8192-byte chunks. Errors are
 * rethrown as RuntimeException.
 */
package org.teldanix.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	private File zipFile;

	static final int BUFFER = 8192;

	public ZipUtil(String pathName) {

		zipFile = new File(pathName);
	}

	private void compress(File file, ZipOutputStream out, String basedir) {

		if (file.isDirectory()) {

			System.out.println("压缩：" + basedir + file.getName());

			this.compressDirectory(file, out, basedir);

		} else {

			System.out.println("压缩：" + basedir + file.getName());

			this.compressFile(file, out, basedir);

		}

	}

	private void compressDirectory(File dir, ZipOutputStream out, String basedir) {

		if (!dir.exists())
			return;

		File[] files = dir.listFiles();

		for (int i = 0; i < files.length; i++) {

			// Each level adds "name/" to basedir, so c.txt inside a/b is stored as "a/b/c.txt"; an
			// empty directory adds no entry.
			this.compress(files[i], out, basedir + dir.getName() + "/");

		}

	}

	private void compressFile(File file, ZipOutputStream out, String basedir) {

		if (!file.exists()) {

			return;

		}

		try {

			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(

			file));

			ZipEntry entry = new ZipEntry(basedir + file.getName());

			out.putNextEntry(entry);

			int count;

			byte[] data = new byte[BUFFER];

			while ((count = bis.read(data, 0, BUFFER)) != -1) {

				out.write(data, 0, count);

			}

			bis.close();

		} catch (Exception e) {

			throw new RuntimeException(e);

		}

	}

	/**
	 * 压缩成ZIP 方法
	 * 
	 * @param srcPathName
	 *            要压缩的文件或文件夹路径
	 * 
	 * @throws RuntimeException
	 *             压缩失败会抛出运行时异常
	 */

	public void compress(String srcPathName) {

		File file = new File(srcPathName);

		if (!file.exists())

			throw new RuntimeException(srcPathName + "不存在！");

		try {

			FileOutputStream fos = new FileOutputStream(zipFile);

			CheckedOutputStream cos = new CheckedOutputStream(fos, new CRC32());

			ZipOutputStream out = new ZipOutputStream(cos);

			// An empty base makes the source's own name the top-level entry.
			String basedir = "";

			this.compress(file, out, basedir);

			out.close();

		} catch (Exception e) {

			throw new RuntimeException(e);

		}

	}

}
