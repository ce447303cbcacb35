package com.mivorio.dev86290.app248382;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
    
	int value;
	
	/**
	 * Reads the saved state from a parcel.
	 */
	private SlidingPanel$SavedState(Parcel in) {
		super(in);
		// Must read in the same order writeToParcel writes: the superclass state first, then
		// value.
		value = in.readInt();
	}

	/**
	 * Only forwards to the private constructor. The byte parameter is ignored.
	 */
	SlidingPanel$SavedState(Parcel in, byte unused) {
		this(in);
	}
	
	/**
	 * Required by Android for Saving State.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(value);
	}

	/**
	 * Used by Android framework to re-create the object so that it's 
	 * state can live between activities.
	 */
	public static final Parcelable.Creator<SlidingPanel$SavedState> CREATOR 
		= new SavedStateCreator();
}
