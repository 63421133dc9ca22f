// Stand-in for Umeng social's Log: only the LOG switch, which nothing reads.
package com.umeng.socialize.utils;

/**
 * One static flag, false by default.
 */
public class Log {
	public static boolean LOG = false;
}
