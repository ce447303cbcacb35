/*
 * Answers every geolocation prompt at once with the flag fixed at construction, without asking the
 * user.
 */
package com.mivorio.dev86290.app248382;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * The web screens' WebChromeClient: a page gets the location only when the screen enables it.
 */
public final class WebPageChromeClient extends WebChromeClient {
	private final boolean geolocationEnabled;

	public WebPageChromeClient(boolean geolocationEnabled) {
		this.geolocationEnabled = geolocationEnabled;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// The final false means the answer is not retained, so each request is decided again.
		callback.invoke(origin, geolocationEnabled, false);
	}
}
