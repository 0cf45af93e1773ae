/*
 * Shows a full-screen native visualizer fed by FFT captures from VisualizerManager. The activity
 * registers as a listener in onCreate and removes itself in onDestroy. isValid is true only while
 * the activity is started and audio is playing, and onDataCapture hands FFT bytes to the current
 * OpenGLVisualizerJni view. The previous and next buttons change mode and rebuild the view,
 * releasing the old one first. The controls hide three seconds after being shown, and a tap on the
 * visualizer toggles them.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.welravex.fplay.visualizer.OpenGLVisualizerJni;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.equalizer.VisualizerManager;

import app.audio.AudioController;
import media.adfree.music.mp3player.R;

public class ActivityVisualizer extends BaseActivity implements View.OnClickListener, VisualizerManager.EqualizerListener {

	// visualizer type, cycled through 0, 1, 2, 3 and 6
	private int mode = 3;
	/**
	 * Set in onStart and cleared in onStop, so isValid turns false while the activity is not
	 * visible.
	 */
	private boolean started = false;
	private Handler controlHandler = new Handler();
	private Runnable toggleRunnable = new Runnable() {
		@Override
		public void run() {
			toggleControls();
		}
	};
	private OpenGLVisualizerJni visualizer;

	private FrameLayout container;
	private ImageView closeBtn, preBtn, nextBtn;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visualizer);
		container = findViewById(R.id.visuali_framelayout);
		closeBtn = findViewById(R.id.visuali_close);
		preBtn = findViewById(R.id.visuali_previous);
		nextBtn = findViewById(R.id.visuali_next);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);

		VisualizerManager.getInstance().addListener(this);

		createVisualizer();
		scheduleHideControls();
	}

	private void createVisualizer() {
		if (container != null) {
			// Clearing first keeps a single visualizer view in the container and releases the old
			// native view before the new one is created.
			removeVisualizer();
			visualizer = new OpenGLVisualizerJni(this, mode);
			visualizer.setOnClickListener(this);
			container.addView(visualizer);
		}
	}

	private void removeVisualizer() {
		container.removeAllViews();
		if (visualizer != null) {
			visualizer.releaseView();
			visualizer.setOnClickListener(null);
			visualizer = null;
		}
	}

	private void scheduleHideControls() {
		// The runnable toggles rather than hides; since the controls are visible when this is
		// scheduled, the toggle hides them.
		controlHandler.postDelayed(toggleRunnable, 3000);
	}

	private void hideControls() {
		closeBtn.setVisibility(View.GONE);
		preBtn.setVisibility(View.GONE);
		nextBtn.setVisibility(View.GONE);

		closeBtn.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_out));
		preBtn.setAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
		nextBtn.setAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));

	}

	private void showControls() {
		closeBtn.setVisibility(View.VISIBLE);
		preBtn.setVisibility(View.VISIBLE);
		nextBtn.setVisibility(View.VISIBLE);

		closeBtn.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_in));
		preBtn.setAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		nextBtn.setAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
	}

	private void toggleControls() {
		// If any control is visible, all are hidden and the pending toggle is cancelled so it
		// cannot bring them back. Otherwise they are shown and another hide is scheduled.
		if (closeBtn.getVisibility() == View.VISIBLE || preBtn.getVisibility() == View.VISIBLE
				|| nextBtn.getVisibility() == View.VISIBLE) {
			hideControls();
			controlHandler.removeCallbacks(toggleRunnable);
		} else {
			showControls();
			scheduleHideControls();
		}
	}

	@Override
	public void onDataCapture(boolean isFft, byte[] fft) {
		// Only FFT captures are drawn.
		if (isFft) {
			if (visualizer != null) {
				visualizer.processFrame(fft);
			}

		}
	}

	@Override
	protected void onDestroy() {
		VisualizerManager.getInstance().removeListener(this);
		// Drops a pending toggle so it cannot touch the views after the activity is destroyed.
		controlHandler.removeCallbacks(toggleRunnable);
		removeVisualizer();
		toast = null;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;
	}

	@Override
	public boolean isValid() {
		return started && AudioController.getInstance().isPlaying();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visuali_close:
			onBackPressed();
			break;
		case R.id.visuali_previous:
			// Previous goes 6 to 3, 3 to 2, and 0 wraps to 6. Next goes 2 to 3, 3 to 6, and 6
			// wraps to 0, so modes 4 and 5 are never picked.
			if (mode == 0) {
				mode = 6;
			} else if (mode == 6) {
				mode = 3;
			} else {
				mode--;
			}
			createVisualizer();
			return;
		case R.id.visuali_next:
			if (mode < 3) {
				mode++;
			} else if (mode == 3) {
				mode = 6;
			} else {
				mode = 0;
			}
			createVisualizer();
			return;
		default:
			// The only other view with this listener is the visualizer itself, so a tap on it
			// shows or hides the controls.
			toggleControls();
			return;
		}
	}
}
