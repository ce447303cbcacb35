/*
 * Decides for each link whether the WebView loads it or an outside app receives it. It switches
 * the screen's refresh indicator on when a page starts and off when it finishes.
 */
package com.mivorio.dev86290.app248382;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web screens' WebViewClient: web and asset pages load in place, links with other schemes
 * (mailto:, tel:, market:) go to other apps; the screen shows the progress while a page loads.
 */
public final class WebPageClient extends WebViewClient {
	private final RefreshableScreen screen;

	public WebPageClient(RefreshableScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String scheme = Uri.parse(url).getScheme();
		// Returning false lets the WebView load the page itself. A URL with no scheme also stays
		// in place.
		if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file") || scheme.equals("about")) {
			return false;
		}
		try {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// No app takes this link.
		}
		// Returns true even when no app accepts the link, so an unhandled scheme is never loaded
		// by the WebView.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		screen.setRefreshing(true);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		screen.setRefreshing(false);
	}
}
