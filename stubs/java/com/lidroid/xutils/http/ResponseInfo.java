// Stand-in for xUtils' ResponseInfo: the body text (result) and the response headers of a successful request.
package com.lidroid.xutils.http;

import org.apache.http.Header;

public class ResponseInfo<T> {
	public final T result;
	private Header[] headers;

	public ResponseInfo(T result, Header[] headers) {
		this.result = result;
		this.headers = headers;
	}

	/** Every response header, one entry per value (so each Set-Cookie is its own entry). */
	public Header[] getAllHeaders() {
		return headers;
	}
}
