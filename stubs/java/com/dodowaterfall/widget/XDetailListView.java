// Stand-in for the dodowaterfall XDetailListView: a ListView that calls IXListViewListener.onLoadMore at its
// end while pull-load is on and onRefresh when pulled down at its top (see PullListView).
package com.dodowaterfall.widget;

import android.content.Context;
import android.util.AttributeSet;

public class XDetailListView extends PullListView {
	public interface IXListViewListener extends PullListView.Listener {
		void onRefresh();

		void onLoadMore();
	}

	public XDetailListView(Context context) {
		super(context);
	}

	public XDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(IXListViewListener l) {
		setListener(l);
	}
}
