/*
 * Moves the controller to ERROR on a player error, then returns the caller's listener result. With
 * no listener it returns false, which makes MediaPlayer also report completion.
 */
package com.mivorio.dev86290.app248382;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
    final PlayerController owner;

    ErrorForwarder(PlayerController owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
        owner.setState(PlayerState.ERROR);
        boolean ret = false;
        if (owner.onErrorListener != null) {
            ret = owner.onErrorListener.onError(mp, what, extra);
        }
        return ret;
    }
}
