/*
 * Describes a track's download: its declared type and size and a running count of bytes received.
 */
package com.mivorio.dev86290.app248382;

/**
 * A remote track's download as its feed enclosure describes it: MIME type and length in bytes
 * (0 when the feed gives none), and the bytes received so far.
 */
public final class DownloadInfo {
	final String mimeType;
	final long length;
	long received;

	DownloadInfo(String mimeType, long length, long received) {
		this.mimeType = mimeType;
		this.length = length;
		this.received = received;
	}

	/**
	 * Complete once all announced bytes arrived; a download of unknown length never counts as
	 * complete.
	 */
	public final boolean isComplete() {
		// For example, length 1000 with 1000 received is complete, while length 0 stays incomplete
		// at any count.
		return length > 0 && received >= length;
	}
}
