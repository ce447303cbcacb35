/*
 * Rebuilds an AudioCacheMap through its Parcel constructor, and makes typed arrays of the
 * requested size with null entries.
 */
package com.mivorio.dev86290.app248382;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap> {

	@Override
	public final AudioCacheMap createFromParcel(Parcel parcel) {
		return new AudioCacheMap(parcel);
	}

	@Override
	public final AudioCacheMap[] newArray(int size) {
		return new AudioCacheMap[size];
	}
}
