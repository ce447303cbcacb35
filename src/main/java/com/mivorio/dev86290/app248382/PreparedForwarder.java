/*
 * Sets the controller to PREPARED when asynchronous preparation finishes, then hands the player to
 * the caller's prepared listener if one is set.
 */
package com.mivorio.dev86290.app248382;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
    final PlayerController owner;

    PreparedForwarder(PlayerController owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(final MediaPlayer mp) {
        owner.setState(PlayerState.PREPARED);
        if (owner.onPreparedListener != null) {
            owner.onPreparedListener.onPrepared(mp);
        }
    }
}
