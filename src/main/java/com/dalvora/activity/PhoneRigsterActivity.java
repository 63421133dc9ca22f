/*
 * Collects a phone number and asks the server to text a verification code for one of three flows,
 * chosen by the "type" intent extra: "number", "signup" or "forgot". onCreate reads the extra,
 * initView adapts the title and the agreement row to it, and show() focuses the field and raises
 * the keyboard after a delay. Tapping next with the agreement box checked and at least 11
 * characters entered disables the button and calls getCode, which sends a GET with the stored
 * cookies and opens PhoneRigsterCodeActivity on status 1. On a transport failure, failure()
 * repeats the request on a plain thread and passes the server's msg to connectHanlder, which shows
 * it.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendara.dalvora.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"}) @SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PhoneRigsterActivity extends Activity implements OnClickListener{
	private Context context;
	// Set to the newest instance in onCreate so other classes can reach this screen; nothing here
	// ever resets it to null.
	public static PhoneRigsterActivity instance = null;
	private LinearLayout ll_back;
	private ImageView iv_clear;
	private EditText et_phone;
	private Button btn_next;
	private SharedPreferences sp;
	// Flow selector from the launching intent; null or an unknown value keeps the layout's default
	// title, and the next button then does nothing after validation.
	private String type;
	// Reloaded from the "config" preferences on every request, so cookies saved elsewhere after
	// this screen opened are still sent.
	private String cookieLogin,cookieHome;
	// Written by the worker thread in failure() before it posts message 0, so connectHanlder reads
	// the message of that same failure.
	private String msgFailure;
	private TextView tv_name;
	private TextView tv_xy;
	private LinearLayout ll_register;
	private CheckBox cb_xy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_register);
		context = this;
		instance=this;
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		// Must run before show(), which uses et_phone found here.
		initView();
		show();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	  // Back finishes with the reverse slide animation, then still hands the event to the default
	  // handling.
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
		  finish();
		  overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);	     
	   }
	   return super.onKeyDown(keyCode, event); 
	}
	
	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_xy = (TextView) findViewById(R.id.tv_xy);
		cb_xy = (CheckBox) findViewById(R.id.cb_xy);
		ll_register = (LinearLayout) findViewById(R.id.ll_register);
		// The agreement row is shown only for signup; binding and password recovery hide it.
		if("number".equals(type)){
			tv_name.setText("绑定手机号");
			ll_register.setVisibility(View.GONE);
		}else if("signup".equals(type)){
			tv_name.setText("手机号注册");
			ll_register.setVisibility(View.VISIBLE);
		}else if("forgot".equals(type)){
			tv_name.setText("找回密码");
			ll_register.setVisibility(View.GONE);
		}
		
		ll_back.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_xy.setOnClickListener(this);
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is visible only while the field holds text, so it disappears
				// after iv_clear empties it.
				if("".equals(s.toString())){
					iv_clear.setVisibility(View.GONE);
				}else{
					iv_clear.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	// Assigned in show() during onCreate, so every click handler below finds it set.
	private InputMethodManager imm;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back://返回上一级
			imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
			finish();
			overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
			break;
		case R.id.iv_clear:
			et_phone.setText("");
			break;
		case R.id.btn_next://下一步
			// The agreement box is checked first for every flow, before the number itself is
			// looked at.
			if(cb_xy.isChecked()){
				String phone = et_phone.getText().toString().trim();
				// Only a minimum length is enforced: "1380013800" (10 characters) is rejected,
				// while 12 or more characters, or non-digits, pass through to the server.
				if(phone.length()<11){
					Toast.makeText(context, "您输入的号码有误，请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
				if("number".equals(type)){
					// Disabling the button blocks duplicate requests; every outcome in getCode's
					// callback, success, error status, bad JSON or failure, makes it clickable
					// again.
					btn_next.setClickable(false);
					getCode(phone, "phone_bind");
				}else if("signup".equals(type)){
					btn_next.setClickable(false);
					getCode(phone, "signup");
				}else if("forgot".equals(type)){
					btn_next.setClickable(false);
					getCode(phone, "forgot");
				}
			}else{
				imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
				Toast.makeText(context, "请您同意未视协议...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_xy:
			Intent intent = new Intent(context,UserAgreementActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.tran_next_enter, R.anim.tran_next_exit);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 展示软键盘
	 */
	private void show() {
		et_phone.requestFocus();
		et_phone.setFocusable(true);
		et_phone.setFocusableInTouchMode(true);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// The 500 ms delay lets the window attach before the keyboard is forced open; the task
		// runs once on the timer's thread and then cancels the timer.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_phone, InputMethodManager.SHOW_FORCED);
				imm.showSoftInputFromInputMethod(et_phone.getWindowToken(), 0);
				timer.cancel();
			}
		}, 500);
	}
	
	
	// Builds the cookie header, sends the code request asynchronously through HttpUtils, and on
	// status 1 forwards the phone and flow type to the code-entry screen.
	private void getCode(final String phone, String codeType){
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		String cookie;
		// With login "a=1" and home "b=2" the header is "a=1;b=2"; with no login cookie, only the
		// home cookie is sent.
		if("".equals(cookieLogin)){
			cookie = cookieHome;
			params.addHeader("Cookie", cookie);
		}else{
			cookie = cookieLogin + ";" + cookieHome;
			params.addHeader("Cookie", cookie);
		}
		HttpUtils http = new HttpUtils();
		// Both values go through Uri.encode, so a "+" or a space in the input is percent-encoded
		// instead of breaking the query string.
		final String url = "http://app-video.example/app/v2.0.0/get/ver/code?phone="+Uri.encode(phone)+"&type="+Uri.encode(codeType);
		
		http.send(HttpRequest.HttpMethod.GET, url,params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The same URL is requested again to fetch the server's own error message for the
				// user.
				failure(url);
				btn_next.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// This notice appears before the body is parsed, whatever status the server
				// returns.
				Toast.makeText(context, "正在发送验证码...", Toast.LENGTH_SHORT).show();
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					String msg = json.getString("msg");
					// Only status 1 moves on; any other status just shows the server's msg and
					// leaves the user on this screen.
					if(status==1){
						btn_next.setClickable(true);
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context,PhoneRigsterCodeActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("phone", phone);
						startActivity(intent);
						overridePendingTransition(R.anim.tran_next_enter, R.anim.tran_next_exit);
					}else{
						btn_next.setClickable(true);
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					btn_next.setClickable(true);
				}
			}
		});
	}
	
	
	/**
	 * 请求失败后重新请求该地址，取出服务器返回的提示信息并显示
	 * @param url 请求地址
	 */
	private void failure(final String url) {
		// DefaultHttpClient blocks while it waits, so the retry runs on its own thread instead of
		// the main thread.
		new Thread(){
			public void run() {
				cookieLogin = sp.getString("cookieLogin", "");
				cookieHome = sp.getString("cookieHome", "");
				String cookie;
				if("".equals(cookieLogin)){
					cookie = cookieHome;
				}else{
					cookie = cookieLogin + ";" + cookieHome;
				}
				HttpGet httpRequest = new HttpGet(url);
				httpRequest.addHeader("device", "android");
				httpRequest.addHeader("Cookie",cookie);
				HttpResponse httpResponse;
				try {
					HttpClient httpclient = new DefaultHttpClient();
					httpResponse = httpclient.execute(httpRequest);
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					httpclient.getConnectionManager().shutdown();
					JSONObject json = new JSONObject(strResult);
					msgFailure = json.getString("msg");
					// Message 0 is posted only after msg was parsed; any exception is printed, and
					// the user then sees nothing beyond the re-enabled button.
					connectHanlder.sendEmptyMessage(0);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	
	
	// Created during construction on the main thread, so handleMessage runs there and can show a
	// Toast, which the worker thread does not do itself.
	private Handler connectHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: 
				Toast.makeText(context, msgFailure, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	
	
	
}
