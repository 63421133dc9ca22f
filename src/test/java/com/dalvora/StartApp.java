/*
 * Drives a cold start in NATIVE graphics mode, so drawing produces real pixels. It builds the
 * launcher activity from the manifest's launch intent and advances the main looper so that
 * activity can start its successor. It then builds that successor from the recorded intent, waits
 * for the home data and prints it. Finally it renders the decor view into a bitmap and writes it
 * as a PNG.
 */
package com.dalvora;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.dalvora.activity.MainActivity;
import com.dalvora.activity.WelcomeActivity;
import com.dalvora.adapter.StaggeredAdapter;
import com.dalvora.bean.HomeBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would (README: the start command): the launcher activity, then MainActivity
 * with the backend stand-in answering; prints what the home tab lists and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		System.out.println("Launcher: " + launch.getComponent().getClassName());
		// idleFor moves the looper clock forward 500 ms, running messages delayed up to then;
		// getNextStartedActivity then returns what the welcome screen started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		System.out.println("Then: " + next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// StaggeredAdapter.data is static and stays null until the home list has arrived.
		await(() -> StaggeredAdapter.data != null);
		System.out.println("Home tab lists " + StaggeredAdapter.data.size() + " pictures:");
		for (HomeBean.Data item : StaggeredAdapter.data) {
			System.out.println("  #" + item.ID + " " + item.describe + " (" + item.from_film + ") " + item.src);
		}
		// About one second of idling in 20 ms steps, so images loaded on other threads can reach
		// their views before the draw.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, whose target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}
}
