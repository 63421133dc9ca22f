package com.dalvora.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run, so tab contents given by setContent(Intent) start. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
