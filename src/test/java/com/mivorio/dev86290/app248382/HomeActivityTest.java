/*
 * Robolectric checks of the home screen. The first test builds HomeActivity, expects seven rows
 * and waits for row 3's icon to arrive. It then clicks that row and expects Website124121 to
 * start. The second test expects launchByName to start nothing for a screen name it does not know.
 */
package com.mivorio.dev86290.app248382;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Test
	public void listsTheScreensWithIconsAndOpensOne() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.getListView();
		assertEquals(7, list.getAdapter().getCount());
		// Laying out the list creates its child rows, which the shadow's item click at position 3
		// looks up later.
		list.layout(0, 0, 480, 1600);
		android.view.View row = list.getAdapter().getView(3, null, list);
		assertEquals("Website 1", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
		// The icon loads on the loader's own thread, so the test joins that thread for up to 10 s.
		// It then idles the main looper so the result that thread posted reaches the ImageView.
		home.iconLoader.thread.join(10000);
		ShadowLooper.idleMainLooper();
		assertNotNull(icon.getDrawable());
		assertNull(icon.getTag());

		shadowOf(list).performItemClick(3);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(Website124121.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void unknownScreenLaunchesNothing() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// An unmatched name must start no activity at all, not even a default one.
		ActivityLauncher.launchByName(home, "NoSuchScreen", "None");
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
