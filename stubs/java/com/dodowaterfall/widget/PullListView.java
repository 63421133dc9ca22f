// Stand-in shared by XItemListView, XOneListView and XDetailListView: a ListView that asks its
// listener for more at the end and for a reload when pulled down at its top. No header or footer views.
package com.dodowaterfall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

abstract class PullListView extends ListView {
	interface Listener {
		void onRefresh();

		void onLoadMore();
	}

	private Listener listener;
	private OnScrollListener callerScrollListener;
	private boolean pullLoadEnable;
	private boolean loadingMore;
	private boolean refreshing;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private int lastFirstVisible;
	private float downY = -1;
	private boolean pulled;

	PullListView(Context context) {
		super(context);
		init();
	}

	PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				if (state != SCROLL_STATE_IDLE) {
					checkLoadMore(getFirstVisiblePosition(), getChildCount(), getCount(), true);
				}
				if (callerScrollListener != null) {
					callerScrollListener.onScrollStateChanged(view, state);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				boolean moved = firstVisibleItem != lastFirstVisible;
				lastFirstVisible = firstVisibleItem;
				checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount,
						moved || scrollState != SCROLL_STATE_IDLE);
				if (callerScrollListener != null) {
					callerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	/** Asks for more once the last item shows after the list moved (a scroll, fling or selection). */
	private void checkLoadMore(int first, int visible, int total, boolean moved) {
		if (moved && pullLoadEnable && !loadingMore && listener != null
				&& total > 0 && visible > 0 && first + visible >= total) {
			loadingMore = true;
			listener.onLoadMore();
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		callerScrollListener = l;
	}

	void setListener(Listener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loadingMore = false;
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	/** A downward drag of 60dp or more that starts with the first item at the top reloads on release. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? ev.getY() : -1;
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && ev.getY() - downY >= 60 * getResources().getDisplayMetrics().density) {
				pulled = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulled && atTop() && !refreshing && listener != null) {
				refreshing = true;
				listener.onRefresh();
			}
			downY = -1;
			pulled = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			pulled = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
