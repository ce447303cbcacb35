/*
 * An ImageView that fits and centers its bitmap through an image matrix and supports pinch zoom.
 * The constructor links a ScaleListener and a PanelTouchListener to this view; both get the view
 * itself and can reach the matrix and the scale and size fields it keeps. Each measure pass
 * rebuilds the matrix from the bitmap size recorded by the setImage methods and resets saveScale
 * to 1. canScrollHorizontally reads the matrix translation so that parents can tell whether a drag
 * should pan the image.
 */
package com.mivorio.dev86290.app248382;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	Matrix matrix = new Matrix();

	// Current touch mode
	int mode = PanelTouchListener.NONE;

	// Remember some things for zooming
	PointF last = new PointF();
	PointF start = new PointF();
	float minScale = 1f;
	float maxScale = 3f;
	float[] m;

	float viewWidth, viewHeight;
	float saveScale = 1f;
	float origWidth, origHeight;

	ScaleGestureDetector mScaleDetector;
	
	Context context;

	public TouchImageView(Context context, AttributeSet attr) {
		super(context, attr);
		super.setClickable(true);
		this.context = context;
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
		// setScale in onMeasure replaces this matrix, so this translation lasts only until the
		// first measure.
		matrix.setTranslate(1f, 1f);
		m = new float[9];
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new PanelTouchListener(this));
	}

	/**
	 * False when the scaled image is narrower than the view, or when the translation is already at
	 * the edge in the given direction.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		matrix.getValues(m);
		float x = Math.abs(m[Matrix.MTRANS_X]);
		float scaledWidth = Math.round(origWidth * saveScale);
		
		if (scaledWidth < viewWidth) {
			return false;
		} else if (x - direction <= 0) {
			return false;
		} else if (x + viewWidth - direction >= scaledWidth) {
			return false;
		}
		
		return true;
	}
	
	float bmWidth;
	float bmHeight;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// The smaller ratio lets the whole bitmap fit; e.g. a 1000x500 bitmap in a 500x500 view
		// gives min(0.5, 1.0) = 0.5.
		float scale = Math.min(viewWidth/bmWidth, viewHeight/bmHeight);
		
		matrix.setScale(scale, scale);
		setImageMatrix(matrix);
		saveScale = 1f;

		// Center the image
		transY = viewHeight - (bmHeight * scale);
		transX = viewWidth - (scale * bmWidth);
		// Half of the spare space goes on each side; in the example transY = (500 - 250) / 2 = 125
		// and transX = 0.
		transY /= 2;
		transX /= 2;

		matrix.postTranslate(transX, transY);
		
		// The fitted image size at scale 1, which is 500 by 250 in the example.
		origWidth = viewWidth - 2 * transX;
		origHeight = viewHeight - 2 * transY;
		
		maxTransX = viewWidth * saveScale - viewWidth
	            - (2 * transX * saveScale);
	    maxTransY = viewHeight * saveScale - viewHeight
	            - (2 * transY * saveScale);
		
		setImageMatrix(matrix);
	}
	
	float maxTransX = 0;
	float maxTransY = 0;
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		
		// The bitmap's own size feeds the fit scale in onMeasure; a null bitmap keeps the previous
		// size.
		if (bm != null) {

			bmWidth = bm.getWidth();
			bmHeight = bm.getHeight();
		}
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		
		// Only BitmapDrawables update the size; other drawables leave the old values.
		if (drawable instanceof BitmapDrawable) {

			BitmapDrawable bmp = (BitmapDrawable) drawable;
			if (bmp.getBitmap() != null) {
			
				bmWidth = bmp.getBitmap().getWidth();
				bmHeight = bmp.getBitmap().getHeight();
			}
		}
	}
	
	@Override
	public void setImageResource(int resId) {
		setMaxZoom(.1f);
		super.setImageResource(resId);
		// The resource's drawable is passed through setImageDrawable again so that its bitmap size
		// is recorded.
		setImageDrawable(getDrawable());
	}

	public void setMaxZoom(float x) {
		maxScale = x;
	}

	// Offsets used to center the image in the view.
	float transY, transX;
}
