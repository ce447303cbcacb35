/*
 * Hides the sliding panel when its animation finishes.
 */
package com.mivorio.dev86290.app248382;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the SlidingPanel once its closing animation ends.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// GONE also removes the panel from layout, so it takes no space once closed.
		panel.setVisibility(View.GONE);
	}

	/**
	 * Only the end of the animation matters; repeat and start need no action.
	 */
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
