/*
 * Releases a given MediaPlayer when run, then drops the reference so a second run does nothing.
 */
package com.mivorio.dev86290.app248382;

import android.media.MediaPlayer;

final class MediaPlayerReleaser implements Runnable {

    private MediaPlayer player;

    MediaPlayerReleaser(MediaPlayer player) {
        this.player = player;
    }

    public final void run() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
