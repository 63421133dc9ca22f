/*
 * Tests NewFindSuggPageActivity's category list, its typed suggestions, and its list of recent
 * categories and keywords, reusing helpers from FindTabTest. A screen it opens for a result is
 * built from the recorded intent, and its return is simulated by calling onActivityResult through
 * the find page's shadow. The helpers then wait for the list adapter to be replaced, which is how
 * the page shows updated recent entries. Each started screen must be taken with
 * getNextStartedActivityForResult before the next one opens, because the shadow hands them out in
 * order.
 */
package com.dalvora.activity;

import static com.dalvora.activity.FindTabTest.keyboardShown;
import static com.dalvora.activity.FindTabTest.recent;
import static com.dalvora.activity.FindTabTest.refusedCategoryStopsWaiting;
import static com.dalvora.activity.FindTabTest.search;
import static com.dalvora.activity.FindTabTest.tap;
import static com.dalvora.activity.FindTabTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvora.AppTest;
import com.dodowaterfall.widget.XItemListView;
import com.zendara.dalvora.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

public class SecondFindPageTest extends AppTest {
	@Test
	public void listsCategoriesAndTypingSuggestsOneThatOpensItsPictures() {
		NewFindSuggPageActivity find = Robolectric.buildActivity(NewFindSuggPageActivity.class).setup().get();
		ListView list = (ListView) find.findViewById(R.id.lv_find_sugg);
		await(() -> list.getAdapter() != null);
		// Categories are compared from row 2 to the end; the rows before that are not part of this
		// check.
		assertEquals(List.of("风景", "人物", "动作", "爱情", "科幻", "动画"), titles(list, 2, list.getAdapter().getCount()));

		find.findViewById(R.id.rl_tv).performClick();
		keyboardShown(find);
		((EditText) find.findViewById(R.id.et_find)).setText("动");
		ListView suggestions = (ListView) find.findViewById(R.id.lv_find);
		// One typed character narrows the suggestions to two rows; the wait covers the adapter
		// being set later.
		await(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 2);
		TextView first = (TextView) suggestions.getAdapter().getView(0, null, suggestions).findViewById(R.id.tv_find);
		assertEquals("动作", first.getText().toString());
		first.performClick();
		IntentForResult started = shadowOf(find).getNextStartedActivityForResult();
		assertEquals(NewCategoryItemActivity.class.getName(), started.intent.getComponent().getClassName());
		NewCategoryItemActivity category = Robolectric.buildActivity(NewCategoryItemActivity.class, started.intent).setup().get();
		assertEquals("动作", ((TextView) category.findViewById(R.id.tv_name)).getText().toString());
		XItemListView pictures = (XItemListView) category.findViewById(R.id.list);
		await(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 9);

		back(find, started, category);
		// After a single visit, the recent list holds only that category.
		assertEquals(List.of("动作"), recent(list));
	}

	@Test
	public void recentKeepsTheFiveLastCategoriesAndKeywordsNewestFirst() {
		NewFindSuggPageActivity find = Robolectric.buildActivity(NewFindSuggPageActivity.class).setup().get();
		ListView list = (ListView) find.findViewById(R.id.lv_find_sugg);
		await(() -> list.getAdapter() != null);
		searchAndBack(find, "城市");
		openAndBack(find, "人物");
		searchAndBack(find, "星云");
		openAndBack(find, "动作");
		openAndBack(find, "爱情");
		searchAndBack(find, "城市");
		openAndBack(find, "科幻");
		// Seven visits leave five entries, newest first. The repeated keyword moves to the front
		// instead of appearing twice, and the sixth distinct entry, the first category opened,
		// drops off the end.
		assertEquals(List.of("科幻", "城市", "爱情", "动作", "星云"), recent(list));

		// Click positions are one more than the indices in the asserted recent list: position 2
		// opens the keyword at index 1, and position 4 opens the category at index 3.
		list.performItemClick(null, 2, 0);
		IntentForResult keyword = shadowOf(find).getNextStartedActivityForResult();
		assertEquals(FindItemActivity.class.getName(), keyword.intent.getComponent().getClassName());
		assertEquals("城市", keyword.intent.getStringExtra("keyword"));
		list.performItemClick(null, 4, 0);
		IntentForResult category = shadowOf(find).getNextStartedActivityForResult();
		assertEquals("动作", category.intent.getStringExtra("title"));
		// The category id travels as a string extra, so it is compared with "3" rather than an
		// int.
		assertEquals("3", category.intent.getStringExtra("category_id"));
	}

	@Test
	public void recentListTakesTapsWhileItChangesAndARefusedCategoryStopsWaiting() {
		NewFindSuggPageActivity find = Robolectric.buildActivity(NewFindSuggPageActivity.class).setup().get();
		ListView list = (ListView) find.findViewById(R.id.lv_find_sugg);
		await(() -> list.getAdapter() != null);
		openAndBack(find, "动作");
		// Layout must settle first so that the taps hit the rows currently shown.
		await(() -> list.getChildCount() > 0 && !list.isLayoutRequested());
		list.performItemClick(null, titles(list, 0, list.getAdapter().getCount()).lastIndexOf("人物"), 0);
		// Row 0 is tapped while a category screen is still open. The result arrives only
		// afterwards, and then the last row is tapped while the list may be rebuilding.
		tap(list, 0);
		IntentForResult started = shadowOf(find).getNextStartedActivityForResult();
		await(() -> !list.isLayoutRequested());
		shadowOf(find).callOnActivityResult(started.requestCode, 1, null);
		tap(list, list.getChildCount() - 1);
		await(() -> list.getAdapter().getCount() == 10);

		// The refused-category check is delegated to FindTabTest, given the category screen class.
		refusedCategoryStopsWaiting(NewCategoryItemActivity.class);
	}

	/**
	 * Searches a word, checks it in the started intent, returns with result code 1, waits for the
	 * new adapter, and only then clicks tv_cancel.
	 */
	private static void searchAndBack(NewFindSuggPageActivity find, String word) {
		search(find, word);
		IntentForResult started = shadowOf(find).getNextStartedActivityForResult();
		assertEquals(word, started.intent.getStringExtra("keyword"));
		ListView list = (ListView) find.findViewById(R.id.lv_find_sugg);
		// The adapter is captured before the callback so that the wait can detect its replacement.
		ListAdapter before = list.getAdapter();
		shadowOf(find).callOnActivityResult(started.requestCode, 1, null);
		await(() -> list.getAdapter() != before);
		find.findViewById(R.id.tv_cancel).performClick();
	}

	/**
	 * lastIndexOf picks the last row with that title, so an earlier copy of the name among the
	 * recent rows does not take the click.
	 */
	private static void openAndBack(NewFindSuggPageActivity find, String name) {
		ListView list = (ListView) find.findViewById(R.id.lv_find_sugg);
		list.performItemClick(null, titles(list, 0, list.getAdapter().getCount()).lastIndexOf(name), 0);
		IntentForResult started = shadowOf(find).getNextStartedActivityForResult();
		assertEquals(name, started.intent.getStringExtra("title"));
		back(find, started, Robolectric.buildActivity(NewCategoryItemActivity.class, started.intent).setup().get());
	}

	/**
	 * Clicks back in the category screen and passes that screen's actual result code to the find
	 * page, so the page reacts to what the category screen set rather than to a fixed code.
	 */
	private static void back(NewFindSuggPageActivity find, IntentForResult started, NewCategoryItemActivity category) {
		category.findViewById(R.id.ll_back).performClick();
		ListView list = (ListView) find.findViewById(R.id.lv_find_sugg);
		ListAdapter before = list.getAdapter();
		shadowOf(find).callOnActivityResult(started.requestCode, shadowOf(category).getResultCode(), null);
		await(() -> list.getAdapter() != before);
	}
}
