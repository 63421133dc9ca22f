/*
 * Runs preTask on the calling thread, then doInBack on a new background thread. When doInBack
 * returns, a message to the Handler runs postTask on the thread the task was constructed on.
 */
package com.dalvora.android.bitmapfun.util;

import android.os.Handler;
import android.os.Message;

public abstract class MyAsykTask {
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so the task must be
	 * created on a looper thread, normally the main thread, for postTask to touch UI.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			postTask();
		}
	};

	public void execute() {
		preTask();
		new Thread() {
			public void run() {
				doInBack();
				// Sent only after doInBack returns normally; if doInBack throws, postTask never
				// runs.
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * 在主线程中执行一些UI绘制
	 */
	public abstract void preTask();
	/**
	 * 在子线程中，执行耗时的操作
	 */
	public abstract void doInBack();
	/**
	 * 再次在主线程中执行一些UI的绘制
	 */
	public abstract void postTask();
}
