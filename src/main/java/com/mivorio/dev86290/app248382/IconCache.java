/*
 * Maps integer icon ids to Drawables; LruIconCache implements it with bitmaps.
 */
package com.mivorio.dev86290.app248382;

import android.graphics.drawable.Drawable;

public interface IconCache {
	Drawable get(int iconId);
	void put(int iconId, Drawable d);
	boolean contains(int iconId);
}
