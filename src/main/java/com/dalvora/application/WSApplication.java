/*
 * When the application is created, registers a notification click handler on the Umeng PushAgent
 * instance. Custom-action clicks are handled by posting a Runnable to the main thread.
 */
package com.dalvora.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class WSApplication extends Application {
	@Override
	public void onCreate() {
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(final Context context, UMessage msg) {
				// The Handler is built on getMainLooper, so the Runnable runs on the main thread
				// whichever thread delivers the click.
				Handler handler = new Handler(getMainLooper());
				handler.post(new Runnable() {
					public void run() {
					}
				});
			}
		};
		// Installs the handler on the shared instance obtained from getApplicationContext above.
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}
}
