/*
 * Drains the loader's request list, oldest first, until it is empty. A cached icon is answered by
 * posting a PostCallbackRunnable to the loader's handler. Otherwise the drawable is read from the
 * icon TypedArray, cached and posted with a PostLoadedRunnable.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadTask implements Runnable {
	final IconLoader loader;

	IconLoadTask(IconLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		synchronized (this) {
			while (loader.requests.size() > 0) {
				IconRequest iconReq = loader.requests.remove(0);
				if (iconReq != null) {
					// contains only checks for a stored bitmap, while get also needs a live
					// context, so both are tested before the cache is used.
					if (loader.cache.contains(iconReq.iconId)) {
						if (loader.cache.get(iconReq.iconId) != null) {
							loader.handler.post(new PostCallbackRunnable(this, iconReq));
							continue;
						}
					}

					Context context = loader.contextRef != null ? loader.contextRef.get() : null;
					TypedArray icons = loader.arrayRef != null ? loader.arrayRef.get() : null;
					if (icons == null && context != null) {
						// The array is held weakly; if it was collected, it is obtained again from
						// the context's resources.
						loader.reload(context.getResources());
						if (loader.arrayRef != null) {
							icons = loader.arrayRef.get();
						}
					}

					// The id must lie inside the array: with 12 entries, ids 0 to 11 load, and any
					// other id is dropped without a callback.
					if (context != null && icons != null && iconReq != null && iconReq.iconId >= 0 && iconReq.iconId < 0xFFFFFF && iconReq.iconId < icons.length()) {
						Drawable d;

						try {
							d = icons.getDrawable(iconReq.iconId);
							if (d != null) {
								loader.cache.put(iconReq.iconId, d);
								loader.handler.post(new PostLoadedRunnable(this, iconReq, d));
							}
						}
						catch (final Resources.NotFoundException e) {
							//	Swallow exceptions thrown for missing resources.
						}
					}
				}
			}
		}
	}
}
