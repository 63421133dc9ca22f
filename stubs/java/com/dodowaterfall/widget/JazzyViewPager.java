// Stand-in for JazzyViewPager: a support ViewPager that remembers each page's object by position.
// The transition effect is stored only; pages turn with the plain ViewPager slide.
package com.dodowaterfall.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class JazzyViewPager extends ViewPager {
	public enum TransitionEffect {
		Standard, CubeIn
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	private Map<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		objects.put(position, obj);
	}

	/** The child view the adapter matches with the object set for position, or null. */
	public View findViewFromObject(int position) {
		Object obj = objects.get(position);
		if (obj == null || getAdapter() == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getAdapter().isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}
}
