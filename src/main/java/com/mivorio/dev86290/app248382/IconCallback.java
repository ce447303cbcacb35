/*
 * Receives a loaded icon Drawable; IconTagSetter applies it to an ImageView.
 */
package com.mivorio.dev86290.app248382;

import android.graphics.drawable.Drawable;

public interface IconCallback {
	void onLoaded(Drawable d);
}
