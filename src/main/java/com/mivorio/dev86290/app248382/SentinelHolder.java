/*
 * Holds the single Sentinel, created when this class is first initialized.
 */
package com.mivorio.dev86290.app248382;

final class SentinelHolder {
	public static final Sentinel instance = new Sentinel();
}
