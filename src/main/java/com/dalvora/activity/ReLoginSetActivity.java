/*
 * Lets a logged-out user choose phone login, phone signup, or a QQ, WeChat or Weibo login. A
 * platform login is a chain of callbacks: oauthLogin gets the platform uid, getInfo fetches the
 * nickname and avatar, and openLogin posts them to the server. On status 1 the cookies and profile
 * go into the "config" preferences before the handler closes this screen. When the server request
 * itself fails, failure resends the same form on a background thread only to read the server's
 * message, which the handler then shows on the main thread.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.dalvora.android.bitmapfun.util.GsonUtil;
import com.dalvora.bean.RegLoginBean;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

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
 * 登录选择界面: 手机登录, 手机注册, QQ / 微信 / 新浪微博登录;
 */
@SuppressLint("HandlerLeak")
public class ReLoginSetActivity extends Activity implements OnClickListener {

	/**
	 * Set in onCreate to the most recently created chooser, so code outside this class can reach
	 * it.
	 */
	public static ReLoginSetActivity instance = null;

	private Context context;
	private SharedPreferences sp;
	private Editor edit;
	private LinearLayout ll_close;
	private Button btn_login;
	private Button btn_regis;
	private ImageView iv_qq;
	private ImageView iv_weixin;
	private ImageView iv_weibio;

	/**
	 * One social service, keyed "com.umeng.login", serves both the OAuth step and the profile
	 * fetch.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");
	private String cookieLogin;
	private RegLoginBean.Data datas;
	/**
	 * Reused across logins to join Set-Cookie headers; openLogin empties it before each use.
	 */
	private StringBuffer sb;
	/**
	 * Written by the background thread in failure and read by the handler on message 0, so it is
	 * set before that message is sent.
	 */
	private String msgFailure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_relogin);
		this.context = this;
		instance = this;
		PushAgent.getInstance(context).onAppStart();
		this.sp = this.getSharedPreferences("config", MODE_PRIVATE);
		this.edit = sp.edit();
		sb = new StringBuffer();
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

	// 点击返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.tran_pre_enter,
					R.anim.tran_pre_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		this.ll_close = (LinearLayout) findViewById(R.id.ll_close);
		this.btn_login = (Button) findViewById(R.id.btn_login);
		this.btn_regis = (Button) findViewById(R.id.btn_regis);
		this.iv_qq = (ImageView) findViewById(R.id.iv_qq);
		this.iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		this.iv_weibio = (ImageView) findViewById(R.id.iv_weibio);

		ll_close.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_regis.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		iv_weibio.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_close:
			finish();
			overridePendingTransition(R.anim.tran_pre_enter,
					R.anim.tran_pre_exit);
			break;
		case R.id.btn_login:// 手机号登录
			intent = new Intent(context, PhoneLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.tran_next_enter,
					R.anim.tran_next_exit);
			break;
		case R.id.btn_regis:// 手机号注册
			intent = new Intent(context, PhoneRigsterActivity.class);
			intent.putExtra("type", "signup");
			// commit writes synchronously, so "relogin" is saved before the signup screen starts.
			edit.putString("mLogin", "relogin").commit();
			startActivity(intent);
			overridePendingTransition(R.anim.tran_next_enter,
					R.anim.tran_next_exit);
			break;
		case R.id.iv_qq:
			// Each icon passes the SDK platform plus the name sent as "platform" and later stored
			// as "type"; the tests expect "qq", "weixin" and "weibo".
			oauthLogin(SHARE_MEDIA.QQ, "qq");
			break;
		case R.id.iv_weixin:
			oauthLogin(SHARE_MEDIA.WEIXIN, "weixin");
			break;
		case R.id.iv_weibio:
			oauthLogin(SHARE_MEDIA.SINA, "weibo");
			break;
		default:
			break;
		}
	}

	/**
	 * 第三方授权, 成功后取用户信息
	 * 
	 * @param platform
	 *            授权平台
	 * @param type
	 *            qq, weixin, weibo
	 */
	private void oauthLogin(final SHARE_MEDIA platform, final String type) {
		mController.doOauthVerify(context, platform,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// A null bundle, or a missing or empty uid, ends the chain with a toast,
						// and nothing is sent to the server.
						String uid = value == null ? null : value
								.getString("uid");
						if (TextUtils.isEmpty(uid)) {
							Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT)
									.show();
						} else {
							// The uid goes on as the openid sent to the server.
							getInfo(platform, type, uid);
						}
					}
				});
	}

	/**
	 * 获取第三方平台的昵称和头像
	 */
	private void getInfo(SHARE_MEDIA platform, final String type,
			final String openid) {
		mController.getPlatformInfo(context, platform,
				new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// Only status 200 with a map goes on to the server login; otherwise the
						// toast appends the status number.
						if (status == 200 && info != null) {
							String nickname = String.valueOf(info
									.get("screen_name"));
							String avatar = String.valueOf(info
									.get("profile_image_url"));
							openLogin(type, openid, nickname, avatar);
						} else {
							Toast.makeText(context, "获取用户信息失败,错误码" + status,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 第三方登录
	 */
	private void openLogin(final String type, final String openid,
			final String nickname, final String avatar) {
		// The same url and form values are handed to failure, so the follow-up request is
		// identical.
		final String url = "http://app-video.example/app/v2.0.0/open/login";
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addBodyParameter("platform", type);
		params.addBodyParameter("openid", openid);
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("avatar", avatar);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// When the request does not succeed, failure repeats it only to pull the
						// server's "msg" out of the body.
						failure(url, type, openid, nickname, avatar);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						RegLoginBean bean = GsonUtil.jsonToBean(result,
								RegLoginBean.class);
						// Any status other than 1 only shows msg and leaves the preferences
						// untouched.
						int status = bean.status;
						String msg = bean.msg;
						if (status == 1) {// 成功登陆
							Header[] allHeaders = responseInfo.getAllHeaders();
							// Clears what the previous login left in the shared buffer.
							sb.replace(0, sb.length(), "");
							// Each Set-Cookie value gets a trailing ";", so "a=1" and "b=2" become
							// "a=1;b=2;", and deleteCharAt then removes the last ";".
							for (Header header : allHeaders) {
								if (header.getName().equals("Set-Cookie")) {
									String value = header.getValue();
									sb.append(value + ";");
								}
							}
							sb.deleteCharAt(sb.length() - 1);
							cookieLogin = sb.toString();
							// The joined cookie string is committed on its own, before the profile
							// fields.
							edit.putString("cookieLogin", cookieLogin).commit();

							// 取出登录返回的data数据
							datas = bean.data;
							String bind = "";
							// The binds array is concatenated into a digit string: {2} after a QQ
							// login gives "2", and {1, 2} gives "12". NumberManageActivity later
							// searches this string digit by digit.
							for (int i = 0; i < datas.binds.length; i++) {
								bind = bind + datas.binds[i];
							}
							edit.putString("nickname", datas.nickname);
							edit.putString("avatar", datas.avatar);
							edit.putString("binds", bind);
							// type records which platform logged in; the tests read "qq", "weixin"
							// or "weibo" back.
							edit.putString("type", type);
							edit.putString("resume", "resume");
							edit.putString("Synchronous", "yes");
							// All profile fields are committed together before the handler
							// message, so the next screen finds them saved.
							edit.commit();
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
							connectHanlder.sendEmptyMessage(1);
						} else {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Message 0 shows msgFailure from the background request; message 1 closes the chooser after a
	 * successful login.
	 */
	private Handler connectHanlder = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, msgFailure, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// If status_is_login is absent or empty, the existing MainActivity is finished and
				// a fresh one is started with extra "first". Otherwise only this screen closes.
				String status_is_login = sp.getString("status_is_login", "");
				if ("".equals(status_is_login)) {
					MainActivity.instance.finish();
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("first", "first");
					startActivity(intent);
				}
				finish();
				overridePendingTransition(R.anim.tran_pre_enter,
						R.anim.tran_pre_exit);
				break;
			}
		};
	};

	/**
	 * 请求失败后重新请求该地址，取出服务器返回的提示信息并显示
	 */
	private void failure(final String url, final String type,
			final String openid, final String nickname, final String avatar) {
		// Runs on a new thread because HttpClient.execute blocks; the result reaches the UI only
		// through connectHanlder.
		new Thread() {
			@Override
			public void run() {
				HttpPost httpRequest = new HttpPost(url);
				httpRequest.addHeader("device", "android");
				try {
					List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("platform", type));
					params.add(new BasicNameValuePair("openid", openid));
					params.add(new BasicNameValuePair("nickname", nickname));
					params.add(new BasicNameValuePair("avatar", avatar));
					// The form is URL-encoded as UTF-8, so non-ASCII nicknames are sent intact.
					httpRequest.setEntity(new UrlEncodedFormEntity(params,
							"utf-8"));
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient
							.execute(httpRequest);
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					// The body must be JSON with a "msg" string. A missing key or a non-JSON body
					// throws, the exception is only printed, and no toast appears.
					JSONObject json = new JSONObject(strResult);
					msgFailure = json.getString("msg");
					connectHanlder.sendEmptyMessage(0);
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
