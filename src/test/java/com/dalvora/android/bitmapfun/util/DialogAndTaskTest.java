/*
 * Checks two helpers under Robolectric: DialogUtil's loading dialog must be showing once created
 * and hidden once dismissed, and MyAsykTask must run its three hooks in order, with only the
 * middle one off the main looper.
 */
package com.dalvora.android.bitmapfun.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.dalvora.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogAndTaskTest extends AppTest {
	@Test
	public void loadingDialogShowsAndDismisses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogUtil.createLoadingDialog(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		DialogUtil.dismisDialog();
		assertFalse(dialog.isShowing());
		// This second dismissal comes after the dialog is already hidden, and the test fails if
		// that call throws.
		DialogUtil.dismisDialog();
	}

	@Test
	public void asyncTaskRunsInBackgroundThenOnMainThread() {
		final List<String> steps = new ArrayList<String>();
		new MyAsykTask() {
			public void preTask() {
				steps.add("pre " + (Looper.myLooper() == Looper.getMainLooper()));
			}

			public void doInBack() {
				synchronized (steps) {
					steps.add("back " + (Looper.myLooper() == Looper.getMainLooper()));
				}
			}

			public void postTask() {
				steps.add("post " + (Looper.myLooper() == Looper.getMainLooper()));
			}
		}.execute();
		// Waits until all three hooks have recorded. The assert then fixes both their order and
		// the looper each ran on, for example "back false" for the background hook.
		await(() -> steps.size() == 3);
		assertEquals(Arrays.asList("pre true", "back false", "post true"), steps);
	}
}
