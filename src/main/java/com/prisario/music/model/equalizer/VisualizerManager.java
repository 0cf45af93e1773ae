package com.prisario.music.model.equalizer;

import android.media.audiofx.Visualizer;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.base.Refreshable;

/**
 * The spectrum of what the player plays, for the visualizer views: an android.media.audiofx
 * Visualizer on the player's audio session captures FFT frames while any listener is registered
 * and hands each frame to the listeners that want it at that moment. The Visualizer follows the
 * player to a new session when it starts playing on one.
 */
public class VisualizerManager implements Refreshable {
    /**
     * The largest capture Android's Visualizer takes (its range is 128..1024 bytes).
     */
    private static final int CAPTURE_SIZE = 1024;

    private static VisualizerManager instance;

    private final List<EqualizerListener> listeners = new ArrayList<>();
    private Visualizer visualizer;
    private int sessionId;

    /**
     * Told of each captured frame.
     */
    public interface EqualizerListener {
        /**
         * A captured frame; fft is true when data is a spectrum (the Visualizer.getFft layout),
         * which is all the manager captures.
         */
        void onDataCapture(boolean fft, byte[] data);

        /**
         * Whether the listener wants frames now; asked before each frame.
         */
        boolean isValid();
    }

    public static synchronized VisualizerManager getInstance() {
        if (instance == null) {
            instance = new VisualizerManager();
        }
        return instance;
    }

    /**
     * The first listener starts the capture.
     */
    public void addListener(EqualizerListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            AudioController.getInstance().addListener(this);
            open();
        }
    }

    /**
     * The last listener stops the capture.
     */
    public void removeListener(EqualizerListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            AudioController.getInstance().removeListener(this);
            release();
        }
    }

    /**
     * The player may have a new audio session once it plays again; the capture moves there.
     */
    @Override
    public void onPlayStateChanged(boolean playing) {
        if (playing && AudioController.getInstance().getAudioSessionId() != sessionId) {
            open();
        }
    }

    private void open() {
        release();
        sessionId = AudioController.getInstance().getAudioSessionId();
        try {
            visualizer = new Visualizer(sessionId);
            visualizer.setCaptureSize(CAPTURE_SIZE);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                    for (EqualizerListener listener : new ArrayList<>(listeners)) {
                        if (listener.isValid()) {
                            listener.onDataCapture(true, fft);
                        }
                    }
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // Without the record-audio permission, or on a device without the effect, nothing is
            // captured and the views stay still.
            release();
        }
    }

    private void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }
}
