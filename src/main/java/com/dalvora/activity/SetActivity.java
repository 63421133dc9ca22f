/*
 * Settings screen that links to the about, feedback and store-rating pages, shows and clears the
 * app's cache size, and runs logout. The cache size comes from a reflective PackageManager call
 * whose observer posts the formatted size back to the UI thread, and it is read again after
 * clearing. Logout is a chain: the confirm dialog picks a path from the stored login type, and
 * social logins first revoke their platform authorization. Message 0 on connectHanlder then posts
 * the logout request, and a successful reply sends message 1, which wipes the stored login and
 * finishes with result 1. The "config" preferences and their one shared editor carry the cookie
 * state across these steps.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.dalvora.android.bitmapfun.util.DialogUtil;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class SetActivity extends Activity {

	private LinearLayout ll_back;
	private RelativeLayout gy_my;
	private RelativeLayout rl_yjfk;
	private RelativeLayout rl_pf;
	private RelativeLayout rl_clear;
	private TextView tv_clear;
	private TextView mTextViewFinish;
	private Context context;
	private String fileSize;
	private SharedPreferences sp;
	// One editor is reused for every write, so a pending put from one step is saved by any later
	// commit; the "resume" value put in openLogout is written by the commit in message 1.
	private SharedPreferences.Editor edit;
	// Social service used by deleteOauth and logout to initialize the entity and revoke a
	// platform's authorization.
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private String cookieLogin;
	private String cookieHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_window);
		context = this;
		PushAgent.getInstance(context).onAppStart();
		sp = getSharedPreferences("config", MODE_PRIVATE);
		edit = sp.edit();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
		// Read again on every resume, so returning from a login screen updates whether the logout
		// button shows; an empty cookie means not logged in.
		cookieLogin = sp.getString("cookieLogin", "");  //取cookie
		if ("".equals(cookieLogin)) {
			mTextViewFinish.setVisibility(View.GONE);
		}else {
			mTextViewFinish.setVisibility(View.VISIBLE);
		}
		/**
		 * 获取缓存大小
		 */
		getPkgSize(context, getPackageName());
	}

	private void initView() {
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		mTextViewFinish = (TextView) findViewById(R.id.tv_finish);
		gy_my = (RelativeLayout) findViewById(R.id.gy_my);
		rl_yjfk = (RelativeLayout) findViewById(R.id.rl_yjfk);
		rl_pf = (RelativeLayout) findViewById(R.id.rl_pf);
		rl_clear = (RelativeLayout) findViewById(R.id.rl_clear);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result 1 is the same code that the back key and a finished logout return, so the
				// caller gets one signal for leaving this screen.
				setResult(1);
				finish();
				overridePendingTransition(R.anim.tran_pre_enter,
						R.anim.tran_pre_exit);
			}
		});
		gy_my.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this, WebViewZendara.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tran_next_enter,
						R.anim.tran_next_exit);
			}
		});
		rl_yjfk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						IdeaActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.tran_next_enter,
						R.anim.tran_next_exit);
			}
		});
		rl_pf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When no installed app handles the market scheme, startActivity throws
				// ActivityNotFoundException and only a toast is shown.
				try {
					Uri uri = Uri.parse("market://details?id="
							+ getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(goToMarket);
					overridePendingTransition(R.anim.tran_next_enter,
							R.anim.tran_next_exit);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "Couldn't launch the market !",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		rl_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, "正在清除緩存", Toast.LENGTH_SHORT).show();
				// 删除缓存
				setClear(context.getCacheDir());
			}
		});
		
		mTextViewFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked again at click time instead of relying on the visibility set in
				// onResume.
				cookieLogin = sp.getString("cookieLogin", "");  //取cookie
				if ("".equals(cookieLogin)) {
					// 弹出登录提示
					showLogin();
				}else {
					// 弹出注销提示
					showTips();
				}
			}
		});
	}
	
	/**
	 * 清除缓存
	 * 
	 * @param file
	 */
	private void setClear(File file) {
		// Only the contents of the cache directory are removed; the directory itself is kept.
		if (file != null && file.exists() && file.isDirectory()) {
			for (File item : file.listFiles()) {
				delete(item);
			}
		}
		// The size is queried again asynchronously; the label is blanked at once, and the
		// observer's result replaces the blank when it arrives.
		getPkgSize(context, getPackageName());
		tv_clear.setText("");
		Toast.makeText(context,"已清除緩存",Toast.LENGTH_SHORT).show();
	}

	// Depth-first, so children go before their directory, because File.delete cannot remove a
	// directory that still has entries; the return value is ignored, so a failed delete is skipped
	// silently.
	private void delete(File file) {
		if (file.isDirectory()) {
			for (File item : file.listFiles()) {
				delete(item);
			}
		}
		file.delete();
	}

	/**
	 * 注销提示
	 */
	private void showTips() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle("温馨提示")
		.setMessage("是否注销登录")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only "qq", "weixin", "weibo" and "phone" start a logout; for any other or empty
				// type, confirming does nothing.
				String type = sp.getString("type", "");
				if ("qq".equals(type)) {
					Toast.makeText(context, "QQ正在注销...", Toast.LENGTH_SHORT).show();
					deleteOauth(SHARE_MEDIA.QQ);
				}else if ("weixin".equals(type)) {
					Toast.makeText(context, "微信正在注销...", Toast.LENGTH_SHORT).show();
					deleteOauth(SHARE_MEDIA.WEIXIN);
				}else if ("weibo".equals(type)) {
					Toast.makeText(context, "新浪微博正在注销...", Toast.LENGTH_SHORT).show();
					deleteOauth(SHARE_MEDIA.SINA);
				}else if ("phone".equals(type)) {
					Toast.makeText(context, "手机正在注销...", Toast.LENGTH_SHORT).show();
					// Phone logins have no platform authorization to revoke, so they go straight
					// to the server logout request.
					connectHanlder.sendEmptyMessage(0);
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		alertDialog.show();
	}

	/**
	 * 获取缓存大小
	 * 
	 * @param context
	 * @param pkgName
	 */
	private void getPkgSize(Context context, String pkgName) {
		try {
			// getPackageSizeInfo is not called directly but looked up by reflection; any exception
			// is swallowed, and the label then keeps its previous text.
			Method method = PackageManager.class.getMethod(
					"getPackageSizeInfo", String.class,
					IPackageStatsObserver.class);
			method.invoke(context.getPackageManager(), pkgName,
					new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats pStats,
								boolean succeeded) throws RemoteException {
							// The observer is called back off the main thread, so the text update
							// is posted with runOnUiThread.
							fileSize = Formatter.formatFileSize(context, pStats.cacheSize);
							System.out.println("fileSize===" + fileSize);
							runOnUiThread(new Runnable() {
								public void run() {
									tv_clear.setText(fileSize);
								}
							});
						}
					});
		} catch (Exception ex) {

		}
	}
	
	/**
	 * 登录提示
	 */
	private void showLogin() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("您还未登录未视...")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming closes the settings screen; cancelling only dismisses the
						// dialog.
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	private void deleteOauth(SHARE_MEDIA platform) {
		SocializeEntity entity = mController.getEntity();
		// The entity must be initialized before authorization can be revoked; if initialization
		// reports a status other than 200, a toast shows the code and the logout chain stops.
		if (entity.mInitialized) {
			// 注销授权
			logout(platform);
		} else {
			mController.initEntity(this,
					new SocializeListeners.SocializeClientListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(int status, SocializeEntity socializeEntity) {
							if (status == 200) {
								// 注销授权
								logout(platform);
							} else {
								Toast.makeText(context, "网络连接失败,错误码"+status, Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	private void logout(final SHARE_MEDIA platform) {
		// 删除授权
		mController.deleteOauth(this,
				platform, new SocializeListeners.SocializeClientListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {
						String showText = "解除" + platform.toString() + "平台授权成功";
						// On a status other than 200 the failure toast is shown and the chain
						// stops; on 200 the success text is not shown and control passes to
						// message 0.
						if (status != 200) {
							showText = "解除" + platform.toString() + "平台授权失败["
									+ status + "]";
							Toast.makeText(SetActivity.this, showText, Toast.LENGTH_SHORT)
							.show();
						}
						else
						{
							DialogUtil.dismisDialog();
							connectHanlder.sendEmptyMessage(0);
						}
					}
				});
	}

	// Message 0 sends the server logout request; message 1 clears the stored login after the
	// server confirms it.
	private Handler connectHanlder = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				openLogout();
				break;
			case 1:
				// Blanking the cookie, nickname and avatar is what makes the rest of the app treat
				// the user as logged out; this commit also writes the pending "resume" value.
				edit.putString("cookieLogin", "");
				edit.putString("nickname", "");
				edit.putString("avatar", "");
				edit.commit();
				setResult(1);
				finish();
				overridePendingTransition(R.anim.tran_pre_enter,
						R.anim.tran_pre_exit);
				break;
			default:
				break;
			}
		}
	};
	
	private void openLogout() {
		cookieLogin = sp.getString("cookieLogin", "");  //取cookie
		cookieHome = sp.getString("cookieHome", "");
		String cookie;
		// For example, login "a=1" and home "b=2" give "a=1;b=2"; with no login cookie, only "b=2"
		// is sent.
		if ("".equals(cookieLogin)) {
			cookie = cookieHome;
		} else {
			cookie = cookieLogin + ";" + cookieHome;
		}
		RequestParams params = new RequestParams();
		params.addHeader("device", "android");
		params.addHeader("Cookie", cookie);
		HttpUtils http = new HttpUtils();
		String url = "http://app-video.example/app/v2.0.0/logout";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					String msg = json.optString("msg");
					// Only status 1 counts as success; any other status shows its code and leaves
					// the stored login untouched.
					if (status == 1) {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						edit.putString("resume", "resume");
						connectHanlder.sendEmptyMessage(1);
					}else {
						Toast.makeText(context, "错误码"+status, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "注销失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// Does the same as the back button, setting result 1 before finishing.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
			overridePendingTransition(R.anim.tran_pre_enter,
					R.anim.tran_pre_exit);
		}
		return false;
	}
}
