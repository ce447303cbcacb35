/*
 * Holds one screen's tracks together with the current index, repeat mode, playback order and
 * player state, and moves the current index for next and previous. A Playlist starts empty and is
 * filled by PlaylistExpander, is rebuilt from the JSON a PlaylistStore loaded, or is unparcelled.
 * toJson and writeToParcel are the writers that match those readers. The JSON form leaves out the
 * player state, which restoreState later fills in from the audio service's Bundle. Apart from the
 * parcel constructor, the current index changes only through setCurrentTrack, which turns any
 * invalid index into -1, so getCurrentItem gives null rather than going out of range.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with the current track and how playback moves through it. Versions of
 * one list (before and after a refresh) share the id, so they match; sameAs tells the same object.
 */
public final class Playlist implements Parcelable {

	/**
	 * This is also the tag isDebugEnabled checks, so renaming it changes which log property
	 * switches on the debug output.
	 */
	private static final String TAG = "Playlist";

	/** Keys of the saved state the audio service gives to restoreState. */
	static final String STATE_PLAYER_STATE = "playerState";
	static final String STATE_REPEAT_MODE = "repeatMode";

	public static final Parcelable.Creator<Playlist> CREATOR = new PlaylistCreator();

	/**
	 * Empty defaults mean a playlist built without the matching setters still has non-null text
	 * for these fields.
	 */
	String id = "";
	String title = "";
	String folder = "";
	String description = "";
	String link = "";
	String imageUrl = "";
	String category = "";
	/**
	 * activityName and episodeActivityName stay null when unset. JSONObject.put with a null value
	 * leaves the key out, and optString with a null fallback gives null back on load.
	 */
	String activityName;
	String episodeActivityName;
	PlaylistMode mode = PlaylistMode.MANUAL;
	/**
	 * List order is play order, and an item's position is the index that currentTrack, getItem and
	 * the move methods use.
	 */
	final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * -1 means no current track; isValidIndex rejects it.
	 */
	int currentTrack = -1;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
	PlaybackState playerState = PlaybackState.Stopped;
	/**
	 * Used only by randomOtherIndex; it is neither parcelled nor saved, so each instance draws its
	 * own sequence.
	 */
	private final Random random = new Random();

	Playlist() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so a field added to one
	 * must be added to the other at the same place. currentTrack is taken as written, without the
	 * range check that setCurrentTrack applies.
	 */
	Playlist(Parcel in) {
		id = in.readString();
		title = in.readString();
		folder = in.readString();
		description = in.readString();
		link = in.readString();
		imageUrl = in.readString();
		category = in.readString();
		activityName = in.readString();
		episodeActivityName = in.readString();
		// valueOf throws on a name that no constant has.
		mode = PlaylistMode.valueOf(in.readString());
		in.readTypedList(items, AudioItem.CREATOR);
		currentTrack = in.readInt();
		repeatMode = RepeatMode.valueOf(in.readString());
		playbackOrder = PlaybackOrder.valueOf(in.readString());
		playerState = PlaybackState.valueOf(in.readString());
	}

	/**
	 * A playlist from a store that has loaded a saved one. It starts stopped.
	 */
	Playlist(PlaylistStore store, Context context) throws java.io.IOException {
		try {
			JSONObject json = store.data;
			// The id is required, so a file without one fails the load through the catch below;
			// the other text fields fall back to "".
			id = json.getString("id");
			title = json.optString("title");
			folder = json.optString("folder");
			description = json.optString("description");
			link = json.optString("link");
			imageUrl = json.optString("imageUrl");
			category = json.optString("category");
			activityName = json.optString("activity", null);
			episodeActivityName = json.optString("episodeActivity", null);
			// A missing key falls back to the default name, while an unknown name makes valueOf
			// throw IllegalArgumentException, which is caught below.
			mode = PlaylistMode.valueOf(json.optString("mode", PlaylistMode.MANUAL.name()));
			repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
			playbackOrder = PlaybackOrder.valueOf(json.optString("playbackOrder", PlaybackOrder.SEQUENTIAL.name()));
			JSONArray tracks = json.getJSONArray("tracks");
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject t = tracks.getJSONObject(i);
				// Every track needs a uri, so one track without it fails the whole playlist.
				// length and received default to 0.
				items.add(new AudioItem(t.optString("title"), t.getString("uri"), t.optString("description"),
						t.optString("date"), t.optString("artist"), t.optString("album"),
						TrackType.parse(t.optString("type")),
						new DownloadInfo(t.optString("mimeType"), t.optLong("length"), t.optLong("received"))));
			}
			// Runs after the items are added because setCurrentTrack checks the index against
			// them; for example, a stored 5 with three tracks becomes -1.
			setCurrentTrack(json.optInt("currentTrack", -1));
		} catch (JSONException | IllegalArgumentException e) {
			// JSON and enum errors both surface as IOException, so callers handle a single
			// exception type.
			throw new java.io.IOException("Bad playlist in " + context.getPackageName() + " storage: " + e.getMessage());
		}
	}

	/**
	 * What PlaylistStore writes: every field but the player state.
	 */
	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// A null activity or episode activity name drops its key, which the constructor reads back
		// as null.
		json.put("id", id).put("title", title).put("folder", folder).put("description", description)
				.put("link", link).put("imageUrl", imageUrl).put("category", category)
				.put("activity", activityName).put("episodeActivity", episodeActivityName)
				.put("mode", mode.name()).put("repeatMode", repeatMode.name())
				.put("playbackOrder", playbackOrder.name()).put("currentTrack", currentTrack);
		JSONArray tracks = new JSONArray();
		for (AudioItem item : items) {
			// The keys must match what the constructor reads; the track type is written by name
			// and read back through TrackType.parse.
			tracks.put(new JSONObject().put("title", item.title).put("uri", item.uri)
					.put("description", item.description).put("date", item.date).put("artist", item.artist)
					.put("album", item.album).put("type", item.trackType.name())
					.put("mimeType", item.downloadInfo.mimeType).put("length", item.downloadInfo.length)
					.put("received", item.downloadInfo.received));
		}
		return json.put("tracks", tracks);
	}

	/**
	 * Whether the track types of the screen (named by the context's class, e.g. Podcast4135 reads
	 * Podcast4135_track_types) include a feed to expand.
	 */
	public static boolean isExpandable(Context context) {
		Resources resources = context.getResources();
		// getIdentifier returns 0 when the screen has no such array.
		int typesId = resources.getIdentifier(context.getClass().getSimpleName() + "_track_types", "array",
				context.getPackageName());
		// A screen without a types array counts as not expandable.
		if (typesId != 0) {
			for (String type : resources.getStringArray(typesId)) {
				if (TrackType.parse(type) == TrackType.FEED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Debug logging of playlist changes is on with "adb shell setprop log.tag.Playlist DEBUG".
	 */
	public static boolean isDebugEnabled() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The asset folder that asset tracks' URIs are relative to.
	 */
	public String getFolder() {
		return folder;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * The list screen the playlist was made for, or null.
	 */
	public String getActivityName() {
		return activityName;
	}

	/**
	 * The class name of the screen that shows one track, or the folder when none was given.
	 */
	public String getClassHint() {
		return episodeActivityName != null ? episodeActivityName : folder;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		// Valid indices run from 0 to size() - 1, so an empty playlist has none.
		return index >= 0 && index < items.size();
	}

	/**
	 * The item at the index, or null for an invalid index.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getItemUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	/**
	 * Index of this very item object, or -1.
	 */
	public int indexOfItem(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			// Compares identity, not equality, so of two items with the same URI only the given
			// object is found.
			if (items.get(i) == item) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Index of the first item with the URI, or -1.
	 */
	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// When URIs repeat, the lowest index wins.
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public int getCurrentTrackIndex() {
		return currentTrack;
	}

	/**
	 * An invalid index leaves the playlist without a current track (-1).
	 */
	public void setCurrentTrack(int index) {
		// For example, with three tracks an index of 3 or -2 leaves currentTrack at -1.
		currentTrack = isValidIndex(index) ? index : -1;
		// The check avoids building the log string when debug logging is off.
		if (isDebugEnabled()) {
			Log.d(TAG, id + ": current track " + currentTrack);
		}
	}

	public boolean isCurrentTrack(int index) {
		// A playlist without a current track reports false for every index, including -1.
		return isValidIndex(index) && index == currentTrack;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentTrack);
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlaybackOrder getPlaybackOrder() {
		return playbackOrder;
	}

	public void setPlaybackOrder(PlaybackOrder playbackOrder) {
		this.playbackOrder = playbackOrder;
	}

	public PlaybackState getPlayerState() {
		return playerState;
	}

	void setPlayerState(PlaybackState playerState) {
		this.playerState = playerState;
	}

	/**
	 * Two versions of one playlist: the same id.
	 */
	public boolean matches(Playlist other) {
		// Compares ids only, so a refreshed copy with different tracks still matches.
		return other != null && id.equals(other.id);
	}

	public boolean sameAs(Playlist other) {
		return this == other;
	}

	/**
	 * Takes over the player state and repeat mode the audio service saved for its playlist (see
	 * AudioService.getPlaylistState). A null state changes nothing.
	 */
	public void restoreState(Bundle state) {
		// Each key falls back to the field's current name, so a Bundle without that key leaves the
		// field as it was.
		if (state != null) {
			// A name that no constant has makes valueOf throw IllegalArgumentException.
			playerState = PlaybackState.valueOf(state.getString(STATE_PLAYER_STATE, playerState.name()));
			repeatMode = RepeatMode.valueOf(state.getString(STATE_REPEAT_MODE, repeatMode.name()));
		}
	}

	/**
	 * Moves to the track after the current one: the next in list order, or another one at random
	 * when shuffling. After the last track ALL_TRACKS wraps to the first; otherwise there is no next
	 * track. A track that completes (AUTOMATIC) under ONE_TRACK stays current.
	 *
	 * @return whether there is a current track to play now
	 */
	public boolean moveToNext(TrackAdvanceMode advanceMode) {
		// An empty playlist has nothing to move to, whatever the modes are.
		int count = items.size();
		if (count == 0) {
			return false;
		}
		// Only automatic advances repeat the track; a MANUAL next under ONE_TRACK still moves on.
		// This path returns without calling setCurrentTrack, so nothing is logged.
		if (advanceMode == TrackAdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentTrack)) {
			return true;
		}
		int next;
		// With a single track there is no other track to pick, so it falls through to the
		// sequential rules.
		if (playbackOrder == PlaybackOrder.SHUFFLE && count > 1) {
			next = randomOtherIndex();
		} else {
			// With no current track (-1) this gives 0, so playback starts at the first track.
			next = currentTrack + 1;
			if (next >= count) {
				// For example, with three tracks and the current track at 2, OFF and ONE_TRACK
				// return false and leave the index at 2, while ALL_TRACKS moves to 0.
				if (repeatMode != RepeatMode.ALL_TRACKS) {
					return false;
				}
				next = 0;
			}
		}
		// Shuffle never returns false, because randomOtherIndex always finds another index when
		// there are at least two tracks.
		setCurrentTrack(next);
		return true;
	}

	/**
	 * Moves to the track before the current one; before the first ALL_TRACKS wraps to the last.
	 *
	 * @return whether the current track changed
	 */
	public boolean moveToPrevious() {
		int count = items.size();
		if (count == 0) {
			return false;
		}
		int previous;
		if (playbackOrder == PlaybackOrder.SHUFFLE && count > 1) {
			previous = randomOtherIndex();
		} else {
			// With no current track this gives -2, which is negative, so under ALL_TRACKS it moves
			// to the last track and otherwise it returns false.
			previous = currentTrack - 1;
			if (previous < 0) {
				if (repeatMode != RepeatMode.ALL_TRACKS) {
					return false;
				}
				// For example, with three tracks and the current track at 0 under ALL_TRACKS, this
				// moves to 2.
				previous = count - 1;
			}
		}
		setCurrentTrack(previous);
		return true;
	}

	private int randomOtherIndex() {
		// Without a current track any index can be chosen; items must not be empty, or nextInt(0)
		// throws.
		if (!isValidIndex(currentTrack)) {
			return random.nextInt(items.size());
		}
		// Draws from size - 1 slots and shifts every draw at or above the current index up by one,
		// so the current track is never chosen. For example, with four tracks and the current
		// track at 1, draws 0, 1 and 2 map to 0, 2 and 3. This needs at least two items.
		int index = random.nextInt(items.size() - 1);
		return index >= currentTrack ? index + 1 : index;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order of the Parcel constructor; the random generator
		// is not written.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(folder);
		dest.writeString(description);
		dest.writeString(link);
		dest.writeString(imageUrl);
		dest.writeString(category);
		dest.writeString(activityName);
		dest.writeString(episodeActivityName);
		dest.writeString(mode.name());
		dest.writeTypedList(items);
		dest.writeInt(currentTrack);
		dest.writeString(repeatMode.name());
		dest.writeString(playbackOrder.name());
		dest.writeString(playerState.name());
	}
}
