/*
 * Shows a web page inside a WebView, choosing between the "search_baidu" and "search_douban" URL
 * extras by the "status" extra, with the "from_film" extra as the header title. A rotating refresh
 * icon covers the view until the WebViewClient reports a finished page or an in-page navigation.
 * The back key and the ll_back button step back through WebView history and finish the activity
 * only when there is none, while tv_clone always finishes at once.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.dalvora.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

@SuppressLint("SetJavaScriptEnabled") 
public class WebBaiduActivity extends Activity {
	private WebView webView;
	private TextView tv_name;
	private ImageView iv_refresh;
	private LinearLayout ll_back;
	private Context context;
	private String from_film;
	private String search_baidu;
	private String search_douban;
	private TextView tv_clone;
	/**
	 * Selects which URL extra is loaded; only "baidu" and "douban" load anything.
	 */
	private String status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_testwebview);
		context = this;
		PushAgent.getInstance(context).onAppStart();
		status = getIntent().getStringExtra("status");
		from_film = getIntent().getStringExtra("from_film");
		search_douban = getIntent().getStringExtra("search_douban");
		search_baidu = getIntent().getStringExtra("search_baidu");
		
		webView = (WebView) findViewById(R.id.webView);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_clone = (TextView) findViewById(R.id.tv_clone);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		
		webView.setVisibility(View.INVISIBLE);
		iv_refresh.setVisibility(View.VISIBLE);
		Animation operatingAnim = AnimationUtils.loadAnimation(this,R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv_refresh.startAnimation(operatingAnim);
		}
		tv_name.setText(from_film);
		
		// For "baidu" the page stays hidden behind the spinner until it has loaded or navigates
		// inside itself. For "douban" it is shown at once. Any other status loads nothing and
		// leaves the spinner running.
		if("baidu".equals(status)){
			webView.loadUrl(search_baidu);
			
		}else if("douban".equals(status)){
			i = 2;
			webView.loadUrl(this.search_douban);
			iv_refresh.clearAnimation();
			iv_refresh.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			
		};
		
		webView.setWebViewClient(new WebViewClient() 
		{  
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) 
		    {  
		       System.out.println("asasd");
		       iv_refresh.clearAnimation();
		       iv_refresh.setVisibility(View.GONE);
		       webView.setVisibility(View.VISIBLE);
		       // Returning false lets the WebView load the new URL itself instead of handing it to
		       // another app.
		       return false;
		    } 

		    @Override
		    public void onPageFinished(WebView view, String url)
		    {
		       // Runs for every finished page, so later loads also keep the spinner hidden and the
		       // page visible.
		       iv_refresh.clearAnimation();
		       iv_refresh.setVisibility(View.GONE);
		       webView.setVisibility(View.VISIBLE);
		    }
		});
		
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back one page while history exists, and only closes the screen from the
				// first page.
				if (webView.canGoBack()){ 
					webView.goBack(); 
					WebBaiduActivity.this.overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
				} else { 
					WebBaiduActivity.this.finish();
					WebBaiduActivity.this.overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
				}
				
			}
		});
		
		tv_clone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebBaiduActivity.this.finish();
				WebBaiduActivity.this.overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
				
			}
		});
	}
	int i = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (webView.canGoBack()){ 
				webView.goBack(); 
				WebBaiduActivity.this.overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
				// Consumes the key so the activity stays open after going back a page.
				return true;
			} else { 
				WebBaiduActivity.this.finish();
				WebBaiduActivity.this.overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
			}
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
