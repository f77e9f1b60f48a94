/*
 * Sends user feedback to the server on a background thread and reports the outcome to a Handler.
 * feedStu zips a file or directory and uploads the archive. sendStuIdea posts a text note with
 * user, device and institution fields. Message what 2 or 5 carries the server reply for the upload
 * or the note, and what 6 carries an error text.
 */
package org.teldanix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.ui.activity.GloableParameters;

public class StuFailSend {	
	Context context;
	private Handler handler;

	public StuFailSend(Context context, Handler handler){
		this.context =context;
		this.handler = handler;
	}

	final void feedFile(String path){
		
		File file = new File(path);
		// A path that doesn't exist sends no message at all.
		if (file.exists()) {
			String zipPath = FileUtils.getZipPath();
			File outFile = new File(zipPath);
			// Creates the archive's folder so the zip can be written.
			if(!outFile.getParentFile().exists()){
				outFile.getParentFile().mkdirs();
			}
			ZipUtil zipUtil = new ZipUtil(outFile.getAbsolutePath());
			zipUtil.compress(path);
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			// The upload has no form fields; the archive goes as the file field "upload".
			List<NameValuePair> fileData = new ArrayList<NameValuePair>();
			{
				NameValuePair nameValuePair = new BasicNameValuePair("upload", outFile.getAbsolutePath());
				fileData.add(nameValuePair);
			}
			try {
				String res = SendData.upload(GlobalURL.IDEA_FEED_UPLOAD_URL, postData, fileData, context);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = res;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 6;
				msg.obj = "获取数据失败，请稍后重试, " + e.toString();
				handler.sendMessage(msg);
			}
		}

	}
	final void sendIdea(String skill,String userID,String jgID,String loginToken,Context context){
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		NameValuePair nameValuePairs = new BasicNameValuePair("userID", userID);
		postData.add(nameValuePairs);
		nameValuePairs = new BasicNameValuePair("note", skill);
		postData.add(nameValuePairs);
		// appInfo is whatever DeviceUtils.toString returns.
		nameValuePairs = new BasicNameValuePair("appInfo", new DeviceUtils().toString());
		postData.add(nameValuePairs);
		nameValuePairs = new BasicNameValuePair("JGID", jgID);
		postData.add(nameValuePairs);
		try {
			String res = SendData.sendData( GlobalURL.IDEA_FEED_URL, postData, context, true);
			Message msg = new Message();
			msg.what = 5;// 3、4 是 PageRecordNew 的加载框消息
			msg.obj = res;
			handler.sendMessage(msg);
		} catch (ConnectTimeoutException e) {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = "网络超时，请稍后重试";
			handler.sendMessage(msg);
		} catch (SocketTimeoutException e) {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = "网络超时，请稍后重试";
			handler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = "获取数据失败，请稍后重试, " + e.toString();
			handler.sendMessage(msg);
		}
	}
	/**
	 * Runs on a new thread; the caller learns the result only through the Handler.
	 */
	public void feedStu(final String path){
		new Thread(){
			public void run() {
				feedFile(path);
			};
		}.start();
	}
	public void sendStuIdea(final String skill){
		new Thread(){
			public void run() {
				// Needs GloableParameters.login set with at least one site, since JGID comes from
				// site[0].
				sendIdea(skill,GlobalUserInfo.USERID,GloableParameters.login.site[0].JGID,GloableParameters.login.token,context);
			}
		}.start();
	}

}
