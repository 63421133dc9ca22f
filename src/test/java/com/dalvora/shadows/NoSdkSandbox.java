/*
 * Robolectric shadow that answers every isSdkSandboxActivityIntent check with false, whatever
 * context and intent it gets, so no started activity counts as a sandbox activity.
 */
package com.dalvora.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The tab activities are no SDK sandbox activities; Robolectric lacks the service to ask. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
		return false;
	}
}
