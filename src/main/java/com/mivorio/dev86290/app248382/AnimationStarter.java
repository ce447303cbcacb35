/*
 * Starts an animation on a view only if the view still exists, the animation is set and the view
 * is not GONE. The weak reference keeps a pending run from holding the view in memory.
 */
package com.mivorio.dev86290.app248382;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	private final WeakReference<View> viewRef;
	private final Animation animation;

	public AnimationStarter(View view, Animation anim) {
		this.viewRef = new WeakReference<View>(view);
		this.animation = anim;
	}

	@Override
	public final void run() {
		View view = viewRef.get();
		if ((view != null) && (animation != null) && (view.getVisibility() != View.GONE)) {
			view.startAnimation(animation);
		}
	}
}
