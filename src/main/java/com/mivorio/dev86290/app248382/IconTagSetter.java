/*
 * Applies a loaded icon only while the ImageView's tag still equals the id it was requested for,
 * so a view reused for another icon is left alone. The tag is then cleared to null, and the view
 * is held softly.
 */
package com.mivorio.dev86290.app248382;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class IconTagSetter implements IconCallback {
	private final SoftReference<ImageView> viewRef;
	private final int requestId;

	public IconTagSetter(ImageView view, int requestId) {
		viewRef = new SoftReference<ImageView>(view);
		this.requestId = requestId;
	}

	@Override
	public final void onLoaded(Drawable d) {
		ImageView view = viewRef.get();
		if (view != null) {
			Object tagObj = view.getTag();
			if (tagObj != null && (tagObj instanceof Integer)) {
				int iconId = (Integer) tagObj;
				if (iconId == requestId) {
					view.setTag(null);
					view.setImageDrawable(d);
				}
			}
		}
	}
}
