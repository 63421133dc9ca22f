/*
 * Follows a tag from the details screen to TagItemActivity and back, checks that its list pages
 * from 30 to 36 items, and confirms through UserActivity that watch toggles were stored on the
 * server. The helpers come from DetailsTest. The toggle requests change nothing on screen, so live
 * threads are snapshotted before them and the new ones are joined before the user tab is read. Two
 * more tests check that a failed load hides the spinner, and that pictures loaded by scrolling in
 * both tag screens open in details at position 31.
 */
package com.dalvora.activity;

import static com.dalvora.activity.DetailsTest.nextStarted;
import static com.dalvora.activity.DetailsTest.openFirstFromHome;
import static com.dalvora.activity.DetailsTest.page;
import static com.dalvora.activity.DetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvora.AppTest;
import com.dalvora.adapter.CategoryItemAdapter;
import com.dalvora.adapter.StaggeredAdapter;
import com.dalvora.bean.HomeBean;
import com.zendara.dalvora.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TagPicturesTest extends AppTest {
	/** The saves show nothing on screen: waits for the app's requests started since the snapshot. */
	private static void joinRequestsSince(Set<Thread> before) throws InterruptedException {
		// Only threads missing from the snapshot and named with the default "Thread-" prefix are
		// joined. Each join is limited to 10 seconds, so a request that hangs cannot block the
		// test forever.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(10000);
			}
		}
	}

	@Test
	public void aTagOpensItsPicturesAndWatchTogglesAreSaved() throws InterruptedException {
		newUser();
		DetailsActivity details = openFirstFromHome();
		View shown = page(details, 0);
		ViewGroup tags = (ViewGroup) shown.findViewById(R.id.cl_tag);
		// The second tag of the first home item is the one clicked below, at child 1 of cl_tag.
		HomeBean.Tag city = StaggeredAdapter.data.get(0).tags.get(1);
		assertEquals("城市", city.name);

		tags.getChildAt(1).findViewById(R.id.tv_tag_name).performClick();
		Intent request = nextStarted();
		assertEquals(city.ID + "", request.getStringExtra("tag_id"));
		// The read defaults to true, so only an explicit false passes: the tag starts unwatched.
		assertFalse(request.getBooleanExtra("tag_is_collect", true));
		TagItemActivity tag = Robolectric.buildActivity(TagItemActivity.class, request).setup().get();
		assertEquals("城市", text(tag.getWindow().getDecorView(), R.id.tv_name));
		ListView list = (ListView) tag.findViewById(R.id.list);
		await(() -> list.getAdapter() != null && list.getCount() == 30);
		list.setSelection(29);
		await(() -> list.getCount() == 36);

		// Watch is toggled on the tag screen before leaving, and its result code is then handed to
		// details through receiveResult.
		tag.findViewById(R.id.rl_tag).performClick();
		tag.findViewById(R.id.ll_back).performClick();
		assertTrue(tag.isFinishing());
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		shadowOf(details).receiveResult(request, shadowOf(tag).getResultCode(), null);
		tags.getChildAt(0).findViewById(R.id.iv_tag).performClick();
		// After the returned result, the second tag's icon shows watch1 even though the click went
		// to the first tag.
		assertEquals(R.drawable.watch1, shadowOf(((ImageView) tags.getChildAt(1).findViewById(R.id.iv_tag)).getDrawable()).getCreatedFromResId());
		joinRequestsSince(before);

		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		ListView watched = (ListView) user.findViewById(R.id.lv_mylitview);
		// Two watched tags give three children, because child 0 is a header and the tags sit at
		// children 1 and 2.
		await(() -> "2".equals(text(user.getWindow().getDecorView(), R.id.tv_count_din_title))
				&& watched.getChildCount() == 3);
		assertEquals("雨夜", text(watched.getChildAt(1), R.id.tv_name));
		assertEquals("城市", text(watched.getChildAt(2), R.id.tv_name));
	}

	@Test
	public void aFailedLoadStopsTheSpinner() {
		TagItemActivity tag = Robolectric.buildActivity(TagItemActivity.class,
				new Intent().putExtra("tag_id", "999").putExtra("title", "城市")).setup().get();
		await(() -> tag.findViewById(R.id.iv_refresh).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, tag.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void picturesLoadedByScrollingOpenTheirDetails() {
		for (Class<? extends Activity> screen : Arrays.asList(TagItemActivity.class, UserTagItemActivity.class)) {
			Activity tag = Robolectric.buildActivity(screen,
					new Intent().putExtra("tag_id", "7").putExtra("title", "城市")).setup().get();
			ListView list = (ListView) tag.findViewById(R.id.list);
			await(() -> list.getAdapter() != null && list.getCount() == 30);
			list.setSelection(29);
			await(() -> list.getCount() == 36);
			// Details is opened directly with status "tag" and is checked against
			// CategoryItemAdapter.data, which the tag screen just filled. Position 31 therefore
			// exists only because the second page loaded.
			DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, new Intent()
					.putExtra("status", "tag").putExtra("position", 31).putExtra("size", 36)).setup().get();
			assertEquals(CategoryItemAdapter.data.get(31).praise_count + "", text(page(details, 31), R.id.tv_count));
		}
	}
}
