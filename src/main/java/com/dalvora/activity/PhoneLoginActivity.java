/*
 * Phone-number and password login screen. onCreate turns on push, opens the "config" preferences,
 * wires the views in initView and raises the keyboard through show. Tapping login checks the
 * number length, disables the button and POSTs the credentials in login. On status 1, the
 * Set-Cookie headers and profile fields are saved and connectHanlder message 1 closes this screen
 * and the screens behind it; otherwise the button comes back and the server message is toasted. On
 * a network failure, failure repeats the same POST on a background thread only to read the
 * server's msg, which connectHanlder message 0 shows on the main thread.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dalvora.android.bitmapfun.util.GsonUtil;
import com.dalvora.bean.RegLoginBean;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 登录界面;
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class PhoneLoginActivity extends Activity implements OnClickListener {

	// Points at the most recently created screen; it is set in onCreate so other screens can reach
	// it and is never cleared here.
	public static PhoneLoginActivity instance = null;

	private EditText et_password;
	private EditText et_phone;
	private Button btn_login;
	private Context context;
	private SharedPreferences sp;
	private Editor edit;
	private TextView tv_unpassword;
	private ImageView iv_clear_phone;
	private ImageView iv_clear_password;
	private InputMethodManager imm;
	private LinearLayout ll_back;

	// Holds the joined Set-Cookie values of the last successful login, the same string stored
	// under "cookieLogin".
	private String cookieLogin;
	private RegLoginBean.Data datas;
	// Reusable buffer for building the cookie string; it is created once in onCreate and emptied
	// before each rebuild.
	private StringBuffer sb;
	// Written by the failure thread before it sends message 0, then read by connectHanlder case 0
	// on the main thread.
	private String msgFailure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the title bar cannot be removed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_phonelogin);
		this.context = this;
		instance = this;
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		// Every value this screen reads or writes, such as loginPhone, cookieLogin and
		// status_is_login, lives in this one "config" file.
		this.sp = this.getSharedPreferences("config", MODE_PRIVATE);
		this.edit = sp.edit();
		sb = new StringBuffer();
		// initView runs first because show uses et_phone, and show also assigns imm, which every
		// onClick branch that hides the keyboard relies on.
		initView();
		show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing and resuming the analytics session in matching lifecycle callbacks keeps its
		// timing paired.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 点击返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the reverse slide animation, and super still runs so the default key
		// handling is kept.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.tran_pre_enter,
					R.anim.tran_pre_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		this.ll_back = (LinearLayout) findViewById(R.id.ll_back);
		this.iv_clear_phone = (ImageView) findViewById(R.id.iv_clear_phone);
		this.iv_clear_password = (ImageView) findViewById(R.id.iv_clear_password);
		this.et_phone = (EditText) findViewById(R.id.et_phone);
		this.et_password = (EditText) findViewById(R.id.et_password);
		this.tv_unpassword = (TextView) findViewById(R.id.tv_unpassword);
		this.btn_login = (Button) findViewById(R.id.btn_login);

		ll_back.setOnClickListener(this);
		iv_clear_phone.setOnClickListener(this);
		iv_clear_password.setOnClickListener(this);
		tv_unpassword.setOnClickListener(this);
		btn_login.setOnClickListener(this);

		// 登陆显示上一次成功登陆的号码
		String loginPhone = sp.getString("loginPhone", "");
		// Prefills the number saved under loginPhone, which is written only after a successful
		// login; the clear icon shows only when there is text.
		if ("".equals(loginPhone)) {
			iv_clear_phone.setVisibility(View.GONE);
		} else {
			iv_clear_phone.setVisibility(View.VISIBLE);
		}
		et_phone.setText(loginPhone);
		// Added after the prefill, so setText above does not fire it; from here on, each edit
		// shows or hides the clear icon by emptiness.
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ("".equals(s.toString())) {
					iv_clear_phone.setVisibility(View.GONE);
				} else {
					iv_clear_phone.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// Touching the number field hides the password's clear icon, so only the touched field
		// shows one. Returning false lets the EditText still take focus and place the cursor.
		et_phone.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					System.out.println("downphone.............");
					iv_clear_password.setVisibility(View.GONE);
					// Uses trim here while the watcher does not, so a field of only spaces shows
					// the icon while typing but hides it on touch.
					if ("".equals(et_phone.getText().toString().trim())) {
						iv_clear_phone.setVisibility(View.GONE);
					} else {
						iv_clear_phone.setVisibility(View.VISIBLE);
					}
					break;
				}
				return false;
			}
		});
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ("".equals(s.toString())) {
					iv_clear_password.setVisibility(View.GONE);
				} else {
					iv_clear_password.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// Mirror of the number field's touch handling, hiding the number's clear icon instead.
		et_password.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					System.out.println("downpassword.............");
					iv_clear_phone.setVisibility(View.GONE);
					if ("".equals(et_password.getText().toString().trim())) {
						iv_clear_password.setVisibility(View.GONE);
					} else {
						iv_clear_password.setVisibility(View.VISIBLE);
					}
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		String password, phone;
		switch (v.getId()) {
		case R.id.ll_back:
			imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
			finish();
			overridePendingTransition(R.anim.tran_pre_enter,
					R.anim.tran_pre_exit);
			break;
		case R.id.btn_login:// 1.登陆
			imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
			password = et_password.getText().toString().trim();
			phone = et_phone.getText().toString().trim();
			// Only the length is checked: "1234567890" (10 characters) is rejected, while any 11
			// or more characters pass. An empty password is sent as is.
			if (phone.length() < 11) {
				Toast.makeText(context, "您输入的号码格式错误...", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Blocks double submits; the button is re-enabled in onFailure, on a status other
				// than 1, and in handler case 1 when MainActivity is restarted.
				btn_login.setClickable(false);
				// 联网登录
				login(phone, password);
			}
			break;
		case R.id.iv_clear_phone:
			et_phone.setText("");
			break;
		case R.id.iv_clear_password:
			et_password.setText("");
			break;
		case R.id.tv_unpassword:// 2.忘记密码
			imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
			// The register screen is reused with type "forgot", and "mLogin" records which login
			// screen opened it.
			Intent intent = new Intent(context, PhoneRigsterActivity.class);
			intent.putExtra("type", "forgot");
			edit.putString("mLogin", "phonelogin").commit();
			startActivity(intent);
			overridePendingTransition(R.anim.tran_next_enter,
					R.anim.tran_next_exit);
			break;
		default:
			break;
		}
	}

	// 弹出键盘
	private void show() {
		// 输入框获取焦点
		this.et_phone.requestFocus();
		this.et_phone.setFocusable(true);
		this.et_phone.setFocusableInTouchMode(true);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The 500 ms delay lets the window attach before the keyboard is forced open. The task
		// runs on the Timer's own thread and cancels the timer after its single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_phone, InputMethodManager.SHOW_FORCED);
				imm.showSoftInputFromInputMethod(et_phone.getWindowToken(), 0);
				timer.cancel();
			}
		}, 500);// 0.5s
	}

	private void login(final String phone, final String password) {
		RequestParams params = new RequestParams();
		// The "device" header and the phone and password form fields match what failure sends in
		// its retry.
		params.addHeader("device", "android");
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST,
				"http://app-video.example/app/v2.0.0/login", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						btn_login.setClickable(true);
						// Gets the same URL and credentials so the retry can fetch a readable
						// error message.
						failure("http://app-video.example/app/v2.0.0/login", phone, password);
					}

					// POST请求成功执行该方法
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The reply is parsed into RegLoginBean; status 1 means the login
						// succeeded and msg is toasted in both outcomes.
						RegLoginBean bean = GsonUtil.jsonToBean(result,
								RegLoginBean.class);
						int status = bean.status;
						String msg = bean.msg;
						if (status == 1) {// 成功登陆
							Header[] allHeaders = responseInfo.getAllHeaders();
							// Both branches build the same string; the second first empties sb
							// from an earlier login. With headers "a=1" and "b=2", sb becomes
							// "a=1;b=2;", and setLength drops the trailing ";". Math.max keeps the
							// length at 0 when no Set-Cookie header came.
							if (sb.length() == 0) {
								for (Header header : allHeaders) {
									if (header.getName().equals("Set-Cookie")) {
										String value = header.getValue();
										sb.append(value + ";");
									}
								}
								sb.setLength(Math.max(0, sb.length() - 1));
								cookieLogin = sb.toString();
								edit.putString("cookieLogin", cookieLogin)
										.commit();
							} else {
								sb.replace(0, sb.length(), "");
								for (Header header : allHeaders) {
									if (header.getName().equals("Set-Cookie")) {
										String value = header.getValue();
										sb.append(value + ";");
									}
								}
								sb.setLength(Math.max(0, sb.length() - 1));
								cookieLogin = sb.toString();
								edit.putString("cookieLogin", cookieLogin)
										.commit();
							}

							// 取出登录返回的data数据
							datas = bean.data;
							String name = datas.nickname;// 昵称字段
							String avatar = datas.avatar;// 头像字段
							// The result depends only on binds.length: up to the first four values
							// joined with no separator, e.g. {1,3} gives "13". Each pass repeats
							// the same assignment, and an empty array leaves "".
							int[] binds = datas.binds;// 绑定信息..
							String bind = "";
							for (int i = 0; i < binds.length; i++) {
								if (binds.length == 1) {
									bind = binds[0] + "";
									System.out.println(bind);
								} else if (binds.length == 2) {
									bind = binds[0] + "" + binds[1];
									System.out.println(bind);
								} else if (binds.length == 3) {
									bind = binds[0] + "" + binds[1] + ""
											+ binds[2];
									System.out.println(bind);
								} else {
									bind = binds[0] + "" + binds[1] + ""
											+ binds[2] + "" + binds[3];
									System.out.println(bind);
								}
							}
							// Profile and flag values are staged, then written in a single commit;
							// loginPhone feeds the prefill in initView next time.
							edit.putString("nickname", name);
							edit.putString("avatar", avatar);
							edit.putString("binds", bind);
							edit.putString("type", "phone");
							edit.putString("loginPhone", phone);// 最后一次登录的号码显示
							edit.putString("resume", "resume");
							edit.putString("Synchronous", "yes");
							edit.commit();
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
							// Navigation goes through the handler rather than being done inline in
							// the callback.
							connectHanlder.sendEmptyMessage(1);
						} else {
							btn_login.setClickable(true);
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	// Created as a field initializer while the activity is built on the main thread, so it runs on
	// the main looper; the failure thread posts here to reach the UI.
	private Handler connectHanlder = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, msgFailure, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// An empty status_is_login finishes the existing ReLoginSetActivity and
				// MainActivity and starts a fresh MainActivity with the "first" extra. Otherwise
				// only ReLoginSetActivity and this screen close. Both branches read static
				// instance fields, so those screens must already exist.
				String status_is_login = sp.getString("status_is_login", "");
				if ("".equals(status_is_login)) {
					ReLoginSetActivity.instance.finish();
					MainActivity.instance.finish();
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("first", "first");
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.tran_pre_enter,
							R.anim.tran_pre_exit);
					btn_login.setClickable(true);
				} else {
					ReLoginSetActivity.instance.finish();
					finish();
					overridePendingTransition(R.anim.tran_pre_enter,
							R.anim.tran_pre_exit);
				}
				break;
			}
		};
	};

	// Repeats the POST with a blocking HttpClient on a new thread, only to show the server's msg.
	// Any exception is printed and no toast appears; the button was already re-enabled in
	// onFailure.
	private void failure(final String url, final String phone,
			final String password) {
		new Thread() {
			@Override
			public void run() {
				// 1,确定登录的url地址
				HttpPost httpRequest = new HttpPost(url);
				// 手机设备信息
				httpRequest.addHeader("device", "android");
				/*
				 * 使用NameValuePair来保存信息 这里传送的是登陆的手机号和密码
				 */
				try {
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("phone", phone));
					params.add(new BasicNameValuePair("password", password));
					// 2:设置请求参数和编码方式
					httpRequest.setEntity(new UrlEncodedFormEntity(params,
							"utf-8"));
					// 3:发送post请求
					HttpClient httpclient = new DefaultHttpClient();
					// execute blocks this worker thread, which is why the call runs outside the
					// main thread.
					HttpResponse httpResponse = httpclient
							.execute(httpRequest);
					// 5：分析响应结果
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					// Shutting down releases the client's connections once the body has been read
					// into strResult.
					httpclient.getConnectionManager().shutdown();
					// 返回的是一串json，需要解析；
					JSONObject json = new JSONObject(strResult);
					// getString throws if "msg" is missing or the body is not JSON; the generic
					// catch takes it, so message 0 is never sent.
					msgFailure = json.getString("msg");
					connectHanlder.sendEmptyMessage(0);
					System.out.println("msgFailure=" + msgFailure);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

}
