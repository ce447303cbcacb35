/*
 * Ignores the user agent, disposition, MIME type and size, and starts an ACTION_VIEW intent for
 * the URL from the given context.
 */
package com.mivorio.dev86290.app248382;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download to the app that views its address.
 */
public final class WebPageDownloadListener implements DownloadListener {
	private final Context context;

	public WebPageDownloadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		try {
			// When no app takes the URL, the download is dropped without any message.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// No app takes this download.
		}
	}
}
