// Stand-in for xUtils' HttpRequest: only holds the HttpMethod names HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
