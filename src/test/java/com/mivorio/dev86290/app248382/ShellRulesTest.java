/*
 * Robolectric tests that pin three shell rules: the ad fallback counter, when a zoomed
 * TouchImageView lets its parent take a horizontal swipe, and which active network counts as
 * usable. The fallback test reads AdNetworkManager's private static currentFallbackIndex by
 * reflection, so it breaks if that field is renamed or made non-static. Because the index is
 * static, the test resets it before counting.
 */
package com.mivorio.dev86290.app248382;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {
	/**
	 * getInt(null) reads the value without an instance, which works only while the field stays
	 * static.
	 */
	private static int fallbackIndex() throws Exception {
		Field f = AdNetworkManager.class.getDeclaredField("currentFallbackIndex");
		f.setAccessible(true);
		return f.getInt(null);
	}

	@Test
	public void fallbackIndexMovesOnePerCallAndResets() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdNetworkManager manager = new AdNetworkManager();
		manager.resetFallback();
		// With a null container the index stays at 0. Each of the next two calls with a container
		// moves it by one, which gives 2.
		manager.loadNextFallback(activity, null);
		assertEquals(0, fallbackIndex());
		View container = new LinearLayout(activity);
		manager.loadNextFallback(activity, container);
		manager.loadNextFallback(activity, container);
		assertEquals(2, fallbackIndex());
		manager.resetFallback();
		assertEquals(0, fallbackIndex());
	}

	@Test
	public void zoomedImageScrollsOnlyAwayFromItsEdges() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TouchImageView view = new TouchImageView(activity, null);
		view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		// Fitted, the image is no wider than the view.
		assertFalse(view.canScrollHorizontally(1));
		// At scale 2 the fitted 200-px width becomes 400 px in a 200-px view. Translating by -100
		// hides 100 px on each side, so both directions can scroll.
		view.saveScale = 2f;
		view.matrix.setTranslate(-100, 0);
		assertTrue(view.canScrollHorizontally(1));
		assertTrue(view.canScrollHorizontally(-1));
		// At either edge the parent takes the swipe.
		view.matrix.setTranslate(-200, 0);
		assertFalse(view.canScrollHorizontally(-1));
		view.matrix.setTranslate(0, 0);
		assertFalse(view.canScrollHorizontally(1));
	}

	@Test
	public void networkIsUsableOnWifiOrEthernetOnly() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// A connected mobile network still counts as unusable; only the switch to Wi-Fi makes the
		// check pass.
		assertFalse(NetworkUtils.isNetworkUsable(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetworkUtils.isNetworkUsable(app));
	}
}
