/*
 * Rebuilds Playlist objects from a Parcel through Playlist's Parcel constructor. newArray returns
 * an array of the requested size filled with nulls.
 */
package com.mivorio.dev86290.app248382;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator<Playlist> {

    @Override
    public final Playlist createFromParcel(final Parcel parcel) {
        return new Playlist(parcel);
    }

    @Override
    public final Playlist[] newArray(final int size) {
        return new Playlist[size];
    }
}
