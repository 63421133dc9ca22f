/*
 * Sends the user's feedback text to the server. onClick checks the trimmed text and turns off the
 * submit button. feedback posts the text with the same device, ukey and cookie headers as the
 * other screens. The callbacks turn the button back on, show a message, and close the screen only
 * when the server reports success.
 */
package com.dalvora.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.dalvora.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dalvora.android.bitmapfun.util.DialogUtil;
import com.dalvora.android.bitmapfun.util.GsonUtil;
import com.dalvora.android.bitmapfun.util.MD5Utils;
import com.dalvora.bean.Feedback;

/**
 * 意见反馈
 */
public class IdeaActivity extends Activity implements View.OnClickListener {
	private Context context;
	private SharedPreferences sp;
	private LinearLayout ll_back;
	private EditText et_idea;
	private TextView tv_tijiao;
	private String cookieLogin;
	private String cookieHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_idea);
		context = this;
		PushAgent.getInstance(context).onAppStart();
		sp = getSharedPreferences("config", MODE_PRIVATE);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		et_idea = (EditText) findViewById(R.id.et_idea);
		tv_tijiao = (TextView) findViewById(R.id.tv_tijiao);
		ll_back.setOnClickListener(this);
		tv_tijiao.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
			break;
		case R.id.tv_tijiao:// 提交
			String content = et_idea.getText().toString().trim();
			// Text that is empty after trimming shows a prompt and sends nothing.
			if ("".equals(content)) {
				DialogUtil.showToast("请输入您的意见...", context);
			} else {
				// Turned off so repeated taps cannot send duplicates while a request is running;
				// both callbacks turn it back on.
				tv_tijiao.setClickable(false);
				feedback(content);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交反馈
	 */
	private void feedback(String content) {
		String device_mac = sp.getString("device_mac", "");
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addHeader("ukey", MD5Utils.disgest(device_mac));
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		// Sends only the guest cookie when no login cookie is stored, otherwise "login;home".
		if ("".equals(cookieLogin)) {
			params.addHeader("Cookie", cookieHome);
		} else {
			params.addHeader("Cookie", cookieLogin + ";" + cookieHome);
		}
		params.addBodyParameter("content", content);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://app-video.example/app/v2.0.0/feedback", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						tv_tijiao.setClickable(true);
						DialogUtil.showToast(msg, context);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						tv_tijiao.setClickable(true);
						Feedback bean = GsonUtil.jsonToBean(responseInfo.result,
								Feedback.class);
						// The server's message is shown for any status, but the screen closes only
						// when the status is 1.
						DialogUtil.showToast(bean.msg, context);
						if (bean.status == 1) {
							finish();
							overridePendingTransition(R.anim.tran_pre_enter,
									R.anim.tran_pre_exit);
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the same slide-back transition as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

}
