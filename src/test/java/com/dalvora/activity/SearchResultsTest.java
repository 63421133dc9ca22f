/*
 * Exercises FindItemActivity, which is started with a "keyword" extra. The first test checks the
 * title, paging from 30 to 38 distinct items held in the static CategoryItemAdapter.data, the
 * details intent, and the result code set on leaving. The second test starts it with a blank
 * keyword and only checks that the spinner is hidden and the list shown once the search is
 * refused.
 */
package com.dalvora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvora.AppTest;
import com.dalvora.adapter.CategoryItemAdapter;
import com.dalvora.bean.HomeBean;
import com.dodowaterfall.widget.XItemListView;
import com.zendara.dalvora.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

public class SearchResultsTest extends AppTest {
	@Test
	public void searchListsMatchingPicturesLoadsMoreOpensDetailsAndReturnsResultOne() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindItemActivity.class).putExtra("keyword", "城市");
		FindItemActivity results = Robolectric.buildActivity(FindItemActivity.class, intent).setup().get();
		XItemListView list = (XItemListView) results.findViewById(R.id.list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 30);
		assertEquals("城市", ((TextView) results.findViewById(R.id.tv_name)).getText().toString());

		list.setSelection(29);
		// 38 is the 30 of the first page plus 8 more, so the second page is short; the ID set then
		// proves that no item was appended twice.
		await(() -> list.getAdapter().getCount() == 38);
		Set<Integer> ids = new HashSet<Integer>();
		boolean inDescribe = false;
		for (HomeBean.Data d : CategoryItemAdapter.data) {
			ids.add(d.ID);
			// Only one item needs the keyword in its describe text, so the flag accumulates with
			// |= instead of being asserted per item.
			inDescribe |= d.describe.contains("城市");
		}
		assertEquals(38, ids.size());
		assertTrue(inDescribe);

		list.setSelection(0);
		await(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.news_pic).performClick();
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("tag", details.getStringExtra("status"));
		assertEquals(0, details.getIntExtra("position", -1));
		// "size" carries the count of all 38 loaded items, not just the visible rows.
		assertEquals(38, details.getIntExtra("size", -1));

		results.findViewById(R.id.ll_back).performClick();
		assertTrue(results.isFinishing());
		// Going back sets result code 1, the same code SecondFindPageTest feeds back to the find
		// page after a search.
		assertEquals(1, shadowOf(results).getResultCode());
	}

	@Test
	public void aRefusedSearchStopsTheSpinner() {
		FindItemActivity results = Robolectric.buildActivity(FindItemActivity.class,
				new Intent().putExtra("keyword", " ")).setup().get();
		await(() -> results.findViewById(R.id.iv_refresh).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, results.findViewById(R.id.list).getVisibility());
	}
}
