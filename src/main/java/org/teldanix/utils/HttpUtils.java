/*
 * Wraps one DefaultHttpClient per instance for blocking GET and POST calls. Each exe* call goes
 * through execute, which stores the reply in the response field; getResponseCode,
 * getContentLength, getInputStream and getStrResult read that stored reply, so they describe only
 * the latest request. @SneakyThrows lets execute and exeGetXml throw checked IOExceptions
 * undeclared. disconnect drops the reply and closes a stream opened by getInputStream.
 */
package org.teldanix.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HttpUtils
 * 
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";

	/**
	 * Both timeouts are read only in getHttpClient, so the setters affect only a client built by a
	 * later getHttpClient call.
	 */
	public int SO_TIMEOUT = 3000; // 超时
	public int CONNECTION_TIMEOUT = 3000;
	private DefaultHttpClient client;
	private HttpResponse response;
	private InputStream responseInputStream; // httpResponse的输入流

	// 返回失败
	public int CODE_ERROR = 404;

	/**
	 * client is always null in a fresh instance, so the constructor always builds a client with
	 * the 3000 ms defaults.
	 */
	public HttpUtils() {
		if (client == null)
			getHttpClient();
	}

	/**
	 * 设置Get请求发送数据后响应超时设置（接受数据超时，等待多少秒）
	 * 
	 * @param SO_TIMEOUT
	 */
	public void setSO_TIMEOUT(int SO_TIMEOUT) {
		this.SO_TIMEOUT = SO_TIMEOUT;
	}

	/**
	 * 设置打开网络链接超时 连接超时异常，参数为要连接多少秒
	 * 
	 * @param CONNECTION_TIMEOUT
	 */
	public void setCONNECTION_TIMEOUT(int CONNECTION_TIMEOUT) {
		this.CONNECTION_TIMEOUT = CONNECTION_TIMEOUT;
	}

	/**
	 * 执行各种get/post请求
	 * 
	 * @param request
	 * @return HttpResponse
	 */
	@SneakyThrows
	private HttpResponse execute(HttpUriRequest request) {
		if (client != null) {
			response = client.execute(request);
			return response;
		} else {
			throw new RuntimeException("httpclient is null!");
		}
	}

	/**
	 * Resets the timeout fields but keeps the existing client, whose timeouts were fixed when it
	 * was built.
	 */
	public void disconnect() {
		response = null;
		SO_TIMEOUT = 3000;
		CONNECTION_TIMEOUT = 3000;
		if (responseInputStream != null) {
			try {
				responseInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 以get请求方式获得用httpResponse对象
	 * 
	 * @param url
	 * @return
	 */
	public HttpResponse exeGet(String url) {
		HttpUriRequest request = new HttpGet(url);
		WtLog.d("getURL", url);
		return execute(request);
	}

	/***
	 * 以get请求方式获得用httpResponse对象
	 * 
	 * @param paramUrlAndValue
	 *            字符串
	 * @return
	 */
	public HttpResponse exeGet(Object... paramUrlAndValue) {
		// StringUtils.join concatenates the parts with no separator, e.g. ("/list?page=", 2)
		// becomes /list?page=2; a single String argument binds to exeGet(String) instead.
		HttpUriRequest request = new HttpGet(StringUtils.join(paramUrlAndValue));
		return execute(request);
	}

	/***
	 * 从请求的get类型的文本返回bystring
	 * 
	 * @param url
	 * @param chareSet
	 *            为null时按首行自动判别utf-8或gb2312，不为null时返回null
	 * @return
	 */
	@SneakyThrows
	public String exeGetXml(String url, String chareSet) {
		execute(new HttpGet(url));
		String str = null;
		if (getResponseCode() != 200) // 网络请求返回码status不等于200 则请求失败
			return str;
		// Any non-null charset returns null without reading the body; only null triggers
		// detection.
		if (chareSet != null) {
			return str;
		}
		byte[] data = EntityUtils.toByteArray(response.getEntity());
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new ByteArrayInputStream(data)));

		str = in.readLine();
		// The first line is decoded with the platform default charset; if it contains utf in any
		// case, e.g. encoding="UTF-8", the whole body is decoded as utf-8, otherwise, including a
		// blank line, as gb2312.
		if (StringUtils.isBlank(str) || !str.toLowerCase(Locale.US).contains("utf")) {
			chareSet = "gb2312";
		} else {
			chareSet = "utf-8";
		}
		str = new String(data, chareSet);
		in.close();
		in = null;
		return str;
	}

	/***
	 * 以post请求方式获得用httpResponse对象
	 * 
	 * @param url
	 * @return
	 */
	public HttpResponse exePost(String url) {
		HttpUriRequest request = new HttpPost(url);
		return execute(request);
	}

	/***
	 * 以post请求方式获得用httpResponse对象
	 * 
	 * @param paramUrlAndValue
	 *            字符串
	 * @return
	 */
	public HttpResponse exePost(Object... paramUrlAndValue) {
		HttpUriRequest request = new HttpPost(StringUtils.join(paramUrlAndValue));
		return execute(request);
	}

	/***
	 * 获得返回数据的长度
	 * 
	 * @return
	 */
	public int getContentLength() {
		int total = -1;
		if (response != null) {
			// The entity length is a long and may be negative when unknown; -1 is also returned
			// before any request.
			total = (int) response.getEntity().getContentLength();
		}
		return total;
	}

	/***
	 * 用默认参数设置新的httpclient客户端
	 */
	public void getHttpClient() {
		client = new DefaultHttpClient();
		client.getParams().setIntParameter("http.socket.timeout", SO_TIMEOUT);
		client.getParams().setParameter("http.connection.timeout",
				CONNECTION_TIMEOUT);
	}

	/***
	 * 获得返回数据的字节输入流
	 * 
	 * @return
	 */
	public InputStream getInputStream() {
		try {
			responseInputStream = response.getEntity().getContent();
			return responseInputStream;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/***
	 * 返回请求网络的状态码
	 * 
	 * @return
	 */
	public int getResponseCode() {
		if (response != null) {
			return response.getStatusLine().getStatusCode();
		}
		// Without a stored response this reports CODE_ERROR, 404, the same code a real not-found
		// reply gives.
		return CODE_ERROR;
	}

	/***
	 * 获得请求的字符串格式的返回的实体数据
	 */
	public String getStrResult() {
		try {
			return EntityUtils.toString(response.getEntity());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
