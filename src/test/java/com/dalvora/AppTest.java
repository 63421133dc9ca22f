/*
 * Gives every app test the AppRunner and shared helpers. await drives the main looper until a
 * condition holds, newUser creates an account at Backend and writes its login into the app's
 * "config" preferences, and call makes a raw HTTP request to the same base URL the app uses. The
 * ImageLoader is torn down after each test.
 */
package com.dalvora;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/** Base of the app's tests: the real app under Robolectric, its requests answered by the backend stand-in. */
@RunWith(AppRunner.class)
public abstract class AppTest {
	/**
	 * Destroying the static singleton means the next test finds it uninitialised.
	 */
	@After
	public void destroyImageLoader() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Runs the main looper until the condition holds (answers arrive from the stand-in on other threads). */
	public static void await(Callable<Boolean> condition) {
		// The deadline is 10 s of wall-clock time. The looper is idled before each check so
		// messages posted by network callbacks run first, then the loop sleeps 10 ms so other
		// threads can progress.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// An exception from the condition, or an interrupted sleep, fails the test as an
			// AssertionError.
			throw new AssertionError(e);
		}
		fail("condition not met in 10 s");
	}

	/**
	 * Seeded with 13000000000 plus the clock modulo 900000000, so numbers differ between runs and
	 * stay 11 digits. For example, a remainder of 123456789 gives a first phone of 13123456790.
	 */
	private static final AtomicLong phones = new AtomicLong(13000000000L + System.currentTimeMillis() % 900000000L);

	/** Signs up a new phone account at the stand-in and keeps its login as the app does; returns the phone. */
	public static String newUser() {
		String phone = String.valueOf(phones.incrementAndGet());
		// Requests a signup code first, so Backend.codeFor has one to return.
		call("GET", "/get/ver/code?phone=" + phone + "&type=signup", null, null);
		HttpURLConnection c = call("POST", "/signup", "phone=" + phone + "&password=123456&vcode="
				+ Backend.codeFor(phone), null);
		SharedPreferences.Editor edit = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		// Stores the Set-Cookie header as cookieLogin, with binds "1" and type "phone"; these are
		// the keys ReLoginSetActivity also writes after a login.
		edit.putString("cookieLogin", c.getHeaderField("Set-Cookie")).putString("nickname", phone)
				.putString("binds", "1").putString("type", "phone").commit();
		return phone;
	}

	/** A request to the stand-in outside the app; fails unless it answers 2xx. */
	public static HttpURLConnection call(String method, String path, String form, String cookie) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://app-video.example/app/v2.0.0" + path).openConnection();
			c.setRequestMethod(method);
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			if (form != null) {
				// Writing a body needs doOutput; the request is actually sent when getResponseCode
				// is read.
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			if (c.getResponseCode() >= 300) {
				throw new AssertionError(method + " " + path + " answered " + c.getResponseCode());
			}
			return c;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
