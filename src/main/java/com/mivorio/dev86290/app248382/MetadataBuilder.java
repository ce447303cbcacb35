/*
 * Accumulates track tags through chained setters and turns them into an immutable MediaMetadata.
 */
package com.mivorio.dev86290.app248382;

/**
 * Collects the tags one by one and builds the MediaMetadata.
 */
public final class MetadataBuilder {
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	/**
	 * Each setter returns this for chaining, and a later call for the same tag replaces the
	 * earlier value.
	 */
	public MetadataBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public MetadataBuilder setArtist(String artist) {
		this.artist = artist;
		return this;
	}

	public MetadataBuilder setAlbum(String album) {
		this.album = album;
		return this;
	}

	public MetadataBuilder setYear(String year) {
		this.year = year;
		return this;
	}

	public MetadataBuilder setDuration(String duration) {
		this.duration = duration;
		return this;
	}

	public MetadataBuilder setGenre(String genre) {
		this.genre = genre;
		return this;
	}

	public MediaMetadata build() {
		// Tags never set stay null, and the builder keeps its values, so build can be called again
		// for another copy.
		return new MediaMetadata(title, artist, album, year, duration, genre);
	}
}
