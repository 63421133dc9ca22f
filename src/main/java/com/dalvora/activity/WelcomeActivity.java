/*
 * Splash screen that builds a device identifier, stores it under "device_mac" in the "config"
 * preferences, and after 500 ms opens MainActivity and finishes itself. UserTagItemActivity later
 * reads that stored value back and digests it into its ukey header.
 */
package com.dalvora.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;

import com.zendara.dalvora.R;
import com.umeng.message.PushAgent;
import com.umeng.socialize.utils.Log;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {
	public Context context;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		context = this;
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		edit = sp.edit();
		Log.LOG = true;
		
		//获取推送  设备标识
		PushAgent.getInstance(context).onAppStart();
		String deviceInfo = getDeviceInfo(context);
		System.out.println("设备标识="+deviceInfo);
		// commit writes synchronously, so the value is stored before MainActivity is started half
		// a second later.
		edit.putString("device_mac", deviceInfo).commit();
		
		// The handler is created on the main thread, so the delayed switch to MainActivity runs
		// there after 500 ms.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Intent intent = new Intent(context, MainActivity.class);
				WelcomeActivity.this.startActivity(intent);
				WelcomeActivity.this.finish();
				WelcomeActivity.this.overridePendingTransition(R.anim.fading_in,R.anim.fading_out);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * 获取设备标识
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			// device_id falls back from the telephony ID to the Wi-Fi MAC, then to ANDROID_ID;
			// e.g. an empty telephony ID gives both keys the MAC value.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
