/*
 * Turns touches on a TouchImageView into panning through the view's shared matrix, last and start
 * points and mode, applying the matrix after every event. Pinch events reach the view's scale
 * detector first, and keepInside clamps each drag step.
 */
package com.mivorio.dev86290.app248382;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags a zoomed TouchImageView, keeping the image over the view; a touch that hardly moves is a
 * click.
 */
final class PanelTouchListener implements View.OnTouchListener {
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private static final int CLICK = 3;

	final TouchImageView view;

	PanelTouchListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The scale detector sees every event first, including those the switch below ignores.
		view.mScaleDetector.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				view.last.set(x, y);
				view.start.set(x, y);
				view.mode = DRAG;
				break;
			case MotionEvent.ACTION_MOVE:
				if (view.mode == DRAG) {
					float scaledWidth = Math.round(view.origWidth * view.saveScale);
					float scaledHeight = Math.round(view.origHeight * view.saveScale);
					// An axis on which the scaled image is narrower than the view does not pan;
					// only the other axis follows the finger.
					float dx = scaledWidth < view.viewWidth ? 0 : x - view.last.x;
					float dy = scaledHeight < view.viewHeight ? 0 : y - view.last.y;
					view.matrix.postTranslate(dx, dy);
					keepInside(view);
					view.last.set(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A tap is one finger down and up: a second pointer's lift has left the mode NONE.
				if (view.mode == DRAG && Math.abs(x - view.start.x) < CLICK && Math.abs(y - view.start.y) < CLICK) {
					view.performClick();
				}
				view.mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				view.mode = NONE;
				break;
		}
		view.setImageMatrix(view.matrix);
		// Returning true consumes the event, so the rest of the gesture keeps coming to this
		// listener.
		return true;
	}

	/**
	 * Moves the image back so that no gap opens between its edges and the view's.
	 */
	static void keepInside(TouchImageView view) {
		view.matrix.getValues(view.m);
		float transX = view.m[Matrix.MTRANS_X];
		float transY = view.m[Matrix.MTRANS_Y];
		// Translation is held between -maxTransX and 0. transX 10 becomes 0 (dx -10), and transX
		// -500 with maxTransX 300 becomes -300 (dx 200).
		float dx = limit(transX, -view.maxTransX, 0) - transX;
		float dy = limit(transY, -view.maxTransY, 0) - transY;
		if (Math.round(view.origWidth * view.saveScale) < view.viewWidth) {
			dx = 0;
		}
		if (Math.round(view.origHeight * view.saveScale) < view.viewHeight) {
			dy = 0;
		}
		view.matrix.postTranslate(dx, dy);
	}

	private static float limit(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
