/*
 * Shows one web page under a title bar with a back control. Subclasses set title and url in their
 * constructors. A constructor runs before onCreate, which reads both fields, so the subclass
 * values are the ones displayed.
 */
package com.dalvora.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.dalvora.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 关于未视
 */
public class WebViewZendara extends Activity {
	private WebView webView;
	private TextView tv_name;
	private LinearLayout ll_back;
	private Context context;
	/**
	 * Defaults used when this class is opened directly; UserAgreementActivity overwrites both.
	 */
	protected String title = "关于未视";
	protected String url = "http://app-video.example/app/v2.0.0/function/introduce";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gy);
		context = this;
		PushAgent.getInstance(context).onAppStart();

		webView = (WebView) findViewById(R.id.webView);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);

		tv_name.setText(title);
		// Setting a plain WebViewClient keeps links followed from the page inside this WebView
		// instead of handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);

		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen instead of stepping back through the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
