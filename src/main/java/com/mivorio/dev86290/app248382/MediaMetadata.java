/*
 * An immutable set of track tags, made by MetadataBuilder or empty(); each tag is a string or
 * null.
 */
package com.mivorio.dev86290.app248382;

/**
 * The tags read from a track. Missing tags are null; empty() has none at all.
 */
public final class MediaMetadata {
	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	/**
	 * Package-private, so outside the package instances come only from empty() or MetadataBuilder.
	 */
	MediaMetadata(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	public static MediaMetadata empty() {
		// Every call returns a new object with all six tags null.
		return new MediaMetadata(null, null, null, null, null, null);
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
