/*
 * Colours the window's status and navigation bars. The two flags take effect only in setTintColor,
 * so they must be set before it is called. A flag changed afterwards does nothing until
 * setTintColor runs again.
 */
package com.dalvora.android.bitmapfun.util;

import android.app.Activity;
import android.view.Window;

/**
 * 给状态栏和导航栏着色
 */
public class SystemBarTintManager {
	private Window window;
	private boolean statusBarTint;
	private boolean navigationBarTint;

	public SystemBarTintManager(Activity activity) {
		window = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTint = enabled;
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		navigationBarTint = enabled;
	}

	public void setTintColor(int color) {
		if (statusBarTint) {
			window.setStatusBarColor(color);
		}
		if (navigationBarTint) {
			window.setNavigationBarColor(color);
		}
	}
}
