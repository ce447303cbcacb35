/*
 * Wraps findViewById so that a zero id returns null without a lookup.
 */
package com.mivorio.dev86290.app248382;

import android.view.View;

final class ViewFinder {
	/**
	 * Id 0 names no view, so it finds nothing.
	 */
	static View find(View root, int id) {
		return id == 0 ? null : root.findViewById(id);
	}
}
