/*
 * Handles pinch gestures for a TouchImageView by writing straight into its fields. On begin it
 * puts the view into zoom mode. On each step it clamps the running scale, applies the clamped
 * factor to the view's matrix about the focus point, recomputes the pan limits and pulls the image
 * back inside them.
 */
package com.mivorio.dev86290.app248382;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom for TouchImageView: scales about the gesture's focus within minScale and maxScale.
 */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final TouchImageView view;

	ScaleListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		view.mode = PanelTouchListener.ZOOM;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float factor = detector.getScaleFactor();
		float origScale = view.saveScale;
		view.saveScale = Math.max(view.minScale, Math.min(view.maxScale, origScale * factor));
		// This recomputes the factor that was actually applied after clamping: with saveScale 2.8,
		// maxScale 3 and a raw factor of 1.2, the product 3.36 clamps to 3, so the matrix gets
		// 3/2.8, about 1.07.
		factor = view.saveScale / origScale;
		view.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		view.maxTransX = view.viewWidth * view.saveScale - view.viewWidth - (2 * view.transX * view.saveScale);
		view.maxTransY = view.viewHeight * view.saveScale - view.viewHeight - (2 * view.transY * view.saveScale);
		PanelTouchListener.keepInside(view);
		view.setImageMatrix(view.matrix);
		return true;
	}
}
