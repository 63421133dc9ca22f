/*
 * Tests SetActivity as reached from the user tab of MainActivity: the about page, the feedback
 * form, the rating link, cache clearing, and logging out of a phone account and of three platform
 * accounts. The helpers read the "config" preferences and the next intent recorded by the
 * application shadow, so each click that starts a screen is followed by one next() before the next
 * click. logOutAndReturn ties the settings screen to the main screen: it checks the user tab's
 * iv_pin before logout and again after main is paused and resumed.
 */
package com.dalvora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalvora.AppTest;
import com.zendara.dalvora.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsTest extends AppTest {
	private static SharedPreferences sp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Clicking layout3 switches to the third tab first, so an activity exists under TAB_THREE when
	 * it is fetched.
	 */
	private static UserActivity userTab(ActivityController<MainActivity> main) {
		main.get().findViewById(R.id.layout3).performClick();
		return (UserActivity) main.get().getLocalActivityManager().getActivity(MainActivity.TAB_THREE);
	}

	private static SetActivity settings(UserActivity user) {
		user.findViewById(R.id.ll_setting).performClick();
		Intent intent = next();
		assertEquals(SetActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SetActivity.class, intent).setup().get();
	}

	private static void logOutAndReturn(ActivityController<MainActivity> main, SetActivity set) {
		UserActivity user = userTab(main);
		assertEquals(View.GONE, user.findViewById(R.id.iv_pin).getVisibility());
		set.findViewById(R.id.tv_finish).performClick();
		// The logout confirmation is the latest alert dialog, and its positive button triggers the
		// logout; the finish is awaited because it does not happen within the click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> set.isFinishing());
		assertEquals(1, shadowOf(set).getResultCode());
		assertEquals("", sp().getString("cookieLogin", ""));
		// Pausing and resuming main is what lets the user tab show the logged-out state; iv_pin
		// was GONE before this.
		main.pause().resume();
		assertEquals(View.VISIBLE, user.findViewById(R.id.iv_pin).getVisibility());
	}

	@Test
	public void settingsOpenAboutSendFeedbackRateAndLogOutOfAPhoneAccount() {
		newUser();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		SetActivity set = settings(userTab(main));
		// tv_finish, the logout entry, is shown for the account that newUser leaves.
		assertEquals(View.VISIBLE, set.findViewById(R.id.tv_finish).getVisibility());

		set.findViewById(R.id.gy_my).performClick();
		WebViewZendara about = Robolectric.buildActivity(WebViewZendara.class, next()).setup().get();
		assertTrue(shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/function/introduce"));
		about.findViewById(R.id.ll_back).performClick();
		assertTrue(about.isFinishing());

		set.findViewById(R.id.rl_yjfk).performClick();
		Intent ideaIntent = next();
		assertEquals(IdeaActivity.class.getName(), ideaIntent.getComponent().getClassName());
		IdeaActivity idea = Robolectric.buildActivity(IdeaActivity.class, ideaIntent).setup().get();
		idea.findViewById(R.id.tv_tijiao).performClick();
		// An empty submit only shows the prompt and leaves the button clickable, so the second
		// submit with text can go through and finish the screen.
		assertEquals("请输入您的意见...", ShadowToast.getTextOfLatestToast());
		assertTrue(idea.findViewById(R.id.tv_tijiao).isClickable());
		((EditText) idea.findViewById(R.id.et_idea)).setText("图片加载慢");
		idea.findViewById(R.id.tv_tijiao).performClick();
		await(() -> idea.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

		set.findViewById(R.id.rl_pf).performClick();
		// The rating link is a market: URI built from this package name.
		assertEquals("market://details?id=" + set.getPackageName(), next().getDataString());

		logOutAndReturn(main, set);
	}

	@Test
	public void logoutOfQqWeChatAndWeiboAccountsRevokesThenLogsOut() {
		// Each platform gets a fresh MainActivity and chooser. The chooser finishes after the
		// platform click, and the intent it started builds the main screen that is then logged
		// out.
		for (int platform : new int[] { R.id.iv_qq, R.id.iv_weixin, R.id.iv_weibio }) {
			Robolectric.buildActivity(MainActivity.class).setup();
			ReLoginSetActivity chooser = Robolectric.buildActivity(ReLoginSetActivity.class).setup().get();
			chooser.findViewById(platform).performClick();
			await(() -> chooser.isFinishing());
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next()).setup();
			// The read defaults to "phone", so a missing "type" key fails here as well.
			assertFalse(sp().getString("type", "phone").equals("phone"));
			logOutAndReturn(main, settings(userTab(main)));
		}
	}

	@Test
	public void clearCacheEmptiesTheCacheDirectory() throws Exception {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// A file created in the cache directory must be gone after rl_clear, which also shows its
		// toast.
		File cached = new File(set.getCacheDir(), "picture.png");
		assertTrue(cached.createNewFile());
		set.findViewById(R.id.rl_clear).performClick();
		assertFalse(cached.exists());
		assertEquals("已清除緩存", ShadowToast.getTextOfLatestToast());
	}
}
