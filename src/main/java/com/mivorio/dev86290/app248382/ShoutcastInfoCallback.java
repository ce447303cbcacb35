/*
 * Receives the ShoutcastInfoTask result on the main thread. It dismisses dialog 3, drops the
 * screen's running task and pending item, fills the track info fields, shows dialog 2 and logs an
 * analytics event.
 */
package com.mivorio.dev86290.app248382;

/**
 * Closes dialog 3 and opens dialog 2 for a live stream: its title and description from the item,
 * the stream's ICY name and title as the Shoutcast section, and no tags.
 */
final class ShoutcastInfoCallback {
	final Podcast4135 podcast;
	final AudioItem item;

	ShoutcastInfoCallback(Podcast4135 parent, AudioItem track) {
		podcast = parent;
		item = track;
	}

	public final void onShoutcastInfo(String info) {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		// A failed read arrives as null and shows as an empty section.
		podcast.trackInfoShoutcast = (info != null) ? info : "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "Shoutcast");
	}
}
