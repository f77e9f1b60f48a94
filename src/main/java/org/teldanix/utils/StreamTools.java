/*
 * Small stream helpers that copy a stream to a file, or read a stream or file fully into a String,
 * 1024 bytes at a time.
 */
package org.teldanix.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools {
	/**
	 * 将输入流保存到文件
	 * @param in
	 * @param file
	 */
	 public static void saveFile(InputStream in,File file){
		 try {
			FileOutputStream outputStream = new FileOutputStream(file);
			int len = 0;
			byte buffer[] = new byte[1024];
			while((len = in.read(buffer)) != -1){
				outputStream.write(buffer, 0, len);
			}
			// Both streams are closed only after a full copy; any failure is rethrown unchecked.
			in.close();
			outputStream.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	 }
	 
	 public static String readStream(InputStream in) throws IOException{
		 byte[] buffer = new byte[1024];
		 int len = 0;
		 ByteArrayOutputStream out = new ByteArrayOutputStream();
		 while((len = in.read(buffer)) != -1){
			 out.write(buffer, 0, len);
		 }
		 in.close();
		 // Bytes are decoded with the platform default charset.
		 String html = out.toString();
		 out.close();
		 return html;
	 }
	 
	 public static String readFile(File file){
		 String html = null;
		 try {
			html = readStream(new FileInputStream(file));
		} catch (Exception e) {
			// On any failure the method returns null.
			e.printStackTrace();
		}
		 return html;
	 }
}
