/*
 * Probes a URL with a short HTTP GET and sorts the outcome into one of three integer states. It
 * also builds loopback base URLs on the nginx port reported by WebServerManager, with the path
 * chosen by a type flag.
 */
package org.teldanix.play.utils;

import android.text.TextUtils;

import com.jalnorio.WebServerManager;

import java.io.EOFException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class RemoteFileUtil {
	public static final int NOTSFILE=0;
	public static final int HASFILE=1;
	public static final int FAILURE=2;

	/**
	 * 检测远程文件是否存在
	 */
	public static int getFileState(String path) {
		// Stays NOTSFILE on a non-200 status, or when the entity length is zero or negative, which
		// includes -1 for an unknown length.
		int result = NOTSFILE;
		try {
			DefaultHttpClient client = new DefaultHttpClient(); 
			HttpGet get = new HttpGet(path); 
			get.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,100);//设置请求超时时间为100毫秒
			get.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 100); //设置等待数据超时时间100毫秒
			HttpResponse response = client.execute(get); 
			if (response.getStatusLine().getStatusCode() == 200) // 判断是否请求成功
			{
				if((int) response.getEntity().getContentLength()>0){
					result= HASFILE;
				}
			}
		} catch (SocketTimeoutException e) {
			// Timeouts give FAILURE, so they are kept apart from NOTSFILE.
			result= FAILURE;
		}catch (EOFException e) {
			// 视为文件存在
			result = HASFILE;
		} catch (Exception e) {
			result = NOTSFILE;
		}
		return result;
	}
	
	
	
	public static String getWatsRoot(String type) {
		String root;
		// Any type other than exactly "local", including null or empty, selects the first path.
		if (TextUtils.isEmpty(type) || !type.equals("local")) {
			root = "http://127.0.0.1:"+ WebServerManager.getNginxPort()+"/WHATYP2PDATA/wats/";
		} else {
			root = "http://127.0.0.1:"+ WebServerManager.getNginxPort()+"/jalnorioData/wats/";
		}
		return root;
	}


	}
