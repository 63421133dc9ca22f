/*
 * Runs the second step of phone sign-up, phone binding and password recovery: it shows the phone
 * number passed in, collects a 5-character verification code and a password, and sends them to the
 * server. The "type" extra ("signup", "number" or "forgot") sets the title and button label and
 * picks the request that is sent: register, phoneBind or forgetPassword. Network callbacks and
 * background threads report back through connectHanlder, which finishes this screen and other
 * screens by their static instance fields. Cookies are kept in the "config" preferences and are
 * shared by every request. A 60-second TimeCount stops the code from being requested again until
 * it runs out.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.lidroid.xutils.http.client.HttpRequest;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak", "ResourceAsColor" })
public class PhoneRigsterCodeActivity extends Activity implements
		View.OnClickListener {

	// Set only by show(), which initView calls, so onClick relies on initView having run before
	// any click can hide the keyboard.
	private InputMethodManager imm;
	private ImageView iv_clear_newpassword;
	private LinearLayout ll_back;
	private EditText et_code;
	private TextView tv_code;
	private TextView tv_send;
	private Button btn_login;
	private TextView tv_name;
	// A 60-second countdown with 1-second ticks. It is started once from initView and again each
	// time the red resend label is tapped.
	private TimeCount time;
	private TextView tv_send_red;
	private Context context;
	private EditText et_password;
	private String password;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private String cookieLogin;
	private String cookieHome;
	private RegLoginBean.Data datas;
	private String phone;
	private String code;
	// Server bind ids joined into one string by phoneBind on its worker thread, then stored under
	// "binds" by handler case 0.
	private String bind;
	// Carries a server message from worker threads to connectHanlder. It is always written before
	// the message is sent, so cases 0 and 4 read the current text.
	private String msgFailure;
	// Collects Set-Cookie values from a successful signup. It is a field, so a second success in
	// the same screen must clear it first, and register does that.
	private StringBuffer sb;
	// One of "number", "signup" or "forgot". Any other value leaves the default title and makes
	// the submit button do nothing after validation.
	private String type;
	// Static handle to the live screen, so that other activities can finish it.
	public static PhoneRigsterCodeActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.act_register_code);
		context = this;
		instance = this;

		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();

		// These are read before initView: type picks the labels, and phone is written into tv_code
		// there.
		type = getIntent().getStringExtra("type");
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		edit = sp.edit();
		sb = new StringBuffer();

		phone = getIntent().getStringExtra("phone");

		// Must be built before initView, because initView calls time.start().
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		initView();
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
		// Back closes the screen with the reverse animation. The event is still passed to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.tran_pre_enter,
					R.anim.tran_pre_exit);
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		iv_clear_newpassword = (ImageView) findViewById(R.id.iv_clear_newpassword);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);

		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_send = (TextView) findViewById(R.id.tv_send);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_send_red = (TextView) findViewById(R.id.tv_send_red);

		tv_code.setText(phone);
		// For example, type "forgot" sets the title to 找回密码 and the button label to 提交.
		if ("number".equals(type)) {
			tv_name.setText("绑定手机号");
			btn_login.setText("绑定");
		} else if ("signup".equals(type)) {
			tv_name.setText("手机号注册");
			btn_login.setText("注册");
		} else if ("forgot".equals(type)) {
			tv_name.setText("找回密码");
			btn_login.setText("提交");
		}

		ll_back.setOnClickListener(this);
		iv_clear_newpassword.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_send_red.setOnClickListener(this);

		// Focuses the code field and opens the keyboard. The countdown then starts at once, since
		// a code was already requested on the screen before this one.
		show();
		time.start();// 开始计时
		// 给文本框添加监听文本改变这个事件，一旦密码框中有内容，就显示右边的那个小图标。
		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear icon only while the password field has text, so tapping it
				// always has something to clear.
				if ("".equals(s.toString())) {
					iv_clear_newpassword.setVisibility(View.GONE);// 当密码框内容为空的时候，右边的图标就隐藏
				} else {
					iv_clear_newpassword.setVisibility(View.VISIBLE);// 否者显示右边的图标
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
		// 给密码框添加touch事件
		et_password.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					String pw = et_password.getText().toString().trim();

					if ("".equals(pw)) {
						// 当密码框内容为空的时候，右边的图标就隐藏
						iv_clear_newpassword.setVisibility(View.GONE);
					} else {
						// 否者显示右边的图标
						iv_clear_newpassword.setVisibility(View.VISIBLE);
					}
					break;
				}
				// Returning false lets the EditText go on handling the touch for focus and the
				// cursor.
				return false;
			}
		});
		et_code.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					System.out.println("downpassword.............");
					// The clear icon belongs to the password field, so it is hidden while the user
					// works in the code field.
					iv_clear_newpassword.setVisibility(View.GONE);
					break;

				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// Hides the keyboard before finishing, using the token of the code field.
			imm.hideSoftInputFromWindow(et_code.getWindowToken(), 0);
			finish();
			overridePendingTransition(R.anim.tran_pre_enter,
					R.anim.tran_pre_exit);
			break;
		case R.id.btn_login:
			imm.hideSoftInputFromWindow(et_code.getWindowToken(), 0);// 隐藏虚拟键盘
			password = et_password.getText().toString().trim();
			code = et_code.getText().toString().trim();
			
			// Password length is checked first, then the code length. For example, password
			// "abc123" with code "1234" passes the first check and fails the second, because
			// exactly 5 characters are needed.
			if (password.length() < 6) {
				Toast.makeText(context, "您输入的密码格式错误", Toast.LENGTH_SHORT)
						.show();
			} else if (code.length() != 5) {
				Toast.makeText(context, "您输入的验证码格式错误", Toast.LENGTH_SHORT)
						.show();
			}else{
				if ("number".equals(type)) {
					// The button is disabled while a request is in flight. Each handler path, and
					// each failure or error callback, re-enables it, except case 0, which finishes
					// the screen.
					btn_login.setClickable(false);
					phoneBind(code, password);
				} else if ("signup".equals(type)) {
					btn_login.setClickable(false);
					register(code, password);
				} else if ("forgot".equals(type)) {
					btn_login.setClickable(false);
					forgetPassword(code, password);
				}
			}
			
			break;

		// Swaps the red resend label for the countdown text, restarts the timer and requests a new
		// code for the same phone and type.
		case R.id.tv_send_red:
			tv_send.setVisibility(View.VISIBLE);
			tv_send_red.setVisibility(View.GONE);
			time.start();
			getCode(phone, type);
			break;
		case R.id.iv_clear_newpassword:
			et_password.setText("");
			break;
		}
	}

	// Gives focus to the code field and opens the soft keyboard after a 500 ms delay. It also sets
	// imm, which onClick uses.
	private void show() {

		et_code.requestFocus();
		et_code.setFocusable(true);
		et_code.setFocusableInTouchMode(true);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// A one-shot Timer. The task cancels its own timer after the single run, so the timer
		// thread does not stay behind.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_code, InputMethodManager.SHOW_FORCED);// 显示软键盘
				imm.showSoftInputFromInputMethod(et_code.getWindowToken(), 0);// 显示软键盘
				timer.cancel();
			}
		}, 500);
	}

	// Created on the main thread and bound to its looper, so worker threads and callbacks post
	// here to change the UI. The what codes are: 0 bind ok, 1 signup ok, 2 reset ok, 3 network
	// error, 4 server message in msgFailure.
	private Handler connectHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Saves the new bind string and login type "phone", shows the server message, then
			// closes both this screen and PhoneRigsterActivity.
			case 0:
				// 手机号绑定成功
				edit.putString("binds", bind);
				edit.putString("type", "phone");
				edit.commit();
				Toast.makeText(context, msgFailure, Toast.LENGTH_SHORT).show();
				PhoneRigsterActivity.instance.finish();
				finish();
				overridePendingTransition(R.anim.tran_pre_enter,
						R.anim.tran_pre_exit);
				break;
			// After signup, the "mLogin" preference says which screens are open. "phonelogin"
			// closes three screens and "relogin" closes two. Any other value only re-enables the
			// button and this screen stays open.
			case 1:
				btn_login.setClickable(true);
				// 成功.关闭页面
				String mLogin = sp.getString("mLogin", "");
				String status_is_login = sp.getString("status_is_login", "");

				if (mLogin.equals("phonelogin")) {
					PhoneRigsterActivity.instance.finish();
					PhoneLoginActivity.instance.finish();
					ReLoginSetActivity.instance.finish();
					// An empty "status_is_login" means MainActivity is restarted with the extra
					// first=first instead of just being revealed.
					if ("".equals(status_is_login)) {
						MainActivity.instance.finish();
						Intent intent = new Intent(PhoneRigsterCodeActivity.this,MainActivity.class);
						intent.putExtra("first", "first");
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.tran_pre_enter,
								R.anim.tran_pre_exit);
					} else {
						finish();
						overridePendingTransition(R.anim.tran_pre_enter,
								R.anim.tran_pre_exit);
					}
				} else if (mLogin.equals("relogin")) {
					PhoneRigsterActivity.instance.finish();
					ReLoginSetActivity.instance.finish();
					if ("".equals(status_is_login)) {
						MainActivity.instance.finish();
						Intent intent = new Intent(PhoneRigsterCodeActivity.this,MainActivity.class);
						intent.putExtra("first", "first");
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.tran_pre_enter,
								R.anim.tran_pre_exit);
					} else {
						finish();
						overridePendingTransition(R.anim.tran_pre_enter,
								R.anim.tran_pre_exit);
					}
				}		
				break;
			// Password reset succeeded: close this screen and the phone-entry screen.
			case 2:
				btn_login.setClickable(true);
				// 成功.关闭页面
				PhoneRigsterActivity.instance.finish();
				finish();
				overridePendingTransition(R.anim.tran_pre_enter,R.anim.tran_pre_exit);
				break;
			// Used only by phoneBind when the request throws.
			case 3:
				btn_login.setClickable(true);
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			// Shows the text a worker thread stored in msgFailure before sending this message.
			case 4:
				Toast.makeText(context ,msgFailure,Toast.LENGTH_SHORT).show();
				btn_login.setClickable(true);
				break;
			}
		};
	};

	/**
	 * 获取验证码
	 * @param phone
	 * @param type
	 */
	@SuppressWarnings("unchecked")
	private void getCode(String phone, String type) {

		// Sends the stored cookies: only cookieHome when there is no login cookie, otherwise
		// "cookieLogin;cookieHome".
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		if (cookieLogin == "") {
			params.addHeader("Cookie", cookieHome);
		} else {
			params.addHeader("Cookie", cookieLogin + ";" + cookieHome);
		}
		HttpUtils http = new HttpUtils();
		// phone and type are placed straight into the query string of the GET request.
		final String url = "http://app-video.vendor.example/app/v2.0.0/get/ver/code?phone="+phone+"&type="+type;
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						failureGet(url);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						JSONObject json;
						try {
							json = new JSONObject(result);
							int status = json.getInt("status");
							String msg = json.getString("msg");
							// Only a status of 1 shows the server message. Other statuses are
							// ignored here.
							if (status == 1) {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 注册
	 * 
	 * @param vcode
	 * @param password
	 */
	@SuppressWarnings("unchecked")
	private void register(final String vcode, final String password) {

		// Signup sends phone, password and vcode as POST body fields with no cookie header,
		// because the login cookie comes from this response.
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("vcode", vcode);

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST,
				"http://app-video.vendor.example/app/v2.0.0/signup", params,
				new RequestCallBack<String>() {

					private RegLoginBean bean;

					@Override
					public void onFailure(HttpException error, String msg) {
						failurePost(
								"http://app-video.vendor.example/app/v2.0.0/signup",
								phone, password, vcode);
						btn_login.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						bean = GsonUtil.jsonToBean(result, RegLoginBean.class);
						int status = bean.status;
						String msg = bean.msg;
						if (status == 1) {
							Header[] allHeaders = responseInfo.getAllHeaders();
							// Both branches build the same result. The else branch first clears
							// text left over from an earlier success in this screen.
							if (sb.length() == 0) {
								for (Header header : allHeaders) {
									if (header.getName().equals("Set-Cookie")) {
										String value = header.getValue();
										sb.append(value + ";");
									}
								}
								// Drops the trailing ";". For example, "a=1;" plus "b=2;" becomes
								// "a=1;b=2". With no Set-Cookie headers the length stays 0 and the
								// saved cookie is empty.
								sb.setLength(Math.max(0, sb.length() - 1));
								cookieLogin = sb.toString();
								edit.putString("cookieLogin", cookieLogin)
										.commit();

							} else {
								// 为了防止重复登录的时候把之前的cookie值重复拼接，所以登录成功，先将之前拼接的cookie赋空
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

							datas = bean.data;
							String name = datas.nickname;
							String avatar = datas.avatar;
							int[] binds = datas.binds;
							String bind = "";
							// Only the array length decides the result, so every pass of the loop
							// gives the same string. For example, {1,3} becomes "13". An empty
							// array skips the loop and leaves "". Four or more ids use only the
							// first four.
							for (int i = 0; i < binds.length; i++) {
								if (binds.length == 1) {
									bind = binds[0]+"";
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
											+ binds[2] + binds[3];
									System.out.println(bind);
								}
							}
							// Saves the profile and session flags in one commit before
							// connectHanlder case 1 reads "mLogin" and "status_is_login" from the
							// same preferences.
							edit.putString("nickname", name);
							edit.putString("avatar", avatar);
							edit.putString("binds", bind);
							edit.putString("type", "phone");
							edit.putString("resume", "resume");
							edit.putString("Synchronous", "yes");
							edit.commit();
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
							connectHanlder.sendEmptyMessage(1);
						} else {
							// A server-side rejection re-enables the button here because no
							// handler message is sent.
							btn_login.setClickable(true);
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * 手机号绑定
	 * 
	 * @param vcode
	 * @param password
	 */
	private void phoneBind(final String vcode, final String password) {
		// Runs the bind request on a plain thread with a blocking Apache HttpClient. Every result
		// goes back through connectHanlder, because this thread must not touch views.
		new Thread() {
			private HttpResponse httpResponse;
			private RegLoginBean bean;

			public void run() {
				cookieLogin = sp.getString("cookieLogin", "");
				cookieHome = sp.getString("cookieHome", "");
				String cookie = "";
				// The cookie is built the same way as in getCode, from the values saved in
				// preferences.
				if (cookieLogin == "") {
					cookie = cookieHome;
				} else {
					cookie = cookieLogin + ";" + cookieHome;
				}
				String url = "http://app-video.vendor.example/app/v2.0.0/phone/bind";
				HttpPost httpRequest = new HttpPost(url);
				httpRequest.addHeader("device", "android");
				httpRequest.addHeader("Cookie", cookie);
				try {
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("phone", phone));
					params.add(new BasicNameValuePair("password", password));
					params.add(new BasicNameValuePair("vcode", vcode));

					httpRequest.setEntity(new UrlEncodedFormEntity(params,
							"utf-8"));
					HttpClient httpclient = new DefaultHttpClient();
					// The request goes out as a UTF-8 form body. The connection manager is shut
					// down only after the body has been read into strResult.
					httpResponse = httpclient.execute(httpRequest);
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					httpclient.getConnectionManager().shutdown();

					bean = GsonUtil.jsonToBean(strResult, RegLoginBean.class);
					int status = bean.status;
					String msg = bean.msg;
					// Status 1 leads to case 0, which stores bind. Any other status leads to case
					// 4 with the server message.
					if (status == 1) {// 成功获取数据
						datas = bean.data;
						int[] binds = datas.binds;
						bind = "";
						for (int i = 0; i < binds.length; i++) {
							if (binds.length == 1) {
								bind = binds[0]+"";
								System.out.println(bind);
							} else if (binds.length == 2) {
								bind = binds[0] + "" + binds[1];
								System.out.println(bind);
							} else if (binds.length == 3) {
								bind = binds[0] + "" + binds[1] + "" + binds[2];
								System.out.println(bind);
							} else {
								bind = binds[0] + "" + binds[1] + "" + binds[2]
										+ "" + binds[3];
								System.out.println(bind);
							}
						}
						msgFailure = msg;
						connectHanlder.sendEmptyMessage(0);
					} else {
						msgFailure = msg;
						connectHanlder.sendEmptyMessage(4);
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// All three catch blocks post case 3 so the button becomes clickable again.
					// That includes a parse failure, a null bean, or data without binds.
					connectHanlder.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					connectHanlder.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					connectHanlder.sendEmptyMessage(3);
				}

			}
		}.start();

	}

	/**
	 * 
	 * 忘记密码
	 */
	private void forgetPassword(final String vcode, final String password) {

		// Uses the same cookie rule as getCode. It sends phone, the new password and vcode.
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		cookieLogin = sp.getString("cookieLogin", "");
		cookieHome = sp.getString("cookieHome", "");
		if (cookieLogin == "") {
			params.addHeader("Cookie", cookieHome);
		} else {
			params.addHeader("Cookie", cookieLogin + ";" + cookieHome);
		}
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("vcode", vcode);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://app-video.vendor.example/app/v2.0.0/forgot/password",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject json;
						try {
							json = new JSONObject(result);
							int status = json.getInt("status");
							String msg = json.getString("msg");
							if (status == 1) {
								Toast.makeText(context, msg, Toast.LENGTH_SHORT)
										.show();
								// Case 2 closes this screen and the phone-entry screen.
								connectHanlder.sendEmptyMessage(2);
							} else {
								btn_login.setClickable(true);
								Toast.makeText(context, msg, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// After a transport failure, the same form is sent again through
						// failurePost to fetch a server message. The button is re-enabled here
						// straight away.
						failurePost(
								"http://app-video.vendor.example/app/v2.0.0/forgot/password",
								phone, password, vcode);
						btn_login.setClickable(true);
					}
				});

	}

	private void failureGet(final String url) {
		// Repeats a failed GET with a blocking client so that the server's "msg" can be shown. It
		// is used by getCode's onFailure.
		new Thread() {
			private HttpResponse httpResponse;

			public void run() {
				cookieLogin = sp.getString("cookieLogin", "");
				cookieHome = sp.getString("cookieHome", "");
				String cookie = "";
				if (cookieLogin == "") {
					cookie = cookieHome;
				} else {
					cookie = cookieLogin + ";" + cookieHome;
				}
				HttpGet httpRequest = new HttpGet(url);
				httpRequest.addHeader("device", "android");
				httpRequest.addHeader("Cookie", cookie);
				try {

					HttpClient httpclient = new DefaultHttpClient();
					httpResponse = httpclient.execute(httpRequest);
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					httpclient.getConnectionManager().shutdown();

					JSONObject json = new JSONObject(strResult);
					msgFailure = json.getString("msg");
					// The message is posted through case 4 only when the repeated call returns
					// parseable JSON with "msg".
					connectHanlder.sendEmptyMessage(4);
				} catch (ClientProtocolException e) {
					// Any exception is only printed, so the user sees no message for this failure.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	private void failurePost(final String url, final String phone,
			final String password, final String vcode) {
		// Repeats a failed form POST with the same phone, password and vcode, then shows the
		// server's "msg" through case 4. Exceptions are only printed.
		new Thread() {
			private HttpResponse httpResponse;

			public void run() {
				cookieLogin = sp.getString("cookieLogin", "");
				cookieHome = sp.getString("cookieHome", "");
				String cookie = "";
				if (cookieLogin == "") {
					cookie = cookieHome;
				} else {
					cookie = cookieLogin + ";" + cookieHome;
				}
				HttpPost httpRequest = new HttpPost(url);
				httpRequest.addHeader("device", "android");
				httpRequest.addHeader("Cookie", cookie);
				try {
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("phone", phone));
					params.add(new BasicNameValuePair("password", password));
					params.add(new BasicNameValuePair("vcode", vcode));

					httpRequest.setEntity(new UrlEncodedFormEntity(params,
							"utf-8"));
					HttpClient httpclient = new DefaultHttpClient();
					httpResponse = httpclient.execute(httpRequest);
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					httpclient.getConnectionManager().shutdown();

					JSONObject json = new JSONObject(strResult);
					msgFailure = json.getString("msg");
					// Case 4 also re-enables the button, which the caller's onFailure has already
					// done.
					connectHanlder.sendEmptyMessage(4);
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

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Callers pass the total time and the tick interval in milliseconds. In this screen that
		 * is 60000 and 1000.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When time runs out, the grey countdown text is swapped for the tappable red resend
			// label.
			tv_send.setVisibility(View.GONE);
			tv_send_red.setVisibility(View.VISIBLE);
			tv_send_red.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_send.setClickable(false);
			// Whole seconds left, by integer division. For example, 59000 ms shows 重新发送59 and 900
			// ms shows 重新发送0.
			tv_send.setText("重新发送" + millisUntilFinished / 1000);
		}
	}

}
