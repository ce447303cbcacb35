/*
 * Holds a reference to a PlayerController; it has no other behaviour.
 */
package com.mivorio.dev86290.app248382;

public final class PlayerHolder {

    final PlayerController owner;

    public PlayerHolder(PlayerController owner) {
        this.owner = owner;
    }

}
