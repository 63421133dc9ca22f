/*
 * Checks startup: WelcomeActivity starts MainActivity once 500 ms of main-looper time pass, and
 * then finishes. The four tabs are then clicked in reverse order, and each click must select its
 * tag, host the expected activity, and show only that tab's red marker.
 */
package com.dalvora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.dalvora.AppTest;
import com.zendara.dalvora.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTest {
	@Test
	public void welcomeOpensMainWhoseFourTabsSwitch() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advancing the main looper by 500 ms runs the delayed start; without it, no intent would
		// be recorded yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost host = main.getTabHost();
		assertEquals(4, host.getTabWidget().getTabCount());
		assertEquals(MainActivity.TAB_ONE, host.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getActivity(MainActivity.TAB_ONE) instanceof HomepagerActivity);

		int[] layouts = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4};
		int[] red = {R.id.tv_red_1, R.id.tv_red_2, R.id.tv_red_3, R.id.tv_red_4};
		String[] tags = {MainActivity.TAB_ONE, MainActivity.TAB_TWO, MainActivity.TAB_THREE, MainActivity.TAB_FOUR};
		Class<?>[] screens = {HomepagerActivity.class, FindSuggPageActivity.class, UserActivity.class, EyeshotActivity.class};
		// Main opens on tab 0, so counting down from 3 makes every click a real change of tab,
		// ending with a switch from tab 1 back to tab 0.
		for (int t = 3; t >= 0; t--) {
			main.findViewById(layouts[t]).performClick();
			assertEquals(tags[t], host.getCurrentTabTag());
			assertTrue(screens[t].isInstance(main.getLocalActivityManager().getActivity(tags[t])));
			for (int i = 0; i < 4; i++) {
				// Exactly one marker is VISIBLE, the one at the current tab's index; the other
				// three are GONE.
				assertEquals(i == t ? View.VISIBLE : View.GONE, main.findViewById(red[i]).getVisibility());
			}
		}
	}
}
