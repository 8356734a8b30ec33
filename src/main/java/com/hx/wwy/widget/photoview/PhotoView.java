/*
 * Draws its drawable through two matrices combined. baseMatrix fits the drawable into the view and
 * is rebuilt for each new image or frame change. suppMatrix holds the user's zoom and pan. The
 * gesture callbacks edit suppMatrix and then call applyMatrix, which pulls the image back into
 * view and gives the ImageView base followed by supp. getScale reads suppMatrix only, so 1 means
 * fitted, whatever the drawable's size.
 */
package com.hx.wwy.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view and lets the user zoom it: pinch to zoom between
 * 1x and 3x, double-tap to zoom to 2x and back, and drag a zoomed image. A zoomed image that can
 * still move sideways keeps the drag from the ViewPager around it.
 */
public class PhotoView extends ImageView {
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;
	private static final long ZOOM_DURATION = 200;

	/** Fits the drawable into the view. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and drag on top of baseMatrix. */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Scratch holder for the combined matrix, shared by applyMatrix and updateDisplayRect.
	 */
	private final Matrix drawMatrix = new Matrix();
	/**
	 * The drawable's bounds mapped into view coordinates. updateDisplayRect refreshes it, and
	 * applyMatrix and canScrollHorizontally read it.
	 */
	private final RectF displayRect = new RectF();
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect under the MATRIX scale type.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Clamps each step so the scale stays between 1x and 3x. For example, at scale 2.5
				// a pinch factor of 1.5 is cut to 3/2.5 = 1.2.
				float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!scaleDetector.isInProgress()) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any scale above 1.01 counts as zoomed and goes back to fit, so a scale left
				// slightly above 1 by rounding still counts as fitted.
				float target = getScale() > 1.01f ? 1f : MID_SCALE;
				postZoom(new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		// A new size makes the fit stale, so the user's zoom is dropped along with it.
		if (changed) {
			resetMatrix();
		}
		return changed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1 && getParent() != null) {
			// A pinch belongs to this view, not to the pager around it.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always consumes the event, so the detectors see each gesture from its down onward.
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getScale() <= 1.01f || !updateDisplayRect()) {
			return false;
		}
		// Right means the image still reaches past the right edge, and left past the left edge,
		// with half a pixel allowed for rounding. A fitted image never reports that it can scroll,
		// so the pager gets the swipe.
		return direction > 0 ? displayRect.right > getWidth() + 0.5f : displayRect.left < -0.5f;
	}

	private float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void resetMatrix() {
		Drawable d = getDrawable();
		// Called from the super constructor's setImageDrawable, before the fields exist.
		if (suppMatrix == null) {
			return;
		}
		suppMatrix.reset();
		baseMatrix.reset();
		// With no drawable, an empty one, or a view not yet laid out, baseMatrix stays the
		// identity until a changed frame resets it.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** Keeps the image on screen: centred where smaller than the view, edge to edge where larger. */
	private void applyMatrix() {
		if (updateDisplayRect()) {
			float dx = 0;
			float dy = 0;
			if (displayRect.width() <= getWidth()) {
				// For example, a 600px view showing an image 400px wide at left=50 gives dx = 100
				// - 50 = 50, which centres it.
				dx = (getWidth() - displayRect.width()) / 2 - displayRect.left;
			} else if (displayRect.left > 0) {
				// An image wider than the view is moved only when a gap shows at one edge, and
				// just far enough to close that gap.
				dx = -displayRect.left;
			} else if (displayRect.right < getWidth()) {
				dx = getWidth() - displayRect.right;
			}
			if (displayRect.height() <= getHeight()) {
				dy = (getHeight() - displayRect.height()) / 2 - displayRect.top;
			} else if (displayRect.top > 0) {
				dy = -displayRect.top;
			} else if (displayRect.bottom < getHeight()) {
				dy = getHeight() - displayRect.bottom;
			}
			// The correction goes into suppMatrix, so it carries into later gestures.
			suppMatrix.postTranslate(dx, dy);
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	private boolean updateDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);
		return true;
	}

	/**
	 * Runs the step on the next animation frame where that call exists, and otherwise about 16ms
	 * later.
	 */
	private void postZoom(Runnable step) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(this, step);
		} else {
			postDelayed(step, 16);
		}
	}

	/** Moves the scale from one value to another over ZOOM_DURATION, around a focus point. */
	private class AnimatedZoom implements Runnable {
		private final float from;
		private final float to;
		private final float focusX;
		private final float focusY;
		private final long start = SystemClock.uptimeMillis();

		AnimatedZoom(float from, float to, float focusX, float focusY) {
			this.from = from;
			this.to = to;
			this.focusX = focusX;
			this.focusY = focusY;
		}

		@Override
		public void run() {
			// t runs from 0 to 1 over ZOOM_DURATION. Each step scales by the wanted scale divided
			// by the current one, so a late frame still lands on the right value. For example,
			// zooming from 1 to 2 at t=0.5 wants 1.5; at a current scale of 1.2 the factor is
			// 1.25.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) ZOOM_DURATION);
			float factor = (from + (to - from) * t) / getScale();
			suppMatrix.postScale(factor, factor, focusX, focusY);
			applyMatrix();
			// Reposts itself until t reaches 1, where the last step lands exactly on the target
			// scale.
			if (t < 1f) {
				postZoom(this);
			}
		}
	}
}
