/*
 * Delivers a freshly loaded drawable to the request's callback on the handler's thread, skipping a
 * null callback and making no cache lookup.
 */
package com.mivorio.dev86290.app248382;

import android.graphics.drawable.Drawable;

final class PostLoadedRunnable implements Runnable {
	final IconLoadTask task;
	final IconRequest request;
	final Drawable drawable;

	PostLoadedRunnable(IconLoadTask task, IconRequest request, Drawable d) {
		this.task = task;
		this.request = request;
		this.drawable = d;
	}

	@Override
	public final void run() {
		if (this.request.callback != null) {
			request.callback.onLoaded(drawable);
		}
	}
}
