/*
 * Stores icons as bitmaps in a Picasso LruCache keyed by the id's decimal string, so id 42 uses
 * key "42". get wraps a cached bitmap in a BitmapDrawable with the context's resources. It returns
 * null if the bitmap is absent or the context is gone.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {
	private final LruCache cache;
	private WeakReference<Context> contextRef = null;

	public LruIconCache(Context context) {
		this.cache = new LruCache(context);
		this.contextRef = new WeakReference<Context>(context);
	}

	@Override
	public final Drawable get(int iconId) {
		Bitmap b = cache.get(Integer.toString(iconId));
		Resources res;

		if (contextRef != null) {
			Context context = contextRef.get();
			if (context != null) {
				res = context.getResources();
			}
			else {
				res = null;
			}
		}
		else {
			res =  null;
		}

		return ((b != null) && (res != null)) ? new BitmapDrawable(res, b) : null;
	}

	@Override
	public final void put(int iconId, Drawable d) {
		Bitmap b = null;

		if (d instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable)d;
			b = bitmapDrawable.getBitmap();
		}
		else {
			// A drawable with no intrinsic size reports a non-positive width or height, which is
			// raised to 1, so a drawable with neither is drawn into a 1x1 ARGB_8888 bitmap.
			int width = d.getIntrinsicWidth();
			if (width <= 0) {
				width = 1;
			}
			int height = d.getIntrinsicHeight();
			if (height <= 0)  {
				height = 1;
			}
			b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			d.setBounds(0, 0, c.getWidth(), c.getHeight());
			d.draw(c);
		}

		if (b != null) {
			cache.set(Integer.toString(iconId), b);
		}
	}

	@Override
	public final boolean contains(int iconId) {
		// Only the bitmap is checked, so this can return true while get returns null because the
		// context was collected.
		return cache.get(Integer.toString(iconId)) != null;
	}
}
