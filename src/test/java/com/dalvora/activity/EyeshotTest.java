/*
 * Tests the fourth tab, a JazzyViewPager of specials whose title, description and n / total
 * counter follow the current page, together with its order popup, the picture list of one special,
 * and Utils.ToDBC. openTab builds MainActivity, taps layout4, takes the tab's activity under
 * TAB_FOUR and waits until the counter reads the expected text, which also marks the load as done.
 * The empty-server test clears Backend's static specials map by reflection and puts the saved
 * entries back in finally, so later tests still see the seeded specials.
 */
package com.dalvora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvora.AppTest;
import com.dalvora.adapter.CategoryItemAdapter;
import com.dalvora.android.bitmapfun.util.Utils;
import com.dalvora.bean.HomeBean;
import com.dodowaterfall.widget.JazzyViewPager;
import com.dodowaterfall.widget.XItemListView;
import com.zendara.dalvora.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EyeshotTest extends AppTest {
	@Test
	public void eyeshotTabShowsSpecialsPagesAndOpensOnesPictures() {
		EyeshotActivity eyeshot = openTab("1 / 4");
		assertEquals("奔跑吧少年", text(eyeshot, R.id.tv_tit));
		assertEquals("追逐、奔跑与回眸，青春片里停不下来的脚步。", text(eyeshot, R.id.tv_des));

		JazzyViewPager pager = (JazzyViewPager) eyeshot.findViewById(R.id.jazzy_pager);
		pager.setCurrentItem(1);
		assertEquals("雨夜城市", text(eyeshot, R.id.tv_tit));
		assertEquals("霓虹、积水与雨伞：城市在雨夜里最像电影。", text(eyeshot, R.id.tv_des));
		// The counter is 1-based: item 1 reads 2 / 4.
		assertEquals("2 / 4", text(eyeshot, R.id.tv_count));

		// Page 1's picture opens that special's list with special_id 2.
		pager.findViewFromObject(1).findViewById(R.id.img).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EyeshotItemActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("special_id"));
		EyeshotItemActivity item = Robolectric.buildActivity(EyeshotItemActivity.class, intent).setup().get();
		XItemListView list = (XItemListView) item.findViewById(R.id.list);
		// Sixteen adapter rows are awaited; row 0 repeats the special's description and row 1 is
		// the first picture.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 16);
		assertEquals("雨夜城市", text(item, R.id.tv_name));
		assertEquals("霓虹、积水与雨伞：城市在雨夜里最像电影。", ((TextView) list.getChildAt(0).findViewById(R.id.tv_des)).getText().toString());
		Set<Integer> ids = new HashSet<Integer>();
		for (HomeBean.Data d : CategoryItemAdapter.data) {
			ids.add(d.ID);
		}
		// The special's pictures have IDs from 2 to 72 in steps of 5; comparing as a set ignores
		// their order.
		assertEquals(Set.of(2, 7, 12, 17, 22, 27, 32, 37, 42, 47, 52, 57, 62, 67, 72), ids);

		list.getChildAt(1).findViewById(R.id.news_pic).performClick();
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		// A picture opened from a special reaches details with status tag.
		assertEquals("tag", details.getStringExtra("status"));
	}

	@Test
	public void orderPopupReloadsSpecialsInTheChosenOrder() {
		EyeshotActivity eyeshot = openTab("1 / 4");
		// The newest order is the default.
		assertEquals(List.of("奔跑吧少年", "雨夜城市", "海与夕阳", "钢铁与星空"), titles(eyeshot));
		assertEquals("4 / 4", text(eyeshot, R.id.tv_count));

		// Choosing position 1 reverses the order of the four specials.
		choose(eyeshot, 1, "最热");
		assertEquals(List.of("钢铁与星空", "海与夕阳", "雨夜城市", "奔跑吧少年"), titles(eyeshot));
		choose(eyeshot, 0, "最新");
		assertEquals("奔跑吧少年", text(eyeshot, R.id.tv_tit));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aServerWithNoSpecialsShowsAnEmptyPager() throws Exception {
		// The field is private and static, so it is made accessible and read with a null instance.
		Field field = Backend.class.getDeclaredField("specials");
		field.setAccessible(true);
		Map<Object, Object> specials = (Map<Object, Object>) field.get(null);
		// A copy is taken before clearing, so finally can restore the same entries in the same
		// order.
		Map<Object, Object> seeded = new LinkedHashMap<Object, Object>(specials);
		specials.clear();
		try {
			EyeshotActivity eyeshot = openTab("0 / 0");
			assertEquals("", text(eyeshot, R.id.tv_tit));
		} finally {
			specials.putAll(seeded);
		}
	}

	@Test
	public void toDBCTurnsHalfWidthCharactersFullWidth() {
		// Half-width letters, digits, dot and space become full-width, e.g. E becomes Ｅ and the
		// space an ideographic space, while Chinese text and full-width punctuation stay as they
		// are.
		assertEquals("《Ｅ．Ｔ．》　２号，中文", Utils.ToDBC("《E.T.》 2号，中文"));
	}

	private static EyeshotActivity openTab(String count) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout4).performClick();
		EyeshotActivity eyeshot = (EyeshotActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_FOUR);
		// Waiting on the counter text covers both the tab's first load and the empty case 0 / 0.
		await(() -> count.equals(text(eyeshot, R.id.tv_count)));
		return eyeshot;
	}

	private static void choose(EyeshotActivity eyeshot, int position, String name) {
		eyeshot.findViewById(R.id.iv_pop).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The popup is a sixth of the dWidth stored in config, e.g. 1080 gives 180.
		assertEquals(eyeshot.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("dWidth", 0) / 6, pop.getWidth());
		ListView lv = (ListView) pop.getContentView().findViewById(R.id.lv_pop);
		assertEquals(name, ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_pop)).getText().toString());
		// After a choice, tv_order_des names it and the specials reload from the first page, with
		// the counter back at 1 / 4.
		lv.performItemClick(null, position, position);
		assertEquals(name, text(eyeshot, R.id.tv_order_des));
		await(() -> "1 / 4".equals(text(eyeshot, R.id.tv_count)));
		assertEquals(0, ((JazzyViewPager) eyeshot.findViewById(R.id.jazzy_pager)).getCurrentItem());
	}

	private static List<String> titles(EyeshotActivity eyeshot) {
		JazzyViewPager pager = (JazzyViewPager) eyeshot.findViewById(R.id.jazzy_pager);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Stepping through every page leaves the pager on the last one, which is why the
			// counter afterwards reads 4 / 4.
			pager.setCurrentItem(i);
			titles.add(text(eyeshot, R.id.tv_tit));
		}
		return titles;
	}

	/**
	 * Looks up the view in the activity, unlike DetailsTest.text, which looks inside a given view.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
