/*
 * Shifts its content by two offsets, pullDownY and pullUpY, which onLayout applies on every pass;
 * the head sits just above the content and the foot just below. dispatchTouchEvent turns finger
 * moves into these offsets and a state, and cancels the content's gesture while a pull is under
 * way. springTo animates the offsets on release and after a result. The DONE state blocks new
 * pulls for the 500 ms a result shows.
 */
package com.hx.wwy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hx.wwy.R;

/**
 * Pull down to refresh, pull up to load more. The layout holds one child, its content; a head
 * view above it and a foot view below it come into sight as the content is pulled. The content
 * can be pulled down when it shows its top and up when it shows its end (a Pullable says so
 * itself). Let go past the head's (foot's) height, it calls onRefresh (onLoadMore) and stays open
 * until refreshFinish (loadmoreFinish) gives the result, which shows a moment before it closes.
 */
public class PullToRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/** Results for refreshFinish and loadmoreFinish. */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * While REFRESHING, LOADING or DONE, moves start no pull, so the open head or foot stays put.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;
	/** The content moves half as far as the finger. */
	private static final float RESISTANCE = 2f;

	private int state = INIT;
	private OnRefreshListener listener;
	private View content;
	private View headView;
	private View footView;
	private TextView headText;
	private TextView footText;
	/**
	 * Pixel offsets of the content. In moves, at most one of them is above zero at a time.
	 */
	private float pullDownY;
	private float pullUpY;
	private float lastY;
	/**
	 * True once the content has been cancelled for this gesture, so that it gets a single cancel
	 * and then a fresh down if the pull returns to rest.
	 */
	private boolean childCancelled;
	private ValueAnimator animator;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void refreshFinish(int refreshResult) {
		finish(headView, headText, refreshResult == SUCCEED ? R.string.widget_refresh_succeed
				: R.string.widget_refresh_fail);
	}

	public void loadmoreFinish(int refreshResult) {
		finish(footView, footText, refreshResult == SUCCEED ? R.string.widget_load_succeed
				: R.string.widget_load_fail);
	}

	private void finish(View stateView, TextView text, int resultText) {
		stateView.findViewById(R.id.widget_pull_progress).setVisibility(View.GONE);
		text.setText(resultText);
		// DONE rather than INIT while the result shows, so moves start no pull; setState would
		// also overwrite the result text.
		state = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setState(INIT);
				springTo(0, 0);
			}
		}, 500);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Taken before head and foot are added, so child 0 is the view from the layout file.
		content = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		headView = inflater.inflate(R.layout.widget_pull_state, this, false);
		footView = inflater.inflate(R.layout.widget_pull_state, this, false);
		addView(headView);
		addView(footView);
		headText = (TextView) headView.findViewById(R.id.widget_pull_state_tv);
		footText = (TextView) footView.findViewById(R.id.widget_pull_state_tv);
		headText.setText(R.string.widget_pull_to_refresh);
		footText.setText(R.string.widget_pullup_to_load);
	}

	private void setState(int to) {
		state = to;
		headText.setText(to == RELEASE_TO_REFRESH ? R.string.widget_release_to_refresh
				: to == REFRESHING ? R.string.widget_refreshing : R.string.widget_pull_to_refresh);
		footText.setText(to == RELEASE_TO_LOAD ? R.string.widget_release_to_load
				: to == LOADING ? R.string.widget_loading : R.string.widget_pullup_to_load);
		headView.findViewById(R.id.widget_pull_progress).setVisibility(to == REFRESHING ? View.VISIBLE : View.GONE);
		footView.findViewById(R.id.widget_pull_progress).setVisibility(to == LOADING ? View.VISIBLE : View.GONE);
	}

	private boolean canPullDown() {
		// Content that is not Pullable can be pulled down when it cannot scroll further up, and up
		// when it cannot scroll further down.
		return content instanceof Pullable ? ((Pullable) content).canPullDown()
				: !content.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		return content instanceof Pullable ? ((Pullable) content).canPullUp()
				: !content.canScrollVertically(1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			childCancelled = false;
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Restarts from pointer 0's position, so adding or lifting a finger is not read as a
			// jump.
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A 100-pixel finger move changes the offset by 50.
			float dy = (ev.getY() - lastY) / RESISTANCE;
			lastY = ev.getY();
			boolean pulled = false;
			if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
				// An open pull down continues even if the content could scroll. A new pull down
				// needs a downward move, the content at its top, and no pull up open.
				if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && canPullDown())) {
					pullDownY = Math.max(0, pullDownY + dy);
					// With a 60-pixel head, an offset of 60 or more arms a refresh; dropping back
					// below 60 disarms it.
					setState(pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
					pulled = true;
				} else if (pullUpY > 0 || (dy < 0 && canPullUp())) {
					// dy is negative when pulling up, so subtracting it grows pullUpY. Math.max
					// stops each offset at zero instead of crossing over.
					pullUpY = Math.max(0, pullUpY - dy);
					setState(pullUpY >= footView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
					pulled = true;
				}
			}
			if (pulled) {
				requestLayout();
				// The content gets a cancel, so a pull neither scrolls it nor clicks a row.
				if (!childCancelled) {
					childCancelled = true;
					dispatchAs(ev, MotionEvent.ACTION_CANCEL);
				}
				// Returning without calling super keeps these moves from reaching the content.
				return true;
			} else if (childCancelled) {
				// Pushed back to rest: the content takes the gesture over from here.
				childCancelled = false;
				dispatchAs(ev, MotionEvent.ACTION_DOWN);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing while armed opens the head to its full height and calls onRefresh. The
			// state stays REFRESHING until refreshFinish.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				springTo(headView.getMeasuredHeight(), 0);
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				setState(LOADING);
				springTo(0, footView.getMeasuredHeight());
				if (listener != null) {
					listener.onLoadMore(this);
				}
			} else if (state == INIT && (pullDownY > 0 || pullUpY > 0)) {
				springTo(0, 0);
			}
			// The content was already cancelled for this gesture, so the up or cancel ends here.
			if (childCancelled) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void dispatchAs(MotionEvent ev, int action) {
		// The copy goes to the children through super, which bypasses this class's pull handling;
		// the original event is left unchanged.
		MotionEvent copy = MotionEvent.obtain(ev);
		copy.setAction(action);
		super.dispatchTouchEvent(copy);
		copy.recycle();
	}

	private void springTo(final float downTarget, final float upTarget) {
		// Cancelling a running spring makes the new one start from wherever the old one stopped.
		if (animator != null) {
			animator.cancel();
		}
		final float fromDown = pullDownY;
		final float fromUp = pullUpY;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				// Moves both offsets together: going from 80 toward 60, pullDownY is 70 at f =
				// 0.5.
				pullDownY = fromDown + (downTarget - fromDown) * f;
				pullUpY = fromUp + (upTarget - fromUp) * f;
				requestLayout();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Every child is measured against this layout's full size through its own layout params.
		// The measured heights of the head and foot are the arm distances.
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// One offset moves all three views: pulled down 60 with a 60-pixel head, the head spans 0
		// to 60 and the content starts at 60.
		int offset = (int) (pullDownY - pullUpY);
		headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
		// The content takes the layout's height even when it measured itself taller
		// (MeasureListView), so it scrolls inside the layout.
		content.layout(0, offset, width, offset + height);
		// A pull up makes the offset negative, which lifts this foot into view.
		footView.layout(0, offset + height, width, offset + height + footView.getMeasuredHeight());
	}
}
