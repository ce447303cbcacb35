/*
 * Takes the metadata loaded for one track. It closes dialog 3, fills the podcast screen's
 * track-info fields from the item and metadata, then opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev86290.app248382;

final class TrackInfoCallback implements MetadataCallback {
	final Podcast4135 podcast;
	final AudioItem item;

	TrackInfoCallback(Podcast4135 parent, AudioItem track) {
		podcast = parent;
		item = track;
	}

	public final void onMetadataLoaded(MediaMetadata metadata) {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.trackInfoTitle = item.getTitle();
		// Null metadata still opens the dialog, with artist, album and year left empty.
		if (metadata != null) {
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();
		}
		else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
