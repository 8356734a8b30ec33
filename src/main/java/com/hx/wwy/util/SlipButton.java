/*
 * A switch drawn wholly in onDraw from the checked field. A release within the touch slop of the
 * press is left to View, which ends in performClick and flips the state. A longer slide sets the
 * state from the half the finger lifts over. Both paths go through change, so the listener fires
 * only on a real change; setCheck skips it.
 */
package com.hx.wwy.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off switch: a rounded track, green when on and grey when off, with a white knob on the
 * side of the state. A tap flips it; sliding the knob sets the side it is released on.
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;
	private static final int COLOR_KNOB = 0xFFFFFFFF;

	private boolean checked;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private final int touchSlop;
	private float downX;

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	/** Sets the state without calling the listener. */
	public void setCheck(boolean isChecked) {
		checked = isChecked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		setOnChangedListener(listener);
	}

	private void change(boolean isChecked) {
		// Equal states do nothing, so sliding toward the side already set calls no listener.
		if (checked != isChecked) {
			setCheck(isChecked);
			if (listener != null) {
				listener.OnChanged(checked);
			}
		}
	}

	@Override
	public boolean performClick() {
		change(!checked);
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - downX) > touchSlop) {
			// Clears the pressed state and pending long press that View set on the down event.
			// Returning here keeps View from treating the slide as a click.
			setPressed(false);
			cancelLongPress();
			// On a 104-pixel-wide view, a release at x = 60 is past the middle at 52 and turns the
			// switch on.
			change(event.getX() > getWidth() / 2f);
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 by 32 dp when the parent leaves the size open, for example 104 by 64 pixels
		// at density 2.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float radius = h / 2f;
		track.set(0, 0, getWidth(), h);
		paint.setColor(checked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(COLOR_KNOB);
		// The knob's radius is h/2 - 2, centred at one end: with h = 64 and width 104, its centre
		// is x = 32 when off and x = 72 when on.
		float cx = checked ? getWidth() - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2, paint);
	}
}
