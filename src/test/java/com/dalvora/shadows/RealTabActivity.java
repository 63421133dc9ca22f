package com.dalvora.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the real TabActivity run. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
