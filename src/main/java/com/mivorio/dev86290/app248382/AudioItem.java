package com.mivorio.dev86290.app248382;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is an asset path relative to the playlist folder, a file path
 * or an http address, as the track type says.
 */
public final class AudioItem implements Parcelable {

	private static final AudioItem EMPTY = new AudioItem("", "", "", "", "", "", TrackType.REMOTE, null);

	final String title;
	final String uri;
	final String description;
	final String date;
	final String artist;
	final String album;
	final TrackType trackType;
	final DownloadInfo downloadInfo;

	AudioItem(String title, String uri, String description, String date, String artist, String album,
			TrackType trackType, DownloadInfo downloadInfo) {
		this.title = title != null ? title : "";
		this.uri = uri != null ? uri : "";
		this.description = description != null ? description : "";
		this.date = date != null ? date : "";
		this.artist = artist != null ? artist : "";
		this.album = album != null ? album : "";
		this.trackType = trackType != null ? trackType : TrackType.REMOTE;
		this.downloadInfo = downloadInfo != null ? downloadInfo : new DownloadInfo("", 0L, 0L);
	}

	/**
	 * An item with an empty URI, which is the same track as no real item.
	 */
	public static AudioItem empty() {
		return EMPTY;
	}

	public String getTitle() {
		return title;
	}

	public String getUri() {
		return uri;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The feed's RFC 822 publication date, or "" when unknown.
	 */
	public String getDate() {
		return date;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public TrackType getTrackType() {
		return trackType;
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	public boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	public boolean isLocal() {
		return trackType == TrackType.LOCAL;
	}

	public boolean isRemote() {
		return trackType == TrackType.REMOTE || trackType == TrackType.LIVE_STREAM || trackType == TrackType.FEED;
	}

	/**
	 * Only remote files can be downloaded to the cache; live streams never end.
	 */
	public boolean isDownloadable() {
		return trackType == TrackType.REMOTE;
	}

	/**
	 * Two items are the same track when they have the same type and URI, so a track stays itself
	 * in a refreshed copy of its playlist.
	 */
	public boolean isSameAs(AudioItem other) {
		return other != null && trackType == other.trackType && uri.equals(other.uri);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(uri);
		dest.writeString(description);
		dest.writeString(date);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(trackType.name());
		dest.writeString(downloadInfo.mimeType);
		dest.writeLong(downloadInfo.length);
		dest.writeLong(downloadInfo.received);
	}

	AudioItem(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
				TrackType.valueOf(in.readString()), new DownloadInfo(in.readString(), in.readLong(), in.readLong()));
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in);
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
