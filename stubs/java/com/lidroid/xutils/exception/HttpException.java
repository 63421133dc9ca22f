// Stand-in for xUtils' HttpException: what RequestCallBack.onFailure gets (an HTTP status of 300 and up, or an I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
