/*
 * Tests the find tab: a suggestion list showing recently opened categories above the fixed ones,
 * the category picture screens it opens, and a search bar whose history is stored under findList
 * in the config preferences in the form GsonUtil.String2SceneList reads. open taps a category by
 * title and saves the request code of the activity it started for a result; back closes that
 * category screen and replays its result into the find screen, after which the list is rebuilt
 * with the category among the recents. The requestCode field links the two, so each back must
 * follow the open it answers.
 */
package com.dalvora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvora.AppTest;
import com.dalvora.adapter.CategoryItemAdapter;
import com.dalvora.android.bitmapfun.util.GsonUtil;
import com.dodowaterfall.widget.XItemListView;
import com.zendara.dalvora.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

public class FindTabTest extends AppTest {
	/**
	 * Set by each open() and read by back() and by the replay in the tapping test.
	 */
	private int requestCode;

	@Test
	public void findTabListsCategoriesOpensOneAndSearchesKeepingHistory() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout2).performClick();
		FindSuggPageActivity find = (FindSuggPageActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TWO);
		ListView list = (ListView) find.findViewById(R.id.lv_find_sugg);
		await(() -> list.getAdapter() != null);
		// Rows 2 onward are the six fixed categories when nothing has been opened yet, which makes
		// the list 8 rows long.
		assertEquals(List.of("风景", "人物", "动作", "爱情", "科幻", "动画"), titles(list, 2, list.getAdapter().getCount()));

		CategoryItemActivity category = open(find, "风景");
		XItemListView pictures = (XItemListView) category.findViewById(R.id.list);
		await(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 30);
		assertEquals("风景", ((TextView) category.findViewById(R.id.tv_name)).getText().toString());
		back(find, category);
		// Recents are newest first: 人物 was opened last.
		back(find, open(find, "人物"));
		assertEquals(List.of("人物", "风景"), recent(list));

		search(find, "星云");
		IntentForResult results = shadowOf(find).getNextStartedActivityForResult();
		assertEquals(FindItemActivity.class.getName(), results.intent.getComponent().getClassName());
		assertEquals("星云", results.intent.getStringExtra("keyword"));
		// Result code 1 from the search screen adds the keyword to the history list lv_find.
		shadowOf(find).callOnActivityResult(results.requestCode, 1, null);
		ListView history = (ListView) find.findViewById(R.id.lv_find);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("星云", history.getAdapter().getItem(0));
	}

	@Test
	public void recentCategoriesKeepTheThreeLastOpenedNewestFirst() {
		FindSuggPageActivity find = Robolectric.buildActivity(FindSuggPageActivity.class).setup().get();
		ListView list = (ListView) find.findViewById(R.id.lv_find_sugg);
		await(() -> list.getAdapter() != null);
		back(find, open(find, "风景"));
		// Opening the same category twice keeps one entry.
		back(find, open(find, "风景"));
		assertEquals(List.of("风景"), recent(list));
		back(find, open(find, "人物"));
		back(find, open(find, "风景"));
		assertEquals(List.of("风景", "人物"), recent(list));
		back(find, open(find, "动作"));
		back(find, open(find, "爱情"));
		// Only three recents are kept; the oldest, 人物, drops out.
		assertEquals(List.of("爱情", "动作", "风景"), recent(list));
		back(find, open(find, "风景"));
		// Reopening a kept category moves it to the front without a duplicate.
		assertEquals(List.of("风景", "爱情", "动作"), recent(list));
		back(find, open(find, "爱情"));
		assertEquals(List.of("爱情", "风景", "动作"), recent(list));

		// Position 3 is the third recent here, 动作, whose category_id is 3.
		list.performItemClick(null, 3, 0);
		Intent intent = shadowOf(find).getNextStartedActivity();
		assertEquals("动作", intent.getStringExtra("title"));
		assertEquals("3", intent.getStringExtra("category_id"));
	}

	@Test
	public void searchHistoryIsKeptAndClearedAll() throws Exception {
		FindSuggPageActivity find = Robolectric.buildActivity(FindSuggPageActivity.class).setup().get();
		search(find, "城市");
		search(find, "星云");
		// Searching a word again does not store it twice.
		search(find, "城市");
		assertEquals(List.of("城市", "星云"), GsonUtil.String2SceneList(find.getSharedPreferences("config", Context.MODE_PRIVATE).getString("findList", "")));

		// A new screen instance must read the history back from the preferences.
		find = Robolectric.buildActivity(FindSuggPageActivity.class).setup().get();
		find.findViewById(R.id.rl_tv).performClick();
		ListView history = (ListView) find.findViewById(R.id.lv_find);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(2, history.getAdapter().getCount());
		find.findViewById(R.id.iv_del_lv).performClick();
		// After iv_del_lv and then iv_del_black, the adapter is empty, rl_find_newly is hidden and
		// the stored list is empty.
		find.findViewById(R.id.iv_del_black).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(View.GONE, find.findViewById(R.id.rl_find_newly).getVisibility());
		assertTrue(GsonUtil.String2SceneList(find.getSharedPreferences("config", Context.MODE_PRIVATE).getString("findList", "")).isEmpty());
	}

	@Test
	public void findPageTakesTapsRightAfterOpeningSearchAndAfterReturning() {
		FindSuggPageActivity find = Robolectric.buildActivity(FindSuggPageActivity.class).setup().get();
		ListView list = (ListView) find.findViewById(R.id.lv_find_sugg);
		await(() -> list.getAdapter() != null && list.getChildCount() > 0);
		find.findViewById(R.id.rl_tv).performClick();
		// Opening and then cancelling the search bar must leave the suggestion list visible.
		find.findViewById(R.id.tv_cancel).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());

		CategoryItemActivity category = open(find, "风景");
		category.findViewById(R.id.ll_back).performClick();
		// The result is replayed by hand under the request code open saved.
		shadowOf(find).callOnActivityResult(requestCode, 1, null);
		// A real touch on the last shown row follows; the list must then reach 9 rows, the 8 base
		// rows plus one recent.
		tap(list, list.getChildCount() - 1);
		await(() -> list.getAdapter().getCount() == 9);
	}

	@Test
	public void categoryPageOpensItsOwnPicturesAndStopsWaitingWhenRefused() {
		CategoryItemActivity first = category(CategoryItemActivity.class, "1");
		category(NewCategoryItemActivity.class, "3");
		ListView list = (ListView) first.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.news_pic).performClick();
		// The tapped picture starts a screen given the list size, 30, matching
		// CategoryItemAdapter.data.
		assertEquals(30, shadowOf(first).getNextStartedActivity().getIntExtra("size", 0));
		assertEquals(30, CategoryItemAdapter.data.size());
		refusedCategoryStopsWaiting(CategoryItemActivity.class);
	}

	static void refusedCategoryStopsWaiting(Class<? extends Activity> screen) {
		// category_id 99 is one whose load is refused here; the spinner iv_refresh must go and the
		// list be shown. Taking the screen class lets any category screen be checked this way.
		Activity refused = Robolectric.buildActivity(screen, new Intent().putExtra("category_id", "99").putExtra("title", "无")).setup().get();
		await(() -> refused.findViewById(R.id.iv_refresh).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, refused.findViewById(R.id.list).getVisibility());
	}

	static <T extends Activity> T category(Class<T> screen, String id) {
		// The id also serves as the title; the method returns once the list has an adapter.
		T category = Robolectric.buildActivity(screen, new Intent().putExtra("category_id", id).putExtra("title", id)).setup().get();
		ListView list = (ListView) category.findViewById(R.id.list);
		await(() -> list.getAdapter() != null);
		return category;
	}

	/** A finger's tap on a shown row: the list lays its rows out again and checks its adapter's count. */
	static void tap(ListView list, int child) {
		View row = list.getChildAt(child);
		// The touch lands at x 10 and the row's vertical middle, e.g. a row with top 100 and
		// height 60 gives y 130.
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// DOWN and UP at the same point with no move between make a tap rather than a scroll.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	static void search(Activity find, String word) {
		find.findViewById(R.id.rl_tv).performClick();
		// The field is filled only after imm is set, so the keyboard step has run first.
		keyboardShown(find);
		EditText et = (EditText) find.findViewById(R.id.et_find);
		et.setText(word);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** show() opens the keyboard 0.5 s after the search bar opens (a Timer); imm is set from the start. */
	static void keyboardShown(Activity activity) {
		// imm is a private field, so it is read by reflection.
		await(() -> ReflectionHelpers.getField(activity, "imm") != null);
	}

	static List<String> titles(ListView list, int from, int to) {
		List<String> titles = new ArrayList<String>();
		for (int p = from; p < to; p++) {
			View row = list.getAdapter().getView(p, null, list);
			// Rows that are a bare TextView yield null, so they show up as nulls among the titles.
			titles.add(row instanceof TextView ? null : ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		}
		return titles;
	}

	static List<String> recent(ListView list) {
		// With k recents the list has k + 8 rows and the recents sit at positions 1 to k, e.g. two
		// recents give 10 rows and positions 1 and 2.
		return titles(list, 1, list.getAdapter().getCount() - 7);
	}

	private CategoryItemActivity open(FindSuggPageActivity find, String name) {
		ListView list = (ListView) find.findViewById(R.id.lv_find_sugg);
		// lastIndexOf picks the row among the fixed categories, which come after any recent row
		// with the same name.
		list.performItemClick(null, titles(list, 0, list.getAdapter().getCount()).lastIndexOf(name), 0);
		IntentForResult started = shadowOf(find).getNextStartedActivityForResult();
		assertEquals(CategoryItemActivity.class.getName(), started.intent.getComponent().getClassName());
		// Saved so back can replay the result under the code the find screen expects.
		requestCode = started.requestCode;
		return Robolectric.buildActivity(CategoryItemActivity.class, started.intent).setup().get();
	}

	private void back(FindSuggPageActivity find, CategoryItemActivity category) {
		category.findViewById(R.id.ll_back).performClick();
		assertTrue(category.isFinishing());
		// on a device ActivityGroup hands a tab's result to the tab; Robolectric's receiveResult skips that
		shadowOf(find).callOnActivityResult(requestCode, shadowOf(category).getResultCode(), null);
		ListView list = (ListView) find.findViewById(R.id.lv_find_sugg);
		// At least 8 rows means the list has been rebuilt after the result.
		await(() -> list.getAdapter().getCount() >= 8);
	}
}
