/*
 * Drives the comment screen the way a user reaches it: DetailsTest's openFirstFromHome builds the
 * details pager, secondPage moves it to the second picture, and openComments taps a page's comment
 * row and builds PublishCommentActivity from the intent that tap started. The tests then check
 * paging and newest-first order, sending while logged out, the count shown back on the details
 * page, and failed loads. Every helper that reads nextStarted must run straight after the click
 * that starts an activity, because that queue is read in order.
 */
package com.dalvora.activity;

import static com.dalvora.activity.DetailsTest.nextStarted;
import static com.dalvora.activity.DetailsTest.openFirstFromHome;
import static com.dalvora.activity.DetailsTest.page;
import static com.dalvora.activity.DetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvora.AppTest;
import com.dalvora.adapter.StaggeredAdapter;
import com.dalvora.bean.PublishCommentBean;
import com.zendara.dalvora.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends AppTest {
	/**
	 * Page 1's fragment exists only after the pager has switched to it, so the wait comes before
	 * the lookup, and the second page(...) call returns the now non-null view.
	 */
	private static View secondPage(DetailsActivity details) {
		((ViewPager) details.findViewById(R.id.vp_viewpager)).setCurrentItem(1);
		await(() -> page(details, 1) != null);
		return page(details, 1);
	}

	private static ActivityController<PublishCommentActivity> openComments(View shown) {
		shown.findViewById(R.id.ll_comment).performClick();
		// Building from nextStarted() gives the new screen the extras the tap put on its intent,
		// such as the picture's ID checked in the second test.
		return Robolectric.buildActivity(PublishCommentActivity.class, nextStarted()).setup();
	}

	/**
	 * Only valid once the list has an adapter; row 0 is the newest comment.
	 */
	private static PublishCommentBean.Data row(ListView list, int i) {
		return (PublishCommentBean.Data) list.getAdapter().getItem(i);
	}

	/**
	 * tv_comment_me is tapped before the text goes in, then IME_ACTION_SEND is fired on et_comment
	 * as the keyboard's send key would.
	 */
	private static void send(PublishCommentActivity comments, String text) {
		comments.findViewById(R.id.tv_comment_me).performClick();
		EditText et = (EditText) comments.findViewById(R.id.et_comment);
		et.setText(text);
		et.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	@Test
	public void commentsAreNewestFirstTwentyAPageAndEachPictureKeepsItsOwnCursor() {
		DetailsActivity details = openFirstFromHome();
		// The second picture's list is loaded first and waited on until all its comments arrive
		// without scrolling, so the first picture's paging below must start from its own first
		// page.
		int other = StaggeredAdapter.data.get(1).comment_count;
		ListView otherList = (ListView) openComments(secondPage(details)).get().findViewById(R.id.lv_mylitview);
		await(() -> otherList.getAdapter() != null && otherList.getCount() == other);

		int total = StaggeredAdapter.data.get(0).comment_count;
		// More than 20 comments means the first load shows exactly 20 rows and a second page is
		// needed.
		assertTrue(total > 20);
		ListView list = (ListView) openComments(page(details, 0)).get().findViewById(R.id.lv_mylitview);
		await(() -> list.getAdapter() != null);
		assertEquals(20, list.getCount());
		// Selecting row 19, the last of the first page, should load the rest until the count
		// reaches total.
		list.setSelection(19);
		await(() -> list.getCount() == total);
		// Each date_create2 must be strictly greater than the next one's, e.g. 500 before 400; two
		// equal values would fail.
		for (int i = 1; i < total; i++) {
			assertTrue(Long.parseLong(row(list, i - 1).date_create2) > Long.parseLong(row(list, i).date_create2));
		}
	}

	@Test
	public void sendingLoggedOutLeadsToLoginThenNewCommentsLandOnTopAndBackRefreshesTheCount() {
		DetailsActivity details = openFirstFromHome();
		View shown = secondPage(details);
		int count = StaggeredAdapter.data.get(1).comment_count;
		shown.findViewById(R.id.ll_comment).performClick();
		// The request is kept so the comment screen's result can be routed back to details at the
		// end.
		Intent request = nextStarted();
		assertEquals(StaggeredAdapter.data.get(1).ID + "", request.getStringExtra("ID"));
		ActivityController<PublishCommentActivity> controller = Robolectric.buildActivity(PublishCommentActivity.class, request).setup();
		PublishCommentActivity comments = controller.get();
		ListView list = (ListView) comments.findViewById(R.id.lv_mylitview);
		await(() -> list.getAdapter() != null);

		// With no user signed in, send starts ReLoginSetActivity and records comment_login under
		// status_is_login in the config preferences.
		send(comments, "等登录后再发");
		assertEquals(ReLoginSetActivity.class.getName(), nextStarted().getComponent().getClassName());
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
		assertEquals("comment_login", sp.getString("status_is_login", ""));
		newUser();
		// After newUser(), a pause and resume is expected to post the waiting comment, which then
		// shows as row 0.
		controller.pause().resume();
		await(() -> "等登录后再发".equals(row(list, 0).comment));

		send(comments, "登录了直接发");
		await(() -> "登录了直接发".equals(row(list, 0).comment));
		// Both sent comments sit on top of the original count.
		assertEquals(count + 2, list.getCount());

		comments.findViewById(R.id.ll_back).performClick();
		assertTrue(comments.isFinishing());
		// receiveResult hands details the comment screen's result code for the original request,
		// after which the label must read the original count plus 2.
		shadowOf(details).receiveResult(request, shadowOf(comments).getResultCode(), null);
		await(() -> text(shown, R.id.tv_all_comment).equals("全部评论 " + (count + 2)));
	}

	@Test
	public void aFailedLoadStopsTheSpinner() {
		// ID 999 is one whose load fails here; the spinner iv_refresh must go and the list be
		// shown.
		PublishCommentActivity comments = Robolectric.buildActivity(PublishCommentActivity.class,
				new Intent().putExtra("ID", "999")).setup().get();
		await(() -> comments.findViewById(R.id.iv_refresh).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, comments.findViewById(R.id.lv_mylitview).getVisibility());
	}

	@Test
	public void aPendingCommentThatFailedIsNotSentAgainOnReturn() {
		// Seeds a stale session cookie, a pending comment and the comment_login status, as left by
		// a send that waited for login.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("cookieLogin", "session=stale").putString("comment", "旧评论")
				.putString("status_is_login", "comment_login").commit();
		ActivityController<PublishCommentActivity> controller = Robolectric.buildActivity(PublishCommentActivity.class,
				new Intent().putExtra("ID", "1")).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.lv_mylitview);
		// Waiting for a toast as well as the adapter lets the first load and its message finish
		// before the count is taken.
		await(() -> list.getAdapter() != null && ShadowToast.getTextOfLatestToast() != null);
		int count = list.getCount();
		newUser();
		controller.pause().resume();
		send(controller.get(), "新评论");
		await(() -> list.getCount() > count && "新评论".equals(row(list, 0).comment));
		// Exactly one row more: the new comment was added and the stored pending one was not
		// posted again.
		assertEquals(count + 1, list.getCount());
	}
}
