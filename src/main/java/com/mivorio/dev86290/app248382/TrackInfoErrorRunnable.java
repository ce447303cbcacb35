/*
 * Handles a failed metadata load for one track like a load with no metadata: it closes dialog 3,
 * opens dialog 2 with only title and description, and logs the error case.
 */
package com.mivorio.dev86290.app248382;

final class TrackInfoErrorRunnable implements Runnable {
	final Podcast4135 podcast;
	final AudioItem item;

	TrackInfoErrorRunnable(Podcast4135 parent, AudioItem track) {
		podcast = parent;
		item = track;
	}

	public final void run() {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
