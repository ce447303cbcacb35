/*
 * Robolectric tests for two WebView screens that drive the WebViewClient, download listener and
 * menu through ShadowWebView and the activity shadow instead of loading real pages.
 * getNextStartedActivity also removes the intent it returns, so each check sees only the intent
 * started by the step just before it.
 */
package com.mivorio.dev86290.app248382;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
	@Test
	public void loadsItsPageRefreshesAndGoesHome() {
		Website124121 screen = Robolectric.buildActivity(Website124121.class).setup().get();
		ShadowWebView web = shadowOf(screen.webView);
		// The page URL is the string resource itself, loaded when the activity is created.
		assertEquals(screen.getString(R.string.Website124121_webview_content), web.getLastLoadedUrl());

		// A page load shows the progress view in the refresh item until the page is finished.
		web.getWebViewClient().onPageStarted(screen.webView, web.getLastLoadedUrl(), null);
		assertTrue(screen.showProgress);
		web.getWebViewClient().onPageFinished(screen.webView, web.getLastLoadedUrl());
		assertFalse(screen.showProgress);

		// Reloads are counted from the current total, so any reload during setup does not affect
		// the check.
		int reloads = web.getReloadInvocations();
		assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
		assertEquals(reloads + 1, web.getReloadInvocations());

		assertTrue(shadowOf(screen).clickMenuItem(R.id.home_item));
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// With CLEAR_TOP, the screens above an existing HomeActivity in the task are closed
		// instead of a new HomeActivity being stacked over them.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void otherSchemesAndDownloadsGoToOtherApps() {
		ActivityController<Facebook25804> controller = Robolectric.buildActivity(Facebook25804.class).setup();
		Facebook25804 screen = controller.get();
		WebView view = screen.webView;
		ShadowWebView web = shadowOf(view);
		// Returning false leaves an https link to the WebView and starts nothing. A mailto link
		// returns true and is handed to another app with the same data string.
		assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/page"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "mailto:someone@example.com"));
		assertEquals("mailto:someone@example.com", shadowOf(screen).getNextStartedActivity().getDataString());

		// The download's URL is passed on unchanged as an ACTION_VIEW intent for another app to
		// open.
		web.getDownloadListener().onDownloadStart("https://example.com/a.pdf", "", "", "application/pdf", 1);
		Intent download = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://example.com/a.pdf", download.getDataString());

		// Saved state holds the views' state beside the page history.
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// Only the view-hierarchy key is checked here; the page history is not asserted.
		assertTrue(saved.containsKey("android:viewHierarchyState"));
	}
}
