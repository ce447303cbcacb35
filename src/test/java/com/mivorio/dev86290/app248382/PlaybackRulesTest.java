/*
 * Rule checks for playback, run under Robolectric so that MediaPlayer and Parcel work. They cover
 * which MediaAction each PlayerState allows, and how Playlist moves between tracks under each
 * RepeatMode and PlaybackOrder. They also check that a Playlist survives a Parcel round trip and
 * that PlayerController starts a recreated player's next stream at position 0.
 */
package com.mivorio.dev86290.app248382;

import static com.mivorio.dev86290.app248382.PlayerState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

	static Playlist playlist(int size, RepeatMode repeat, PlaybackOrder order) {
		Playlist p = new Playlist();
		// Each item's URI, its second argument, is t plus its index, so the parcel test can read
		// the index back through getUri.
		for (int i = 0; i < size; i++) p.items.add(new AudioItem("", "t" + i, "", "", "", "", TrackType.REMOTE, null));
		p.setRepeatMode(repeat);
		p.setPlaybackOrder(order);
		return p;
	}

	@Test
	public void mediaActionsFollowMediaPlayerStates() {
		assertTrue(MediaAction.SET_DATA_SOURCE.isAllowedIn(IDLE));
		assertFalse(MediaAction.SET_DATA_SOURCE.isAllowedIn(INITIALIZED));
		assertTrue(MediaAction.PREPARE.isAllowedIn(STOPPED));
		assertFalse(MediaAction.PREPARE.isAllowedIn(PREPARED));
		// None of these states allows start or seek; PLAYBACK_COMPLETED below is a state where
		// start is allowed again.
		for (PlayerState s : new PlayerState[] {IDLE, INITIALIZED, PREPARING, STOPPED, ERROR}) {
			assertFalse(s.name(), MediaAction.START.isAllowedIn(s));
			assertFalse(s.name(), MediaAction.SEEK_TO.isAllowedIn(s));
		}
		assertTrue(MediaAction.START.isAllowedIn(PLAYBACK_COMPLETED));
		assertTrue(MediaAction.PAUSE.isAllowedIn(STARTED));
		assertFalse(MediaAction.PAUSE.isAllowedIn(PREPARED));
		assertTrue(MediaAction.STOP.isAllowedIn(PAUSED));
		assertTrue(MediaAction.RESET.isAllowedIn(ERROR));
		assertFalse(MediaAction.GET_CURRENT_POSITION.isAllowedIn(ERROR));
		assertTrue(MediaAction.RELEASE.isAllowedIn(RELEASED));
		assertFalse(MediaAction.SET_VOLUME.isAllowedIn(RELEASED));
		// Queries are not recorded as the controller's action.
		PlayerController controller = new PlayerController();
		// setAction records PAUSE. isPlaying is a query and must not replace it.
		controller.setAction(MediaAction.PAUSE);
		assertFalse(controller.isPlaying());
		assertEquals(MediaAction.PAUSE, controller.action);
		// seekTo on a fresh controller throws IllegalStateException, yet SEEK_TO is recorded as
		// the attempted action before the throw.
		try {
			controller.seekTo(10);
			fail();
		} catch (IllegalStateException expected) {
			assertEquals(MediaAction.SEEK_TO, controller.action);
		}
	}

	@Test
	public void nextAndPreviousFollowRepeatMode() {
		Playlist off = playlist(2, RepeatMode.OFF, PlaybackOrder.SEQUENTIAL);
		// With repeat off and no current track, a manual next selects index 0.
		assertTrue(off.moveToNext(TrackAdvanceMode.MANUAL));
		assertEquals(0, off.getCurrentTrackIndex());
		assertTrue(off.moveToNext(TrackAdvanceMode.AUTOMATIC));
		// At the last index an automatic next fails and leaves the index at 1. Previous then works
		// once, back to 0, and fails at the start.
		assertFalse(off.moveToNext(TrackAdvanceMode.AUTOMATIC));
		assertEquals(1, off.getCurrentTrackIndex());
		assertTrue(off.moveToPrevious());
		assertFalse(off.moveToPrevious());

		// ONE_TRACK: an automatic next replays index 0 and a manual next goes to 1. A manual next
		// past the end then fails, as with repeat off.
		Playlist one = playlist(2, RepeatMode.ONE_TRACK, PlaybackOrder.SEQUENTIAL);
		one.setCurrentTrack(0);
		// A completed track repeats; the user still moves on.
		assertTrue(one.moveToNext(TrackAdvanceMode.AUTOMATIC));
		assertEquals(0, one.getCurrentTrackIndex());
		one.moveToNext(TrackAdvanceMode.MANUAL);
		assertEquals(1, one.getCurrentTrackIndex());
		assertFalse(one.moveToNext(TrackAdvanceMode.MANUAL));

		Playlist all = playlist(2, RepeatMode.ALL_TRACKS, PlaybackOrder.SEQUENTIAL);
		all.setCurrentTrack(1);
		// ALL_TRACKS wraps both ways: next from 1 goes to 0, and previous from 0 goes back to 1.
		assertTrue(all.moveToNext(TrackAdvanceMode.AUTOMATIC));
		assertEquals(0, all.getCurrentTrackIndex());
		assertTrue(all.moveToPrevious());
		assertEquals(1, all.getCurrentTrackIndex());
	}

	@Test
	public void shuffleNeverRepeatsTheCurrentTrack() {
		Playlist p = playlist(3, RepeatMode.OFF, PlaybackOrder.SHUFFLE);
		p.setCurrentTrack(2);
		// Thirty moves over three tracks give a same-index pick many chances to show; each move
		// must still succeed with repeat off.
		for (int i = 0; i < 30; i++) {
			int before = p.getCurrentTrackIndex();
			assertTrue(p.moveToNext(TrackAdvanceMode.AUTOMATIC));
			assertNotEquals(before, p.getCurrentTrackIndex());
		}
	}

	@Test
	public void playlistTravelsThroughParcel() {
		Playlist p = playlist(2, RepeatMode.ALL_TRACKS, PlaybackOrder.SEQUENTIAL);
		p.folder = "Podcast4135";
		p.setCurrentTrack(1);
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		// Rewinds to the start of the written data before reading it back.
		parcel.setDataPosition(0);
		Playlist copy = Playlist.CREATOR.createFromParcel(parcel);
		// matches compares the lists. The current item, repeat mode and folder are checked
		// separately because they are also meant to survive the round trip.
		assertTrue(copy.matches(p));
		assertEquals("t1", copy.getCurrentItem().getUri());
		assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
		assertEquals("Podcast4135", copy.getFolder());
	}

	@Test
	public void aRecreatedPlayerForgetsTheLastStreamsPosition() throws Exception {
		// Every data source reports a duration of 100000 ms and no preparation delay, so a seek to
		// 30000 is in range.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100000, 0));
		PlayerController controller = new PlayerController();
		controller.setDataSource("http://127.0.0.1/a.mp3");
		controller.prepareAsync();
		// prepareAsync completes on the main looper; idling it makes the player prepared before
		// start.
		shadowOf(Looper.getMainLooper()).idle();
		controller.start();
		controller.seekTo(30000);
		controller.recreatePlayer();
		controller.setDataSource("http://127.0.0.1/b.mp3");
		// The new stream begins at 0, not at the 30000 reached on the previous one.
		assertEquals(0, controller.getCurrentPosition());
	}
}
