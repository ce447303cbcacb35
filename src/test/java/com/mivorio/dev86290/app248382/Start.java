/*
 * Renders HomeActivity once under Robolectric's native graphics and reports what it shows: the
 * action bar title, the text of each list row, and a PNG of the whole window.
 */
package com.mivorio.dev86290.app248382;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (the host): launches the home list, prints what it shows and
 * saves a screenshot to target/home.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		View root = home.getWindow().getDecorView();
		// The sleep gives background work time to finish, and idling the main looper then runs the
		// tasks queued on the main thread, so the list has its rows before it is read.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		System.out.println("Screen: " + home.getSupportActionBar().getTitle());
		ListView list = home.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText());
		}
		// The decor view has a nonzero size only because the activity was made visible. The target
		// folder must already exist, or the stream fails to open.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home.png");
	}
}
