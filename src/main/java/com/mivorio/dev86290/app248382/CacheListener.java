/*
 * Notified with a key and its new CacheStatus, the status type AudioCache uses.
 */
package com.mivorio.dev86290.app248382;

public interface CacheListener {
	public void onStatusChanged(String key, CacheStatus status);
}
