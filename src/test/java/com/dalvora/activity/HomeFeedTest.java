/*
 * Drives the home tab end to end: MainActivity is built, the first tab's HomepagerActivity is
 * reached through the local activity manager, and its XItemListView is checked against the shared
 * static StaggeredAdapter.data list. The steps depend on order: the first page must load before
 * scrolling to its end appends a second, and the pull gesture only works once the list is back at
 * position 0, after which the reload replaces both pages with the first one again. The last click
 * reads the intent recorded by the application shadow.
 */
package com.dalvora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.dalvora.AppTest;
import com.dalvora.adapter.StaggeredAdapter;
import com.dodowaterfall.widget.XItemListView;
import com.zendara.dalvora.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeFeedTest extends AppTest {
	@Test
	public void homeTabListsPagesReloadsOnPullAndOpensDetails() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomepagerActivity home = (HomepagerActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_ONE);
		final XItemListView list = (XItemListView) home.findViewById(R.id.news_list);
		// A full first page holds 30 items; the later counts 60 and 30 follow from this size.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 30);
		SharedPreferences sp = home.getSharedPreferences("config", Context.MODE_PRIVATE);
		assertFalse(sp.getString("cookieHome", "").isEmpty());
		assertTrue(sp.getInt("dWidth", 0) > 0 && sp.getInt("dHeigth", 0) > 0);
		// The first ID is kept so the second page can be told apart from the first and the reload
		// can be shown to restore it.
		int firstId = StaggeredAdapter.data.get(0).ID;

		list.setSelection(29);
		await(() -> list.getAdapter().getCount() == 60);
		assertNotEquals(firstId, StaggeredAdapter.data.get(30).ID);

		list.setSelection(0);
		await(() -> list.getFirstVisiblePosition() == 0);
		long t = SystemClock.uptimeMillis();
		// All three events share one down time and move from y=10 to y=600, a downward drag that
		// starts at the top of the list.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
		await(() -> list.getAdapter().getCount() == 30);
		assertEquals(firstId, StaggeredAdapter.data.get(0).ID);

		// After the reload the first visible child is position 0, which the details intent must
		// carry.
		list.getChildAt(0).findViewById(R.id.news_pic).performClick();
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("home", details.getStringExtra("status"));
		assertEquals(0, details.getIntExtra("position", -1));
	}
}
