/*
 * Moves the player controller to PLAYBACK_COMPLETED when playback finishes, then hands the same
 * MediaPlayer to the caller's completion listener if one is set.
 */
package com.mivorio.dev86290.app248382;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    final PlayerController owner;

    CompletionForwarder(PlayerController owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(final MediaPlayer mp) {
        owner.setState(PlayerState.PLAYBACK_COMPLETED);
        if (owner.onCompletionListener != null) {
            owner.onCompletionListener.onCompletion(mp);
        }
    }
}
