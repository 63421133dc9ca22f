// Stand-in for the JazzyViewPager OutlineContainer: a plain FrameLayout (no outline drawn).
package com.dodowaterfall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OutlineContainer extends FrameLayout {
	public OutlineContainer(Context context) {
		super(context);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
