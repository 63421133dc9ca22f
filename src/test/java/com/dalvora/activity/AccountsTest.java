/*
 * Exercises the account flows end to end against Backend: the login chooser, QQ, WeChat and Weibo
 * logins, phone login, signup, password reset, phone binding and input checks. Tests build
 * activities, click views, take each started intent with next(), open it with open(), and await
 * results that arrive from network threads. Verification codes come from Backend.codeFor, and
 * every check of stored state reads the app's "config" preferences.
 */
package com.dalvora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvora.AppTest;
import com.zendara.dalvora.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import java.util.concurrent.atomic.AtomicLong;

public class AccountsTest extends AppTest {
	/**
	 * Starts at 15000000000 plus the clock modulo 900000000, a range apart from AppTest's 13
	 * series, so phones made here never collide with those from newUser.
	 */
	private static final AtomicLong phones = new AtomicLong(15000000000L + System.currentTimeMillis() % 900000000L);

	private static SharedPreferences sp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** The phone screens show the keyboard 0.5 s after they open. */
	private static void keyboardUp() {
		try {
			// 700 ms of real time is 200 ms past the screens' 0.5 s delay, so the keyboard step
			// has happened before the test types.
			Thread.sleep(700);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static Intent next() {
		// Each call consumes one intent from the application's started-activity queue; the await
		// calls use peekNextStartedActivity, which looks without consuming.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails at once if the intent targets another screen, rather than building the wrong
		// activity.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static ReLoginSetActivity chooser() {
		// A MainActivity is built first because a platform login ends by finishing
		// MainActivity.instance and starting a new one.
		Robolectric.buildActivity(MainActivity.class).setup();
		return Robolectric.buildActivity(ReLoginSetActivity.class).setup().get();
	}

	private static MainActivity loggedInWith(int platform) {
		MainActivity before = Robolectric.buildActivity(MainActivity.class).setup().get();
		ReLoginSetActivity chooser = Robolectric.buildActivity(ReLoginSetActivity.class).setup().get();
		chooser.findViewById(platform).performClick();
		// The chooser finishes only through its handler's message 1, so this waits for the whole
		// OAuth, profile and server chain.
		await(() -> chooser.isFinishing());
		// In fresh preferences status_is_login is empty, so the first MainActivity must have been
		// finished.
		assertTrue(before.isFinishing());
		Intent main = next();
		assertEquals("first", main.getStringExtra("first"));
		return open(MainActivity.class, main);
	}

	@Test
	public void chooserOpensPhoneLoginAndRegisterAndLogsInWithQq() {
		ReLoginSetActivity chooser = chooser();
		chooser.findViewById(R.id.btn_login).performClick();
		assertEquals(PhoneLoginActivity.class.getName(), next().getComponent().getClassName());
		chooser.findViewById(R.id.btn_regis).performClick();
		// The click has already committed mLogin, so the preference check below needs no waiting.
		assertEquals("signup", next().getStringExtra("type"));
		assertEquals("relogin", sp().getString("mLogin", ""));

		MainActivity main = loggedInWith(R.id.iv_qq);
		// After a QQ login the new MainActivity opens on its third tab.
		assertEquals(MainActivity.TAB_THREE, main.getTabHost().getCurrentTabTag());
		assertFalse(sp().getString("cookieLogin", "").isEmpty());
		assertEquals("qq", sp().getString("type", ""));
		// The nickname is the one stored from the server's login answer.
		assertEquals("QQ user", sp().getString("nickname", ""));
		// Digit 2 is QQ in the binds string.
		assertTrue(sp().getString("binds", "").contains("2"));
	}

	@Test
	public void weChatAndWeiboLogInAsTheirOwnAccountType() {
		loggedInWith(R.id.iv_weixin);
		assertEquals("weixin", sp().getString("type", ""));
		assertTrue(sp().getString("binds", "").contains("4"));
		// A second login in the same test replaces type; Weibo's digit is 3 and WeChat's is 4.
		loggedInWith(R.id.iv_weibio);
		assertEquals("weibo", sp().getString("type", ""));
		assertTrue(sp().getString("binds", "").contains("3"));
	}

	@Test
	public void phoneLoginKeepsTheAccountAndAWrongPasswordShowsTheServersMessage() {
		String phone = newUser();
		// Clearing the preferences drops newUser's stored login, so the app starts logged out.
		sp().edit().clear().commit();
		ReLoginSetActivity chooser = chooser();
		PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		keyboardUp();
		type(login, R.id.et_phone, phone);
		// One digit more than newUser's password 123456.
		type(login, R.id.et_password, "1234567");
		login.findViewById(R.id.btn_login).performClick();
		// The toast text comes from the server; nothing is stored and the screen stays open.
		await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", sp().getString("cookieLogin", ""));
		assertFalse(login.isFinishing());

		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		await(() -> login.isFinishing());
		// A successful phone login also closes the chooser.
		assertTrue(chooser.isFinishing());
		assertEquals("first", next().getStringExtra("first"));
		assertFalse(sp().getString("cookieLogin", "").isEmpty());
		// The nickname is "未视" plus the last four of the 11 digits; for example, 13123456790 gives
		// "未视6790".
		assertEquals("未视" + phone.substring(7), sp().getString("nickname", ""));
		assertEquals("1", sp().getString("binds", ""));
		assertEquals("phone", sp().getString("type", ""));
		assertEquals(phone, sp().getString("loginPhone", ""));
	}

	@Test
	public void registeringWithThePrintedCodeLogsInAndOpensTheUserTab() {
		ReLoginSetActivity chooser = chooser();
		chooser.findViewById(R.id.btn_regis).performClick();
		PhoneRigsterActivity register = open(PhoneRigsterActivity.class, next());
		// The agreement link opens UserAgreementActivity, whose WebView loads the /user/protocol
		// page.
		register.findViewById(R.id.tv_xy).performClick();
		UserAgreementActivity agreement = open(UserAgreementActivity.class, next());
		assertTrue(shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/user/protocol"));

		String phone = String.valueOf(phones.incrementAndGet());
		keyboardUp();
		type(register, R.id.et_phone, phone);
		register.findViewById(R.id.btn_next).performClick();
		// Waits without consuming, because the code screen starts only after the server answers
		// the code request.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent codeIntent = next();
		assertEquals("signup", codeIntent.getStringExtra("type"));
		PhoneRigsterCodeActivity code = open(PhoneRigsterCodeActivity.class, codeIntent);
		keyboardUp();
		type(code, R.id.et_code, Backend.codeFor(phone));
		type(code, R.id.et_password, "secret1");
		code.findViewById(R.id.btn_login).performClick();
		await(() -> code.isFinishing());
		// A finished signup closes the code, register and chooser screens together.
		assertTrue(register.isFinishing() && chooser.isFinishing());
		MainActivity main = open(MainActivity.class, next());
		assertEquals(MainActivity.TAB_THREE, main.getTabHost().getCurrentTabTag());
		UserActivity user = (UserActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_THREE);
		// The user tab shows the same derived nickname as a phone login does.
		assertEquals("未视" + phone.substring(7), ((TextView) user.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("phone", sp().getString("type", ""));
	}

	@Test
	public void forgotPasswordSetsANewOne() {
		String phone = newUser();
		sp().edit().clear().commit();
		chooser();
		PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		keyboardUp();
		// The forgot-password link opens the register screen with type "forgot".
		login.findViewById(R.id.tv_unpassword).performClick();
		Intent forgot = next();
		assertEquals("forgot", forgot.getStringExtra("type"));
		PhoneRigsterActivity register = open(PhoneRigsterActivity.class, forgot);
		keyboardUp();
		type(register, R.id.et_phone, phone);
		register.findViewById(R.id.btn_next).performClick();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		PhoneRigsterCodeActivity code = open(PhoneRigsterCodeActivity.class, next());
		keyboardUp();
		type(code, R.id.et_code, Backend.codeFor(phone));
		type(code, R.id.et_password, "another1");
		code.findViewById(R.id.btn_login).performClick();
		await(() -> code.isFinishing());
		assertTrue(register.isFinishing());

		// The login screen stayed open under the reset flow, so it is reused to log in with the
		// new password.
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, "another1");
		login.findViewById(R.id.btn_login).performClick();
		await(() -> login.isFinishing());
		assertFalse(sp().getString("cookieLogin", "").isEmpty());
	}

	@Test
	public void accountScreenShowsBindsAndBindsAPhoneAfterAQqLogin() {
		MainActivity main = loggedInWith(R.id.iv_qq);
		UserActivity user = (UserActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_THREE);
		// ll_user on the user tab opens the account screen.
		user.findViewById(R.id.ll_user).performClick();
		Intent manageIntent = next();
		assertEquals(NumberManageActivity.class.getName(), manageIntent.getComponent().getClassName());
		ActivityController<NumberManageActivity> controller = Robolectric.buildActivity(NumberManageActivity.class, manageIntent).setup();
		NumberManageActivity manage = controller.get();
		assertEquals("QQ user", ((TextView) manage.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals(View.VISIBLE, manage.findViewById(R.id.tv_qqbind).getVisibility());
		// WeChat is unbound, so its red marker shows.
		assertEquals(View.VISIBLE, manage.findViewById(R.id.tv_weixinbind_red).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.tv_phonebind).getVisibility());

		manage.findViewById(R.id.tv_phonebind_red).performClick();
		Intent bind = next();
		assertEquals("number", bind.getStringExtra("type"));
		// Pausing now lets the later resume run onResume again, as returning from the bind screens
		// would.
		controller.pause();
		PhoneRigsterActivity register = open(PhoneRigsterActivity.class, bind);
		String phone = String.valueOf(phones.incrementAndGet());
		keyboardUp();
		type(register, R.id.et_phone, phone);
		register.findViewById(R.id.btn_next).performClick();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		PhoneRigsterCodeActivity code = open(PhoneRigsterCodeActivity.class, next());
		keyboardUp();
		type(code, R.id.et_code, Backend.codeFor(phone));
		type(code, R.id.et_password, "secret1");
		code.findViewById(R.id.btn_login).performClick();
		await(() -> code.isFinishing());
		assertTrue(register.isFinishing());

		// onResume rereads binds, which now hold both the new phone (1) and the earlier QQ (2).
		controller.resume();
		assertEquals(View.VISIBLE, manage.findViewById(R.id.tv_phonebind).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.tv_phonebind_red).getVisibility());
		assertEquals(View.VISIBLE, manage.findViewById(R.id.tv_qqbind).getVisibility());
	}

	@Test
	public void shortPhonesAndWrongLengthCodesAreRefusedBeforeAnyRequest() {
		PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		keyboardUp();
		// Seven digits, short of an 11-digit phone.
		type(login, R.id.et_phone, "1380000");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("您输入的号码格式错误...", ShadowToast.getTextOfLatestToast());
		// The button is still clickable, which shows the check ran before any request.
		assertTrue(login.findViewById(R.id.btn_login).isClickable());

		PhoneRigsterActivity register = Robolectric.buildActivity(PhoneRigsterActivity.class,
				new Intent().putExtra("type", "signup")).setup().get();
		keyboardUp();
		type(register, R.id.et_phone, "1380000");
		register.findViewById(R.id.btn_next).performClick();
		assertEquals("您输入的号码有误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(register.findViewById(R.id.btn_next).isClickable());

		PhoneRigsterCodeActivity code = Robolectric.buildActivity(PhoneRigsterCodeActivity.class,
				new Intent().putExtra("type", "signup").putExtra("phone", String.valueOf(phones.incrementAndGet()))).setup().get();
		keyboardUp();
		type(code, R.id.et_password, "secret1");
		// Four and six digits are refused, while the five-digit "00000" in the last test passes
		// this check and reaches the server.
		for (String wrong : new String[] { "1234", "123456" }) {
			type(code, R.id.et_code, wrong);
			code.findViewById(R.id.btn_login).performClick();
			assertEquals("您输入的验证码格式错误", ShadowToast.getTextOfLatestToast());
			assertTrue(code.findViewById(R.id.btn_login).isClickable());
		}
	}

	@Test
	public void backAtOnceClosesTheRegisterAndCodeScreens() {
		chooser(); // the first screens a run builds take longer than the keyboard's 0.5 s
		Intent signup = new Intent().putExtra("type", "signup").putExtra("phone", String.valueOf(phones.incrementAndGet()));
		PhoneRigsterActivity register = Robolectric.buildActivity(PhoneRigsterActivity.class, signup).setup().get();
		// Clicked straight after setup, before the keyboard delay has passed.
		register.findViewById(R.id.ll_back).performClick();
		PhoneRigsterCodeActivity code = Robolectric.buildActivity(PhoneRigsterCodeActivity.class, signup).setup().get();
		code.findViewById(R.id.ll_back).performClick();
		assertTrue(register.isFinishing() && code.isFinishing());
	}

	@Test
	public void aRefusedResetOrBindShowsTheServersMessageAndLetsTheUserTryAgain() {
		String phone = newUser();
		// Replaces newUser's cookie with one from a QQ login at Backend, so the "number" case
		// binds a phone to a platform account.
		sp().edit().putString("cookieLogin", call("POST", "/open/login", "platform=qq&openid=q" + phone, null)
				.getHeaderField("Set-Cookie")).commit();
		// "forgot" uses the registered phone; "number" uses a fresh one.
		for (String type : new String[] { "forgot", "number" }) {
			PhoneRigsterCodeActivity code = Robolectric.buildActivity(PhoneRigsterCodeActivity.class, new Intent().putExtra("type", type)
					.putExtra("phone", "forgot".equals(type) ? phone : String.valueOf(phones.incrementAndGet()))).setup().get();
			type(code, R.id.et_code, "00000");
			type(code, R.id.et_password, "secret1");
			// Clears the previous round's toast, so await cannot pass on the same text shown
			// before.
			ShadowToast.reset();
			code.findViewById(R.id.btn_login).performClick();
			await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
			// The assertion message names the type that failed.
			assertTrue(type, code.findViewById(R.id.btn_login).isClickable());
		}
	}
}
