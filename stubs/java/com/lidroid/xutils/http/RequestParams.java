// Stand-in for xUtils' RequestParams: request headers and form body parameters for HttpUtils.send.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
	private List<Header> headers = new ArrayList<Header>();
	private List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	/** Sent as a form body (application/x-www-form-urlencoded, UTF-8) by POST requests. */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}
}
