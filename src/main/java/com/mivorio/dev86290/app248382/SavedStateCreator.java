/*
 * Rebuilds a SlidingPanel.SavedState from a parcel and makes typed arrays of it, which the
 * Parcelable machinery asks for during state restore.
 */
package com.mivorio.dev86290.app248382;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {
	@Override
	public final SlidingPanel.SavedState createFromParcel(Parcel in) {
		return new SlidingPanel.SavedState(in);
	}

	@Override
	public final SlidingPanel.SavedState[] newArray(int size) {
		return new SlidingPanel.SavedState[size];
	}
}
