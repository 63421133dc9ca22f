/*
 * Shows the user agreement page through WebViewZendara with its own title and url.
 */
package com.dalvora.activity;

/**
 * 用户协议
 */
public class UserAgreementActivity extends WebViewZendara {
	public UserAgreementActivity() {
		title = "用户协议";
		url = "http://app-video.example/app/v2.0.0/user/protocol";
	}
}
