package org.teldanix.framwork.net.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Query parameters go into the URL; a POST sends the body entity if one is set, else the body
 * parameters form-encoded. All in UTF-8.
 */
public class RequestParams {
	private static final String CHARSET = "UTF-8";

	private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private HttpEntity bodyEntity;

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	/** url with the query parameters appended; the app's URLs may already end in "?" */
	String buildUrl(String url) {
		if (queryStringParams.isEmpty()) {
			return url;
		}
		// Names and values are form-encoded as UTF-8; for example, q = "a b" becomes q=a+b.
		String query = URLEncodedUtils.format(queryStringParams, CHARSET);
		if (url.indexOf('?') < 0) {
			return url + "?" + query;
		}
		// For example, "x?a=1" plus b=2 gives "x?a=1&b=2", while "x?" plus b=2 gives "x?b=2".
		return url + (url.endsWith("?") || url.endsWith("&") ? "" : "&") + query;
	}

	HttpEntity getEntity() throws UnsupportedEncodingException {
		// A body entity, once set, wins, and the body parameters are then ignored.
		if (bodyEntity != null) {
			return bodyEntity;
		}
		// Null when there is nothing to send, so the POST goes out with no body.
		return bodyParams.isEmpty() ? null : new UrlEncodedFormEntity(bodyParams, CHARSET);
	}
}
