/*
 * One-method listener through which a metadata lookup reports its result.
 */
package com.mivorio.dev86290.app248382;

/**
 * Receives the metadata a lookup found, on the UI thread. The value may be null when the lookup
 * failed.
 */
public interface MetadataCallback {
	public void onMetadataLoaded(MediaMetadata metadata);
}
