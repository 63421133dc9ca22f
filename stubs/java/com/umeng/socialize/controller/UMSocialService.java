// Stand-in for Umeng social's UMSocialService: signs in and out locally, with no network and no
// platform app. Each listener gets onStart at once and onComplete (status 200) posted to the main looper.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private SocializeEntity entity = new SocializeEntity();

	UMSocialService() {
	}

	public SocializeEntity getEntity() {
		return entity;
	}

	public void initEntity(Context context, final SocializeListeners.SocializeClientListener listener) {
		entity.mInitialized = true;
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(200, entity);
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(200, entity);
			}
		});
	}

	/** Authorizes at once; the Bundle holds "uid" (see uid). */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle value = new Bundle();
				value.putString("uid", uid(platform));
				listener.onComplete(value, platform);
			}
		});
	}

	/** Reports status 200 and "uid", "screen_name" (the nickname) and "profile_image_url" (empty: no picture). */
	public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", uid(platform));
				info.put("screen_name", platform.name() + " user");
				info.put("profile_image_url", "");
				listener.onComplete(200, info);
			}
		});
	}

	/** The local user of a platform: "local_qq", "local_weixin", "local_sina". */
	private static String uid(SHARE_MEDIA platform) {
		return "local_" + platform.name().toLowerCase();
	}
}
