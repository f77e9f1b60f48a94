/*
 * Turns subtitle text into a TreeMap of SRT entries keyed 0, 1, 2 in reading order, each holding
 * begin and end times in milliseconds plus the text. Two methods read the SRT layout, one from a
 * string and one from a file path, using the same block logic. The third reads an XML form in
 * which each p element is one entry. The SRT readers stop at the first exception and return the
 * entries built so far.
 */
package org.teldanix.utils;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

import org.teldanix.bean.SRT;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SrtUtil {
	
	
	/**
	 * 本方法实现为字符串解析
	 * 
	 * @param srt 字幕字符串
	 * @return 一个保存srt格式信息的Map类型
	 * @throws UnsupportedEncodingException 
	 */
	public static TreeMap parseSrt(String srt) throws UnsupportedEncodingException{
		ByteArrayInputStream inputStream = new ByteArrayInputStream(srt.getBytes("UTF-8"));
		BufferedReader bufferedReader =  new BufferedReader(new InputStreamReader(inputStream));
		SRT srtt = null;
		TreeMap map = new TreeMap();
		StringBuffer stringBuffer =  new StringBuffer();
		String line  = null;
		int index = 0;
		try {
			// The loop keeps going after the last line while the buffer still holds a block, so a
			// final block with no trailing blank line is still processed; the else branch then
			// empties the buffer and the next pass ends the loop.
			while((line = bufferedReader.readLine()) != null || stringBuffer.length() > 0){
				if (line != null && !line.equals("")) {
					// Non-empty lines of one block are joined with "@", so a "@" inside subtitle
					// text also acts as a line break.
					stringBuffer.append(line).append("@");// 第一次读空字符串产生不了字符串
				}else{
					String[] strings = stringBuffer.toString().split("@");
					// A block needs an index line, a time line and at least one text line; shorter
					// ones, such as the empty buffer after consecutive blank lines, are dropped.
					if (strings.length < 3) {
						stringBuffer.delete(0, stringBuffer.length());
						continue;
					}
					srtt = new SRT();
					// The time line is read by fixed positions, as in "00:01:02,345 -->
					// 00:01:05,678", and rebuilt as "00:01:02:345".
					String time = strings[1];
					String beginTime = time.substring(0, 2) + ":"
							+ time.substring(3, 5) + ":"
							+ time.substring(6, 8) + ":"
							+ time.substring(9, 12);
					String endTime = time.substring(17, 19) + ":"
							+ time.substring(20, 22) + ":"
							+ time.substring(23, 25) + ":"
							+ time.substring(26, 29);
					
					// Hours, minutes and seconds are summed to seconds here: 0*3600 + 1*60 + 2 =
					// 62.
					int millisecondStart = Integer.parseInt(beginTime.substring(0, 2))*3600 + Integer.parseInt(beginTime.substring(3, 5))*60 + Integer.parseInt(beginTime.substring(6, 8))*1  ;
					int millisecondend = Integer.parseInt(endTime.substring(0, 2))*3600 + Integer.parseInt(endTime.substring(3, 5))*60 + Integer.parseInt(endTime.substring(6, 8))*1;
					
					String mSrtString = "";
					for (int i = 2; i < strings.length; i++) {
						mSrtString += strings[i] + "\n";
					}
					// Drops the newline appended after the last text line.
					mSrtString = mSrtString.substring(0, mSrtString.length()-1);
					
					// Seconds times 1000 plus the milliseconds field: 62*1000 + 345 = 62345.
					srtt.setBeginTime(millisecondStart*1000+Integer.parseInt(beginTime.substring(9, 12)));
					srtt.setEndTime(millisecondend*1000+Integer.parseInt(endTime.substring(9, 12)));
					srtt.setSrtBody(new String(mSrtString.getBytes(),"UTF-8"));
					
					map.put(index++, srtt);
					stringBuffer.delete(0, stringBuffer.length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 方法实现为从文本文件进行解析srt文档
	 * 
	 * @param srtPath
	 * @return 一个保存srt格式信息的Map类型
	 */
	public static TreeMap parseSrtFromPath(String srtPath) {
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(srtPath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// A missing file yields null rather than an empty map.
			return null;
		}
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(fileInputStream));
		SRT srtt = null;
		TreeMap map = new TreeMap();
		StringBuffer stringBuffer = new StringBuffer();
		String line = null;
		int index = 0;
		try {
			// Same block logic as parseSrt, reading from the file instead of a string.
			while ((line = bufferedReader.readLine()) != null || stringBuffer.length() > 0) {
				if (line != null && !line.equals("")) {
					stringBuffer.append(line).append("@");// 第一次读空字符串产生不了字符串
				} else {
					String[] strings = stringBuffer.toString().split("@");
					if (strings.length < 3) {
						stringBuffer.delete(0, stringBuffer.length());
						continue;
					}
					srtt = new SRT();
					String time = strings[1];
					String beginTime = time.substring(0, 2) + ":"
							+ time.substring(3, 5) + ":"
							+ time.substring(6, 8) + ":"
							+ time.substring(9, 12);
					String endTime = time.substring(17, 19) + ":"
							+ time.substring(20, 22) + ":"
							+ time.substring(23, 25) + ":"
							+ time.substring(26, 29);
					
					int millisecondStart = Integer.parseInt(beginTime.substring(0, 2))*3600 + Integer.parseInt(beginTime.substring(3, 5))*60 + Integer.parseInt(beginTime.substring(6, 8))*1  ;
					int millisecondend = Integer.parseInt(endTime.substring(0, 2))*3600 + Integer.parseInt(endTime.substring(3, 5))*60 + Integer.parseInt(endTime.substring(6, 8))*1;
					
					String mSrtString = "";
					for (int i = 2; i < strings.length; i++) {
						mSrtString += strings[i] + "\n";
					}
					mSrtString = mSrtString.substring(0, mSrtString.length()-1);

					srtt.setBeginTime(millisecondStart*1000+Integer.parseInt(beginTime.substring(9, 12)));
					srtt.setEndTime(millisecondend*1000+Integer.parseInt(endTime.substring(9, 12)));
					srtt.setSrtBody(new String(mSrtString.getBytes(), "UTF-8"));

					map.put(index++, srtt);
					stringBuffer.delete(0, stringBuffer.length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The reader, and with it the file stream, is closed whether parsing finished or
				// failed.
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	
	/**
	 * 本方法实现了解析字幕文档
	 * 
	 * @param words
	 *            String类型的字幕文档
	 * @return 一个保存srt格式信息的Map类型
	 */
	public static TreeMap parseSrtXml(String words) throws IOException, XmlPullParserException {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(words.getBytes());
		TreeMap map = null;
		SRT srt = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		int index = 0;
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The map exists only once START_DOCUMENT has been seen.
				map = new TreeMap();
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("p".equals(name)) { // 说明标签为p即字幕标签
					srt = new SRT();
					// Begin and end are taken by attribute position, not by name.
					String begin = parser.getAttributeValue(0);
					String end = parser.getAttributeValue(1);
					// nextText reads the element's text and moves the parser to its end tag.
					String body = parser.nextText();

					String beginStrings[] = begin.split(":");
					String endStrings[] = end.split(":");

					// Expects "H:MM:SS.mmm": "00:01:02.345" gives 0 + 60000 + 2000 + 345 = 62345;
					// the part after the dot is added as a plain integer.
					int beginTime = Integer.parseInt(beginStrings[0]) * 60
							* 60 * 1000
							+ Integer.parseInt(beginStrings[1]) * 60 * 1000
							+ Integer.parseInt(beginStrings[2].split("\\.")[0])
							* 1000
							+ Integer.parseInt(beginStrings[2].split("\\.")[1]);

					int endTime = Integer.parseInt(endStrings[0]) * 60 * 60
							* 1000
							+ Integer.parseInt(endStrings[1]) * 60 * 1000
							+ Integer.parseInt(endStrings[2].split("\\.")[0])
							* 1000
							+ Integer.parseInt(endStrings[2].split("\\.")[1]);

					srt.setBeginTime(beginTime);
					srt.setEndTime(endTime);
					srt.setSrtBody(body);

					map.put(index++, srt);

				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return map;
	}
	
}
