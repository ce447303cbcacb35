/*
 * Answers a cache hit on the handler's thread. The drawable is read from the cache when the
 * runnable runs, and nothing is delivered if the callback is null or the entry is gone.
 */
package com.mivorio.dev86290.app248382;

import android.graphics.drawable.Drawable;

final class PostCallbackRunnable implements Runnable {
	final IconLoadTask task;
	final IconRequest request;

	PostCallbackRunnable(IconLoadTask task, IconRequest req) {
		this.task = task;
		this.request = req;
	}

	@Override
	public final void run() {
		IconCallback cb = request.callback;

		if (cb != null) {
			Drawable drawable = task.loader.cache.get(request.iconId);
			if (drawable != null) {
				cb.onLoaded(drawable);
			}
		}
	}
}
