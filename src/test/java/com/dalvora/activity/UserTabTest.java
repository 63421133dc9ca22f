/*
 * Tests UserActivity, the third tab: syncing likes made as a visitor once an account exists,
 * listing liked pictures and watched tags, unwatching, failed loads, and paging. Server state is
 * prepared through call with a cookie from "config": "cookieHome" for the visitor and
 * "cookieLogin" after newUser. Tests change preferences or server data, pause and resume the
 * controller, and then await the counts shown in the tab's title and count views.
 */
package com.dalvora.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvora.AppTest;
import com.zendara.dalvora.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserTabTest extends AppTest {
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Rows exclude headers, so a list with one header and one tag has a count of 2 and 1 row.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount();
	}

	@Test
	public void loginSyncsVisitorLikesAndTheTabListsLikesAndWatchedTags() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		SharedPreferences sp = main.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The visitor cookie is written only after start, so it is awaited before the two likes
		// use it.
		await(() -> !sp.getString("cookieHome", "").isEmpty());
		call("POST", "/obj/praise", "obj_id=3", sp.getString("cookieHome", ""));
		call("POST", "/obj/praise", "obj_id=5", sp.getString("cookieHome", ""));

		main.findViewById(R.id.layout3).performClick();
		UserActivity user = (UserActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_THREE);
		assertEquals(View.VISIBLE, user.findViewById(R.id.ll_uplogin).getVisibility());

		newUser();
		call("POST", "/tag/collect", "tag_id=7", sp.getString("cookieLogin", ""));
		// These preference values, together with the pause and resume, lead the tab to reload and
		// to raise the sync dialog that is confirmed below.
		sp.edit().putString("resume", "resume").putString("Synchronous", "yes").commit();
		controller.pause().resume();
		ListView list = (ListView) user.findViewById(R.id.lv_mylitview);
		await(() -> "1".equals(text(user.findViewById(R.id.tv_count_din_title))) && rows(list) == 1);
		assertEquals(View.GONE, user.findViewById(R.id.ll_uplogin).getVisibility());
		// Child 0 is the header, so the single watched tag sits at child 1.
		assertEquals("城市", text(list.getChildAt(1).findViewById(R.id.tv_name)));
		assertEquals("36", text(list.getChildAt(1).findViewById(R.id.tv_count)));

		// Confirming the dialog syncs the two visitor likes, which tv_count_like then shows as 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "同步数据成功".equals(ShadowToast.getTextOfLatestToast()));
		await(() -> "2".equals(text(user.findViewById(R.id.tv_count_like))));
		user.findViewById(R.id.ll_like).performClick();
		await(() -> rows(list) == 2 && list.getChildCount() > 1);
		assertEquals("2", text(user.findViewById(R.id.tv_count_like_title)));

		list.getChildAt(1).findViewById(R.id.news_pic).performClick();
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("mylike", details.getStringExtra("status"));
		DetailsActivity shown = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
		// The pager holds only the two liked pictures, not the whole home feed.
		assertEquals(2, ((ViewPager) shown.findViewById(R.id.vp_viewpager)).getAdapter().getCount());
		await(() -> shown.findViewById(R.id.tv_des) != null);
		assertEquals("《追风少年》少年在麦田奔跑", text(shown.findViewById(R.id.tv_des)));
	}

	@Test
	public void unwatchingATagRemovesItOnTheNextVisit() {
		newUser();
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
		call("POST", "/tag/collect", "tag_id=7", sp.getString("cookieLogin", ""));
		ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
		UserActivity user = controller.get();
		ListView list = (ListView) user.findViewById(R.id.lv_mylitview);
		await(() -> rows(list) == 1 && list.getChildCount() == 2);

		// ll_img opens the watched tag, tag_id 7, which was set up through call above.
		list.getChildAt(1).findViewById(R.id.ll_img).performClick();
		Intent open = shadowOf(user).getNextStartedActivity();
		assertEquals("7", open.getStringExtra("tag_id"));
		UserTagItemActivity tag = Robolectric.buildActivity(UserTagItemActivity.class, open).setup().get();
		assertEquals("城市", text(tag.findViewById(R.id.tv_name)));
		await(() -> ((ListView) tag.findViewById(R.id.list)).getCount() == 30);
		tag.findViewById(R.id.rl_tag).performClick();
		await(() -> "取消盯成功".equals(ShadowToast.getTextOfLatestToast()));

		// The resume reloads the tab, which now shows 0 watched tags, no rows and ll_uplogin
		// again.
		controller.pause().resume();
		await(() -> "0".equals(text(user.findViewById(R.id.tv_count_din_title))));
		assertEquals(0, rows(list));
		assertEquals(View.VISIBLE, user.findViewById(R.id.ll_uplogin).getVisibility());
	}

	@Test
	public void failedLoadsStopTheSpinnersAndTheTabsStillTapSafely() {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
		// A stale login cookie makes the loads fail with "Unauthorized". The tab clicks before and
		// after the failure must not throw.
		sp.edit().putString("cookieLogin", "session=stale").commit();
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.findViewById(R.id.ll_like).performClick();
		user.findViewById(R.id.ll_din).performClick();
		await(() -> user.findViewById(R.id.iv_refresh).getVisibility() == View.GONE);
		assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
		user.findViewById(R.id.ll_like).performClick();
		user.findViewById(R.id.ll_din).performClick();

		Intent open = new Intent(user, UserTagItemActivity.class).putExtra("tag_id", "999").putExtra("title", "无");
		UserTagItemActivity tag = Robolectric.buildActivity(UserTagItemActivity.class, open).setup().get();
		// An unknown tag_id must also end with the spinner hidden.
		await(() -> tag.findViewById(R.id.iv_refresh).getVisibility() == View.GONE);
	}

	@Test
	public void eachListLoadsItsOwnNextPage() {
		newUser();
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
		// 31 likes is one more than a page of 30, so the likes list needs a second page.
		for (int id = 1; id <= 31; id++) {
			call("POST", "/obj/praise", "obj_id=" + id, sp.getString("cookieLogin", ""));
		}
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		ListView list = (ListView) user.findViewById(R.id.lv_mylitview);
		await(() -> "31".equals(text(user.findViewById(R.id.tv_count_like))));
		user.findViewById(R.id.ll_like).performClick();
		// onLoadMore is called directly instead of scrolling to the end.
		user.onLoadMore();
		await(() -> rows(list) == 31);
		user.findViewById(R.id.ll_din).performClick();
		user.findViewById(R.id.ll_like).performClick();
		// Switching to ll_din and back must not load another page of likes. The test waits up to
		// one second for the row count to change and then requires it to still be 31.
		long end = System.currentTimeMillis() + 1000;
		await(() -> rows(list) != 31 || System.currentTimeMillis() > end);
		assertEquals(31, rows(list));
	}
}
