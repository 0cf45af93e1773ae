/*
 * Lets the user drag the child with id container to the right, and decides on release whether the
 * slide is complete. ViewDragHelper does the dragging. The child is clamped between 0 and the
 * layout width, and then settles at the right edge if the drag was long or fast enough, or back at
 * 0 otherwise. When a completing settle ends, computeScroll notifies the listener.
 */
package com.prisario.music.model.lock;

import android.content.Context;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import media.adfree.music.mp3player.R;

public class LockRightLayout extends FrameLayout {
	private ViewDragHelper dragHelper;
	private View contentView;
	/**
	 * Set when a release settles at the right edge; cleared by a new capture or after the listener
	 * is told.
	 */
	private boolean slideCompleted;
	/**
	 * Start of the current press, used to turn the drag distance into a speed.
	 */
	private long touchDownTime;
	private OnSlideCompleteListener listener;

	public interface OnSlideCompleteListener {
		void onSlideComplete(View contentView);
	}

	public LockRightLayout(Context context) {
		super(context, null);
		initDragHelper();
	}

	public LockRightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragHelper();
	}

	private void initDragHelper() {
		dragHelper = ViewDragHelper.create(this, dragCallback);
	}

	@Override
	public void computeScroll() {
		// continueSettling moves the child one step. A true result means the settle is unfinished,
		// so another frame is requested.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else if (slideCompleted && listener != null) {
			// Told once: later redraws of the layout do not complete the slide again.
			slideCompleted = false;
			listener.onSlideComplete(contentView);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int act = ev.getAction();
		// Resets the helper at the start or cancel of a gesture, so state from an earlier gesture
		// is dropped.
		if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_CANCEL) {
			dragHelper.cancel();
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Looked up after every layout. Until the first layout it is null, so no child can be
		// captured.
		contentView = findViewById(R.id.container);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownTime = System.currentTimeMillis();
		}
		dragHelper.processTouchEvent(event);
		// Returns true so the rest of the gesture keeps arriving here.
		return true;
	}

	public void setOnSlideCompleteListener(OnSlideCompleteListener listener){
		this.listener = listener;
	}

	private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == contentView;
		}
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// With width 1080, a left of -20 becomes 0 and a left of 1200 becomes 1080.
			final int newLeft = Math.max(left, 0);
			return Math.min(newLeft, getWidth());
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			slideCompleted = false;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Speed is the child's offset in pixels divided by the milliseconds since the press
			// began, not the helper's release velocity. With width 1080, left 300 after 400 ms
			// gives 0.75. 300 is over 1080/4 = 270 but not over 1080/3 = 360, so the slide needs
			// more than 0.6 and completes.
			float speed = 0f;
			float duration = System.currentTimeMillis() - touchDownTime;
			if (duration > 0) {
				speed = releasedChild.getLeft() / duration;
			}
			if (shouldSlideComplete(releasedChild.getLeft(), getWidth(), speed)) {
				dragHelper.settleCapturedViewAt(getWidth(), 0);
				slideCompleted = true;
			} else {
				dragHelper.settleCapturedViewAt(0, 0);
			}
			// The invalidate leads to computeScroll, which drives the settle frame by frame.
			postInvalidate();
		}

		// The shorter the drag, the faster the swipe has to be to complete it
		private boolean shouldSlideComplete(int left, int childWidth, float speed) {
			if(left > childWidth / 2) return true;
			if(left > childWidth / 3) return speed > 0.5f;
			if(left > childWidth / 4) return speed > 0.6f;
			if(left > childWidth / 5) return speed > 0.7f;
			if(left > childWidth / 6) return speed > 1.2f;
			return speed > 2f;
		}
	};
}
