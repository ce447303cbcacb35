/*
 * An immutable pair of an app component and a float score, both fixed at construction.
 */
package com.mivorio.dev86290.app248382;

import android.content.ComponentName;

/**
 * One past choice of an app, with its score.
 */
final class UsageRecord {
	final ComponentName component;
	final float score;

	UsageRecord(ComponentName component, float score) {
		this.component = component;
		this.score = score;
	}
}
