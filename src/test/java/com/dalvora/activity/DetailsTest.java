/*
 * Checks the details screen, a ViewPager holding one fragment page per picture of the home list,
 * and provides the static helpers CommentsTest imports. openFirstFromHome builds MainActivity,
 * takes the home tab's activity from its LocalActivityManager, taps the first row's picture and
 * builds DetailsActivity from the intent that tap started; page then finds a position's fragment
 * by the tag FragmentPagerAdapter gives it. Expected values come from the static
 * StaggeredAdapter.data list and its praise maps, so each test compares what the screen shows with
 * what the home list loaded.
 */
package com.dalvora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvora.AppTest;
import com.dalvora.adapter.StaggeredAdapter;
import com.dalvora.bean.DetailsBean;
import com.dalvora.bean.HomeBean;
import com.zendara.dalvora.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DetailsTest extends AppTest {
	/** Opens the home feed and taps its first picture; returns the details screen it opens. */
	static DetailsActivity openFirstFromHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen runs as an embedded activity under TAB_ONE, so it is fetched from the
		// local activity manager rather than built.
		HomepagerActivity home = (HomepagerActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_ONE);
		ListView list = (ListView) home.findViewById(R.id.news_list);
		// getChildAt(0) below needs a laid-out row, not just an adapter.
		await(() -> list.getAdapter() != null && list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.news_pic).performClick();
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, nextStarted()).setup().get();
		// Returning only after page 0 has a view lets callers read it at once.
		await(() -> page(details, 0) != null);
		return details;
	}

	/** The view of the details page at a position, once shown. */
	static View page(DetailsActivity details, int position) {
		// FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>; null
		// comes back until that fragment exists and has built its view.
		Fragment f = details.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_viewpager + ":" + position);
		return f == null ? null : f.getView();
	}

	static Intent nextStarted() {
		// Each call takes the next intent off the application's started-activity queue, so a
		// started screen must be read once, right after the tap that started it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int icon(View view, int id) {
		// Gives the drawable resource the ImageView's picture was created from, letting tests
		// compare it with R.drawable ids.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailsShowEachPictureOfTheHomeListAndBackCloses() {
		DetailsActivity details = openFirstFromHome();
		HomeBean.Data first = StaggeredAdapter.data.get(0);
		View shown = page(details, 0);
		// The details screen's own header stays hidden when it is opened from home.
		assertEquals(View.GONE, details.findViewById(R.id.rl_view_head).getVisibility());
		// The picture counts as loaded once iv_imageview no longer shows bg_one.
		await(() -> icon(shown, R.id.iv_imageview) != R.drawable.bg_one);
		assertEquals(first.describe, text(shown, R.id.tv_des));
		assertEquals(first.from_film, text(shown, R.id.tv_film_name));
		assertEquals(first.praise_count + "", text(shown, R.id.tv_count));
		assertEquals("全部评论 " + first.comment_count, text(shown, R.id.tv_all_comment));
		ViewGroup tags = (ViewGroup) shown.findViewById(R.id.cl_tag);
		assertEquals(first.tags.size(), tags.getChildCount());
		// A tag reads its name, a space and its img_count, e.g. name X with 3 pictures gives X 3.
		assertEquals(first.tags.get(0).name + " " + first.tags.get(0).img_count, text(tags.getChildAt(0), R.id.tv_tag_name));
		// The picture's first comment is previewed inside ll_comment.
		assertEquals(first.comments.get(0).comment, text(shown.findViewById(R.id.ll_comment), R.id.tv_comment));

		((ViewPager) details.findViewById(R.id.vp_viewpager)).setCurrentItem(1);
		await(() -> page(details, 1) != null);
		assertEquals(StaggeredAdapter.data.get(1).describe, text(page(details, 1), R.id.tv_des));

		// The back button lives in each page's header, and tapping it finishes the whole activity.
		page(details, 1).findViewById(R.id.ll_back_head).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void praisingTwiceReturnsTheCountAndTheListsMaps() {
		DetailsActivity details = openFirstFromHome();
		View shown = page(details, 0);
		// Both maps are keyed by list position; 0 is the first picture.
		int count = StaggeredAdapter.map_praise_count.get(0);
		boolean praised = StaggeredAdapter.map_is_praise.get(0);

		shown.findViewById(R.id.ll_like).performClick();
		// The first tap toggles: with count 5, an already praised picture goes to 4 and an
		// unpraised one to 6.
		await(() -> text(shown, R.id.tv_count).equals((praised ? count - 1 : count + 1) + ""));
		assertEquals(!praised, StaggeredAdapter.map_is_praise.get(0));
		assertEquals(praised ? R.drawable.praise0 : R.drawable.praise1, icon(shown, R.id.iv_dianzan));

		// A second tap must return the text, the maps and the icon to their starting state.
		shown.findViewById(R.id.ll_like).performClick();
		await(() -> text(shown, R.id.tv_count).equals(count + ""));
		assertEquals(praised, StaggeredAdapter.map_is_praise.get(0));
		assertEquals(count, (int) StaggeredAdapter.map_praise_count.get(0));
		assertEquals(praised ? R.drawable.praise1 : R.drawable.praise0, icon(shown, R.id.iv_dianzan));
	}

	@Test
	public void pictureOpensFullScreenAndATapClosesIt() {
		View shown = page(openFirstFromHome(), 0);
		shown.findViewById(R.id.iv_imageview).performClick();
		Intent open = nextStarted();
		// The full-screen viewer gets the picture's big_src as its url extra.
		assertEquals(StaggeredAdapter.data.get(0).big_src, open.getStringExtra("url"));
		ImageDisplayPageActivity full = Robolectric.buildActivity(ImageDisplayPageActivity.class, open).setup().get();
		ImageView big = (ImageView) full.findViewById(R.id.iv_big);
		// The tap waits until iv_big has a drawable.
		await(() -> big.getDrawable() != null);

		// Tapping the big image finishes the viewer.
		big.performClick();
		assertTrue(full.isFinishing());
	}

	@Test
	public void baiduAndDoubanButtonsOpenTheFilmsSearchPages() {
		View shown = page(openFirstFromHome(), 0);
		HomeBean.Data first = StaggeredAdapter.data.get(0);
		shown.findViewById(R.id.btn_txt_baidu).performClick();
		WebBaiduActivity baidu = Robolectric.buildActivity(WebBaiduActivity.class, nextStarted()).setup().get();
		// tv_name is read through the window's decor view and must show the film name.
		assertEquals(first.from_film, text(baidu.getWindow().getDecorView(), R.id.tv_name));
		WebView baiduWeb = (WebView) baidu.findViewById(R.id.webView);
		assertEquals(first.search_baidu, shadowOf(baiduWeb).getLastLoadedUrl());
		// onPageFinished is called by hand because Robolectric's WebView loads nothing; afterwards
		// the web view must be visible.
		shadowOf(baiduWeb).getWebViewClient().onPageFinished(baiduWeb, first.search_baidu);
		assertEquals(View.VISIBLE, baiduWeb.getVisibility());

		shown.findViewById(R.id.btn_txt_douban).performClick();
		WebBaiduActivity douban = Robolectric.buildActivity(WebBaiduActivity.class, nextStarted()).setup().get();
		WebView web = (WebView) douban.findViewById(R.id.webView);
		assertEquals(first.search_douban, shadowOf(web).getLastLoadedUrl());
		// Here visibility is checked without calling onPageFinished.
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void guessYouLikeListsTheSameFilmsOtherPictures() {
		View shown = page(openFirstFromHome(), 0);
		HomeBean.Data first = StaggeredAdapter.data.get(0);
		shown.findViewById(R.id.tv_like).performClick();
		Intent open = nextStarted();
		// The guess-you-like tap opens another DetailsActivity, marked by the status extra like.
		assertEquals("like", open.getStringExtra("status"));
		DetailsActivity like = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
		await(() -> page(like, 0) != null);
		// 14 pictures, all from the first picture's film and none of them that picture itself.
		assertEquals(14, DetailsActivity.data.size());
		for (DetailsBean.Data d : DetailsActivity.data) {
			assertEquals(first.from_film_id, d.from_film_id);
			assertNotEquals(first.ID, d.ID);
		}
		// The new screen's first page shows the first of those pictures, under the same film name.
		assertEquals(DetailsActivity.data.get(0).describe, text(page(like, 0), R.id.tv_des));
		assertEquals(first.from_film, text(page(like, 0), R.id.tv_film_name));
	}

	@Test
	public void guessYouLikeThatFailsStopsTheSpinner() {
		// from_film_id 999 is one whose like load fails here; only the spinner iv_refreash
		// disappearing is checked.
		DetailsActivity like = Robolectric.buildActivity(DetailsActivity.class, new Intent()
				.putExtra("status", "like").putExtra("ID", "1").putExtra("from_film_id", "999")).setup().get();
		await(() -> like.findViewById(R.id.iv_refreash).getVisibility() == View.GONE);
	}
}
