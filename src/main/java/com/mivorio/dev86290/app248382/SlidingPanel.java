/*
 * A LinearLayout panel that opens and closes at the bottom of its parent, with optional slide
 * animations. setOpen holds the only state, isOpen, and returns early when asked for the state it
 * already has. Opening moves the panel onto RelativeLayout params aligned to the parent bottom,
 * makes it visible and can slide it up. Closing slides it down with a fade only when part of it is
 * on screen; otherwise it is hidden at once.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {
	
	private boolean isOpen = false;
	
	// Variables that are taken from the xml attributes first.
	private int animationDuration = 300;
	private Animation fadeAnimation = null;
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Load Attributes for this view from XML
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// Index 0 of the SlidingPanel styleable gives the duration in milliseconds; 300 is used
		// when the attribute is absent.
		animationDuration = a.getInt(0, 300);
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
		
		String strTemp = "SlidingPanel construct isOpen: " + this.isOpen;
	}

	/**
	 * This listener is set only on the closing slide, so it hears when the close animation ends;
	 * the opening slide has no listener.
	 */
	Animation.AnimationListener listener = new PanelAnimationListener(this);

	public final void setOpen(boolean open, boolean animate) {
		
		if (open == this.isOpen)
			return;
		
		Rect rect = new Rect();
		// False when no part of the view is on screen; then a close skips the animation and sets
		// GONE at once.
		boolean bVisible = this.getLocalVisibleRect(rect);
		String strTemp = " display bVisible: " + open + " View vis: " + bVisible + "rect " + rect;
		AnimationSet anim = new AnimationSet(true);
		TranslateAnimation translateAnim = null;
		this.isOpen = open;
		if (this.isOpen) {
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			this.setLayoutParams(params);

			this.setVisibility(View.VISIBLE);
			// Starts one view height below its place and slides up to offset zero, e.g. a 200 px
			// panel starts 200 px lower.
			if (animate)
				translateAnim = new TranslateAnimation(0,0,this.getHeight(),0);
			
		} else if (animate && bVisible == true) {
			
			// Closing slides down by the full height while the fade plays in the same set;
			// visibility is not changed here.
			translateAnim = new TranslateAnimation(0,0,0,this.getHeight());
			translateAnim.setAnimationListener(listener);
			anim.addAnimation(fadeAnimation);
			
		} else {
			this.setVisibility(View.GONE);
		}
		
		// translateAnim stays null when animate is false, so nothing runs; the set's duration and
		// interpolator apply to both the slide and the fade.
		if (animate && translateAnim != null) {

			anim.addAnimation(translateAnim);
			anim.setDuration(animationDuration);
			anim.setInterpolator(new AccelerateInterpolator(1.0f));
			startAnimation(anim);
		}
	}

	/**
	 * Parcels one int after the superclass state; the constructor must read in the same order that
	 * writeToParcel writes.
	 */
	static class SavedState extends View.BaseSavedState {
    
		int value;
	
		/**
		 * Reads the saved state from a parcel.
		 */
		SavedState(Parcel in) {
			super(in);
			value = in.readInt();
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
		public static final Parcelable.Creator<SavedState> CREATOR 
			= new SavedStateCreator();
	}
}
